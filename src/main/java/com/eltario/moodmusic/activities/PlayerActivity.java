/*
 * Plays a comma-separated list of video ids from the "music_video_list" extra in an embedded
 * YouTube player, or hands that same string to PlaybackService for popup playback. If the player
 * fails to initialise, the first id is opened in the YouTube app, or in a browser when no app
 * handles it. On Android M and later, moving to the service needs overlay permission. Without it,
 * play opens the settings screen with request code 230, and onActivityResult calls play again once
 * the permission is granted, reusing the stored videosStr.
 */
package com.eltario.moodmusic.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.services.PlaybackService;
import com.eltario.moodmusic.utils.ConstantHolder;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class PlayerActivity extends YouTubeBaseActivity implements ConstantHolder {

    @BindView(R.id.textViewTitle)
    TextView textViewTitle;

    @BindView(R.id.textViewDesc)
    TextView textViewDesc;

    @BindView(R.id.youtube_view)
    YouTubePlayerView youTubePlayerView;

    private YouTubePlayer youTubePlayer;

    private String videosStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateClose();
    }

    /**
     * Only request code 230, sent by play, is handled. If the permission is still missing on
     * return, the player stays open and nothing more happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 230: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        // SYSTEM_ALERT_WINDOW permission not granted
                    } else play(videosStr);
                }
                break;
            }
            default:
                Timber.w("Activity result action not found for requestCode %d", requestCode);
        }
    }

    private void init() {
        ButterKnife.bind(this);

        // Init toolbar
        textViewTitle.setText(getString(R.string.activity_title_player));

        // Without the list there is nothing to play, so the activity closes before any player
        // setup.
        if (!getIntent().hasExtra("music_video_list")) {
            Timber.w("extra param %s not provided! Please recheck!", "music_video_list");
            Toast.makeText(this, R.string.msg_failed_2_play_list, Toast.LENGTH_LONG).show();
            close();
            return;
        }

        videosStr = getIntent().getStringExtra("music_video_list");
        // Falls back to the home tab title when no description extra was passed.
        textViewDesc.setText(getIntent().hasExtra("description") ? getIntent().getStringExtra("description") : getString(R.string.tab_title_home));
        // "a1,b2" becomes ["a1","b2"]; trailing empty entries are dropped by split.
        initYoutubePlayer(Arrays.asList(videosStr.split(",")));
    }

    private void initYoutubePlayer(final List<String> videos) {

        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                PlayerActivity.this.youTubePlayer = youTubePlayer;
                // Keeps the player so it stays reachable after the callback, then queues every id,
                // starting with the first.
                youTubePlayer.loadVideos(videos);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider p, YouTubeInitializationResult youTubeInitializationResult) {
                // The fallback plays only the first id; the rest of the list is not passed on.
                String videoId = videos.get(0);
                // Tries the YouTube app's own URI scheme first. If starting it throws, the web URL
                // is used and this activity finishes; in the app case it stays open.
                try {
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                    appIntent.putExtra("VIDEO_ID", videoId);
                    startActivity(appIntent);
                } catch (Exception ex) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("http://www.youtube.com/watch?v=%s", videoId)));
                    startActivity(webIntent);
                    finish();
                }
            }
        });
    }

    private void play(String videosStr) {
        // Below M the permission check is skipped and the service starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, R.string.msg_alert_allow_play_permission, Toast.LENGTH_LONG).show();
            Timber.w("SYSTEM_ALERT_WINDOW (canDrawOverlays) Permission not granted. Show grant dialog");
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 230);
        } else {
            Intent intent = new Intent(this, PlaybackService.class);
            // The service gets the same extra key and raw comma-separated string that this
            // activity received.
            intent.putExtra("music_video_list", videosStr);
            startService(intent);
            // The player screen closes once playback moves to the service.
            close();
        }
    }

    @OnClick(R.id.buttonSwitch2PopupService)
    public void onPlayAsServiceClick() {
        play(videosStr);
    }

    @OnClick(R.id.imageViewClose)
    public void onCloseClick() {
        close();
    }

    private void close() {
        finish();
        animateClose();
    }

    private void animateClose() {
        overridePendingTransition(R.anim.enter_from_top_to_bottom, R.anim.exit_from_top_to_bottom);
    }
}
