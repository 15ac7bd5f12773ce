package com.eltario.moodmusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eltario.moodmusic.stubs.StubApiServer;
import com.eltario.moodmusic.stubs.StubYoutubeServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub servers on loopback and points the app at them; helpers to wait for the app's
 * asynchronous replies and to follow the activities it starts.
 */
public abstract class AppTestBase {

    protected StubApiServer api;
    protected StubYoutubeServer youtube;

    @Before
    public void startStubs() throws Exception {
        // The Facebook SDK keeps its token in static state across tests.
        AccessToken.setCurrentAccessToken(null);
        api = new StubApiServer(0);
        youtube = new StubYoutubeServer(0);
        System.setProperty("moodmusic.api.url", api.baseUrl());
        System.setProperty("moodmusic.youtube.url", youtube.youtubeUrl());
        System.setProperty("moodmusic.suggest.url", youtube.suggestUrl());
    }

    @After
    public void stopStubs() {
        // ButterKnife's click debouncing is reset by a posted runnable.
        shadowOf(Looper.getMainLooper()).idle();
        api.stop();
        youtube.stop();
    }

    /** Puts a server with no API pages in the stub API's place, so each call gets 404 and no body. */
    protected void apiAnswersNotFound() throws java.io.IOException {
        int port = api.port();
        api.stop();
        youtube.stop();
        youtube = new StubYoutubeServer(port);
    }

    protected static void facebookSignedIn(String fbUserId) {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + fbUserId, "1234567890", fbUserId,
                Arrays.asList("email", "public_profile"), Collections.emptyList(), Collections.emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3_600_000), new Date(), null));
    }

    /** Starts the app signed in to Facebook and waits for the main screen's first timeline page. */
    protected static com.eltario.moodmusic.activities.MainActivity signedInMain(String fbUserId) {
        facebookSignedIn(fbUserId);
        com.eltario.moodmusic.activities.MainActivity main = next(Robolectric.buildActivity(
                com.eltario.moodmusic.activities.SplashActivity.class).setup().get(),
                com.eltario.moodmusic.activities.MainActivity.class);
        waitUntil(() -> timeline(main, com.eltario.moodmusic.enums.TimelineFilter.HOME).getAdapter().getItemCount() > 0);
        return main;
    }

    /** The list of the timeline fragment that shows the filter. */
    protected static androidx.recyclerview.widget.RecyclerView timeline(androidx.fragment.app.FragmentActivity activity,
                                                                         com.eltario.moodmusic.enums.TimelineFilter filter) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && filter == fragment.getArguments().getSerializable("timeline_filter")
                    && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerViewResults);
            }
        }
        throw new AssertionError("no timeline " + filter);
    }

    /** The row view of a list, laid out. */
    protected static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks the visible view that shows the text, such as a snackbar's action. */
    protected static void clickText(Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a visible text view of the activity's window shows the text. */
    protected static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the activity to start another one, and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = nextIntent(from);
        org.junit.Assert.assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** Waits for the activity to start another one. */
    protected static Intent nextIntent(Activity from) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}
