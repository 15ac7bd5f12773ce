/*
 * Entry screen that shows a three-slide tour guide and signs the user in with Facebook and then
 * with the app's own API. A tap on the login button checks the network and starts a Facebook login
 * for email and public_profile. If that succeeds with no denied permission, it posts an auth
 * request, and a successful reply stores the user and token and opens MainActivity. Every failure
 * path goes through enableRelogin, which runs the base class logout and so restarts this screen.
 * The skip button opens GuestTimeLineActivity without any login.
 */
package com.eltario.moodmusic.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.components.TourGuideSliderView;
import com.eltario.moodmusic.models.api.Res4Auth;
import com.eltario.moodmusic.utils.Helper;
import com.eltario.moodmusic.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LoginActivity extends AnActivity {

    @BindView(R.id.sliderLayout)
    SliderLayout sliderLayout;

    @BindView(R.id.buttonLoginWithFB)
    Button buttonLoginWithFB;

    /**
     * A new manager is created on each login tap. It stays null until the first tap, which is why
     * onActivityResult checks it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
        setContentView(R.layout.activity_login);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            // The Facebook SDK receives the login result only through this forwarding; without it
            // the registered FacebookCallback would never run.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void init() {
        ButterKnife.bind(this);
        initTourGuide();
    }

    private void initTourGuide() {
        // Each slide is built from an image resource and a string resource. Their order in this
        // list sets both the slide order and lastPosition below.
        final List<TourGuideSliderView> slides = new ArrayList<TourGuideSliderView>() {
            {
                add(getTourGuideSliderView(R.drawable.tour_guide_1, R.string.text_tour_guide_1));
                add(getTourGuideSliderView(R.drawable.tour_guide_2, R.string.text_tour_guide_2));
                add(getTourGuideSliderView(R.drawable.tour_guide_3, R.string.text_tour_guide_3));
            }
        };
        for (TourGuideSliderView s : slides) {
            sliderLayout.addSlider(s);
        }
        // Auto-cycling is stopped so slides change only when the user swipes, and the custom
        // indicator view from the layout replaces the default one.
        sliderLayout.stopAutoCycle();
        sliderLayout.setCustomIndicator(findViewById(R.id.sliderLayoutIndicator));
        sliderLayout.setCurrentPosition(0);
        // Blocks wrapping around between the last and the first slide
        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {

            // With three slides lastPosition is 2. previousPosition holds the last accepted page,
            // and sumPositionAndPositionOffset holds the previous scroll position, which is used
            // to infer the direction.
            private int lastPosition = slides.size() - 1;
            private int previousPosition = 0;
            private float sumPositionAndPositionOffset;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Direction comes from comparing position plus offset with the previous call:
                // moving from 2.0 to 2.3 means scrolling right. Scrolling right from the last
                // slide hides slide 0, and scrolling left from the first slide hides the last one,
                // so the wrapped-around page is not drawn during the swipe.
                float curSumPositionAndPositionOffset = position + positionOffset;
                boolean scrollingToRight = curSumPositionAndPositionOffset > sumPositionAndPositionOffset;
                sumPositionAndPositionOffset = curSumPositionAndPositionOffset;
                if (scrollingToRight && previousPosition == lastPosition) {
                    slides.get(0).setVisibility(View.GONE);
                } else if (!scrollingToRight && previousPosition == 0) {
                    slides.get(lastPosition).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A jump from the last slide to the first (2 to 0) is undone with
                // movePrevPosition, and the opposite jump (0 to 2) with moveNextPosition. In both
                // cases previousPosition keeps its value, so it still names the slide the user is
                // returned to.
                if (previousPosition == lastPosition && position == 0) {
                    sliderLayout.movePrevPosition();
                } else if (previousPosition == 0 && position == lastPosition) {
                    sliderLayout.moveNextPosition();
                } else {
                    previousPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling settles, any slide hidden during a swipe is shown again.
                if (state == ViewPagerEx.SCROLL_STATE_IDLE) {
                    for (TourGuideSliderView s : slides) {
                        s.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * CenterInside keeps the whole image visible, scaling it down to fit if needed.
     */
    private TourGuideSliderView getTourGuideSliderView(int imageResId, int textResId) {
        TourGuideSliderView slide = new TourGuideSliderView(this);
        slide.image(imageResId);
        slide.setScaleType(BaseSliderView.ScaleType.CenterInside);
        slide.description(getString(textResId));
        return slide;
    }

    @OnClick(R.id.buttonLoginWithFB)
    public void loginWithFB() {
        if(!Utils.isConnected2Network(this)) {
            Toast.makeText(this, R.string.msg_error_network_connection_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        Timber.i("Starting login with facebook process");
        // The button is disabled to block repeated taps while the login runs; the failure paths
        // re-enable it through enableRelogin.
        buttonLoginWithFB.setEnabled(false);
        callbackManager = CallbackManager.Factory.create();
        // Only read permissions are requested. The result comes back through onActivityResult to
        // the callback registered on the next line.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Timber.i("User logged in successfully, AccessToken Object=%s\ngranted permissions=%s\ndenied permissions=%s"
                        , accessToken
                        , loginResult.getRecentlyGrantedPermissions()
                        , loginResult.getRecentlyDeniedPermissions());
                Timber.i("user_id=%s\nexpires_in=%s"
                        , accessToken.getUserId()
                        , accessToken.getExpires());
                // Any denied permission, even just one of the two, aborts the login. The denied
                // set is logged as an analytics event, and Facebook access is revoked through
                // enableRelogin.
                if (loginResult.getRecentlyDeniedPermissions() != null && loginResult.getRecentlyDeniedPermissions().size() > 0) {
                    Toast.makeText(LoginActivity.this, R.string.msg_login_failed_insufficient_permission, Toast.LENGTH_LONG).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("deniedPermissionSet", loginResult.getRecentlyDeniedPermissions().toString());
                    getMyApp().logEvent("MY_EVENT_LOGIN_FB_DENIED_PERMISSIONS", bundle);
                    enableRelogin(null);
                    buttonLoginWithFB.setEnabled(true);
                } else {
                    authOnMyServer(accessToken);
                }

            }

            @Override
            public void onCancel() {
                Timber.d("User cancelled login !");
                getMyApp().logEvent("MY_EVENT_LOGIN_CANCELLED_FB", new Bundle());
                enableRelogin(null);
            }

            @Override
            public void onError(FacebookException exception) {
                Timber.e(exception, "Failed login to facebook");
                enableRelogin(null);
            }
        });

    }

    @OnClick(R.id.buttonSkip4Now)
    public void skipForNow() {
        // Logs the analytics event with no parameters. finish then removes the login screen from
        // the back stack.
        getMyApp().logEvent("MY_EVENT_SKIP_LOGIN_FOR_NOW", null);
        startActivity(new Intent(this, GuestTimeLineActivity.class));
        finish();
    }

    private void authOnMyServer(AccessToken fbAccessToken) {
        // The dialog is shown before the request. It is dismissed either on success or by logout
        // inside enableRelogin.
        final Dialog loadingDialog = getLoadingDialog();

        // Headers are built with the flag set to true, and the request parameters come from
        // Helper.
        Call<Res4Auth> callAuth = getMyApp().getMoodMusicApiService().auth(getMyApiHeaders(true), Helper.getReqParams4AuthOnMyServer());
        if (callAuth == null) {
            Timber.w("Ops callAuth is null");
            Toast.makeText(this, R.string.msg_login_failed_unknown, Toast.LENGTH_LONG).show();
            enableRelogin(loadingDialog);
            return;
        }
        callAuth.enqueue(new Callback<Res4Auth>() {
            @Override
            public void onResponse(Call<Res4Auth> call, Response<Res4Auth> response) {
                // Retrofit leaves the body null for non-2xx HTTP codes as well as for an empty
                // reply, so both cases end in the generic failure message.
                if (response.body() == null) {
                    Toast.makeText(LoginActivity.this, R.string.msg_login_failed_unknown, Toast.LENGTH_LONG).show();
                    enableRelogin(loadingDialog);
                } else if(!isSuccessResFromMyApi(response.body())) {
                    Timber.w("Auth failed on my server %s", response.body());
                    Toast.makeText(LoginActivity.this, response.body().getError().getMessage(), Toast.LENGTH_LONG).show();
                    enableRelogin(loadingDialog);
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The user id, token and UserDetails row are persisted before MainActivity
                    // starts.
                    loggedInLocalDataSetter(response.body().getUserDetails(), response.body().getToken());
                    getMyApp().logEvent("MY_EVENT_LOGGED_IN", null);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Res4Auth> call, Throwable t) {
                // Reached on network errors, timeouts, or a reply that cannot be converted.
                Timber.e(t, "Auth failed on my server %s", call);
                Toast.makeText(LoginActivity.this, R.string.msg_login_failed_unknown, Toast.LENGTH_LONG).show();
                enableRelogin(loadingDialog);
            }
        });
    }

    /**
     * logout ends in loggedOutSuccess, which dismisses the given dialog, starts LoginActivity and
     * finishes this task. With a null dialog, nothing is dismissed.
     */
    private void enableRelogin(Dialog loadingDialog) {
        logout(loadingDialog);
        buttonLoginWithFB.setEnabled(true);
    }


}
