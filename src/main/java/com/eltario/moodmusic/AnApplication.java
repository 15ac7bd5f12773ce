/*
 * Application subclass that sets up the Sugar ORM database, the Facebook SDK, Timber logging and
 * Firebase Analytics when the process starts, and builds shared networking objects only when they
 * are first requested. The getters form a chain: both Retrofit services reuse one OkHttpClient and
 * one GsonConverterFactory, and that factory wraps the single Gson instance, so all requests share
 * the same timeouts and JSON mapping. Each getter returns its cached field when it is set.
 * Otherwise it creates the object inside a block synchronized on the matching class object.
 * Activities reach these objects and logEvent through getApplication().
 */
package com.eltario.moodmusic;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.eltario.moodmusic.logging.FirebaseCrashTree;
import com.eltario.moodmusic.services.api.MoodMusicApiService;
import com.eltario.moodmusic.services.api.YoutubeService;
import com.orm.SugarContext;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class AnApplication extends Application {

    private Gson gson;
    private GsonConverterFactory gsonConverterFactory;
    private OkHttpClient okHttpClient;
    private MoodMusicApiService moodMusicApiService;
    private YoutubeService youtubeService;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        // Sugar's context is initialised before super.onCreate, so the ORM is set up ahead of the
        // remaining startup steps.
        SugarContext.init(this);
        super.onCreate();
        // The SDK must be ready before the splash asks for the current access token.
        FacebookSdk.sdkInitialize(getApplicationContext());
        initLogger();
        initAnalytics();
    }

    @Override
    public void onTerminate() {
        // Releases the Sugar database context. Android calls onTerminate only in emulated
        // processes, never on production devices.
        SugarContext.terminate();
        super.onTerminate();
    }

    private void initLogger() {
        // Timber log calls made after this point are handed to this tree.
        Timber.plant(new FirebaseCrashTree());
    }

    private void initAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * firebaseAnalytics is assigned only in initAnalytics during onCreate, so this must not be
     * called before the application has been created.
     */
    public void logEvent(String event, Bundle bundle) {
        firebaseAnalytics.logEvent(event, bundle);
    }

    public Gson getGson() {
        if(gson != null) {
            return gson;
        }
        // The null check is repeated inside the lock because another caller may have created the
        // instance while this one waited.
        synchronized (Gson.class) {
            if(gson == null) {
                gson = new Gson();
            }
        }
        return gson;
    }

    public GsonConverterFactory getGsonConverterFactory() {
        if(gsonConverterFactory != null) {
            return gsonConverterFactory;
        }
        synchronized (GsonConverterFactory.class) {
            if(gsonConverterFactory == null) {
                gsonConverterFactory = GsonConverterFactory.create(getGson());
            }
        }
        return gsonConverterFactory;
    }

    public OkHttpClient getOkHttpClient() {
        if(okHttpClient != null) {
            return okHttpClient;
        }
        synchronized (OkHttpClient.class) {
            if(okHttpClient == null) {
                OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
                // The client allows 30 s to connect, 60 s between reads and 45 s between writes. A
                // request that exceeds one of these fails with an IOException, which reaches the
                // call's onFailure.
                okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
                okHttpBuilder.readTimeout(60, TimeUnit.SECONDS);
                okHttpBuilder.writeTimeout(45, TimeUnit.SECONDS);
                okHttpClient = okHttpBuilder.build();
            }
        }
        return okHttpClient;
    }

    public MoodMusicApiService getMoodMusicApiService() {
        if(moodMusicApiService != null) {
            return moodMusicApiService;
        }
        synchronized (MoodMusicApiService.class) {
            if(moodMusicApiService == null) {
                // The base URL can be overridden with the moodmusic.api.url system property;
                // otherwise the built-in default is used. Retrofit requires base URLs to end with
                // a slash.
                Retrofit retrofit = new Retrofit.Builder()
                        .client(getOkHttpClient())
                        .addConverterFactory(getGsonConverterFactory())
                        .baseUrl(System.getProperty("moodmusic.api.url", "https://api-server.example//api/v1/"))
                        .build();
                moodMusicApiService = retrofit.create(MoodMusicApiService.class);
            }
        }
        return moodMusicApiService;
    }

    public YoutubeService getYoutubeService() {
        if(youtubeService != null) {
            return youtubeService;
        }
        synchronized (YoutubeService.class) {
            if(youtubeService == null) {
                // This uses the same client and converter as the API service and differs only in
                // the base URL, which can be overridden through moodmusic.youtube.url.
                Retrofit retrofit = new Retrofit.Builder()
                        .client(getOkHttpClient())
                        .addConverterFactory(getGsonConverterFactory())
                        .baseUrl(System.getProperty("moodmusic.youtube.url", "https://www.googleapis.com/youtube/v3/"))
                        .build();
                youtubeService = retrofit.create(YoutubeService.class);
            }
        }
        return youtubeService;
    }
}
