/*
 * Lists actions taken on a mood music post. Each row shows the acting user's picture, the user's
 * name in bold followed by the action text, and a relative time. Rows are filled from
 * MoodMusicActionWithDetails in onBindViewHolder. Tapping either the picture or the text opens
 * UserProfileActivity for that user through showUserProfile. The adapter's context serves both the
 * Picasso image loads and the activity starts.
 */
package com.eltario.moodmusic.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltario.moodmusic.R;
import com.eltario.moodmusic.activities.UserProfileActivity;
import com.eltario.moodmusic.models.MoodMusicActionWithDetails;
import com.eltario.moodmusic.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class MoodMusicActionsResultsAdapter extends RecyclerView.Adapter<MoodMusicActionsResultsAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list is read directly by position, and its size is the row count.
     */
    private List<MoodMusicActionWithDetails> moodMusicActions;

    public MoodMusicActionsResultsAdapter(Context context, List<MoodMusicActionWithDetails> moodMusicActions) {
        this.context = context;
        this.moodMusicActions = moodMusicActions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_mood_music_action, parent, false);
        return new ViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MoodMusicActionWithDetails d = moodMusicActions.get(position);
        // Picasso shows the placeholder profile drawable until the picture loads, and it loads
        // into the same image view when a row is recycled.
        Picasso.with(context).load(d.getPicture()).placeholder(R.drawable.ic_placeholder_profile)
                .into(holder.imageViewProfile);
        // Both the picture and the text open the same user's profile, so they share one target id.
        holder.imageViewProfile.setOnClickListener((v) -> {
            showUserProfile(d.getUserId());
        });
        // Built as HTML so that only the name is bold. A null action value becomes an empty
        // string, so a name with no value gives "<b>First Last</b> " followed by nothing.
        holder.textViewDetails.setText(Utils.fromHtml(String.format("<b>%s</b> %s",
                Utils.getFullName(d.getFirstName(), d.getLastName()),
                d.getActionDataValue() != null ? d.getActionDataValue() : "")));
        holder.textViewDetails.setOnClickListener((v) -> {
            showUserProfile(d.getUserId());
        });
        // Measured from the current time with second granularity, so an action 90 seconds old
        // shows as one minute ago.
        holder.textViewTime.setText(DateUtils.getRelativeTimeSpanString(d.getActionTime(),
                new Date().getTime(), DateUtils.SECOND_IN_MILLIS));
        // Actions not yet stored on the server have no id
        if (d.getActionId() < 1L) {
            // This overwrites the relative time set just above, so an unsaved action shows the
            // saving text in its place.
            holder.textViewTime.setText(context.getResources().getString(R.string.text_saving));
        }
    }

    @Override
    public int getItemCount() {
        return moodMusicActions.size();
    }

    /**
     * The user id goes into the intent under the extra key user_id.
     */
    private void showUserProfile(String userId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;

        @BindView(R.id.imageViewProfile)
        ImageView imageViewProfile;

        @BindView(R.id.textViewDetails)
        TextView textViewDetails;

        @BindView(R.id.textViewTime)
        TextView textViewTime;

        ViewHolder(Context context, View v) {
            super(v);
            this.context = context;

            ButterKnife.bind(this, v);
            // Taps on the picture and on the text are handled by listeners that onBindViewHolder
            // sets, not by this holder.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
