/*
 * Covers stored push notifications. A push reaching the splash screen is saved once and counted on
 * the main screen's badge. The main screen then opens the notifications page, which clears posted
 * system notifications, marks rows as old and opens the sender's profile on a click. Recreating
 * the main screen must not store the push again, while a second delivery to a running main screen
 * does store it. The page lists rows newest first, ten at a time, and opens a stored link on a
 * click.
 */
package com.eltario.moodmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eltario.moodmusic.activities.MainActivity;
import com.eltario.moodmusic.activities.NotificationsActivity;
import com.eltario.moodmusic.activities.SplashActivity;
import com.eltario.moodmusic.activities.UserProfileActivity;
import com.eltario.moodmusic.enums.NotificationStatus;
import com.eltario.moodmusic.enums.NotificationType;
import com.eltario.moodmusic.models.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Sets a tall default screen for every test; the paging test overrides it with a short one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class NotificationsTest extends AppTestBase {

    /**
     * Writes a row straight into the local store, with the sender fixed as u2 so that rows differ
     * only in time, type and target.
     */
    private static void store(long sentTime, NotificationType type, String targetId) {
        Notification n = new Notification();
        n.setSentTime(sentTime);
        n.setFromUserId("u2");
        n.setFromUserFirstName("Alan");
        n.setFromUserLastName("Turing");
        n.setType(type);
        n.setTargetId(targetId);
        // The angle brackets let the page check show the message as plain text, unchanged.
        n.setMessage("nice <tune>");
        n.save();
    }

    /**
     * Builds the extras a push arrives with; type is passed as the enum's name.
     */
    private static Intent push() {
        return new Intent().putExtra("google.sent_time", System.currentTimeMillis())
                .putExtra("fromUserId", "u2").putExtra("fromUserFirstName", "Alan").putExtra("fromUserLastName", "Turing")
                .putExtra("type", "COMMENT").putExtra("targetId", "mm1").putExtra("message", "nice <tune>");
    }

    @Test
    public void pushPayloadIsStoredBadgeCountsItAndThePageListsIt() {
        facebookSignedIn("fb-1001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push()).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        // Checked right after the main screen starts, so the push is stored before the main screen
        // exists.
        assertEquals(1, Notification.count(Notification.class));
        View badge = main.findViewById(R.id.textViewNotificationCount);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE && text(main.getWindow().getDecorView(), R.id.textViewNotificationCount).equals("1"));

        // The push as the system posted it, under its type's id.
        android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Posts a system notification under the comment type's id, so the page's clearing of it
        // can be checked at 483.
        nm.notify(NotificationType.COMMENT.getId(), new android.app.Notification.Builder(main, "push").build());
        // The main screen opens the page by itself because it was started from a push.
        NotificationsActivity page = next(main, NotificationsActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerViewResults);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, shadowOf(nm).size());
        // The text is built as first name, last name, the comment phrase and then the message.
        assertEquals("Alan Turing commented: nice <tune>", text(row(list, 0), R.id.textViewDetails));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imageViewProfileIsNew).getVisibility());
        // The page marks the row old in the background, so the test polls until that happens.
        waitUntil(() -> Notification.count(Notification.class, "status = ?",
                new String[]{String.valueOf(NotificationStatus.OLD.getValue())}) == 1);

        // Refreshed by hand: the count now finds no new rows and hides the badge.
        main.showNotificationCount();
        waitUntil(() -> badge.getVisibility() == View.GONE);

        // Clicking a comment row opens the sender's profile, passing fromUserId as user_id.
        row(list, 0).findViewById(R.id.textViewDetails).performClick();
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("user_id"));
    }

    @Test
    public void pushIsStoredOnceWhenMainIsRecreatedAndAlsoWhenItReachesTheRunningMain() {
        facebookSignedIn("fb-1001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push()).setup().get();
        // Built by hand so that the controller is kept for recreate and newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextIntent(splash)).setup();
        assertEquals(NotificationsActivity.class.getName(), nextIntent(main.get()).getComponent().getClassName());
        // Recreated, as on rotation, the screen neither stores the push again nor reopens the page.
        main.recreate();
        assertEquals(1, Notification.count(Notification.class));
        // Nothing is started after recreation, so the page is not opened a second time.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // The same payload sent again is stored as a second row, so delivery is not deduplicated
        // by content.
        main.newIntent(push());
        assertEquals(2, Notification.count(Notification.class));
        assertEquals(NotificationsActivity.class.getName(), nextIntent(main.get()).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void pageListsNewestFirstTenAtATimeAndOpensLinks() {
        // Sent times run from 1000 to 12000. Only row 12, the newest, is UNKNOWN and carries a
        // link.
        for (int i = 1; i <= 12; i++) {
            store(i * 1000L, i == 12 ? NotificationType.UNKNOWN : NotificationType.LIKE, i == 12 ? "http://www.app.example/news" : null);
        }
        NotificationsActivity page = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerViewResults);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Newest first: the 12000 row comes before the LIKE rows.
        assertEquals("Alan Turing " + page.getString(R.string.notification_unknown), text(row(list, 0), R.id.textViewDetails));
        assertEquals("Alan Turing " + page.getString(R.string.notification_liked_view_more), text(row(list, 1), R.id.textViewDetails));

        // Scrolling far past the end loads the next page, which brings the last 2 of the 12 rows.
        list.scrollBy(0, 100_000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        row(list, 0).findViewById(R.id.textViewDetails).performClick();
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.app.example/news", link.getDataString());
        // Once both pages have been shown, no row is still new.
        assertTrue(Notification.find(Notification.class, "status = ?", String.valueOf(NotificationStatus.NEW.getValue())).isEmpty());
    }
}
