/*
 * Butter Knife binding for PlayerActivity. It fills three view fields and routes taps on the
 * switch button and the close image to onPlayAsServiceClick and onCloseClick. Both click views are
 * kept in fields so unbind can detach their listeners, which reference the activity. Every lookup
 * is required, so a missing id fails while binding. Calling unbind a second time throws.
 */
package com.eltario.moodmusic.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.youtube.player.YouTubePlayerView;
import com.eltario.moodmusic.R;

public class PlayerActivity_ViewBinding implements Unbinder {
  private PlayerActivity target;

  private View buttonSwitch2PopupServiceView;

  private View imageViewCloseView;

  @UiThread
  public PlayerActivity_ViewBinding(PlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
    this.target = target;

    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.textViewDesc = Utils.findRequiredViewAsType(source, R.id.textViewDesc, "field 'textViewDesc'", TextView.class);
    target.youTubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_view, "field 'youTubePlayerView'", YouTubePlayerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.buttonSwitch2PopupService, "method 'onPlayAsServiceClick'");
    buttonSwitch2PopupServiceView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap cannot start the service twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayAsServiceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewClose, "method 'onCloseClick'");
    imageViewCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
    target.textViewDesc = null;
    target.youTubePlayerView = null;

    // Detaching the listeners stops these views from keeping a reference to the released activity.
    buttonSwitch2PopupServiceView.setOnClickListener(null);
    buttonSwitch2PopupServiceView = null;
    imageViewCloseView.setOnClickListener(null);
    imageViewCloseView = null;
  }
}
