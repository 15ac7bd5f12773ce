/*
 * ButterKnife view binding for LoginActivity. The constructor looks up the slider and the login
 * button in the given root view, stores them in the activity's fields, and attaches click
 * listeners that call loginWithFB and skipForNow. unbind reverses this by clearing the fields and
 * listeners, and it may run only once.
 */
package com.eltario.moodmusic.activities;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.slider.library.SliderLayout;
import com.eltario.moodmusic.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View buttonLoginWithFBView;

  private View buttonSkip4NowView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so views are searched for across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.sliderLayout = Utils.findRequiredViewAsType(source, R.id.sliderLayout, "field 'sliderLayout'", SliderLayout.class);
    // findRequiredView throws with this description if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.buttonLoginWithFB, "field 'buttonLoginWithFB' and method 'loginWithFB'");
    target.buttonLoginWithFB = Utils.castView(view, R.id.buttonLoginWithFB, "field 'buttonLoginWithFB'", Button.class);
    buttonLoginWithFBView = view;
    // DebouncingOnClickListener drops clicks that arrive too close together, so a quick double tap
    // calls loginWithFB once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithFB();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSkip4Now, "method 'skipForNow'");
    buttonSkip4NowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipForNow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sliderLayout = null;
    target.buttonLoginWithFB = null;

    buttonLoginWithFBView.setOnClickListener(null);
    buttonLoginWithFBView = null;
    buttonSkip4NowView.setOnClickListener(null);
    buttonSkip4NowView = null;
  }
}
