/*
 * Declares Retrofit calls that each hand back the raw JSON reply as a JsonElement. Fixed query
 * parts sit in each path, and only the annotated arguments change from call to call.
 */
package com.eltario.moodmusic.services.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The YouTube Data API calls, and the search-suggest call made against its own base URL.
 */
public interface YoutubeService {

    /**
     * Asks for at most 20 videos a page. Retrofit leaves out a null page token, which asks for the
     * first page.
     */
    @GET("search?part=snippet&type=video&maxResults=20")
    Call<JsonElement> search(@Query("q") String query, @Query("pageToken") String pageToken);

    @GET("search?part=snippet&type=video&maxResults=20")
    Call<JsonElement> search4SuggestedVideos(@Query("relatedToVideoId") String videoId,
                                             @Query("pageToken") String pageToken);

    /**
     * Takes no search text, so the reply depends only on the fixed category and duration filters
     * and on the page token.
     */
    @GET("search?part=snippet&type=video&maxResults=20&videoCategoryId=10&videoDuration=short")
    Call<JsonElement> search4SuggestedSmallMusicVideos(@Query("pageToken") String pageToken);

    @GET("videos?part=contentDetails")
    Call<JsonElement> getVideoData(@Query("id") String ids);

    /**
     * With encoded = true, Retrofit sends the query exactly as given, so the caller must
     * percent-encode it first.
     */
    @GET("search?client=firefox&ds=yt")
    Call<JsonElement> getSuggestions(@Query("hl") String language, @Query(value = "q", encoded = true) String query);
}
