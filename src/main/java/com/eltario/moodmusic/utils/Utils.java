/*
 * Static helpers used across the app: a network check, URL encoding, email and browser intents,
 * string, colour and locale lookups that branch on SDK level, HTML parsing, date shifting, and
 * formatting of durations, counts, names and dp/pixel sizes. The methods are independent apart
 * from two links: sendEmail puts getVersionName into its subject, and the ISO-8601 duration
 * formatter pads its fields through addPrefixIfSmall. Several helpers catch failures and return
 * the input or a default instead of throwing, and most of these log the failure through Timber.
 */
package com.eltario.moodmusic.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.eltario.moodmusic.R;
import com.eltario.moodmusic.enums.Font;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class Utils implements ConstantHolder {

    public static boolean isConnected2Network(Context context) {
        // Starts true and is cleared only when there is no active network or it is neither
        // connected nor connecting. A missing ConnectivityManager also counts as offline.
        boolean networkAvailable = true;

        // acquire reference to connectivity manager
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // get active network information
        NetworkInfo activeNetworkInfo = (connectivityManager != null)
                        ? connectivityManager.getActiveNetworkInfo() : null;

        // if network is not connected, then we are not connected!
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {

            networkAvailable = false;
        }

        return networkAvailable;
    }

    public static String encodeStr(String str) {
        try {
            // Produces form encoding, so a space becomes '+'. Java always supports UTF-8, so the
            // raw-string fallback is reached only if the encoder throws.
            return URLEncoder.encode(str, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Can't encode string " + str, e);
        }
        return str;
    }

    public static void sendEmail(Context context, String receiverAddress, String subject, String bodyText) {
        // The subject starts with a fixed label, the app name and getVersionName. The caller's
        // subject follows after " | ".
        String fullSubject = "Acme Apps | " + context.getResources().getString(R.string.app_name) + " " + getVersionName();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with mailto data limits the chooser to apps that handle email.
        intent.setData(Uri.fromParts("mailto", receiverAddress, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, fullSubject + " | " + subject);
        intent.putExtra(Intent.EXTRA_TEXT, bodyText);
        context.startActivity(Intent.createChooser(intent, "Contacting to support.."));

    }

    public static void openInBrowser(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent uri = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(uri);
    }

    public static String getStringByKeyName(Context context, String stockKey) {
        try {
            // The key is lowercased first, so "HAPPY" looks up R.string.happy. getIdentifier
            // returns 0 for an unknown name, and getString(0) then throws, so the catch returns
            // the lowercased key.
            stockKey = stockKey.toLowerCase();
            int resourceId = context.getResources().getIdentifier(stockKey, "string", context.getPackageName());
            return context.getResources().getString(resourceId);
        } catch (Exception e) {
            return stockKey;
        }
    }

    /**
     * type is a Calendar field constant and value may be negative. For example, DAY_OF_MONTH with
     * -1 gives the previous day, rolling back into the previous month when needed. On failure it
     * logs and returns the input unchanged.
     */
    public static Date changeTime(Date date, int type, int value) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(type, value);
            return calendar.getTime();
        } catch (Exception e) {
            Timber.e(e, "There was an error while changing date|time");
            return date;
        }
    }

    public static final int getColor(Context context, int id) {
        // The theme-less Resources.getColor is used only below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Helper method for getting current locale by version checking
     */
    public static Locale getLocale(Context context) {
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale. Older versions expose a single locale field.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? getLocaleNew(context) : context.getResources().getConfiguration().locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getLocaleNew(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY matches what the single-argument call does on older versions.
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }


    public static String getFormattedDuration(long duration) {
        // duration is read as seconds. 3725 gives hours 1, minutes 2, seconds 5, which becomes
        // "1:2:05 " with a trailing space. Minutes are not padded, and hours are left out when
        // zero, so 65 gives "1:05 ".
        int totalSecs = (int) duration;
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;

        StringBuilder sb = new StringBuilder();
        if (hours != 0) {
            sb.append(hours).append(":");
        }

        sb.append(minutes).append(":");
        sb.append(seconds > 9 ? seconds : "0" + seconds).append(" ");

        return sb.toString();
    }

    public static String getFormattedDuration(String durationISO8601) {
        Timber.i("durationISO8601=" + durationISO8601);
        String formattedDuration;
        // Drops the first two characters, the "PT" of a value such as "PT1H2M5S". It then peels
        // off the H, M and S parts in that order, and each cut consumes the text up to its letter.
        durationISO8601 = durationISO8601.substring(2);
        String durationHours = null;
        int posHours = durationISO8601.indexOf("H");
        if (posHours > -1) {
            durationHours = durationISO8601.substring(0, posHours);
            durationISO8601 = durationISO8601.substring(posHours + 1);
        }
        String durationMinutes = "00";
        int posMinutes = durationISO8601.indexOf("M");
        if (posMinutes > -1) {
            durationMinutes = durationISO8601.substring(0, posMinutes);
            durationISO8601 = durationISO8601.substring(posMinutes + 1);
        }
        String durationSeconds = "00";
        int posSeconds = durationISO8601.indexOf("S");
        if (posSeconds > -1) {
            durationSeconds = durationISO8601.substring(0, posSeconds);
            durationISO8601 = durationISO8601.substring(posSeconds + 1);
        }
        // "PT1H2M5S" gives "01:02:05". "PT45S" has no hours part and minutes default to "00",
        // giving "00:45".
        formattedDuration = (durationHours != null ? addPrefixIfSmall(durationHours, 2, "0") + ":" : "")
                + addPrefixIfSmall(durationMinutes, 2, "0") + ":" + addPrefixIfSmall(durationSeconds, 2, "0");
        Timber.i("durationHumanReadable=" + formattedDuration);

        return formattedDuration;
    }

    /**
     * The prefix is added once whenever the length differs from maxLen: "5" becomes "05" and "12"
     * stays "12".
     */
    public static String addPrefixIfSmall(String str, int maxLen, String prefix) {
        if (str.length() != maxLen) {
            str = prefix + str;
        }

        return str;
    }

    public static String getFormattedCountAskMGTPE(long count) {
        try {
            Timber.v("Formatting given count number %d", count);
            if (count < 1_000) return String.valueOf(count);
            // exp counts the groups of thousands: 1500 gives exp 1 and "1.5K", and 2500000 gives
            // exp 2 and "2.5M". The %C conversion uppercases the chosen letter, and Locale.US
            // keeps '.' as the decimal separator.
            int exp = (int) (Math.log(count) / Math.log(1_000));
            return String.format(Locale.US, "%.1f%C", count / Math.pow(1_000, exp), "kMGTPE".charAt(exp - 1));
        } catch (Exception e) {
            Timber.e(e, "Failed to format given count number %d", count);
        }
        return String.valueOf(count);
    }

    public static Typeface getTypeFace(Context context, Font fontFace) {
        try {
            AssetManager assets = context.getAssets();
            // The font's value names a .ttf file under the assets fonts folder. A missing file
            // throws, and the method falls back to Typeface.DEFAULT.
            String fontName = String.format("fonts/%s.ttf", fontFace.getValue());
            return Typeface.createFromAsset(assets, fontName);
        } catch (Exception e) {
            Timber.e(e, "Failed to get typeface for %s", fontFace);
        }
        return Typeface.DEFAULT;
    }

    public static String getFullName(String name, String surname) {
        StringBuilder personName = new StringBuilder();
        personName.append((name != null) ? name : "");
        // The space is added only when both parts are present. ("first", null) gives "first", and
        // two nulls give "".
        personName.append((name != null && surname != null) ? " " : "");
        personName.append((surname != null) ? surname : "");
        return personName.toString();
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale relative to the 160 dpi baseline, so at 480 dpi, 10 dp
        // becomes 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static String getVersionName() {
        // A constant string that sendEmail appends to every email subject.
        return "v 1.1.3";
    }

}
