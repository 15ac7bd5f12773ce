/*
 * Runs the app's main screen once a single locally stored user record matches the user id saved in
 * settings; otherwise it logs out before building anything. Setup fills the toolbar with the
 * profile and a tab-title label, caches the best last known location into settings, builds five
 * timeline tabs that differ only by filter, and listens for screen lock and unlock. Launch or
 * relaunch intents carrying push extras are saved as notification records before the notifications
 * screen opens. The unread badge is recounted off the main thread on resume and on each new
 * intent. Sharing first requires location permission, and its result refreshes the timelines and
 * the mood shown in the tab title.
 */
package com.eltario.moodmusic.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.adapters.ViewPagerAdapter;
import com.eltario.moodmusic.enums.NotificationStatus;
import com.eltario.moodmusic.enums.NotificationType;
import com.eltario.moodmusic.enums.TimelineFilter;
import com.eltario.moodmusic.fragments.MoodMusicTimelineFragment;
import com.eltario.moodmusic.models.Mood;
import com.eltario.moodmusic.models.MoodMusic;
import com.eltario.moodmusic.models.Notification;
import com.eltario.moodmusic.models.UserDetails;
import com.eltario.moodmusic.services.PhoneLockUnlockBroadcastReceiver;
import com.eltario.moodmusic.utils.Utils;
import com.kobakei.ratethisapp.RateThisApp;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

/**
 * settings, which holds the user id and the stored coordinates, is not declared here and comes
 * from AnActivity.
 */
public class MainActivity extends AnActivity {

    /**
     * Matched in onActivityResult to recognise the share screen's answer, as 403 is matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_SHARE_MOOD_MUSIC = 200;
    private static final int REQUEST_CODE_ACCESS_LOCATION = 403;

    /**
     * Package-private so MainActivity_ViewBinding can assign these views; they become null again
     * after unbind.
     */
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    // Fields
    private LocationManager locationManager;

    /**
     * The signed-in user's row, set in init; initToolbar reads its picture and names.
     */
    private UserDetails userDetails;
    /**
     * Comes from the launch intent's "mood" extra or from a share result; when null,
     * changeTabTitle falls back to the plain home title.
     */
    private Mood todayMood;

    /**
     * Both labels are looked up in initToolbar, so they stay null when init logs out early.
     */
    private TextView textViewDesk;
    private TextView textViewNotificationCount;

    /**
     * Built once on first need and reused; each use replaces only its message text.
     */
    private Snackbar snackbar4LocationPermission;

    private Animation tabTitleChangeAnimation;
    private Animation notificationCountShowAnimation;

    /**
     * Kept so onDestroy can unregister it; null when init returned before registering.
     */
    private BroadcastReceiver phoneLockUnlockBroadcastReceiver;

    /**
     * Holds the five timeline fragments in tab order, with HOME at position 0.
     */
    private ViewPagerAdapter viewPagerAdapter;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
        setContentView(R.layout.activity_main);
        // init may log out and return early, leaving the views and most fields here unset.
        init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the badge reflects notifications read on the
        // notifications screen. If init() returned early to log out, there is no badge.
        if(textViewNotificationCount != null) showNotificationCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are logged, so teardown continues either way.
        try {
            if(phoneLockUnlockBroadcastReceiver != null) unregisterReceiver(phoneLockUnlockBroadcastReceiver);
        }catch(Exception e) {
            Timber.e(e, "Failed unregister phoneLockUnlockBroadcastReceiver");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Timber.v("onActivityResult in MainActivity is called with requestCode=%d and resultCode=%d", requestCode, resultCode);

        switch(requestCode) {
            case REQUEST_CODE_SHARE_MOOD_MUSIC:
                // Only a confirmed share updates anything; a cancelled share screen leaves mood
                // and timelines as they were.
                if(resultCode == RESULT_OK) {
                    Timber.v("User shared new mood music :)");
                    final MoodMusic sharedMoodMusic = (MoodMusic)data.getSerializableExtra("mood_music");
                    // Replacing the mood here means the next default title from changeTabTitle
                    // names the newly shared mood.
                    todayMood = (Mood)data.getSerializableExtra("mood");
                    Timber.v("Just shared %s", sharedMoodMusic);
                    // After the toast, the visible tab reloads its list and the HOME tab at index
                    // 0 reloads its title, which matters when another tab is on screen.
                    Toast.makeText(this, R.string.msg_success_shared_mood_music, Toast.LENGTH_SHORT).show();
                    ((MoodMusicTimelineFragment)viewPagerAdapter.getItem(viewPager.getCurrentItem())).loadSharedMoodMusics();
                    ((MoodMusicTimelineFragment)viewPagerAdapter.getItem(0)).reloadTabTitle();
                }

                break;
            default:
                Timber.w("Activity result action not found for requestCode %d", requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            case REQUEST_CODE_ACCESS_LOCATION:
                // An interrupted permission request returns empty arrays; it is treated like a
                // denial and nothing is read.
                if(grantResults.length == 0) {
                    return;
                }

                // Coarse and fine were both requested, and a single denial leaves the location
                // unread.
                for(final int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) return;
                }

                // Permission now exists, so the location read that was skipped during setup runs
                // again.
                getAndStoreLastKnownLocation();
                break;
            default:
                Timber.w("Permission result action not found for requestCode %d", requestCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                overridePendingTransition(R.anim.enter_from_right_to_left, R.anim.exit_from_right_to_left);
                return true;
            case R.id.action_contact_us:
                Utils.sendEmail(this, "support@mail.example", "Contacting to support", "");
                return true;
            case R.id.action_about_app:
                Utils.openInBrowser(this, "http://www.app.example/");
                return true;
            // Sends a plain-text invitation to any app that handles ACTION_SEND.
            case R.id.action_invite:
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I decided to share music of my mood using this app: http://www.app.example");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            case R.id.action_logout:
                logout();
                return true;
            default:
                Timber.w("Unknown menu item (%s) selected", item);
                // Unknown ids go to the superclass, which returns false unless it handles them.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        Timber.v("onNewIntent called as %s", intent);
        super.onNewIntent(intent);
        // A relaunch through an existing instance skips onCreate, so its push payload is handled
        // and the badge is refreshed here.
        setIntent(intent);
        checkForNotification();
        showNotificationCount();
    }

    private void init(@Nullable final Bundle savedInstanceState) {
        // Must come first, because every init step below reads the bound toolbar, tab layout or
        // pager.
        ButterKnife.bind(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Finds the row whose user_id matches the id stored in settings; with none stored, no row.
        final List<UserDetails> listUserDetails = UserDetails.find(UserDetails.class, "user_id = ?", settings.getString("user_id", ""));
        Timber.d("UserDetails from db for me is below \n%s", listUserDetails);
        // Anything other than exactly one matching row counts as not signed in; logout runs and
        // all setup below is skipped.
        if(listUserDetails == null || listUserDetails.size() != 1) {
            logout();
            return;
        }
        userDetails = listUserDetails.get(0);

        if(this.getIntent().hasExtra("mood")) {
            todayMood = (Mood)this.getIntent().getSerializableExtra("mood");
        }

        // Animations and toolbar views are prepared before the timeline fragments exist, since
        // changeTabTitle needs both textViewDesk and the title animation.
        initAnims();
        initToolbar();
        initLocationListener();
        initTimeline();
        initPhoneLockUnlockBroadcastReceiver();

        // A recreated screen has handled its intent already.
        if(savedInstanceState == null) {
            checkForNotification();
        }

        // Records this launch for the rating prompt and shows the dialog only when the library's
        // conditions are met.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    private void initAnims() {
        tabTitleChangeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_bottom_to_top);
        // A 250 ms slide each time the tab title changes.
        tabTitleChangeAnimation.setDuration(250);
        notificationCountShowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        // One blink lasts 550 ms and repeats 3 more times, so four blinks take about 2.2 s.
        notificationCountShowAnimation.setDuration(550);
        notificationCountShowAnimation.setRepeatCount(3);
    }

    private void initToolbar() {
        // Cleared because the toolbar's own child views show the name and the tab title.
        toolbar.setTitle("");

        final ImageView imageViewProfile = toolbar.findViewById(R.id.imageViewProfile);
        // The placeholder shows until the profile picture finishes loading.
        Picasso.with(this).load(userDetails.getPicture()).placeholder(R.drawable.ic_placeholder_profile).into(imageViewProfile);

        final TextView textViewFullName = toolbar.findViewById(R.id.textViewFullName);
        textViewFullName.setText(Utils.getFullName(userDetails.getFirstName(), userDetails.getLastName()));

        textViewDesk = toolbar.findViewById(R.id.textViewDesk);

        // The bell opens the same notifications screen that push extras lead to.
        toolbar.findViewById(R.id.imageViewNotification).setOnClickListener(clickedView -> openNotificationsPage());

        textViewNotificationCount = toolbar.findViewById(R.id.textViewNotificationCount);

        // Making the toolbar the action bar is what lets onCreateOptionsMenu inflate the menu into
        // it.
        setSupportActionBar(toolbar);
    }

    /**
     * Given null, builds a default: a mood titled "Calm" fills text_feeling_today's placeholder
     * with "Calm", and with no mood the home title is used. It restarts the slide animation and
     * returns the text actually shown.
     */
    public String changeTabTitle(@Nullable String title) {
        if(title == null) {
            if(todayMood != null) {
                title = String.format(getResources().getString(R.string.text_feeling_today), todayMood.getTitle());
            }else {
                title = getResources().getString(R.string.tab_title_home);
            }
        }
        textViewDesk.startAnimation(tabTitleChangeAnimation);
        textViewDesk.setText(title);
        return title;
    }

    public void showNotificationCount() {
        // The count query runs in the background and onPostExecute applies it on the main thread;
        // NEW's value is compared as a string.
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                return Notification.count(Notification.class, "status = ?", new String[] {String.valueOf(NotificationStatus.NEW.getValue())});
            }

            @Override
            protected void onPostExecute(Long notificationCount) {
                super.onPostExecute(notificationCount);
                showNotificationCount(notificationCount);
            }
        }.execute();
    }

    private void showNotificationCount(final long count) {
        // Zero hides the badge completely rather than showing "0".
        if(count == 0) {
            textViewNotificationCount.setVisibility(View.GONE);
        }else {
            textViewNotificationCount.setText(String.valueOf(count));
            textViewNotificationCount.setVisibility(View.VISIBLE);
            // Starts a blink only when none is running, so refreshes that come close together
            // don't restart it midway.
            if(textViewNotificationCount.getAnimation() == null || textViewNotificationCount.getAnimation().hasEnded()) {
                textViewNotificationCount.startAnimation(notificationCountShowAnimation);
            }
        }
    }

    /**
     * The lint warning is suppressed here because the permission check happens inside
     * getAndStoreLastKnownLocation.
     */
    @SuppressLint("MissingPermission")
    private void initLocationListener() {
        // Stored before the first read, because later reads after a permission grant reuse this
        // manager.
        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        getAndStoreLastKnownLocation();
    }

    @Nullable
    public Location getAndStoreLastKnownLocation() {
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isLocationPermittedOrSendPermissionRequest(false);
            return null;
        }

        Location bestLocation = null;

        // Only logs; it exists to give the update requests below a listener.
        final LocationListener dummyLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                Timber.v("Location changed as %s", location);
            }
            @Override
            public void onStatusChanged(final String provider, final int status, final Bundle extras) {
                Timber.v("Location status changed as %s %d %s", provider, status, extras);
            }
            @Override
            public void onProviderEnabled(final String provider) {
                Timber.v("Location provider %s enabled", provider);
            }
            @Override
            public void onProviderDisabled(final String provider) {
                Timber.v("Location provider %s disabled", provider);
            }
        };
        // Asks for network updates with no minimum time or distance; the listener is removed right
        // after, without waiting, so the result comes only from already cached fixes.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, dummyLocationListener);
        // GPS is requested only when the device has that provider and fine location is granted,
        // because requestLocationUpdates throws for an unknown provider and, before Android 12,
        // for GPS with coarse location alone.
        if(locationManager.getProvider(LocationManager.GPS_PROVIDER) != null
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, dummyLocationListener);
        locationManager.removeUpdates(dummyLocationListener);

        // Only enabled providers are checked.
        final List<String> providers = locationManager.getProviders(true);
        for(final String provider : providers) {
            final Location location = locationManager.getLastKnownLocation(provider);

            // Providers that have no cached fix are skipped.
            if(location == null) continue;

            // Accuracy is a radius in metres, so smaller wins: a 40 m network fix loses to an 8 m
            // GPS fix, and a tie keeps the earlier one.
            if(bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                Timber.v("Next best known %s", location);
                bestLocation = location;
            }
        }

        // Coordinates are saved as strings under "longitude" and "latitude"; with no fix, the
        // previously saved values stay.
        if(bestLocation != null) {
            settings.edit()
                    .putString("longitude", String.valueOf(bestLocation.getLongitude()))
                    .putString("latitude", String.valueOf(bestLocation.getLatitude()))
                    .apply();
        }

        Timber.d("Found best known location as %s", bestLocation);
        return bestLocation;
    }

    private void initTimeline() {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Order of addition fixes the tab indexes used for the icons below and for getItem(0) in
        // onActivityResult.
        viewPagerAdapter.addFragment(getMoodMusicTimelineFragment(TimelineFilter.HOME), null);
        viewPagerAdapter.addFragment(getMoodMusicTimelineFragment(TimelineFilter.NEAR_TO_ME), null);
        viewPagerAdapter.addFragment(getMoodMusicTimelineFragment(TimelineFilter.ON_MY_MOOD), null);
        viewPagerAdapter.addFragment(getMoodMusicTimelineFragment(TimelineFilter.TOP_LIKED), null);
        viewPagerAdapter.addFragment(getMoodMusicTimelineFragment(TimelineFilter.LIKED_BY_ME), null);

        viewPager.setAdapter(viewPagerAdapter);

        // setupWithViewPager creates the tabs from the adapter, so icons can only be set after it,
        // by the same indexes as the additions.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.tab_home);
        tabLayout.getTabAt(1).setIcon(R.drawable.tab_in_near_to_me);
        tabLayout.getTabAt(2).setIcon(R.drawable.tab_in_my_mood);
        tabLayout.getTabAt(3).setIcon(R.drawable.tab_in_top_liked);
        tabLayout.getTabAt(4).setIcon(R.drawable.tab_likes);
    }

    private MoodMusicTimelineFragment getMoodMusicTimelineFragment(final TimelineFilter timelineFilter) {
        final Bundle args = new Bundle();
        // Passing the filter as an argument lets it survive when the fragment is recreated.
        args.putSerializable("timeline_filter", timelineFilter);

        final MoodMusicTimelineFragment moodMusicTimelineFragment = new MoodMusicTimelineFragment();
        moodMusicTimelineFragment.setArguments(args);

        return moodMusicTimelineFragment;
    }

    private void initPhoneLockUnlockBroadcastReceiver() {
        // Screen on, screen off and user present (unlocked) broadcasts reach the receiver only
        // while it is registered at runtime, so it lives until onDestroy.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        phoneLockUnlockBroadcastReceiver = new PhoneLockUnlockBroadcastReceiver();
        registerReceiver(phoneLockUnlockBroadcastReceiver, filter);
    }

    private boolean isLocationPermittedOrSendPermissionRequest(final boolean withPermissionGrantDialog) {
        // Uses the general location message; sharing supplies its own message.
        return isLocationPermittedOrSendPermissionRequest(withPermissionGrantDialog, R.string.msg_location_permission);
    }

    private boolean isLocationPermittedOrSendPermissionRequest(final boolean withPermissionGrantDialog, final int locationPermissionMsgResId) {
        // Passes only when both coarse and fine location are granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else {
            Timber.w("ACCESS_COARSE_LOCATION || ACCESS_FINE_LOCATION Permission not granted. Show grant dialog");

            if(snackbar4LocationPermission == null) {
                // Anchored to the tab layout and shown indefinitely until the user acts or it is
                // dismissed.
                snackbar4LocationPermission = Snackbar.make(tabLayout, locationPermissionMsgResId, Snackbar.LENGTH_INDEFINITE);
                snackbar4LocationPermission.setAction(R.string.action_allow, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Allow hides the bar and re-enters with the dialog flag set, which asks
                        // the system for permission.
                        snackbar4LocationPermission.dismiss();
                        isLocationPermittedOrSendPermissionRequest(true);
                    }
                });
            }

            // Set on every call because the reused snackbar may still carry the message from an
            // earlier call.
            snackbar4LocationPermission.setText(locationPermissionMsgResId);

            // False only shows the snackbar; true asks the system for both permissions, answered
            // later in onRequestPermissionsResult under 403.
            if(!withPermissionGrantDialog) {
                snackbar4LocationPermission.show();
            }else {
                snackbar4LocationPermission.dismiss();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ACCESS_LOCATION);
            }
            // False both when the snackbar is shown and when the request is sent, so callers must
            // stop and wait for the callback.
            return false;
        }
    }

    @OnClick(R.id.fabAddMoodMusic)
    public void shareMoodMusic() {
        // Sharing stays blocked until both permissions are granted, and the snackbar explains this
        // with the share-specific message.
        if(!isLocationPermittedOrSendPermissionRequest(false, R.string.msg_location_permission_during_share)) {
            return;
        }

        // The answer comes back under 200 to onActivityResult, which reads the shared music and
        // mood.
        startActivityForResult(new Intent(this, ShareMoodMusicActivity.class), REQUEST_CODE_SHARE_MOOD_MUSIC);
        overridePendingTransition(R.anim.enter_from_right_bottom_corner, R.anim.exit_from_right_bottom_corner);
    }

    private void checkForNotification() {
        // This extra only opens the notifications list; nothing is saved.
        if(getIntent().hasExtra("notification")) {
            openNotificationsPage();
            return;
        }

        Timber.v("Extras in MainActivity are %s", getIntent().getExtras());
        final Bundle extras = getIntent().getExtras();
        // Extras holding "google.sent_time" are treated as a push payload; any absent string key
        // is stored as null.
        if(extras != null && getIntent().hasExtra("google.sent_time")) {
            final Notification notification = new Notification();
            notification.setSentTime(extras.getLong("google.sent_time"));
            notification.setFromUserId(extras.getString("fromUserId"));
            notification.setFromUserFirstName(extras.getString("fromUserFirstName"));
            notification.setFromUserLastName(extras.getString("fromUserLastName"));
            notification.setFromUserPicture(extras.getString("fromUserPicture"));
            notification.setType(NotificationType.resolve(extras.getString("type")));
            notification.setTargetId(extras.getString("targetId"));
            notification.setMessage(extras.getString("message"));

            Timber.v("Saving %s", notification);
            // Saved before the notifications screen opens, so that screen can include it.
            notification.save();

            openNotificationsPage();
        }
    }

    private void openNotificationsPage() {
        startActivity(new Intent(this, NotificationsActivity.class));
    }

}
