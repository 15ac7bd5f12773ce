/*
 * Drives the sharing flow: a signed-in main screen opens the share screen, which opens the mood
 * picker and then the music-video picker, and each picker's result is handed back by hand to the
 * screen that started it. The private helpers work as a pair. open clicks a view, checks which
 * screen was started for a result and builds that screen from the same intent. returnResult later
 * takes that recorded start off the queue and delivers the finished screen's result code and
 * intent to its caller. A second test covers video search on its own: the empty-query refusal,
 * paging until no next page is given, dropping a stale page when a new search starts, and the
 * not-found view.
 */
package com.eltario.moodmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltario.moodmusic.activities.MainActivity;
import com.eltario.moodmusic.activities.PlayerActivity;
import com.eltario.moodmusic.activities.SelectMoodActivity;
import com.eltario.moodmusic.activities.SelectMusicVideoActivity;
import com.eltario.moodmusic.activities.ShareMoodMusicActivity;
import com.eltario.moodmusic.enums.TimelineFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShareTest extends AppTestBase {

    /** Opens the screen that the view starts for a result, lets the test act on it, returns its result. */
    private static <T extends Activity> T open(Activity from, View button, Class<T> screen) {
        // Clicking only records the start request. Idling the main looper runs whatever the click
        // posted, so the start is recorded before the intent is read.
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // peek leaves the recorded start in the queue, so returnResult can later take this same
        // intent off it and match it to the screen.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent itself, so the extras the caller put on it
        // reach the new screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Must be called only after open recorded a start for this screen. The loop takes starts off
     * the queue until one names the finished screen's class, and it has nothing to stop on
     * otherwise.
     */
    private static void returnResult(Activity from, Activity screen) {
        // Started activities are recorded for the whole app: skip those of other screens.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivityForResult().intent;
        } while (!intent.getComponent().getClassName().equals(screen.getClass().getName()));
        // A result is passed on only for a screen that has already called finish.
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * setText fires the field's text watchers. The idle then runs the work they posted, so row
     * counts read right after are up to date.
     */
    private static void type(AutoCompleteTextView field, String text) {
        field.setText(text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void shareTheMusicOfMyMoodFromTheMainScreen() {
        // Granting location up front keeps the main screen from raising its location-permission
        // snackbar during the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = signedInMain("fb-1001");
        ShareMoodMusicActivity share = open(main, main.findViewById(R.id.fabAddMoodMusic), ShareMoodMusicActivity.class);

        // With no mood picked, sharing is refused with a toast and the share screen stays open.
        share.findViewById(R.id.buttonShare).performClick();
        assertEquals(share.getString(R.string.msg_select_mood_first), ShadowToast.getTextOfLatestToast());

        SelectMoodActivity selectMood = open(share, share.findViewById(R.id.layoutSelectMood), SelectMoodActivity.class);
        RecyclerView moods = selectMood.findViewById(R.id.recyclerViewResults);
        // The mood list loads asynchronously, so the test waits for all five moods before
        // filtering them.
        waitUntil(() -> moods.getAdapter().getItemCount() == 5);
        AutoCompleteTextView moodSearch = selectMood.findViewById(R.id.editTextSearch);
        // Filtering narrows the list as text is typed: "a" leaves three moods, "ca" leaves one.
        // The clear icon then restores all five and hides itself.
        type(moodSearch, "a");
        assertEquals(3, moods.getAdapter().getItemCount());
        type(moodSearch, "ca");
        assertEquals(1, moods.getAdapter().getItemCount());
        selectMood.findViewById(R.id.imageViewClear).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(5, moods.getAdapter().getItemCount());
        assertEquals(View.GONE, selectMood.findViewById(R.id.imageViewClear).getVisibility());
        // Typing "calm" leaves a single row. Clicking it finishes the picker, and its result is
        // handed to the share screen, which then shows the chosen mood.
        type(moodSearch, "calm");
        row(moods, 0).performClick();
        returnResult(share, selectMood);
        assertTrue(shows(share, "calm"));

        // With a mood picked but no video, the share button now asks for a video instead.
        share.findViewById(R.id.buttonShare).performClick();
        assertEquals(share.getString(R.string.msg_select_music_video_first), ShadowToast.getTextOfLatestToast());

        SelectMusicVideoActivity selectVideo = open(share, share.findViewById(R.id.layoutSelectMusicVideo), SelectMusicVideoActivity.class);
        RecyclerView videos = selectVideo.findViewById(R.id.recyclerViewResults);
        // First time: short music videos, with their durations.
        waitUntil(() -> videos.getAdapter().getItemCount() == 5 && text(row(videos, 0), R.id.textViewDuration).equals("03:10"));
        AutoCompleteTextView videoSearch = selectVideo.findViewById(R.id.editTextSearch);
        type(videoSearch, "calm");
        // Suggestions reach the drop-down when the typed text is filtered again.
        android.widget.Filterable suggestions = (android.widget.Filterable) videoSearch.getAdapter();
        // The filter runs again on every poll because the suggestions arrive asynchronously. The
        // loop ends once the drop-down holds exactly the one lowercase title.
        waitUntil(() -> {
            suggestions.getFilter().filter("calm");
            return videoSearch.getAdapter().getCount() == 1 && "calm sea ambient".equals(videoSearch.getAdapter().getItem(0));
        });
        // The search action replaces the first-time list with the single match. Its long duration
        // may be filled in after the row appears, hence the separate wait.
        videoSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> videos.getAdapter().getItemCount() == 1 && shows(selectVideo, "Calm Sea Ambient"));
        waitUntil(() -> text(row(videos, 0), R.id.textViewDuration).equals("01:02:05"));

        // The play icon starts the player directly, not for a result, and passes the video id as a
        // string extra.
        row(videos, 0).findViewById(R.id.imageViewPlay).performClick();
        Intent play = shadowOf(selectVideo).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid-calm", play.getStringExtra("music_video_list"));

        // Clicking the row itself picks the video. The pick also stores the video id in the app's
        // preferences, which the check below reads.
        row(videos, 0).performClick();
        returnResult(share, selectVideo);
        assertTrue(shows(share, "Calm Sea Ambient"));
        assertEquals("vid-calm", main.getSharedPreferences("moodmusic-preferences", 0)
                .getString("last_selected_music_video_id", null));
        // The next pick starts from videos related to the last one.
        SelectMusicVideoActivity again = Robolectric.buildActivity(SelectMusicVideoActivity.class).setup().get();
        RecyclerView related = again.findViewById(R.id.recyclerViewResults);
        waitUntil(() -> related.getAdapter().getItemCount() == 2 && shows(again, "Piano Morning Light"));

        // With both picked, sharing finishes the share screen once its request completes. Its
        // result reaches main, which toasts success and shows the new post.
        share.findViewById(R.id.buttonShare).performClick();
        waitUntil(share::isFinishing);
        returnResult(main, share);
        assertEquals(main.getString(R.string.msg_success_shared_mood_music), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> shows(main, "feeling calm today"));
        RecyclerView home = timeline(main, TimelineFilter.HOME);
        // The home timeline is waited on until it reaches four rows, with the expected author's
        // name in the top row.
        waitUntil(() -> home.getAdapter().getItemCount() == 4 && text(row(home, 0), R.id.textViewName).equals("Ada Lovelace"));
    }

    /**
     * At 300dp high only a few rows fit on screen, so a 5000-pixel scroll reaches the end of the
     * list and asks for the next page.
     */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void videoSearchPagesUntilNoNextPageTokenAndRefusesAnEmptyQuery() {
        SelectMusicVideoActivity selectVideo = Robolectric.buildActivity(SelectMusicVideoActivity.class).setup().get();
        RecyclerView videos = selectVideo.findViewById(R.id.recyclerViewResults);
        waitUntil(() -> videos.getAdapter().getItemCount() == 5);
        AutoCompleteTextView videoSearch = selectVideo.findViewById(R.id.editTextSearch);
        // An empty field is refused with the minimum-length toast, and the first-time results stay
        // as they are.
        videoSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(selectVideo.getString(R.string.msg_search_text_min_length), ShadowToast.getTextOfLatestToast());

        type(videoSearch, "morning");
        videoSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> videos.getAdapter().getItemCount() == 5 && shows(selectVideo, "Sunny Morning Song"));
        // Scrolling past the five results of "morning" loads its second page, which holds one more
        // video, making six.
        videos.scrollBy(0, 5000);
        waitUntil(() -> videos.getAdapter().getItemCount() == 6);
        // The last page had no nextPageToken: scrolling to the end loads nothing more.
        videos.scrollBy(0, 5000);
        // A further second of idling gives any stray page request time to land. The count must
        // still be six.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(6, videos.getAdapter().getItemCount());

        // A new search while the old one's next page is on its way: that page is dropped.
        videoSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching "morning" again resets the list to its first five rows. Scrolling to the top
        // and back to the bottom asks once more for the second page.
        waitUntil(() -> videos.getAdapter().getItemCount() == 5);
        videos.scrollToPosition(0);
        row(videos, 0);
        videos.scrollBy(0, 5000);
        // The text is set without idling, so the "calm" search starts while the second "morning"
        // page is still on its way.
        videoSearch.setText("calm");
        videoSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> videos.getAdapter().getItemCount() == 1 && shows(selectVideo, "Calm Sea Ambient"));
        // A second later the list still holds only the one "calm" result, so the late page of the
        // old query was not appended.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, videos.getAdapter().getItemCount());

        // A one-letter query, unlike the empty one, is searched. With no matches, the not-found
        // layout is shown.
        type(videoSearch, "x");
        videoSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> selectVideo.findViewById(R.id.layoutNotFound).getVisibility() == View.VISIBLE);
    }
}
