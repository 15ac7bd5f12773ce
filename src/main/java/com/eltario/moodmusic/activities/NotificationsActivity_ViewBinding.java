/*
 * Butter Knife binding that finds the four views of NotificationsActivity by id and stores them in
 * its package-visible fields. The one-argument constructor searches from the window's decor view.
 * Every lookup is required and type-checked, so a layout missing one of these ids fails at bind
 * time rather than leaving a null field.
 */
package com.eltario.moodmusic.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltario.moodmusic.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NotificationsActivity_ViewBinding implements Unbinder {
  private NotificationsActivity target;

  @UiThread
  public NotificationsActivity_ViewBinding(NotificationsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationsActivity_ViewBinding(NotificationsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.progressBarLoadingMore = Utils.findRequiredViewAsType(source, R.id.progressBarLoadingMore, "field 'progressBarLoadingMore'", MaterialProgressBar.class);
    target.recyclerViewResults = Utils.findRequiredViewAsType(source, R.id.recyclerViewResults, "field 'recyclerViewResults'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Releasing the target before clearing the fields makes a second unbind throw instead of
    // clearing them twice.
    this.target = null;

    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.progressBarLoadingMore = null;
    target.recyclerViewResults = null;
  }
}
