/*
 * Binds the profile image, the details text and the time text of an action row to their fields in
 * the view holder, and clears them again. The constructor looks up each view by id and assigns it.
 * unbind detaches the holder and nulls all three fields, and it may run only once for each
 * binding.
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

public class MoodMusicActionsResultsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MoodMusicActionsResultsAdapter.ViewHolder target;

  @UiThread
  public MoodMusicActionsResultsAdapter$ViewHolder_ViewBinding(
      MoodMusicActionsResultsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup checks the view's type against the field's class; a missing id or a wrong type
    // fails here, while the row is bound.
    target.imageViewProfile = Utils.findRequiredViewAsType(source, R.id.imageViewProfile, "field 'imageViewProfile'", ImageView.class);
    target.textViewDetails = Utils.findRequiredViewAsType(source, R.id.textViewDetails, "field 'textViewDetails'", TextView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.textViewTime, "field 'textViewTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoodMusicActionsResultsAdapter.ViewHolder target = this.target;
    // The holder was already released, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewProfile = null;
    target.textViewDetails = null;
    target.textViewTime = null;
  }
}
