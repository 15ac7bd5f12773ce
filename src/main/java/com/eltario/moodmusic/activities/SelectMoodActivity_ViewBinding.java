/*
 * Wires SelectMoodActivity's view fields to views found under a layout root and gives the clear
 * button a debounced click handler that forwards to onClearInputButtonClick. A binding is made
 * against the window's decor view or a given root. unbind reverses every field assignment and
 * removes the listener, and it can succeed only once.
 */
package com.eltario.moodmusic.activities;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltario.moodmusic.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SelectMoodActivity_ViewBinding implements Unbinder {
  private SelectMoodActivity target;

  /**
   * Holds the clear-button view so unbind can still detach its listener after the target reference
   * has been dropped.
   */
  private View view2131230893;

  @UiThread
  public SelectMoodActivity_ViewBinding(SelectMoodActivity target) {
    // The decor view is used as the search root, so the activity's content view must already be
    // set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectMoodActivity_ViewBinding(final SelectMoodActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field when the view is missing or has
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.editTextSearch, "field 'editTextSearch'", AutoCompleteTextView.class);
    // The clear button is found once without a type and then cast, so the same view instance backs
    // both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.imageViewClear, "field 'imageViewClear' and method 'onClearInputButtonClick'");
    target.imageViewClear = Utils.castView(view, R.id.imageViewClear, "field 'imageViewClear'", ImageView.class);
    view2131230893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearInputButtonClick(p0);
      }
    });
    target.progressBarLoading = Utils.findRequiredViewAsType(source, R.id.progressBarLoading, "field 'progressBarLoading'", MaterialProgressBar.class);
    target.recyclerViewResults = Utils.findRequiredViewAsType(source, R.id.recyclerViewResults, "field 'recyclerViewResults'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectMoodActivity target = this.target;
    // A second unbind is rejected with an exception rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.editTextSearch = null;
    target.imageViewClear = null;
    target.progressBarLoading = null;
    target.recyclerViewResults = null;

    view2131230893.setOnClickListener(null);
    view2131230893 = null;
  }
}
