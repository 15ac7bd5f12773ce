/*
 * Shows moods as rows, each with an emoji icon and a title, and reports a tapped row back to the
 * mood picking screen. The adapter inflates one row layout per holder and fills it from the mood
 * at the bound position. One emoji typeface, loaded once in the constructor, is applied to every
 * icon. Each holder keeps the adapter's context so that its click handler can pass the row
 * position to SelectMoodActivity.
 */
package com.eltario.moodmusic.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltario.moodmusic.R;
import com.eltario.moodmusic.activities.SelectMoodActivity;
import com.eltario.moodmusic.enums.Font;
import com.eltario.moodmusic.models.Mood;
import com.eltario.moodmusic.utils.Utils;

import java.util.List;

public class MoodListResultsAdapter extends RecyclerView.Adapter<MoodListResultsAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list is read directly, so its size at the moment of each call sets the row
     * count.
     */
    private List<Mood> moods;
    private Typeface typefaceEmojis;

    public MoodListResultsAdapter(Context context, List<Mood> moods) {
        this.context = context;
        this.moods = moods;
        // Loaded once here and reused for every bound row, instead of being loaded on each bind.
        this.typefaceEmojis = Utils.getTypeFace(context, Font.EMOJIS);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_mood, parent, false);
        return new ViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position comes from the RecyclerView and stays within the range that getItemCount
        // reports.
        Mood mood = moods.get(position);
        holder.textViewIcon.setTypeface(typefaceEmojis);
        holder.textViewIcon.setText(mood.getIcon());
        holder.textViewTitle.setText(mood.getTitle());
    }

    @Override
    public int getItemCount() {
        return moods.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;

        @BindView(R.id.textViewIcon)
        TextView textViewIcon;

        @BindView(R.id.textViewTitle)
        TextView textViewTitle;

        /**
         * ButterKnife fills the bound view fields, so the holder must be built on an inflated
         * list_item_mood row.
         */
        public ViewHolder(Context context, View v) {
            super(v);
            this.context = context;

            ButterKnife.bind(this, v);
            // The whole row is the click target, and the holder itself is its listener.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click does nothing unless the context is that activity; the value passed is the
            // holder's current adapter position.
            if (context instanceof SelectMoodActivity) {
                ((SelectMoodActivity) context).closeWithOkResult(getAdapterPosition());
            }
        }
    }
}
