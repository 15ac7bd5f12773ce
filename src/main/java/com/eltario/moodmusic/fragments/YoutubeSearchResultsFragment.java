/*
 * Shows YouTube search results in a paged list. A caller invokes the public startSearch with a
 * search type and text, which resets the list and state and requests the first page. Scrolling
 * near the end makes the Mugen loader call the private startSearch again with the stored
 * nextPageToken. Each page reply is parsed into Video objects that are appended to the videos list
 * the adapter displays, and a second request then fills in duration and licensed-content flags for
 * that page only. onCreateView must run before startSearch, since it binds the views, builds the
 * adapter and hides the root view.
 */
package com.eltario.moodmusic.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.adapters.YoutubeSearchResultsAdapter;
import com.eltario.moodmusic.enums.SearchType;
import com.eltario.moodmusic.models.Video;
import com.eltario.moodmusic.utils.Utils;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
import com.mugen.attachers.BaseAttacher;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class YoutubeSearchResultsFragment extends AFragment {

  @BindView(R.id.progressBarLoading) MaterialProgressBar progressBarLoading;
  @BindView(R.id.progressBarLoadingMore) MaterialProgressBar progressBarLoadingMore;
  @BindView(R.id.recyclerViewResults) RecyclerView recyclerViewResults;
  @BindView(R.id.layoutNotFound) LinearLayout layoutNotFound;
  private YoutubeSearchResultsAdapter youtubeSearchResultsAdapter;
  private String searchText;
  /**
   * True while a page request started by scrolling is outstanding; the loader reads it through
   * isLoading so it does not start another, and every reply or failure of the current search
   * resets it.
   */
  private boolean isLoadingMore;
  /**
   * The adapter is given this same list, so changes made here show once notifyDataSetChanged runs;
   * it is cleared at each new search and appended to per page.
   */
  private List<Video> videos = new ArrayList<>();
  private BaseAttacher recyclerViewResultsLazyLoader;
  /**
   * An empty string asks for the first page; null means the last reply had no nextPageToken, which
   * hasLoadedAllItems reports as everything loaded.
   */
  private String nextPageToken = "";
  // Counts the searches started, so that replies to an earlier search are dropped.
  private int searchCount;
  /**
   * Kept so that load-more requests reuse the same endpoint as the search that started them.
   */
  private SearchType searchType;

  public YoutubeSearchResultsFragment() {
    super();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_youtube_search_results, container, false);
    ButterKnife.bind(this, view);

    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    youtubeSearchResultsAdapter = new YoutubeSearchResultsAdapter(getActivity(), videos);

    recyclerViewResults.setLayoutManager(llm);
    recyclerViewResults.setAdapter(youtubeSearchResultsAdapter);
    // Mugen calls onLoadMore when the list scrolls toward its end, as long as isLoading and
    // hasLoadedAllItems both return false.
    recyclerViewResultsLazyLoader = Mugen.with(recyclerViewResults, new MugenCallbacks() {
      @Override
      public void onLoadMore() {
        isLoadingMore = true;
        progressBarLoadingMore.setVisibility(View.VISIBLE);

        startSearch();
      }

      @Override
      public boolean isLoading() { return isLoadingMore; }

      @Override
      public boolean hasLoadedAllItems() {
        return YoutubeSearchResultsFragment.this.nextPageToken == null;
      }
    }).start();

    // Stays hidden until the public startSearch makes it visible.
    view.setVisibility(View.GONE);
    return view;
  }

  /**
   * Resets the list, paging token and views for a new search, records the type and text, and bumps
   * searchCount so that replies to earlier requests are dropped, then fetches the first page.
   */
  public void startSearch(SearchType searchType, String searchText) {
    getView().setVisibility(View.VISIBLE);

    recyclerViewResults.setVisibility(View.GONE);
    progressBarLoading.setVisibility(View.VISIBLE);
    layoutNotFound.setVisibility(View.GONE);
    videos.clear();
    nextPageToken = "";

    this.searchType = searchType;
    this.searchText = searchText;
    searchCount++;

    startSearch();
  }
  /**
   * Requests one page for the stored searchType and searchText, starting at nextPageToken;
   * SUGGESTED_SMALL_MUSIC_VIDEOS ignores searchText. A type with no case leaves call null and
   * returns without a request, so the spinners stay as they were.
   */
  private void startSearch() {
    Call<JsonElement> call = null;
    switch (this.searchType) {
      case QUERY:
        call = getMyApp().getYoutubeService().search(searchText, nextPageToken);
        break;
      case SUGGESTED_VIDEOS:
        call = getMyApp().getYoutubeService().search4SuggestedVideos(searchText, nextPageToken);
        break;
      case SUGGESTED_SMALL_MUSIC_VIDEOS:
        call = getMyApp().getYoutubeService().search4SuggestedSmallMusicVideos(nextPageToken);
        break;
      default:
        Timber.w("Can't find any call object for given %s search type", searchType.name());
    }

    if (call == null) {
      Timber.w("Ops callSearch is null");
      return;
    }
    // Captured so each callback can compare it with searchCount; if search 3 starts while a page
    // of search 2 is in flight, that reply sees 2 != 3 and is discarded.
    final int search = searchCount;
    call.enqueue(new Callback<JsonElement>() {
      @Override
      public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        if (search != searchCount) {
          return;
        }
        // An empty body ends loading and shows the not-found layout, even when earlier pages are
        // already in the list.
        if (response.body() == null) {
          progressBarLoading.setVisibility(View.GONE);
          progressBarLoadingMore.setVisibility(View.GONE);
          isLoadingMore = false;
          layoutNotFound.setVisibility(View.VISIBLE);
          return;
        }
        // Holds only this page's videos, so the duration lookup covers just them.
        ArrayList<Video> videoResultsInCurrentPage = new ArrayList<>(20);
        JsonObject responseObject = response.body().getAsJsonObject();
        // A missing token becomes null, which stops further loading through hasLoadedAllItems.
        nextPageToken =
            responseObject.has("nextPageToken") ?
                responseObject.getAsJsonPrimitive("nextPageToken").getAsString() :
                null;
        JsonArray listSearchItemResults = responseObject.get("items").getAsJsonArray();

        for (JsonElement resultItem : listSearchItemResults) {
          JsonObject snippet = resultItem.getAsJsonObject().getAsJsonObject("snippet");
          Video video = new Video();
          // Each item is read as id.videoId, snippet.title and snippet.thumbnails; the image takes
          // the first of standard, high, medium and default that is present, and stays unset when
          // none is.
          video.setYoutubeId(resultItem.getAsJsonObject().get("id").getAsJsonObject().getAsJsonPrimitive("videoId").getAsString());
          video.setTitle(snippet.getAsJsonPrimitive("title").getAsString());
          JsonObject thumbnails = snippet.getAsJsonObject("thumbnails");
          if (thumbnails.has("standard")) {
            video.setImgUrl(thumbnails.getAsJsonObject("standard").getAsJsonPrimitive("url").getAsString());
          } else if (thumbnails.has("high")) {
            video.setImgUrl(thumbnails.getAsJsonObject("high").getAsJsonPrimitive("url").getAsString());
          } else if (thumbnails.has("medium")) {
            video.setImgUrl(thumbnails.getAsJsonObject("medium").getAsJsonPrimitive("url").getAsString());
          } else if (thumbnails.has("default")) {
            video.setImgUrl(thumbnails.getAsJsonObject("default").getAsJsonPrimitive("url").getAsString());
          }
          videos.add(video);
          videoResultsInCurrentPage.add(video);
        }

        progressBarLoading.setVisibility(View.GONE);
        progressBarLoadingMore.setVisibility(View.GONE);
        isLoadingMore = false;

        // The check is on the whole list, so an empty later page leaves earlier results shown.
        if (videos.size() == 0) {
          layoutNotFound.setVisibility(View.VISIBLE);
        } else {
          youtubeSearchResultsAdapter.notifyDataSetChanged();
          recyclerViewResults.setVisibility(View.VISIBLE);
          populateVideoDuration(videoResultsInCurrentPage);
        }

      }

      @Override
      public void onFailure(Call<JsonElement> call, Throwable t) {
        if (search != searchCount) {
          return;
        }
        Timber.e(t, "Failed while search on youtube for %s on pageToken %s", searchText, nextPageToken);
        progressBarLoading.setVisibility(View.GONE);
        progressBarLoadingMore.setVisibility(View.GONE);
        isLoadingMore = false;
        layoutNotFound.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Fetches details for this page's videos in one request keyed by comma-joined ids, then copies
   * the duration, formatted by Utils, and the licensed-content flag onto the matching Video
   * objects.
   */
  private void populateVideoDuration(ArrayList<Video> videoResultsInCurrentPage) {
    if (!isAdded()) {
      // fragment is no longer attached
      return;
    }
    // Each id is added with a leading comma and the first character is dropped afterwards: ids a
    // and b give ",a,b" and then "a,b". An empty page leaves the string empty and returns.
    String youtubeIdsArrWithComma = "";
    for (Video videoPerPage : videoResultsInCurrentPage) {
      youtubeIdsArrWithComma += "," + videoPerPage.getYoutubeId();
    }
    if (youtubeIdsArrWithComma.length() < 1) {
      return;
    }
    final String youtubeIdsFlatArr = youtubeIdsArrWithComma.substring(1);
    getMyApp().getYoutubeService()
        .getVideoData(youtubeIdsFlatArr).enqueue(new Callback<JsonElement>() {
      @Override
      public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        if (response == null || response.body() == null) {
          return;
        }
        JsonArray videoItems = response.body().getAsJsonObject().get("items").getAsJsonArray();
        for (JsonElement videoItem : videoItems) {
          // Matching is by id in a nested loop, so each returned item updates every Video in the
          // page that has its id.
          for (Video videoPerPage : videoResultsInCurrentPage) {
            if (videoPerPage.getYoutubeId()
                .equals(videoItem.getAsJsonObject().get("id").getAsString())) {
              videoPerPage.setDuration(
                  Utils.getFormattedDuration(
                      videoItem.getAsJsonObject().get("contentDetails").getAsJsonObject()
                          .getAsJsonPrimitive("duration").getAsString()));

              videoPerPage.setLicensedContent(
                  videoItem.getAsJsonObject().get("contentDetails").getAsJsonObject()
                      .getAsJsonPrimitive("licensedContent").getAsBoolean());
            }
          }
        }
        // Redraws the whole adapter so the new durations show.
        youtubeSearchResultsAdapter.notifyDataSetChanged();
        progressBarLoading.setVisibility(View.GONE);
        recyclerViewResults.setVisibility(View.VISIBLE);
      }

      // The videos keep no duration, but the list is still shown.
      @Override
      public void onFailure(Call<JsonElement> call, Throwable t) {
        Timber.e(t, "Failed to get video data for %s", youtubeIdsFlatArr);
        progressBarLoading.setVisibility(View.GONE);
        recyclerViewResults.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * The position indexes the same videos list the adapter shows; an index out of range throws
   * IndexOutOfBoundsException.
   */
  public Video getVideoByPosition(int position) {
    return videos.get(position);
  }
}
