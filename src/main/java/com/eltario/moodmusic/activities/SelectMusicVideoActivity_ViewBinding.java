/*
 * Binds SelectMusicVideoActivity's toolbar, search field and clear button from a layout root and
 * routes debounced clear-button clicks to onClearInputButtonClick. unbind nulls the three fields
 * and removes the listener, and it can succeed only once per binding.
 */
package com.eltario.moodmusic.activities;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltario.moodmusic.R;

public class SelectMusicVideoActivity_ViewBinding implements Unbinder {
  private SelectMusicVideoActivity target;

  private View view2131230893;

  @UiThread
  public SelectMusicVideoActivity_ViewBinding(SelectMusicVideoActivity target) {
    // Searches from the decor view, which finds these views only after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectMusicVideoActivity_ViewBinding(final SelectMusicVideoActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.editTextSearch, "field 'editTextSearch'", AutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.imageViewClear, "field 'imageViewClear' and method 'onClearInputButtonClick'");
    target.imageViewClear = Utils.castView(view, R.id.imageViewClear, "field 'imageViewClear'", ImageView.class);
    // Kept so unbind can clear the listener after target has been nulled.
    view2131230893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearInputButtonClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectMusicVideoActivity target = this.target;
    // Because target is nulled just below, any repeated call stops here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.editTextSearch = null;
    target.imageViewClear = null;

    view2131230893.setOnClickListener(null);
    view2131230893 = null;
  }
}
