/*
 * Checks the first launch when AppTestBase has cleared the Facebook token. The splash screen must
 * start the login screen, whose slider shows the three tour texts in slide order and whose
 * Facebook and skip buttons are both visible.
 */
package com.eltario.moodmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.eltario.moodmusic.activities.LoginActivity;
import com.eltario.moodmusic.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    /**
     * Listed in slide order, so slide i is compared with entry i.
     */
    private static final int[] TOUR_TEXTS = {
            R.string.text_tour_guide_1, R.string.text_tour_guide_2, R.string.text_tour_guide_3};

    @Test
    public void firstStartWithoutFacebookTokenOpensLoginWithTourAndButtons() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Read at once after setup, with no waitUntil, so the splash must already have started
        // login by the time setup returns.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Built from the recorded intent, as the system would start it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        SliderLayout slider = login.findViewById(R.id.sliderLayout);
        for (int i = 0; i < 3; i++) {
            // Each slide is selected before its description is read, so all three are checked and
            // not just the first.
            slider.setCurrentPosition(i);
            assertEquals(login.getString(TOUR_TEXTS[i]), slider.getCurrentSlider().getDescription());
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.buttonLoginWithFB).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.buttonSkip4Now).getVisibility());
    }
}
