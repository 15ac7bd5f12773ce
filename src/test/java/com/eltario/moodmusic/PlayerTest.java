package com.eltario.moodmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltario.moodmusic.activities.MainActivity;
import com.eltario.moodmusic.activities.PlayerActivity;
import com.eltario.moodmusic.enums.TimelineFilter;
import com.eltario.moodmusic.services.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PlayerTest extends AppTestBase {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static PlayerActivity player(String list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        if (list != null) {
            intent.putExtra("music_video_list", list).putExtra("description", "Home");
        }
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void singleTapPlaysThePostFirstThenTheOthersAndDoubleTapLikes() {
        MainActivity main = signedInMain("fb-1001");
        RecyclerView home = timeline(main, TimelineFilter.HOME);
        View video = row(home, 1).findViewById(R.id.imageViewPostMusicVideo);
        touch(video, MotionEvent.ACTION_DOWN, 10, 10);
        touch(video, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid-rain,vid-run,vid-sun", play.getStringExtra("music_video_list"));
        assertEquals("Home", play.getStringExtra("description"));

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        assertTrue(shows(player, "Playing: vid-rain, vid-run, vid-sun"));
        player.findViewById(R.id.imageViewClose).performClick();
        assertTrue(player.isFinishing());

        for (int tap = 0; tap < 2; tap++) {
            touch(video, MotionEvent.ACTION_DOWN, 10, 10);
            touch(video, MotionEvent.ACTION_UP, 10, 10);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        waitUntil(() -> text(row(home, 1), R.id.textViewLikeCount).equals("2 likes"));
    }

    @Test
    public void playerWithoutListShowsToastAndCloses() {
        PlayerActivity player = player(null);
        assertEquals(player.getString(R.string.msg_failed_2_play_list), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void popupAsksForOverlayPermissionThenStartsThePlaybackService() {
        ShadowSettings.setCanDrawOverlays(false);
        PlayerActivity player = player("vid-a,vid-b");
        player.findViewById(R.id.buttonSwitch2PopupService).performClick();
        assertEquals(player.getString(R.string.msg_alert_allow_play_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(player).getNextStartedActivity().getAction());
        assertFalse(player.isFinishing());

        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowSettings.setCanDrawOverlays(true);
        player.findViewById(R.id.buttonSwitch2PopupService).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), service.getComponent().getClassName());
        assertEquals("vid-a,vid-b", service.getStringExtra("music_video_list"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void floatingPlayerLoadsThePlaylistMovesSavesItsPlaceAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackService.class)
                .putExtra("music_video_list", "vid-a,vid-b'");
        ServiceController<PlaybackService> controller = Robolectric.buildService(PlaybackService.class, intent).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View window = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(250, params.x);
        assertEquals(250, params.y);
        WebView webView = window.findViewById(R.id.webView);
        // The player page shows under the header: the window holds the WebView's size.
        // (Robolectric measures the WebView but leaves its layout out.)
        waitUntil(() -> webView.getMeasuredHeight() > 0 && webView.getMeasuredWidth() > 0);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("var playlistVideos = 'vid-a,vid-b\\u0027';"));
        // Scripts come over https, which a secure page may load.
        assertFalse(page.contains("http://"));

        touch(window, MotionEvent.ACTION_DOWN, 300, 300);
        touch(window, MotionEvent.ACTION_MOVE, 350, 400);
        touch(window, MotionEvent.ACTION_UP, 350, 400);
        assertEquals(300, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("params_play_window_x", 0));
        assertEquals(350, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("params_play_window_y", 0));

        window.findViewById(R.id.imageViewClose).performClick();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void screenOffStopsTheFloatingPlayer() {
        MainActivity main = signedInMain("fb-1001");
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PlaybackService.class.getName(), stopped.getComponent().getClassName());
    }
}
