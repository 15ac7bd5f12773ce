/*
 * Shows a list of notifications as rows, each with the sender's picture, a marker for new items,
 * an HTML-formatted detail line and a relative time. onCreateViewHolder inflates a row and wraps
 * it in a ViewHolder, which binds its views; onBindViewHolder then fills them from the
 * Notification at that position. getNotificationDetailsText chooses a string resource by
 * notification type and puts the escaped sender name in front of it in bold, except for INFO.
 * Tapping the picture opens the sender's profile. Tapping the text opens targetId in a browser
 * when it starts with "http", and otherwise opens the profile.
 */
package com.eltario.moodmusic.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.eltario.moodmusic.enums.NotificationStatus;
import com.eltario.moodmusic.models.Notification;
import com.eltario.moodmusic.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class NotificationsResultsAdapter extends RecyclerView.Adapter<NotificationsResultsAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to the list need a notify call
     * before getItemCount and binding see them.
     */
    private List<Notification> notifications;

    public NotificationsResultsAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public NotificationsResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
        return new NotificationsResultsAdapter.ViewHolder(context, v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notification n = notifications.get(position);
        Picasso.with(context)
                .load(n.getFromUserPicture())
                .placeholder(R.drawable.ic_placeholder_profile)
                .into(holder.imageViewProfile);

        // The marker shows only when the status equals the NEW value; it is set to GONE otherwise
        // so that a recycled row does not keep a marker from an earlier notification.
        holder.imageViewProfileIsNew.setVisibility(n.getStatus() == NotificationStatus.NEW.getValue() ? View.VISIBLE : View.GONE);

        // Listeners are set again on every bind so that a recycled row acts on its current
        // notification, which the lambdas capture as n.
        holder.imageViewProfile.setOnClickListener(c -> showUserProfile(n.getFromUserId()));

        String text = getNotificationDetailsText(n);
        // The text may contain bold tags, which fromHtml renders; the sender name and comment
        // message were escaped beforehand, so their own characters appear literally.
        holder.textViewDetails.setText(Utils.fromHtml(text));
        // The null check comes before startsWith; an id that begins with "https" also matches,
        // because it starts with "http".
        if (n.getTargetId() != null && n.getTargetId().startsWith("http")) {
            holder.textViewDetails.setOnClickListener(c -> Utils.openInBrowser(context, n.getTargetId()));
        } else {
            holder.textViewDetails.setOnClickListener(c -> showUserProfile(n.getFromUserId()));
        }

        // The span is measured against the time of binding, with a minimum resolution of one
        // second, so the text is not updated while the row stays on screen.
        holder.textViewTime.setText(DateUtils.getRelativeTimeSpanString(n.getSentTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    private String getNotificationDetailsText(Notification n) {
        // This default is used for any type the switch does not name.
        String notificationText = context.getString(R.string.notification_unknown);

        switch (n.getType()) {
            case LIKE:
                notificationText = context.getString(R.string.notification_liked_view_more);
                break;
            case FOLLOW:
                notificationText = context.getString(R.string.notification_followed_view_more);
                break;
            case COMMENT:
                notificationText = String.format(context.getString(R.string.notification_commented_view_more), escapeHtml(n.getMessage()));
                break;
            case MESSAGE:
                notificationText = context.getString(R.string.notification_message_receive_view_more);
                break;
            case INFO:
                // Info notifications are shown as-is, without the sender's name
                notificationText = n.getMessage() != null ? n.getMessage() : n.getBody();
                // Returning here skips the bold sender wrap, and the text is not escaped, so any
                // markup in message or body is rendered by fromHtml.
                return notificationText;
        }

        // For a LIKE from a sender named "R&B Fan", the result is "<b>R&amp;B Fan</b> " followed
        // by the liked string.
        return String.format("<b>%s</b> %s", escapeHtml(Utils.getFullName(n.getFromUserFirstName(), n.getFromUserLastName())), notificationText);
    }

    private static String escapeHtml(String s) {
        // A null input comes back as null; otherwise htmlEncode turns characters such as &, <, >
        // and quotes into entities.
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * A notification without a sender id makes the tap do nothing; otherwise the profile screen
     * opens with the id under the "user_id" extra.
     */
    private void showUserProfile(String userId) {
        if (userId == null) {
            return;
        }
        Intent i = new Intent(context, UserProfileActivity.class);
        i.putExtra("user_id", userId);
        context.startActivity(i);
    }

    /**
     * The fields are package-private so that the binding class in the same package can assign and
     * clear them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context;

        @BindView(R.id.textViewTime)
        TextView textViewTime;

        @BindView(R.id.imageViewProfileIsNew)
        ImageView imageViewProfileIsNew;

        @BindView(R.id.imageViewProfile)
        ImageView imageViewProfile;

        @BindView(R.id.textViewDetails)
        TextView textViewDetails;

        ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            // This must run before onBindViewHolder reads the four fields, which are null until
            // bound.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            
        }
    }
}
