/*
 * Binds the four views of YoutubeSearchResultsFragment by id from a root view into its fields, and
 * sets them back to null on unbind. The constructor fails if any id is absent or has the wrong
 * type. unbind works once; a second call throws IllegalStateException because target is already
 * null.
 */
package com.eltario.moodmusic.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltario.moodmusic.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class YoutubeSearchResultsFragment_ViewBinding implements Unbinder {
  private YoutubeSearchResultsFragment target;

  @UiThread
  public YoutubeSearchResultsFragment_ViewBinding(YoutubeSearchResultsFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType looks up each view by id and casts it to the given class; the string
    // names the field in the error raised when the view is missing.
    target.progressBarLoading =
        Utils.findRequiredViewAsType(source, R.id.progressBarLoading, "field 'progressBarLoading'",
            MaterialProgressBar.class);
    target.progressBarLoadingMore =
        Utils.findRequiredViewAsType(source, R.id.progressBarLoadingMore,
            "field 'progressBarLoadingMore'", MaterialProgressBar.class);
    target.recyclerViewResults =
        Utils.findRequiredViewAsType(source, R.id.recyclerViewResults, "field 'recyclerViewResults'",
            RecyclerView.class);
    target.layoutNotFound =
        Utils.findRequiredViewAsType(source, R.id.layoutNotFound, "field 'layoutNotFound'",
            LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    YoutubeSearchResultsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarLoading = null;
    target.progressBarLoadingMore = null;
    target.recyclerViewResults = null;
    target.layoutNotFound = null;
  }
}
