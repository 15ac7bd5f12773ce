/*
 * Retrofit interface whose methods each return a Call that is sent only when executed or enqueued;
 * paths are relative to the base URL of the Retrofit instance that creates it. @HeaderMap adds
 * each header of the given map, @Body maps are serialized by that instance's converter, and @Path
 * values are URL-encoded into the path.
 */
package com.eltario.moodmusic.services.api;

import com.eltario.moodmusic.enums.TimelineFilter;
import com.eltario.moodmusic.models.api.Res;
import com.eltario.moodmusic.models.api.Res4Auth;
import com.eltario.moodmusic.models.api.Res4AuthValidation;
import com.eltario.moodmusic.models.api.Res4MoodList;
import com.eltario.moodmusic.models.api.Res4MoodMusic;
import com.eltario.moodmusic.models.api.Res4MoodMusicActions;
import com.eltario.moodmusic.models.api.Res4MoodMusics;
import com.eltario.moodmusic.models.api.Res4UserProfile;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's own API. Every call sends the headers of Helper.getMyApiHeaders.
 */
public interface MoodMusicApiService {

    @POST("auth")
    Call<Res4Auth> auth(@HeaderMap Map<String, String> headers, @Body Map<String, String> params);

    @GET("auth/validate")
    Call<Res4AuthValidation> validateAuth(@HeaderMap Map<String, String> headers);

    @GET("moods")
    Call<Res4MoodList> getMoodList(@HeaderMap Map<String, String> headers);

    /**
     * Query values follow the path, e.g. page 2 adds page=2; Retrofit leaves out a null
     * otherUserId, and filter is sent as the enum's string form.
     */
    @GET("mood-musics")
    Call<Res4MoodMusics> getMoodMusics(@HeaderMap Map<String, String> headers,
                                       @Query("filter") TimelineFilter filter,
                                       @Query("page") int page,
                                       @Query("longitude") double longitude,
                                       @Query("latitude") double latitude,
                                       @Query("otherUserId") String otherUserId);

    /**
     * ShareMoodMusicActivity's body holds moodId, musicVideoId, title, imgUrl, duration, longitude
     * and latitude.
     */
    @POST("mood-musics")
    Call<Res4MoodMusic> shareMoodMusic(@HeaderMap Map<String, String> headers, @Body Map<String, Object> body);

    /**
     * E.g. getMoodMusicActions(h, "m1", "t", 2) sends GET mood-musics/m1/actions/t?page=2.
     */
    @GET("mood-musics/{mmId}/actions/{type}")
    Call<Res4MoodMusicActions> getMoodMusicActions(@HeaderMap Map<String, String> headers,
                                                   @Path("mmId") String mmId,
                                                   @Path("type") String type,
                                                   @Query("page") int page);

    /**
     * Stores an action of the given type on the post; the reply carries only the error.
     */
    @PUT("mood-musics/{mmId}/actions/{type}")
    Call<Res> putMoodMusicAction(@HeaderMap Map<String, String> headers,
                                 @Body Map<String, Object> body,
                                 @Path("mmId") String mmId,
                                 @Path("type") String type);

    /**
     * Removes one action by its numeric id, so it targets only actions the server has stored, not
     * ones built on the device with id 0.
     */
    @DELETE("mood-musics/{mmId}/actions/{type}/{actionId}")
    Call<Res> deleteMoodMusicAction(@HeaderMap Map<String, String> headers,
                                    @Path("mmId") String mmId,
                                    @Path("type") String type,
                                    @Path("actionId") long actionId);

    @GET("users/{userId}")
    Call<Res4UserProfile> getUserProfile(@HeaderMap Map<String, String> headers, @Path("userId") String userId);
}
