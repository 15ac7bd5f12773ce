/*
 * Connects a YoutubeSearchResultsAdapter.VideoViewHolder's five view fields (the card, thumbnail,
 * duration, title and play icon) to the views with matching ids in a result row, and disconnects
 * them again. The constructor looks each view up in the source view and assigns it to the holder.
 * unbind clears the stored holder reference and then every field, and throws if it is called a
 * second time.
 */
package com.eltario.moodmusic.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltario.moodmusic.R;

public class YoutubeSearchResultsAdapter$VideoViewHolder_ViewBinding implements Unbinder {
  private YoutubeSearchResultsAdapter.VideoViewHolder target;

  @UiThread
  public YoutubeSearchResultsAdapter$VideoViewHolder_ViewBinding(YoutubeSearchResultsAdapter.VideoViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if its id is missing from the row layout or if the view there is not of
    // the requested class, such as CardView for this field.
    target.cardViewResults = Utils.findRequiredViewAsType(source, R.id.cardViewResults, "field 'cardViewResults'", CardView.class);
    target.imageViewVideo = Utils.findRequiredViewAsType(source, R.id.imageViewVideo, "field 'imageViewVideo'", ImageView.class);
    target.textViewDuration = Utils.findRequiredViewAsType(source, R.id.textViewDuration, "field 'textViewDuration'", TextView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.imageViewPlay = Utils.findRequiredViewAsType(source, R.id.imageViewPlay, "field 'imageViewPlay'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    YoutubeSearchResultsAdapter.VideoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardViewResults = null;
    target.imageViewVideo = null;
    target.textViewDuration = null;
    target.textViewTitle = null;
    target.imageViewPlay = null;
  }
}
