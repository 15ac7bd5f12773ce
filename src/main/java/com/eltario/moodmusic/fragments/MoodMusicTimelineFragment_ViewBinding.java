/*
 * Fills the fragment's three view fields from an inflated layout by id and clears them again on
 * unbind. ButterKnife.bind in the fragment creates this object.
 */
package com.eltario.moodmusic.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltario.moodmusic.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MoodMusicTimelineFragment_ViewBinding implements Unbinder {
  private MoodMusicTimelineFragment target;

  /**
   * Each lookup throws, naming the field, if the id is missing or the view has another type, so
   * the layout must contain all three views with these types.
   */
  @UiThread
  public MoodMusicTimelineFragment_ViewBinding(MoodMusicTimelineFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerViewResults = Utils.findRequiredViewAsType(source, R.id.recyclerViewResults, "field 'recyclerViewResults'", RecyclerView.class);
    target.progressBarLoadingMore = Utils.findRequiredViewAsType(source, R.id.progressBarLoadingMore, "field 'progressBarLoadingMore'", MaterialProgressBar.class);
  }

  /**
   * Works only once: a second call throws because target was already cleared. Nulling the fields
   * drops the fragment's references to the views.
   */
  @Override
  @CallSuper
  public void unbind() {
    MoodMusicTimelineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerViewResults = null;
    target.progressBarLoadingMore = null;
  }
}
