/*
 * Connects a NotificationsResultsAdapter.ViewHolder's four view fields to the views with matching
 * ids in a row layout, and disconnects them again. The constructor looks each view up in the
 * source view and assigns it to the holder. unbind nulls both the stored holder reference and the
 * fields, and works only once per binding.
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

public class NotificationsResultsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NotificationsResultsAdapter.ViewHolder target;

  @UiThread
  public NotificationsResultsAdapter$ViewHolder_ViewBinding(NotificationsResultsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from the source view or the view is not of
    // the requested class, so the layout must hold all four ids with matching types.
    target.imageViewProfile = Utils.findRequiredViewAsType(source, R.id.imageViewProfile, "field 'imageViewProfile'", ImageView.class);
    target.imageViewProfileIsNew = Utils.findRequiredViewAsType(source, R.id.imageViewProfileIsNew, "field 'imageViewProfileIsNew'", ImageView.class);
    target.textViewDetails = Utils.findRequiredViewAsType(source, R.id.textViewDetails, "field 'textViewDetails'", TextView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.textViewTime, "field 'textViewTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsResultsAdapter.ViewHolder target = this.target;
    // The reference is cleared before the fields, so a second unbind call finds it null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewProfile = null;
    target.imageViewProfileIsNew = null;
    target.textViewDetails = null;
    target.textViewTime = null;
  }
}
