/*
 * Binds the two text views of a mood list row to their fields in the row's view holder, and clears
 * them again. The constructor looks up each view by id in the row and assigns it to the holder. A
 * later call to unbind detaches the holder and nulls both fields; a binding can be unbound only
 * once.
 */
package com.eltario.moodmusic.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltario.moodmusic.R;

public class MoodListResultsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MoodListResultsAdapter.ViewHolder target;

  @UiThread
  public MoodListResultsAdapter$ViewHolder_ViewBinding(MoodListResultsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType looks the view up by id and checks that it is a TextView; the
    // description string names the field in its error message.
    target.textViewIcon = Utils.findRequiredViewAsType(source, R.id.textViewIcon, "field 'textViewIcon'", TextView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoodListResultsAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewIcon = null;
    target.textViewTitle = null;
  }
}
