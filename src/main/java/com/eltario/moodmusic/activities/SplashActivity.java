/*
 * Decides at launch whether the user goes to a retry prompt, the login screen or the main screen.
 * validateIsAuth checks connectivity and the current Facebook access token, then asks the API to
 * validate the stored auth. On success it stores the returned user details with the saved token
 * and opens MainActivity with today's mood and any incoming extras. An INCORRECT_SIGN error drops
 * the stored sign once and validates again, and UNAUTHORIZED re-authenticates through
 * authOnMyServer, which validates again on success. Other outcomes open the login page.
 */
package com.eltario.moodmusic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.google.android.material.snackbar.Snackbar;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.enums.Errors;
import com.eltario.moodmusic.models.Mood;
import com.eltario.moodmusic.models.UserDetails;
import com.eltario.moodmusic.models.api.Res4Auth;
import com.eltario.moodmusic.models.api.Res4AuthValidation;
import com.eltario.moodmusic.utils.Helper;
import com.eltario.moodmusic.utils.Utils;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SplashActivity extends AnActivity {

    @BindView(R.id.imageViewLogo) ImageView imageViewLogo;
    @BindView(R.id.textViewVersion) TextView textViewVersion;

    /**
     * Lets the sign reset run only on the first INCORRECT_SIGN reply: the first sees 0 and
     * retries, and a second sees 1, fails the UNAUTHORIZED check too, and opens login.
     */
    private int incorrectSignResponseCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies the fade transition each time the activity starts.
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    private void init() {
        ButterKnife.bind(this);
        imageViewLogo.setImageResource(R.drawable.logo);
        textViewVersion.setText(Utils.getVersionName());
        validateIsAuth();
    }

    private void validateIsAuth() {
        // Without a network nothing else runs; the snackbar's retry repeats the whole check.
        if (!Utils.isConnected2Network(SplashActivity.this)) {
            final Snackbar snackbar = Snackbar.make(
                    imageViewLogo, R.string.msg_error_network_connection_not_found,
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.action_try_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    validateIsAuth();
                }
            });
            snackbar.show();
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Timber.d("FB Access token in validate Auth is %s", accessToken);
        // A missing token, a missing token string, or a token past its expiry date goes straight
        // to login without calling the API.
        if(accessToken == null || accessToken.getToken() == null ||
                (new Date()).after(accessToken.getExpires())) {
            openLoginPage();
            return;
        }
        // Will be called in a background
        Call<Res4AuthValidation> callValidateAuth = getMyApp().getMoodMusicApiService().validateAuth(getMyApiHeaders());
        // A null call object gets the same retry snackbar as a failed request.
        if(callValidateAuth == null){
            Timber.w("Ops callValidateAuth is null");
            final Snackbar snackbar = Snackbar.make(
                    imageViewLogo, R.string.msg_failed_unknown,
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.action_try_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    validateIsAuth();
                }
            });
            snackbar.show();
            return;
        }
        callValidateAuth.enqueue(new Callback<Res4AuthValidation>() {
            @Override
            public void onResponse(Call<Res4AuthValidation> call,
                                   Response<Res4AuthValidation> response) {
                // Asynchronously
                if (response.body() == null) {
                    // An empty reply body is treated as not signed in.
                    openLoginPage();
                    return;
                }
                if (isSuccessResFromMyApi(response.body())) {
                    UserDetails userDetails = response.body().getUserDetails();
                    String token = settings.getString("token", null);
                    Timber.v("%s and token (%s) on Validation method", userDetails, token);
                    // User details are stored only when returned, and the token comes from
                    // settings, not from this reply.
                    if(userDetails != null) {
                        loggedInLocalDataSetter(response.body().getUserDetails(), token);
                    }
                    Mood mood = response.body().getUserTodayMood();
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // Incoming extras are forwarded to MainActivity; the mood extra is put after
                    // them, so it replaces any mood extra passed in.
                    if(getIntent().getExtras() != null){
                        intent.putExtras(getIntent().getExtras());
                    }
                    intent.putExtra("mood", mood);
                    startActivity(intent);
                    finish();
                    return;
                }
                // Any error other than the two handled codes, including a repeat INCORRECT_SIGN,
                // falls through to the login page.
                if (response.body().getError().getCode() == Errors.INCORRECT_SIGN.getCode() &&
                        (incorrectSignResponseCount++) == 0){
                    settings.edit().remove("sign").apply();
                    validateIsAuth();
                    return;
                }
                if (response.body().getError().getCode() == Errors.UNAUTHORIZED.getCode()) {
                    authOnMyServer();
                    return;
                }
                openLoginPage();
            }

            @Override
            public void onFailure(Call<Res4AuthValidation> call, Throwable t) {
                Timber.e(t, "Failed to validate auth!");
                final Snackbar snackbar = Snackbar.make(
                        imageViewLogo, R.string.msg_failed_unknown,
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.action_try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        validateIsAuth();
                    }
                });
                snackbar.show();
            }
        });
    }

    /**
     * Clears local signed-in data first, then authenticates with request params from Helper. A
     * success stores the new user details and token and runs validateIsAuth again; a reply error,
     * a network failure or a thrown exception opens the login page.
     */
    private void authOnMyServer(){
        try {
            loggedOutLocalDataClear();
            Call<Res4Auth> authCall = getMyApp().getMoodMusicApiService().auth(getMyApiHeaders(),
                    Helper.getReqParams4AuthOnMyServer());
            authCall.enqueue(new Callback<Res4Auth>() {
                @Override
                public void onResponse(Call<Res4Auth> call, Response<Res4Auth> response) {
                    // Asynchronously
                    if (!isSuccessResFromMyApi(response.body())) {
                        openLoginPage();
                        return;
                    }
                    loggedInLocalDataSetter(response.body().getUserDetails(),
                            response.body().getToken());
                    validateIsAuth();
                }
                @Override
                public void onFailure(Call<Res4Auth> call, Throwable t) {
                    Timber.e(t, "Failed to auth on my server in bg of Splash screen");
                    openLoginPage();
                }
            });
        } catch (Exception e) {
            Timber.e(e, "Error occurred while auth on my server in bg of Splash screen");
            openLoginPage();
        }
    }

    /**
     * Finishing keeps the splash out of the back stack, so back from login does not return here.
     */
    private void openLoginPage() {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }
}
