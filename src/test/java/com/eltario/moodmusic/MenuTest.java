/*
 * Drives the main screen's options menu after a Facebook sign-in. One test opens the settings
 * screen and checks that a push box with no stored row starts checked, that unchecking it stores
 * "false" under the box's tag, and that a fresh settings screen reads that value back. The other
 * test checks the intents that the contact, about and invite items start.
 */
package com.eltario.moodmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.eltario.moodmusic.activities.MainActivity;
import com.eltario.moodmusic.activities.SettingsActivity;
import com.eltario.moodmusic.models.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {

    @Test
    public void settingsShowStoredPushChoicesAndSaveChanges() {
        // Returns only after the home timeline shows its first page, so the menu belongs to a
        // fully loaded screen.
        MainActivity main = signedInMain("fb-1001");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        LinearLayout boxes = settings.findViewById(R.id.layoutPushNotificationSettings);
        // Each box's tag holds the key under which Setting.getAllSettings keeps its value.
        CheckBox first = (CheckBox) boxes.getChildAt(0);
        // No stored row: on.
        waitUntil(first::isChecked);
        // Unchecking alone writes the row; nothing else is pressed before the store is read.
        first.setChecked(false);
        assertEquals("false", Setting.getAllSettings().get(first.getTag().toString()).getValue());

        // Reuses the same intent, so only the stored settings can make this screen differ from the
        // first one.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        LinearLayout reopenedBoxes = reopened.findViewById(R.id.layoutPushNotificationSettings);
        // Waits on the second box, which has no stored row and so comes up checked, to know that
        // the boxes are built before the first one is read.
        waitUntil(() -> reopenedBoxes.getChildAt(1) instanceof CheckBox && ((CheckBox) reopenedBoxes.getChildAt(1)).isChecked());
        assertFalse(((CheckBox) reopenedBoxes.getChildAt(0)).isChecked());
    }

    @Test
    public void contactAboutAndInviteOpenTheirApps() {
        MainActivity main = signedInMain("fb-1001");
        shadowOf(main).clickMenuItem(R.id.action_contact_us);
        // The email intent comes wrapped in a chooser, and the inner intent is stored under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("support@mail.example", email.getData().getSchemeSpecificPart());
        // The subject is compared in full, so the version text and separators must match exactly.
        assertEquals("Acme Apps | Mood Music v 1.1.3 | Contacting to support", email.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(main).clickMenuItem(R.id.action_about_app);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("http://www.app.example/", about.getDataString());

        shadowOf(main).clickMenuItem(R.id.action_invite);
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // Only containment is checked, so the invite text may surround the link with other words.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.app.example"));
    }
}
