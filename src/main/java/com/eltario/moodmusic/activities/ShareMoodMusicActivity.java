/*
 * Collects two picks and posts them as one share. Tapping the mood or video row starts
 * SelectMoodActivity or SelectMusicVideoActivity for a result, and onActivityResult stores the
 * returned Mood or Video in a field and shows it. share() refuses until both fields are set, then
 * builds a body with the stored coordinates and enqueues the request; the callback either handles
 * the API error or hands the stored mood music and the mood to the caller and finishes with the
 * close animation.
 */
package com.eltario.moodmusic.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.eltario.moodmusic.R;
import com.eltario.moodmusic.enums.Font;
import com.eltario.moodmusic.models.Mood;
import com.eltario.moodmusic.models.Video;
import com.eltario.moodmusic.models.api.Res4MoodMusic;
import com.eltario.moodmusic.utils.Helper;
import com.eltario.moodmusic.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Shares the music of the user's mood: a mood picked in SelectMoodActivity and a music video picked
 * in SelectMusicVideoActivity go to the API with the stored location. The shared mood music and the
 * mood are returned with RESULT_OK.
 */
public class ShareMoodMusicActivity extends AnActivity {

    /**
     * Tell the two child results apart in onActivityResult; any other code is only logged.
     */
    private static final int REQUEST_CODE_SELECT_MOOD = 300;
    private static final int REQUEST_CODE_SELECT_MUSIC_VIDEO = 301;

    private TextView textViewMoodIcon;
    private TextView textViewMood;
    private ImageView imageViewMusicVideo;
    private TextView textViewMusicVideoTitle;

    /**
     * Stay null until the matching child returns RESULT_OK; a new pick replaces the old one.
     */
    private Mood mood;
    private Video musicVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_mood_music);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition takes effect when called right after the activity finishes, so
        // the close animation follows super.onBackPressed() here and finish() in share().
        animateClose();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow closes the screen like Back, with the same animation; true marks
        // the event handled.
        onBackPressed();
        return true;
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The action bar title is blanked while the visible title goes into the layout's
        // toolbarTitle view.
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(R.string.activity_title_share_mood_music);
        setSupportActionBar(toolbar);
        setBackButtonOnToolbarEnabled();

        textViewMoodIcon = findViewById(R.id.textViewMoodIcon);
        textViewMoodIcon.setTypeface(Utils.getTypeFace(this, Font.EMOJIS));
        textViewMood = findViewById(R.id.textViewMood);
        imageViewMusicVideo = findViewById(R.id.imageViewMusicVideo);
        imageViewMusicVideo.setImageResource(R.drawable.ic_placeholder_music_video_not_selected);
        textViewMusicVideoTitle = findViewById(R.id.textViewMusicVideoTitle);

        findViewById(R.id.layoutSelectMood).setOnClickListener(v -> startActivityForResult(
                new Intent(this, SelectMoodActivity.class), REQUEST_CODE_SELECT_MOOD));
        findViewById(R.id.layoutSelectMusicVideo).setOnClickListener(v -> startActivityForResult(
                new Intent(this, SelectMusicVideoActivity.class), REQUEST_CODE_SELECT_MUSIC_VIDEO));
        findViewById(R.id.buttonShare).setOnClickListener(v -> share());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data keeps the earlier selection.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECT_MOOD:
                // The keys mood and music_video must match the extras the child activities put,
                // and the next line expects a non-null value.
                mood = (Mood) data.getSerializableExtra("mood");
                textViewMoodIcon.setText(mood.getIcon());
                textViewMood.setText(mood.getTitle());
                break;
            case REQUEST_CODE_SELECT_MUSIC_VIDEO:
                musicVideo = (Video) data.getSerializableExtra("music_video");
                // SelectMusicVideoActivity suggests videos related to this one next time.
                settings.edit().putString("last_selected_music_video_id", musicVideo.getYoutubeId()).apply();
                textViewMusicVideoTitle.setText(musicVideo.getTitle());
                // Picasso loads the thumbnail in the background and shows the not-selected
                // placeholder until it arrives.
                Picasso.with(this).load(musicVideo.getImgUrl())
                        .placeholder(R.drawable.ic_placeholder_music_video_not_selected)
                        .into(imageViewMusicVideo);
                break;
            default:
                Timber.w("Activity result action not found for requestCode %d", requestCode);
        }
    }

    private void share() {
        if (mood == null) {
            Toast.makeText(this, R.string.msg_select_mood_first, Toast.LENGTH_SHORT).show();
            return;
        }
        if (musicVideo == null) {
            Toast.makeText(this, R.string.msg_select_music_video_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // Final so both callbacks can dismiss it, whichever way the request ends.
        final Dialog loadingDialog = getLoadingDialog();
        Map<String, Object> body = new HashMap<>();
        body.put("moodId", mood.getMoodId());
        body.put("musicVideoId", musicVideo.getYoutubeId());
        body.put("title", musicVideo.getTitle());
        body.put("imgUrl", musicVideo.getImgUrl());
        body.put("duration", musicVideo.getDuration());
        // Coordinates are kept as strings in settings; a missing key sends 0.0, while stored text
        // that is not a number makes Double.valueOf throw NumberFormatException.
        body.put("longitude", Double.valueOf(settings.getString("longitude", "0")));
        body.put("latitude", Double.valueOf(settings.getString("latitude", "0")));

        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they may touch views directly.
        getMyApp().getMoodMusicApiService().shareMoodMusic(getMyApiHeaders(), body).enqueue(new Callback<Res4MoodMusic>() {
            @Override
            public void onResponse(Call<Res4MoodMusic> call, Response<Res4MoodMusic> response) {
                loadingDialog.dismiss();
                // An unsuccessful reply ends here: an authorization error logs the user out,
                // anything else is logged and its API message shown, with msg_failed_unknown as
                // the fallback.
                if (!isSuccessResFromMyApi(response.body())) {
                    if (isUnAuthorized(response.body())) {
                        logout();
                    } else {
                        Timber.w("Sharing mood music failed on my server %s", response.body());
                        Helper.showMyApiErrorMessage(ShareMoodMusicActivity.this, response.body(),
                                R.string.msg_failed_unknown);
                    }
                    return;
                }
                // The caller gets the stored MoodMusic under mood_music and the picked Mood under
                // mood, both Serializable.
                Intent data = new Intent();
                data.putExtra("mood_music", response.body().getMoodMusic());
                data.putExtra("mood", mood);
                setResult(RESULT_OK, data);
                finish();
                animateClose();
            }

            @Override
            public void onFailure(Call<Res4MoodMusic> call, Throwable t) {
                // Called when no usable reply arrived, e.g. on a network error; the picks stay set
                // so the user can tap Share again.
                Timber.e(t, "Sharing mood music failed on my server %s", call);
                loadingDialog.dismiss();
                Toast.makeText(ShareMoodMusicActivity.this, R.string.msg_failed_unknown, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void animateClose() {
        overridePendingTransition(R.anim.fade_in_activity, R.anim.exit_from_right_bottom_corner);
    }
}
