/*
 * Connects the views and the send button of ShowMoodMusicActionsActivity to its fields, and undoes
 * this in unbind. The constructor finds each required view by id in the source view, which is the
 * window's decor view by default, and assigns it to the matching activity field. The send button
 * gets a click listener that calls onButtonSendClick.
 */
package com.eltario.moodmusic.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltario.moodmusic.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ShowMoodMusicActionsActivity_ViewBinding implements Unbinder {
  private ShowMoodMusicActionsActivity target;

  /**
   * Send button kept so unbind can remove its listener.
   */
  private View view7f08004e;

  @UiThread
  public ShowMoodMusicActionsActivity_ViewBinding(ShowMoodMusicActionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowMoodMusicActionsActivity_ViewBinding(final ShowMoodMusicActionsActivity target,
      View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.progressBarLoadingMore = Utils.findRequiredViewAsType(source, R.id.progressBarLoadingMore, "field 'progressBarLoadingMore'", MaterialProgressBar.class);
    target.recyclerViewResults = Utils.findRequiredViewAsType(source, R.id.recyclerViewResults, "field 'recyclerViewResults'", RecyclerView.class);
    target.layoutFooter = Utils.findRequiredViewAsType(source, R.id.layoutFooter, "field 'layoutFooter'", LinearLayout.class);
    target.editTextComment = Utils.findRequiredViewAsType(source, R.id.editTextComment, "field 'editTextComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonSend, "method 'onButtonSendClick'");
    view7f08004e = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not send the same
    // comment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonSendClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowMoodMusicActionsActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field and detaches the send listener so the activity no longer holds the
    // views.
    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.progressBarLoadingMore = null;
    target.recyclerViewResults = null;
    target.layoutFooter = null;
    target.editTextComment = null;

    view7f08004e.setOnClickListener(null);
    view7f08004e = null;
  }
}
