/*
 * Binds the fourteen views of a mood music timeline row to their fields in the view holder, and
 * clears them again. The constructor looks up each view by id in the row and casts it to the
 * field's class: the profile, thumbnail and action icons as ImageView and every text as TextView.
 * unbind detaches the holder, then nulls every field so that the holder no longer refers to the
 * row's views. A binding may be unbound only once; a second call throws.
 */
package com.eltario.moodmusic.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltario.moodmusic.R;

public class MoodMusicsResultsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MoodMusicsResultsAdapter.ViewHolder target;

  @UiThread
  public MoodMusicsResultsAdapter$ViewHolder_ViewBinding(
      MoodMusicsResultsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so the row layout must contain all fourteen ids with matching view
    // types, or the binding fails at this point.
    target.imageViewProfile = Utils.findRequiredViewAsType(source, R.id.imageViewProfile, "field 'imageViewProfile'", ImageView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.textViewName, "field 'textViewName'", TextView.class);
    target.textViewMood = Utils.findRequiredViewAsType(source, R.id.textViewMood, "field 'textViewMood'", TextView.class);
    target.textViewMoodIcon = Utils.findRequiredViewAsType(source, R.id.textViewMoodIcon, "field 'textViewMoodIcon'", TextView.class);
    target.imageViewPostMusicVideo = Utils.findRequiredViewAsType(source, R.id.imageViewPostMusicVideo, "field 'imageViewPostMusicVideo'", ImageView.class);
    target.textViewPostMusicVideoDuration = Utils.findRequiredViewAsType(source, R.id.textViewPostMusicVideoDuration, "field 'textViewPostMusicVideoDuration'", TextView.class);
    target.imageViewLike = Utils.findRequiredViewAsType(source, R.id.imageViewLike, "field 'imageViewLike'", ImageView.class);
    target.textViewLikeCount = Utils.findRequiredViewAsType(source, R.id.textViewLikeCount, "field 'textViewLikeCount'", TextView.class);
    target.imageViewDislike = Utils.findRequiredViewAsType(source, R.id.imageViewDislike, "field 'imageViewDislike'", ImageView.class);
    target.textViewDislikeCount = Utils.findRequiredViewAsType(source, R.id.textViewDislikeCount, "field 'textViewDislikeCount'", TextView.class);
    target.imageViewComment = Utils.findRequiredViewAsType(source, R.id.imageViewComment, "field 'imageViewComment'", ImageView.class);
    target.textViewCommentCount = Utils.findRequiredViewAsType(source, R.id.textViewCommentCount, "field 'textViewCommentCount'", TextView.class);
    target.textViewDistance = Utils.findRequiredViewAsType(source, R.id.textViewDistance, "field 'textViewDistance'", TextView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.textViewTime, "field 'textViewTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoodMusicsResultsAdapter.ViewHolder target = this.target;
    // The target is read and cleared before the fields are nulled, so a repeated call fails at the
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled in the same order in which the constructor assigned them.
    target.imageViewProfile = null;
    target.textViewName = null;
    target.textViewMood = null;
    target.textViewMoodIcon = null;
    target.imageViewPostMusicVideo = null;
    target.textViewPostMusicVideoDuration = null;
    target.imageViewLike = null;
    target.textViewLikeCount = null;
    target.imageViewDislike = null;
    target.textViewDislikeCount = null;
    target.imageViewComment = null;
    target.textViewCommentCount = null;
    target.textViewDistance = null;
    target.textViewTime = null;
  }
}
