/*
 * Base activity that loads the shared preferences, locale and usage count before the platform
 * onCreate, locks the screen to portrait, and gives subclasses helpers for login state, loading
 * dialogs and API headers. Logged-in state lives in two places: the user_id and token preference
 * keys and the UserDetails table. loggedInLocalDataSetter writes both together, and
 * loggedOutLocalDataClear clears both together. Logout revokes the Facebook permissions when a
 * token exists, then clears that state, signs out of the SDK and restarts the task at
 * LoginActivity.
 */
package com.eltario.moodmusic.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.eltario.moodmusic.AnApplication;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.models.UserDetails;
import com.eltario.moodmusic.models.api.Res;
import com.eltario.moodmusic.utils.ConstantHolder;
import com.eltario.moodmusic.utils.Helper;
import com.eltario.moodmusic.utils.Utils;

import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class AnActivity extends AppCompatActivity implements ConstantHolder {
    /**
     * settings, locale and appUsageCount are filled in onCreate, so subclasses may read them only
     * after calling super.onCreate.
     */
    protected SharedPreferences settings;
    protected Locale locale;
    protected int appUsageCount;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        settings = getSharedPreferences("moodmusic-preferences", MODE_PRIVATE);
        locale = Utils.getLocale(this);
        // The count is only read here, never incremented. It defaults to 0 when the key has never
        // been written.
        appUsageCount = settings.getInt("app_usage_count", 0);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns null when the application object is not an AnApplication.
     */
    protected AnApplication getMyApp() {
        if(getApplication() instanceof  AnApplication) {
            return (AnApplication)getApplication();
        } else {
            return null;
        }
    }

    protected boolean isAdsFree() {
        return settings.getBoolean("ads_free", false);
    }

    /**
     * Shows a new loading dialog, which loggedOutSuccess dismisses once logout completes.
     */
    protected void logout() {
        logout(getLoadingDialog());
    }

    /**
     * With no current token, the local cleanup runs at once. Otherwise a Graph API DELETE on
     * /{userId}/permissions is sent, and cleanup runs in its callback whatever the response is, so
     * a failed revoke still logs the user out locally.
     */
    protected void logout(final Dialog loadingDialogRef) {
        if (AccessToken.getCurrentAccessToken() == null) {
            loggedOutSuccess(loadingDialogRef);
            return;
        }
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + AccessToken.getCurrentAccessToken().getUserId() + "/permissions",
                null,
                HttpMethod.DELETE,
                new GraphRequest
                        .Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        loggedOutSuccess(loadingDialogRef);
                    }
                }).executeAsync();
    }

    /**
     * finishAffinity closes the activities in this task after LoginActivity is started, so Back
     * cannot return to the signed-in screens.
     */
    private void loggedOutSuccess(Dialog loadingDialog) {
        Timber.v("loggedOutSuccess called");
        loggedOutLocalDataClear();
        LoginManager.getInstance().logOut();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        startActivity(new Intent(this, LoginActivity.class));
        finishAffinity();

    }

    protected void loggedOutLocalDataClear() {
        Timber.v("loggedOutLocalDataClear called");
        settings.edit()
                .remove("user_id")
                .remove("token")
                .remove("sign")
                .apply();
        // Deletes all rows of the UserDetails table, not only the current user's row.
        UserDetails.deleteAll(UserDetails.class);
    }

    protected void loggedInLocalDataSetter(UserDetails userDetails, String token) {
        // apply writes the preferences asynchronously, so the change is visible in memory at once
        // but may not yet be on disk.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_id", userDetails.getUserId());
        editor.putString("token", token);
        editor.apply();
        UserDetails.save(userDetails);
    }

    /**
     * The dialog is already shown when it is returned, with an indeterminate spinner. The caller
     * owns it and must dismiss it.
     */
    protected Dialog getLoadingDialog() {
        return new MaterialDialog.Builder(this)
                .title(R.string.dialog_loading_title)
                .content(R.string.dialog_loading_content)
                .progress(true, 0)
                .show();
    }

    protected boolean isSuccessResFromMyApi(Res res) {
        return Helper.isSuccessResFromMyApi(res);
    }

    protected boolean isUnAuthorized(Res res) {
        return Helper.isUnAuthorized(res);
    }

    protected Map<String, String> getMyApiHeaders() {
        return getMyApiHeaders(false);
    }

    /**
     * The flag is passed to Helper unchanged, together with the preferences and locale loaded in
     * onCreate.
     */
    protected Map<String, String> getMyApiHeaders(boolean onlyRequiredHeadersForCheckSign) {
        return Helper.getMyApiHeaders(this, settings, locale, onlyRequiredHeadersForCheckSign);
    }

    protected void setBackButtonOnToolbarEnabled() {
        // Does nothing when the activity has no support action bar, for example when no toolbar
        // was set.
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

}
