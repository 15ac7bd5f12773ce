/*
 * Shows video search results as rows with a thumbnail, an optional duration and a title. Taps
 * reach SelectMusicVideoActivity only when the adapter's context is that activity. The play icon
 * calls play with the video and the tapped view, and a tap elsewhere on the row calls
 * closeWithOkResult with the row's adapter position. In any other context, taps do nothing.
 * removeItem changes the list shared with the caller and tells the RecyclerView, so that later
 * positions stay in step.
 */
package com.eltario.moodmusic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltario.moodmusic.R;
import com.eltario.moodmusic.activities.SelectMusicVideoActivity;
import com.eltario.moodmusic.models.Video;
import com.squareup.picasso.Picasso;

import java.util.List;

public class YoutubeSearchResultsAdapter extends RecyclerView.Adapter<YoutubeSearchResultsAdapter.VideoViewHolder> {
    private Context context;
    private List<Video> videos;

    public YoutubeSearchResultsAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_youtube_search_results, parent, false);
        return new VideoViewHolder(context, v);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // v is captured by the play listener, so each bind ties the icon to the video at its
        // current position.
        Video v = videos.get(position);

        // With no image URL, a recycled row drops its pending load and shows the placeholder.
        if (v.getImgUrl() != null) {
            Picasso.with(context)
                    .load(v.getImgUrl())
                    .placeholder(R.drawable.ic_placeholder_music_search_results)
                    .into(holder.imageViewVideo);
        } else {
            Picasso.with(context).cancelRequest(holder.imageViewVideo);
            holder.imageViewVideo.setImageResource(R.drawable.ic_placeholder_music_search_results);
        }

        // When there is no duration the view is hidden and its space collapses; it is shown again
        // when a duration is present, because rows are recycled.
        if (v.getDuration() != null) {
            holder.textViewDuration.setText(v.getDuration());
            holder.textViewDuration.setVisibility(View.VISIBLE);
        } else {
            holder.textViewDuration.setVisibility(View.GONE);
        }

        holder.textViewTitle.setText(v.getTitle());

        holder.imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check keeps taps harmless when the adapter runs in any other context.
                if (context instanceof SelectMusicVideoActivity) {
                    ((SelectMusicVideoActivity) context).play(v, view);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * The position must be a valid index, or the list throws. After the removal, rows from
     * position onward are told to rebind, so that their positions match the shortened list.
     */
    public void removeItem(int position) {
        videos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, videos.size());
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;

        @BindView(R.id.cardViewResults)
        CardView cardViewResults;

        @BindView(R.id.imageViewVideo)
        ImageView imageViewVideo;

        @BindView(R.id.textViewDuration)
        TextView textViewDuration;

        @BindView(R.id.textViewTitle)
        TextView textViewTitle;

        @BindView(R.id.imageViewPlay)
        ImageView imageViewPlay;

        public VideoViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending;
            // the value is passed on unchanged.
            if (context instanceof SelectMusicVideoActivity) {
                ((SelectMusicVideoActivity) context).closeWithOkResult(getAdapterPosition());
            }
        }
    }
}
