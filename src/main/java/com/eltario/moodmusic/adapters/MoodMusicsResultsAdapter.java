/*
 * Renders the mood music timeline. Each row shows the poster's picture and name, the mood with its
 * emoji, the music video thumbnail and its duration, the like, dislike and comment counts, the
 * distance and the post time. The profile picture and the name open UserProfileActivity. The like
 * count, the comment count and the comment icon open ShowMoodMusicActionsActivity through the
 * fragment, which receives the result. The like and dislike icons toggle state locally in
 * changeMoodMusicAction and then forward the change to MoodMusicTimelineFragment. The thumbnail
 * feeds its touches to one GestureDetector that all rows share: a single tap builds a playlist and
 * plays it, and a double tap likes the post.
 */
package com.eltario.moodmusic.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltario.moodmusic.R;
import com.eltario.moodmusic.activities.GuestTimeLineActivity;
import com.eltario.moodmusic.activities.ShowMoodMusicActionsActivity;
import com.eltario.moodmusic.activities.UserProfileActivity;
import com.eltario.moodmusic.enums.Font;
import com.eltario.moodmusic.enums.MoodMusicActionType;
import com.eltario.moodmusic.fragments.AFragment;
import com.eltario.moodmusic.fragments.MoodMusicTimelineFragment;
import com.eltario.moodmusic.models.MoodMusicWithDetails;
import com.eltario.moodmusic.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class MoodMusicsResultsAdapter extends RecyclerView.Adapter<MoodMusicsResultsAdapter.ViewHolder> {


    private Context context;
    /**
     * Receives play and action change calls only when it is a MoodMusicTimelineFragment, and it
     * starts the actions screen for a result.
     */
    private AFragment fragment;
    private List<MoodMusicWithDetails> moodMusics;
    private Typeface typefaceEmojis;
    /**
     * One detector is shared by every row. Its double tap listener is replaced on each touch of a
     * thumbnail, so its callbacks act on the row touched last.
     */
    private GestureDetector gestureDetector;

    public MoodMusicsResultsAdapter(Context context, AFragment fragment, List<MoodMusicWithDetails> moodMusics) {
        this.context = context;
        this.fragment = fragment;
        this.moodMusics = moodMusics;
        this.typefaceEmojis = Utils.getTypeFace(context, Font.EMOJIS);
        // onDown returns true, so the detector keeps receiving the rest of the gesture and can
        // recognise taps. The double tap callbacks here are superseded once a thumbnail touch
        // installs its own double tap listener.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_mood_music, parent, false);
        return new ViewHolder(context, view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The item's user details, mood and mood music are all read, so the row needs each of them
        // present.
        MoodMusicWithDetails mm = moodMusics.get(position);
        Picasso.with(context).load(mm.getUserDetails().getPicture()).placeholder(R.drawable.ic_placeholder_profile)
                .into(holder.imageViewProfile);
        holder.imageViewProfile.setOnClickListener((v) -> {
            showUserProfile(mm.getUserDetails().getUserId());
        });
        holder.textViewName.setText(Utils.getFullName(mm.getUserDetails().getFirstName(), mm.getUserDetails().getLastName()));
        holder.textViewName.setOnClickListener((v) -> {
            showUserProfile(mm.getUserDetails().getUserId());
        });
        // The string resource is a format pattern that receives the mood title.
        holder.textViewMood.setText(String.format(context.getResources().getString(R.string.text_feeling_today),
                mm.getMood().getTitle()));
        // Same shared emoji typeface as in the mood list, applied before the icon text is set.
        holder.textViewMoodIcon.setTypeface(typefaceEmojis);
        holder.textViewMoodIcon.setText(mm.getMood().getIcon());
        Picasso.with(context).load(mm.getMoodMusic().getImgUrl()).placeholder(R.drawable.ic_placeholder_music_video_not_selected)
                .into(holder.imageViewPostMusicVideo);
        // Touch events go to the shared detector, and its return value tells the view whether to
        // keep sending the rest of the gesture.
        holder.imageViewPostMusicVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Reinstalled on every touch event so that the detector's callbacks capture this
                // row's item and holder, not those of the row touched before.
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        Timber.v("Single tap on imageViewPostMusicVideo");
                        // Only the timeline fragment can play; anywhere else a single tap only
                        // logs.
                        if (fragment instanceof MoodMusicTimelineFragment) {
                            // Comma-separated playlist starting with the tapped video
                            String musicVideoId = mm.getMoodMusic().getMusicVideoId();
                            // The tapped video's id comes first, then each other row's id in list
                            // order. An id is appended only if it does not already occur within
                            // the text built so far. For example, tapping b with rows a, b, c
                            // gives "b,a,c".
                            for (MoodMusicWithDetails mmd : moodMusics) {
                                if (!musicVideoId.contains(mmd.getMoodMusic().getMusicVideoId())) {
                                    musicVideoId = musicVideoId + "," + mmd.getMoodMusic().getMusicVideoId();
                                }
                            }
                            ((MoodMusicTimelineFragment) fragment).play(musicVideoId);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        Timber.v("Double tap on imageViewPostMusicVideo");
                        if (!mm.isLikedByMe()) {
                            // Reuses the like icon's click path, so a double tap acts like a tap
                            // on the icon. It runs only when the post is not yet liked, so a
                            // double tap never unlikes.
                            holder.imageViewLike.callOnClick();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent event) {
                        return false;
                    }
                });
                return gestureDetector.onTouchEvent(event);
            }
        });

        holder.textViewPostMusicVideoDuration.setText(mm.getMoodMusic().getDuration());
        // Each count is passed through Utils.getFormattedCountAskMGTPE before it is put into its
        // string pattern.
        holder.textViewLikeCount.setText(String.format(context.getResources().getString(R.string.text_like_count),
                Utils.getFormattedCountAskMGTPE(mm.getLikeCount())));

        // Tapping the like count opens the list of LIKE actions for this post.
        holder.textViewLikeCount.setOnClickListener(getShowMoodMusicActionsListener(context,
                mm, MoodMusicActionType.LIKE, position));

        holder.textViewDislikeCount.setText(String.format(context.getResources().getString(R.string.text_dislike_count),
                Utils.getFormattedCountAskMGTPE(mm.getDislikeCount())));

        // One listener is built for COMMENT and shared by the comment count and the comment icon.
        View.OnClickListener showMoodMusicActionsListener = getShowMoodMusicActionsListener(context,
                mm, MoodMusicActionType.COMMENT, position);
        holder.textViewCommentCount.setText(String.format(context.getResources().getString(R.string.text_comments_count),
                Utils.getFormattedCountAskMGTPE(mm.getCommentCount())));
        holder.textViewCommentCount.setOnClickListener(showMoodMusicActionsListener);
        holder.imageViewComment.setOnClickListener(showMoodMusicActionsListener);

        // Selected state mirrors the current user's like, so the icon shows whether it is chosen;
        // the dislike icon follows the same rule below.
        holder.imageViewLike.setSelected(mm.isLikedByMe());
        // The listener captures this bind's position and passes it to changeMoodMusicAction.
        holder.imageViewLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMoodMusicAction(position, MoodMusicActionType.LIKE);
            }
        });
        holder.imageViewDislike.setSelected(mm.isDislikedByMe());
        holder.imageViewDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMoodMusicAction(position, MoodMusicActionType.DISLIKE);
            }
        });

        // Cleared first because the holder may be recycled from a row that showed a distance;
        // without this, an item with no distance would show the old value.
        holder.textViewDistance.setText("");
        if (mm.getDistanceFromMe() != null) {
            holder.textViewDistance.setText(String.format(context.getResources().getString(R.string.text_distance_away), mm.getDistanceFromMe()));
        }

        // The published time is shown relative to now with second granularity.
        holder.textViewTime.setText(DateUtils.getRelativeTimeSpanString(mm.getMoodMusic().getPublishedAt(),
                new Date().getTime(), DateUtils.SECOND_IN_MILLIS));
    }

    /**
     * The user id goes into the intent under the user_id extra, as in the actions adapter.
     */
    private void showUserProfile(String userId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return moodMusics.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;

        @BindView(R.id.imageViewProfile)
        ImageView imageViewProfile;

        @BindView(R.id.textViewName)
        TextView textViewName;

        @BindView(R.id.textViewMood)
        TextView textViewMood;

        @BindView(R.id.textViewMoodIcon)
        TextView textViewMoodIcon;

        @BindView(R.id.imageViewPostMusicVideo)
        ImageView imageViewPostMusicVideo;

        @BindView(R.id.textViewPostMusicVideoDuration)
        TextView textViewPostMusicVideoDuration;

        @BindView(R.id.imageViewLike)
        ImageView imageViewLike;

        @BindView(R.id.textViewLikeCount)
        TextView textViewLikeCount;

        @BindView(R.id.imageViewDislike)
        ImageView imageViewDislike;

        @BindView(R.id.textViewDislikeCount)
        TextView textViewDislikeCount;

        @BindView(R.id.imageViewComment)
        ImageView imageViewComment;

        @BindView(R.id.textViewCommentCount)
        TextView textViewCommentCount;

        @BindView(R.id.textViewDistance)
        TextView textViewDistance;

        @BindView(R.id.textViewTime)
        TextView textViewTime;

        ViewHolder(Context context, View v) {
            super(v);
            this.context = context;

            ButterKnife.bind(this, v);
            // The row itself is registered as clickable, while each part's actions come from
            // listeners that onBindViewHolder sets.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }


    /**
     * Toggles the current user's like or dislike on the item in place, keeps the two mutually
     * exclusive and adjusts both counts. A guest gets the login info and nothing changes. Example:
     * with liked false, disliked true, 5 likes and 3 dislikes, LIKE gives liked true and 6 likes;
     * because the post is now liked, the dislike is removed, giving 2 dislikes and disliked false.
     */
    private void changeMoodMusicAction(int position, MoodMusicActionType action) {
        if (context instanceof GuestTimeLineActivity) {
            ((GuestTimeLineActivity) context).showLoginInfo();
            return;
        }
        MoodMusicWithDetails d = moodMusics.get(position);
        switch (action) {
            case LIKE:
                d.setLikedByMe(!d.isLikedByMe());
                // Adds one when the toggle turned the like on and subtracts one when it turned it
                // off.
                d.setLikeCount(d.getLikeCount() + (d.isLikedByMe() ? 1 : -1));
                if (d.isLikedByMe()) {
                    // The dislike count drops only if a dislike was actually set; otherwise it
                    // subtracts zero.
                    d.setDislikeCount(d.getDislikeCount() - (d.isDislikedByMe() ? 1 : 0));
                    d.setDislikedByMe(false);
                }
                break;
            case DISLIKE:
                d.setDislikedByMe(!d.isDislikedByMe());
                // This mirrors LIKE: unliking happens only when the toggle turned the dislike on.
                d.setDislikeCount(d.getDislikeCount() + (d.isDislikedByMe() ? 1 : -1));
                if (d.isDislikedByMe()) {
                    d.setLikeCount(d.getLikeCount() - (d.isLikedByMe() ? 1 : 0));
                    d.setLikedByMe(false);
                }
                break;
            // Any other type, COMMENT for example, changes nothing here but is still forwarded
            // below.
            default:
                Timber.w("Mood Music Action type %s not defined", action.name());
                break;
        }

        // Forwarded after the local change, and only when the fragment is the timeline fragment.
        if (fragment instanceof  MoodMusicTimelineFragment) {
            ((MoodMusicTimelineFragment)fragment).changeMoodMusicAction(position, action);
        }
    }

    /**
     * Builds the click listener that opens a post's actions list. For a guest context it only
     * shows the login info. Otherwise it starts ShowMoodMusicActionsActivity from the fragment,
     * with the post, the action type and the item position as extras and 270 as the request code,
     * so the result comes back to that fragment.
     */
    private View.OnClickListener getShowMoodMusicActionsListener(Context context,
                                                                 MoodMusicWithDetails moodMusicWithDetails,
                                                                 MoodMusicActionType moodMusicActionType,
                                                                 int itemPosition) {
        if (context instanceof GuestTimeLineActivity) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GuestTimeLineActivity) context).showLoginInfo();
                }
            };
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowMoodMusicActionsActivity.class);
                intent.putExtra("mood_music", moodMusicWithDetails);
                intent.putExtra("mood_music_action_type", moodMusicActionType);
                intent.putExtra("item_position", itemPosition);
                fragment.startActivityForResult(intent, 270);
            }
        };
    }

}
