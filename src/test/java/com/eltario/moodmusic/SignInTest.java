/*
 * Covers how the app gets a signed-in user. The splash screen validates a stored Facebook token
 * against the stub API and signs in again when the stored app token, user id or sign is rejected.
 * The login screen is driven by answering the Facebook SDK's login request by hand, and logout and
 * a main screen without a user are checked too. Tests read the outcome from the next started
 * intent, the app's private preferences ("user_id", "token", "sign") and the stored UserDetails
 * rows. A lost network and a stopped stub server must each surface a retry message instead of a
 * new screen.
 */
package com.eltario.moodmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.eltario.moodmusic.activities.GuestTimeLineActivity;
import com.eltario.moodmusic.activities.LoginActivity;
import com.eltario.moodmusic.activities.MainActivity;
import com.eltario.moodmusic.activities.SplashActivity;
import com.eltario.moodmusic.models.Mood;
import com.eltario.moodmusic.models.UserDetails;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    /**
     * This is the same preferences file the app keeps its session in. Reading it through the
     * application context sees what any activity wrote.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("moodmusic-preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void validFacebookTokenSignsInOnServerAndOpensMainWithTodayMood() {
        facebookSignedIn("fb-1002");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No app token yet: validation answers UNAUTHORIZED, the splash signs in and validates again.
        Intent main = nextIntent(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The mood extra carries the user's mood for today as the stub reports it.
        assertEquals("energetic", ((Mood) main.getSerializableExtra("mood")).getTitle());
        assertEquals("u2", settings().getString("user_id", null));
        // Any non-empty token passes, since its value comes from the stub.
        assertTrue(settings().getString("token", "").length() > 0);
        // Sign-in leaves exactly one UserDetails row, holding the last name the stub returns for
        // this user.
        List<UserDetails> stored = UserDetails.listAll(UserDetails.class);
        assertEquals(1, stored.size());
        assertEquals("Turing", stored.get(0).getLastName());
    }

    @Test
    public void staleSignIsRemovedAndValidationTriedAgain() {
        facebookSignedIn("fb-1001");
        // The default of "stale" in the check below fails if the sign is only deleted, so the
        // retried validation must store a new sign.
        settings().edit().putString("sign", "stale").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
        assertNotEquals("stale", settings().getString("sign", "stale"));
    }

    @Test
    public void unknownAppTokenSignsInAgain() {
        facebookSignedIn("fb-1001");
        // The stub does not know this token, so the splash must sign in again and replace it, even
        // though a user id is stored.
        settings().edit().putString("token", "expired-token").putString("user_id", "u1").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
        assertNotEquals("expired-token", settings().getString("token", null));
    }

    @Test
    public void withoutNetworkTheSplashOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored before the retry. Setting null
        // makes the app see no active network.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shows(splash, splash.getString(R.string.msg_error_network_connection_not_found)));
        // Without a network the splash starts no screen at all.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // After the network is restored, try again lets the splash go on. With no Facebook token
        // set in this test, it goes to login.
        shadowOf(cm).setActiveNetworkInfo(connected);
        clickText(splash, splash.getString(R.string.action_try_again));
        assertEquals(LoginActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsRetrySnackbar() {
        facebookSignedIn("fb-1001");
        // Stopping the stub server makes the requests fail to connect, which the splash reports as
        // an unknown failure with a retry action.
        api.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shows(splash, splash.getString(R.string.msg_failed_unknown)));
        assertTrue(shows(splash, splash.getString(R.string.action_try_again)));
    }

    @Test
    public void expiredFacebookTokenOpensLogin() {
        // The expiry is set 1000 ms in the past, so the current token is already expired and the
        // splash goes to login instead of validating it.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "1234567890", "fb-1001",
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() - 1000), new Date(), null));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
    }

    /** Clicks the login button and answers the SDK's login screen as Facebook would. */
    private static void loginWithFacebook(LoginActivity login, String fbUserId, String... deniedPermissions) {
        login.findViewById(R.id.buttonLoginWithFB).performClick();
        // The click starts the SDK's login activity, whose intent carries the login request inside
        // a bundle.
        Intent facebookActivity = nextIntent(login);
        Bundle extras = facebookActivity.getBundleExtra("com.facebook.LoginFragment:Request");
        // The bundle needs the SDK's class loader before the parcelable request inside it can be
        // read.
        extras.setClassLoader(LoginClient.Request.class.getClassLoader());
        LoginClient.Request request = extras.getParcelable("request");
        // Granted permissions are the requested ones minus the denied ones. For example, denying
        // "email" leaves every other requested permission granted.
        java.util.Set<String> granted = new java.util.HashSet<>(request.getPermissions());
        granted.removeAll(java.util.Arrays.asList(deniedPermissions));
        // The token is valid for 3,600,000 ms, one hour from now.
        AccessToken token = new AccessToken("fb-token", "1234567890", fbUserId, granted,
                Collections.emptyList(), Collections.emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3_600_000), new Date(), null);
        // The result is built from the same request object the SDK sent, so it answers that login.
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.createTokenResult(request, token));
        // Delivered with RESULT_OK against the SDK's intent, as the finished login activity would
        // deliver it.
        shadowOf(login).receiveResult(facebookActivity, Activity.RESULT_OK, result);
    }

    @Test
    public void facebookLoginSignsInOnServerAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginWithFacebook(login, "fb-1003");
        MainActivity main = next(login, MainActivity.class);
        // The stub maps this Facebook user to app user u3.
        assertEquals("u3", settings().getString("user_id", null));
        waitUntil(() -> shows(main, "Grace Hopper"));
    }

    @Test
    public void deniedPermissionShowsToastLogsEventAndAllowsRelogin() {
        // Logs are cleared so that only this test's analytics events are searched.
        ShadowLog.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Denying "email" makes the login fail for lack of permission. The app logs an analytics
        // event, re-enables the button and stores no app token.
        loginWithFacebook(login, "fb-1003", "email");
        assertEquals(login.getString(R.string.msg_login_failed_insufficient_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("MY_EVENT_LOGIN_FB_DENIED_PERMISSIONS")));
        assertTrue(login.findViewById(R.id.buttonLoginWithFB).isEnabled());
        assertNull(settings().getString("token", null));
    }

    @Test
    public void cancelledFacebookLoginLogsEventAndStartsLoginAgain() {
        ShadowLog.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonLoginWithFB).performClick();
        // The button stays disabled for as long as the SDK login is running.
        assertFalse(login.findViewById(R.id.buttonLoginWithFB).isEnabled());
        // A cancelled result carries no data. The app logs it, starts the login screen again and
        // enables the button.
        shadowOf(login).receiveResult(nextIntent(login), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("MY_EVENT_LOGIN_CANCELLED_FB")));
        assertEquals(LoginActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertTrue(login.findViewById(R.id.buttonLoginWithFB).isEnabled());
    }

    @Test
    public void apiErrorOnLoginShowsItsMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginWithFacebook(login, "fb-unknown");
        waitUntil(() -> "Incorrect Access Token".equals(ShadowToast.getTextOfLatestToast()));
        // Whatever was started, if anything, must not be main. The Optional turns "nothing
        // started" into an empty name, so that case passes.
        assertFalse(MainActivity.class.getName().equals(
                java.util.Optional.ofNullable(shadowOf(login).peekNextStartedActivity())
                        .map(i -> i.getComponent().getClassName()).orElse("")));
    }

    @Test
    public void skipForNowOpensGuestTimeline() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Skipping opens the guest timeline and finishes the login screen.
        login.findViewById(R.id.buttonSkip4Now).performClick();
        assertEquals(GuestTimeLineActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutFromMenuClearsSessionAndOpensLogin() {
        facebookSignedIn("fb-1001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        // Logout must clear every part of the session checked below: the three preference keys,
        // the stored user rows and the SDK's current token.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(settings().getString("user_id", null));
        assertNull(settings().getString("token", null));
        assertNull(settings().getString("sign", null));
        assertEquals(0, UserDetails.count(UserDetails.class));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void mainWithoutAStoredUserLogsOut() {
        // With no stored user, main sends the user to login and finishes at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
