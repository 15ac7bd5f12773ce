package com.google.android.youtube.player;

import java.util.List;

/**
 * Stand-in for the YouTube Android Player API: the player that a YouTubePlayerView hands out.
 */
public interface YouTubePlayer {

    void loadVideos(List<String> videoIds);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
