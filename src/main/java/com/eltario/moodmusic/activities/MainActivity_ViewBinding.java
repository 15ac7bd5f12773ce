/*
 * Connects MainActivity to its layout: it looks up the toolbar, tab layout and pager by id inside
 * a source view and assigns them to the activity's fields, and routes clicks on the add button to
 * shareMoodMusic through a debouncing listener. unbind reverses this once; a second call throws.
 */
package com.eltario.moodmusic.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.eltario.moodmusic.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private MainActivity target;

  /**
   * Kept so unbind can detach the click listener from this view.
   */
  private View view2131230871;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the activity's whole window for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description when the view is absent or of another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.fabAddMoodMusic, "method 'shareMoodMusic'");
    view2131230871 = view;
    // The debouncing listener ignores clicks that come too soon after another, so a quick double
    // tap doesn't open the share screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMoodMusic();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tabLayout = null;
    target.viewPager = null;

    // Removing the listener drops the view's reference back to the activity.
    view2131230871.setOnClickListener(null);
    view2131230871 = null;
  }
}
