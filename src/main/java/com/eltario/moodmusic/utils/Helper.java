package com.eltario.moodmusic.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Toast;

import com.eltario.moodmusic.activities.PlayerActivity;
import com.eltario.moodmusic.enums.Errors;
import com.eltario.moodmusic.enums.ShaSize;
import com.eltario.moodmusic.models.api.Res;
import com.facebook.AccessToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared rules for talking to the app's API and for starting playback.
 */
public class Helper implements ConstantHolder {

    public static boolean isSuccessResFromMyApi(Res res) {
        return res != null && res.getError() != null && res.getError().getCode() == Errors.OK.getCode();
    }

    public static boolean isUnAuthorized(Res res) {
        return res != null && res.getError() != null && res.getError().getCode() == Errors.UNAUTHORIZED.getCode();
    }

    /**
     * The sign is the SHA-256 of package name and device id. It is kept in the "sign" setting once
     * made, so a stale one is sent until it is removed. With onlyRequiredHeadersForCheckSign only the
     * headers that the sign check reads are sent.
     */
    public static Map<String, String> getMyApiHeaders(Context context, SharedPreferences settings, Locale locale,
                                                      boolean onlyRequiredHeadersForCheckSign) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = "unknown";
        }
        String sign = settings.getString("sign", null);
        if (sign == null) {
            sign = sha(context.getPackageName() + ":" + deviceId, ShaSize.SHA_256);
            settings.edit().putString("sign", sign).apply();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Package", context.getPackageName());
        headers.put("X-Device-Id", deviceId);
        headers.put("X-Sign", sign);
        if (onlyRequiredHeadersForCheckSign) {
            return headers;
        }
        headers.put("X-App-Version", Utils.getVersionName());
        headers.put("Accept-Language", locale.toLanguageTag());
        String token = settings.getString("token", null);
        if (token != null) {
            headers.put("X-Token", token);
        }
        return headers;
    }

    /**
     * The Facebook token and user id that sign the user in on the app's API.
     */
    public static Map<String, String> getReqParams4AuthOnMyServer() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("fbAccessToken", accessToken.getToken());
        params.put("fbUserId", accessToken.getUserId());
        return params;
    }

    /**
     * Opens the player with the comma-separated video ids, the first one playing first.
     */
    public static void playMusicVideos(Context context, String musicVideoIds, String description) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("music_video_list", musicVideoIds);
        intent.putExtra("description", description);
        context.startActivity(intent);
    }

    public static void showMyApiErrorMessage(Context context, Res res, int defaultMessageResId) {
        if (context == null) {
            return;
        }
        if (res != null && res.getError() != null && res.getError().getMessage() != null) {
            Toast.makeText(context, res.getError().getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, defaultMessageResId, Toast.LENGTH_LONG).show();
        }
    }

    public static String sha(String text, ShaSize shaSize) {
        try {
            String algorithm = shaSize == ShaSize.SHA_1 ? "SHA-1" : "SHA-" + shaSize.getValue();
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
