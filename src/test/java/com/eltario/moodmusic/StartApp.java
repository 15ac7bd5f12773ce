/*
 * Walks from the launcher screen through up to three screens that each starts, building every next
 * screen from the intent it was started with. After each screen settles, it prints the text of its
 * visible, non-empty text views to standard output as an indented tree.
 */
package com.eltario.moodmusic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltario.moodmusic.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric from its launcher activity against the stub servers, as a user
 * opening it does, follows the screens it opens and prints what each shows. Run with the README's
 * start command; a FB_USER_ID system property starts it signed in to Facebook as that user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        // An absent or empty property leaves Facebook signed out, so the splash takes its
        // signed-out path.
        String fbUserId = System.getProperty("FB_USER_ID", "");
        if (!fbUserId.isEmpty()) {
            facebookSignedIn(fbUserId);
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(activity);
        // At most three hops. Each polls the current screen for a start for up to 5,000 ms, and
        // the walk ends early when none comes.
        for (int hop = 0; hop < 3; hop++) {
            Intent[] started = new Intent[1];
            long end = System.currentTimeMillis() + 5_000;
            while (started[0] == null && System.currentTimeMillis() < end) {
                // A condition that is already true is used only to give pending work a turn before
                // the started intents are checked.
                waitUntil(() -> true);
                started[0] = shadowOf(activity).getNextStartedActivity();
            }
            if (started[0] == null) {
                break;
            }
            Class<? extends Activity> next;
            try {
                // The intent names its target by class name, which is loaded and checked to be an
                // Activity. A class that can't be found stops the run.
                next = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            activity = Robolectric.buildActivity(next, started[0]).setup().get();
            // A fixed 1,000 ms settle lets the new screen's loads finish before its views are
            // printed.
            long settle = System.currentTimeMillis() + 1_000;
            while (System.currentTimeMillis() < settle) {
                waitUntil(() -> true);
            }
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views that hold text are printed, indented two spaces per level of depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
