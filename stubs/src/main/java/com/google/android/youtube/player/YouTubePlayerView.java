package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the YouTube Android Player API (not served by any registry here): it plays
 * nothing, and shows the ids of the videos it was given to play, in their order.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView textViewVideos;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textViewVideos = new TextView(context);
        textViewVideos.setTextColor(0xFFFFFFFF);
        addView(textViewVideos);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideos(List<String> videoIds) {
                textViewVideos.setText("Playing: " + String.join(", ", videoIds));
            }
        }, false);
    }
}
