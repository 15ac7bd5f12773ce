/*
 * Checks the timelines of the main and guest screens, and the screens they open, against the stub
 * API. It covers tab count and post order, paging, nearest-first ordering from a stored location,
 * likes and dislikes, comments with paging and a pending saving state, the user profile and error
 * replies. Some tests first add data to the stub by calling the app's own API service with the
 * app's headers, then refresh so the timeline reloads. refresh fakes a pull by setting the
 * refreshing state and calling the layout's listener, then waits until the app clears that state.
 */
package com.eltario.moodmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.eltario.moodmusic.activities.GuestTimeLineActivity;
import com.eltario.moodmusic.activities.LoginActivity;
import com.eltario.moodmusic.activities.MainActivity;
import com.eltario.moodmusic.activities.ShowMoodMusicActionsActivity;
import com.eltario.moodmusic.activities.UserProfileActivity;
import com.eltario.moodmusic.enums.TimelineFilter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TimelineTest extends AppTestBase {

    /** The position of a post in a timeline, by its author's name. */
    private static int positionOf(RecyclerView list, String name) {
        // Rows are read in adapter order, so a name that appears twice gives its first position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(row(list, i), R.id.textViewName).equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not in the timeline");
    }

    /** The headers the app itself sends, for calls a test makes straight to the stub API. */
    private static java.util.Map<String, String> apiHeaders(MainActivity main) {
        // Built from the preferences the app signed in with, so requests go out as the signed-in
        // user.
        return com.eltario.moodmusic.utils.Helper.getMyApiHeaders(main,
                main.getSharedPreferences("moodmusic-preferences", Context.MODE_PRIVATE), java.util.Locale.US, false);
    }

    private static void refresh(Activity activity, TimelineFilter filter) {
        // The timeline's parent is taken to be its SwipeRefreshLayout; the cast fails if it is
        // not.
        refresh((SwipeRefreshLayout) timeline((androidx.fragment.app.FragmentActivity) activity, filter).getParent());
    }

    private static void refresh(SwipeRefreshLayout swipe) {
        // Set first so that the wait below has a refreshing state to watch clear.
        swipe.setRefreshing(true);
        // The listener is what a pull calls.
        try {
            // The listener field is private, so it is reached by reflection. If the field can't be
            // found, the test fails with an AssertionError.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Returns only after the app's refresh handler has reset the refreshing state.
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void mainShowsUserTabsAndTimelinesFromTheStub() {
        MainActivity main = signedInMain("fb-1002");
        assertTrue(shows(main, "Alan Turing"));
        waitUntil(() -> shows(main, "feeling energetic today"));
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Five tabs are shown to a signed-in user.
        assertEquals(5, tabs.getTabCount());
        RecyclerView home = timeline(main, TimelineFilter.HOME);
        // The stub gives this user three posts on the home timeline.
        assertEquals(3, home.getAdapter().getItemCount());
        // Newest first: Alan's post of a minute ago.
        assertEquals("feeling energetic today", text(row(home, 0), R.id.textViewMood));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Moving the pager to the third tab shows its title and lets its list load. The stub
        // returns one post for this user's mood.
        waitUntil(() -> shows(main, main.getString(R.string.tab_title_on_my_mood)));
        RecyclerView onMyMood = timeline(main, TimelineFilter.ON_MY_MOOD);
        waitUntil(() -> onMyMood.getAdapter().getItemCount() == 1);
    }

    /**
     * At 470dp high few rows fit, so a 100,000-pixel scroll reaches the bottom and asks for the
     * next page.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void timelinePagesToTheEndAndStopsAtAnEmptyPage() throws Exception {
        MainActivity main = signedInMain("fb-1001");
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("moodId", 5);
        body.put("musicVideoId", "vid-calm");
        // Eight shares on top of the existing posts give eleven in all. A ten-row first page
        // therefore leaves one row for the second page.
        for (int i = 0; i < 8; i++) {
            ((AnApplication) main.getApplication()).getMoodMusicApiService().shareMoodMusic(
                    apiHeaders(main), body).execute();
        }
        // The refresh makes the timeline reload, so the posts shared straight through the API
        // appear.
        refresh(main, TimelineFilter.HOME);
        RecyclerView home = timeline(main, TimelineFilter.HOME);
        assertEquals(10, home.getAdapter().getItemCount());
        // Scrolling to the last loaded row and then past it loads the second page.
        home.scrollToPosition(9);
        home.scrollBy(0, 100_000);
        waitUntil(() -> home.getAdapter().getItemCount() == 11);
        // Later scrolls reach the end again, but the stub's next page is empty, so the count stays
        // at eleven.
        for (int i = 0; i < 3; i++) {
            home.scrollBy(0, 100_000);
            waitUntil(() -> true);
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(11, home.getAdapter().getItemCount());
    }

    @Test
    public void withoutLocationPermissionASnackbarAsksForIt() {
        // No location permission is granted here, so the main screen asks for it in a snackbar.
        MainActivity main = signedInMain("fb-1001");
        waitUntil(() -> shows(main, main.getString(R.string.msg_location_permission)));
    }

    @Test
    public void storedLocationIsSentAndNearestPostsComeFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The network provider is enabled with a simulated fix before main starts, so the app can
        // read the location and store it.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location paris = new Location(LocationManager.NETWORK_PROVIDER);
        paris.setLatitude(48.86);
        paris.setLongitude(2.35);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(paris);
        MainActivity main = signedInMain("fb-1001");
        // The latitude is stored in the preferences as a string.
        assertEquals("48.86", main.getSharedPreferences("moodmusic-preferences", Context.MODE_PRIVATE).getString("latitude", null));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The near-to-me tab, second in the pager, lists the nearest post first, and that post is
        // shown at a distance of 0.0.
        RecyclerView near = timeline(main, TimelineFilter.NEAR_TO_ME);
        waitUntil(() -> near.getAdapter().getItemCount() == 3);
        assertEquals("Grace Hopper", text(row(near, 0), R.id.textViewName));
        assertEquals(main.getString(R.string.text_distance_away, "0.0"), text(row(near, 0), R.id.textViewDistance));
    }

    @Test
    public void likeAndDislikeExcludeEachOtherAndAreStored() {
        MainActivity main = signedInMain("fb-1001");
        RecyclerView home = timeline(main, TimelineFilter.HOME);
        int grace = positionOf(home, "Grace Hopper");
        // Liking raises the post's like count from one to two and selects the like icon.
        row(home, grace).findViewById(R.id.imageViewLike).performClick();
        waitUntil(() -> text(row(home, grace), R.id.textViewLikeCount).equals("2 likes"));
        assertTrue(row(home, grace).findViewById(R.id.imageViewLike).isSelected());

        // A dislike replaces the like: the like count drops back to one, the dislike count becomes
        // one and the like icon is deselected.
        row(home, grace).findViewById(R.id.imageViewDislike).performClick();
        waitUntil(() -> text(row(home, grace), R.id.textViewDislikeCount).equals("1 dislikes"));
        assertEquals("1 likes", text(row(home, grace), R.id.textViewLikeCount));
        assertFalse(row(home, grace).findViewById(R.id.imageViewLike).isSelected());

        // The reload may reach the server before the click's request does.
        waitUntil(() -> {
            refresh(main, TimelineFilter.HOME);
            return text(row(home, grace), R.id.textViewDislikeCount).equals("1 dislikes");
        });
        // After the reload, the server's counts match what the clicks showed, and the dislike icon
        // is still selected.
        assertEquals("1 likes", text(row(home, grace), R.id.textViewLikeCount));
        assertTrue(row(home, grace).findViewById(R.id.imageViewDislike).isSelected());

        // Unsetting the dislike deletes it on the server.
        row(home, grace).findViewById(R.id.imageViewDislike).performClick();
        // Each poll reloads until the server reports zero dislikes.
        waitUntil(() -> {
            refresh(main, TimelineFilter.HOME);
            return text(row(home, grace), R.id.textViewDislikeCount).equals("0 dislikes");
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void commentIsShownAsSavingStoredAndCountedOnTheTimeline() throws Exception {
        MainActivity main = signedInMain("fb-1001");
        // Eleven more comments give Grace's post a second page of actions.
        for (int i = 0; i < 11; i++) {
            ((AnApplication) main.getApplication()).getMoodMusicApiService().putMoodMusicAction(
                    apiHeaders(main), java.util.Collections.singletonMap("dataValue", "Comment " + i), "mm2", "COMMENT").execute();
        }
        // Reloading makes the post's comment count include the eleven new comments.
        refresh(main, TimelineFilter.HOME);
        RecyclerView home = timeline(main, TimelineFilter.HOME);
        int grace = positionOf(home, "Grace Hopper");
        // Tapping the comment count starts the actions screen for that post. It is built from the
        // started intent, so the post's extras reach it.
        row(home, grace).findViewById(R.id.textViewCommentCount).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowMoodMusicActionsActivity.class.getName(), started.getComponent().getClassName());
        ShowMoodMusicActionsActivity actions = Robolectric.buildActivity(ShowMoodMusicActionsActivity.class, started).setup().get();
        RecyclerView list = actions.findViewById(R.id.recyclerViewResults);
        // The first page holds ten actions, with the footer layout shown.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, actions.findViewById(R.id.layoutFooter).getVisibility());
        // Ten rows overflow a phone's screen, so scrolling reaches the second page.
        list.scrollBy(0, 100_000);
        // The second page brings the total to twelve: one comment from the stub plus the eleven
        // added.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        EditText comment = actions.findViewById(R.id.editTextComment);
        // A one-character comment is not sent, and the list stays at twelve rows.
        comment.setText("x");
        actions.findViewById(R.id.buttonSend).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getItemCount());

        comment.setText("Lovely tune");
        actions.findViewById(R.id.buttonSend).performClick();
        // A longer comment is added as row zero at once, before the server answers, raising the
        // count to thirteen.
        assertEquals(13, list.getAdapter().getItemCount());
        // A holder is created and bound by hand to read what the adapter puts in row zero's time
        // field while the save is pending.
        RecyclerView.ViewHolder pending = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(pending, 0);
        assertEquals(actions.getString(R.string.text_saving), text(pending.itemView, R.id.textViewTime));
        list.scrollToPosition(0);
        // Once the server stores the comment, row zero shows a time instead of the saving text,
        // along with the comment.
        waitUntil(() -> !text(row(list, 0), R.id.textViewTime).equals(actions.getString(R.string.text_saving)));
        assertTrue(text(row(list, 0), R.id.textViewDetails).contains("Lovely tune"));

        // Back finishes the screen with a result. The test passes that result to main, whose
        // timeline then shows thirteen comments on the post.
        actions.onBackPressed();
        shadowOf(main).receiveResult(started, shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
        waitUntil(() -> text(row(home, grace), R.id.textViewCommentCount).equals("13 comments"));
    }

    @Test
    public void errorStatusRepliesShowAMessageAndAFailedCommentIsNotCounted() throws Exception {
        MainActivity main = signedInMain("fb-1001");
        row(timeline(main, TimelineFilter.HOME), 0).findViewById(R.id.textViewCommentCount).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Error status replies start only after the start was taken from main, so they hit the
        // actions screen's own requests.
        apiAnswersNotFound();
        ShowMoodMusicActionsActivity actions = Robolectric.buildActivity(ShowMoodMusicActionsActivity.class, started).setup().get();
        String failed = actions.getString(R.string.msg_failed_unknown);
        // The first toast comes from the failed load.
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) actions.findViewById(R.id.editTextComment)).setText("Lovely tune");
        // The failed comment raises a second toast, and back then returns RESULT_CANCELED, so no
        // new count reaches main.
        actions.findViewById(R.id.buttonSend).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        actions.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(actions).getResultCode());
    }

    @Test
    public void actionsWithoutAPostLoadNothingOnRefresh() {
        signedInMain("fb-1001");
        // Started with only an action type and no post, so a refresh must load nothing and leave
        // the list empty.
        ShowMoodMusicActionsActivity actions = Robolectric.buildActivity(ShowMoodMusicActionsActivity.class,
                new Intent().putExtra("mood_music_action_type", com.eltario.moodmusic.enums.MoodMusicActionType.LIKE)).setup().get();
        refresh((SwipeRefreshLayout) actions.findViewById(R.id.swipeRefreshLayout));
        assertEquals(0, ((RecyclerView) actions.findViewById(R.id.recyclerViewResults)).getAdapter().getItemCount());
    }

    @Test
    public void profileShowsUserMoodsAndTheirPosts() {
        MainActivity main = signedInMain("fb-1001");
        RecyclerView home = timeline(main, TimelineFilter.HOME);
        // Tapping an author's name starts that user's profile. The controller is kept so the
        // screen can be recreated later.
        row(home, positionOf(home, "Alan Turing")).findViewById(R.id.textViewName).performClick();
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class, nextIntent(main)).setup();
        UserProfileActivity profile = controller.get();
        waitUntil(() -> shows(profile, "Alan Turing") && profile.findViewById(R.id.buttonMessage).getVisibility() == View.VISIBLE);
        // Alan shared one happy and one energetic post; ties go by mood id.
        assertTrue(shows(profile, profile.getString(R.string.text_user_profile_mood_info, "happy")));
        // Each mood icon in the text is preceded by a space.
        assertEquals(" \u263A \u26A1", text(profile.getWindow().getDecorView(), R.id.textViewMoodIcon));
        RecyclerView shared = profile.findViewById(R.id.recyclerViewResults);
        waitUntil(() -> shared.getAdapter().getItemCount() == 2);

        profile.findViewById(R.id.buttonMessage).performClick();
        // The message button only toasts that the feature is coming.
        assertEquals(profile.getString(R.string.msg_coming_soon), ShadowToast.getTextOfLatestToast());

        // Recreated, as on rotation, the screen shows the user's posts once.
        controller.recreate();
        // A single fragment after recreation means the posts fragment was not added a second time.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void failedProfileLoadOffersRetry() {
        MainActivity main = signedInMain("fb-1001");
        // The server is stopped after sign-in, so the session is valid but neither of the
        // profile's loads gets an answer.
        api.stop();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(main, UserProfileActivity.class).putExtra("user_id", "u2")).setup().get();
        String failed = profile.getString(R.string.msg_get_user_profile_failed_unknown);
        // The user's posts fail too, and their snackbar may take the place of this one.
        String postsFailed = profile.getString(R.string.msg_get_mood_musics_failed_unknown);
        waitUntil(() -> (shows(profile, failed) || shows(profile, postsFailed))
                && shows(profile, profile.getString(R.string.action_try_again)));
    }

    @Test
    public void profileReplyWithAnErrorStatusShowsAMessage() throws Exception {
        MainActivity main = signedInMain("fb-1001");
        // Both requests of the profile screen get an error status reply.
        apiAnswersNotFound();
        Robolectric.buildActivity(UserProfileActivity.class, new Intent(main, UserProfileActivity.class).putExtra("user_id", "u2")).setup();
        // The profile's message and the message of the user's posts.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // The latest toast is the generic unknown-failure text.
        assertEquals(main.getString(R.string.msg_failed_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestSeesPublicTimelinesAndIsAskedToLoginForActions() {
        GuestTimeLineActivity guest = Robolectric.buildActivity(GuestTimeLineActivity.class).setup().get();
        RecyclerView home = timeline(guest, TimelineFilter.HOME);
        // A guest sees three posts on the home timeline and, on the second tab, three on top
        // liked, with the most-liked post first.
        waitUntil(() -> home.getAdapter().getItemCount() == 3);
        ((ViewPager) guest.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView topLiked = timeline(guest, TimelineFilter.TOP_LIKED);
        waitUntil(() -> topLiked.getAdapter().getItemCount() == 3);
        assertEquals("Grace Hopper", text(row(topLiked, 0), R.id.textViewName));

        // A guest's like is refused with a message and the count stays at zero. The message's
        // login action starts the login screen.
        row(home, 0).findViewById(R.id.imageViewLike).performClick();
        waitUntil(() -> shows(guest, guest.getString(R.string.msg_guest_user_not_allowed)));
        assertEquals("0 likes", text(row(home, 0), R.id.textViewLikeCount));
        clickText(guest, guest.getString(R.string.action_login));
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestIsRefusedTheTimelinesThatNeedAUser() {
        GuestTimeLineActivity guest = Robolectric.buildActivity(GuestTimeLineActivity.class).setup().get();
        // The profile is opened from the guest screen with no signed-in user.
        Intent intent = new Intent(guest, UserProfileActivity.class).putExtra("user_id", "u2");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // A guest has no app token: the user's own posts are refused with the API's message.
        waitUntil(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the profile lists no posts.
        assertEquals(0, ((RecyclerView) profile.findViewById(R.id.recyclerViewResults)).getAdapter().getItemCount());
    }
}
