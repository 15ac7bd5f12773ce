/*
 * Shows one filtered, paged list of shared mood musics in a pull-to-refresh RecyclerView, and
 * updates the activity's tab title and analytics when the tab becomes visible. onCreate reads the
 * filter and user from the arguments. onCreateView binds the views and starts the first load. The
 * swipe refresh, the scroll-to-end listener and the retry action all load pages through
 * loadSharedMoodMusics(int), which writes into the moodMusics list that the adapter also uses. The
 * fields nextPageId, isLoadingMore, hasLoadedAllItems and refreshCount carry the paging state
 * between the asynchronous callbacks.
 */
package com.eltario.moodmusic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.activities.MainActivity;
import com.eltario.moodmusic.adapters.MoodMusicsResultsAdapter;
import com.eltario.moodmusic.enums.MoodMusicActionType;
import com.eltario.moodmusic.enums.TimelineFilter;
import com.eltario.moodmusic.models.MoodMusicWithDetails;
import com.eltario.moodmusic.models.api.Res;
import com.eltario.moodmusic.models.api.Res4MoodMusics;
import com.eltario.moodmusic.utils.Helper;
import com.eltario.moodmusic.utils.Utils;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MoodMusicTimelineFragment extends AFragment {
    private FirebaseAnalytics firebaseAnalytics;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerViewResults)
    RecyclerView recyclerViewResults;

    @BindView(R.id.progressBarLoadingMore)
    MaterialProgressBar progressBarLoadingMore;

    /**
     * The adapter is built on the same moodMusics list, so changes to that list show only after a
     * notify call.
     */
    MoodMusicsResultsAdapter moodMusicsResultsAdapter;

    List<MoodMusicWithDetails> moodMusics = new ArrayList<>();

    private TimelineFilter timelineFilter;
    /**
     * True while a next-page load is running; Mugen reads it through isLoading so that it does not
     * start another load.
     */
    boolean isLoadingMore = false;
    /**
     * Set when a page comes back empty, which stops further load-more calls until a later page
     * arrives with items.
     */
    boolean hasLoadedAllItems = false;

    /**
     * The page to request next. It is reset to 1 on refresh and raised by one after each page that
     * has items.
     */
    int nextPageId = 1;
    // Counts the restarts from page 1, so that replies to requests made before the latest one are
    // dropped.
    private int refreshCount;

    /**
     * Null for HOME. Otherwise it holds whatever MainActivity.changeTabTitle last returned, and
     * play passes it on.
     */
    private String tabTitle;

    /**
     * Defaults to "me" when arguments exist without this key, and stays null when there are no
     * arguments.
     */
    private String otherUserId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.v("MoodMusicTimelineFragment %s tab ::: onCreate", timelineFilter);

        // Both values must be set here, because initTabTitle below reads the filter.
        Bundle bundle = getArguments();
        if (bundle != null) {
            timelineFilter = (TimelineFilter) bundle.getSerializable("timeline_filter");
            otherUserId = bundle.getString("other_user_id", "me");
        }

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        initTabTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Timber.v("MoodMusicTimelineFragment %s tab ::: onCreateView", timelineFilter);

        View view = inflater.inflate(R.layout.fragment_mood_music_timeline, container, false);

        // binds the view to Java code
        ButterKnife.bind(this, view);

        // initTimeline needs the bound views, so it runs after ButterKnife.bind; it also starts
        // the first page-1 load.
        initTimeline();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Timber.v("MoodMusicTimelineFragment %s tab ::: onActivityCreated", timelineFilter);

        // The pager marks its first tab visible before the tab is attached, when no title can be set.
        if (getUserVisibleHint()) {
            changeTabTitle();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Timber.v("MoodMusicTimelineFragment %s tab ::: setUserVisibleHint", timelineFilter);

        if (isVisibleToUser) {
            changeTabTitle();
        }

        // Logs which filter's tab the user is looking at, but only once a filter has been read
        // from the arguments.
        if (isVisibleToUser && timelineFilter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("TIMELINE_FILTER_NAME", timelineFilter.name());

            firebaseAnalytics.logEvent("MY_EVENT_VISIBLE_TAB", bundle);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Timber.v("onActivityResult in MoodMusicTimelineFragment is called with requestCode=%d and resultCode=%d", requestCode, resultCode);

        // 270 is the request code used when opening the comments screen
        if (requestCode != 270 || resultCode != Activity.RESULT_OK) {
            return;
        }
        // When the position extra is missing, -1 is returned and nothing changes.
        int position = data.getIntExtra("item_position", -1);
        if (position < 0) {
            return;
        }

        // The position indexes moodMusics, so the list must still hold that item when the result
        // comes back.
        MoodMusicWithDetails mm = moodMusics.get(position);

        // If the count extra is missing, the current count is written back and stays the same.
        long changedCommentCount = data.getLongExtra("comment_count", mm.getCommentCount());
        mm.setCommentCount(changedCommentCount);

        moodMusicsResultsAdapter.notifyItemChanged(position);
    }

    private void initTimeline() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        moodMusicsResultsAdapter = new MoodMusicsResultsAdapter(getActivity(), this, moodMusics);

        recyclerViewResults.setLayoutManager(linearLayoutManager);
        recyclerViewResults.setAdapter(moodMusicsResultsAdapter);

        // Mugen watches scrolling and calls onLoadMore near the end of the list, with a load-more
        // offset of 1, unless isLoading or hasLoadedAllItems returns true.
        Mugen.with(recyclerViewResults, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // Set before the request goes out, so Mugen will not trigger again while this page
                // loads.
                isLoadingMore = true;
                progressBarLoadingMore.setVisibility(View.VISIBLE);

                loadSharedMoodMusics(nextPageId);
            }

            @Override
            public boolean isLoading() {
                return isLoadingMore;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return hasLoadedAllItems;
            }
        })
                .start()
                .setLoadMoreOffset(1);

        // A pull to refresh restarts from page 1 through the no-argument overload.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSharedMoodMusics();
            }
        });

        loadSharedMoodMusics();
    }

    /**
     * HOME keeps a null title. Any other filter looks up a string named tab_title_ plus the
     * lowercase filter name, so TOP_LIKED gives tab_title_top_liked.
     */
    private void initTabTitle() {
        tabTitle = null;
        if (timelineFilter != TimelineFilter.HOME) {
            tabTitle = Utils.getStringByKeyName(getActivity(), "tab_title_" + timelineFilter.name().toLowerCase());
        }
    }

    /**
     * Keeps the title MainActivity returns; outside MainActivity nothing happens.
     */
    private void changeTabTitle() {
        if (getActivity() instanceof MainActivity) {
            tabTitle = ((MainActivity) getActivity()).changeTabTitle(tabTitle);
        }
    }

    public void reloadTabTitle() {
        initTabTitle();
        changeTabTitle();
    }

    /**
     * Restarts paging. It resets to page 1 and raises refreshCount so that older replies are
     * dropped. Inside MainActivity it also refreshes the stored location before the request and
     * the notification count after the request is sent.
     */
    public void loadSharedMoodMusics() {
        nextPageId = 1;
        refreshCount++;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getAndStoreLastKnownLocation();
        }
        loadSharedMoodMusics(nextPageId);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showNotificationCount();
        }
    }

    final void loadSharedMoodMusics(final int pageId) {
        // Snapshot of refreshCount for this request, compared again in onResponse.
        final int refresh = refreshCount;
        Timber.d("Lets start to load Shared Mood Musics by %s", timelineFilter);

        // The location is stored as strings and read with "0" as the default. A non-numeric stored
        // value makes Double.valueOf throw NumberFormatException.
        double longitude = Double.valueOf(getSettings().getString("longitude", "0"));
        double latitude = Double.valueOf(getSettings().getString("latitude", "0"));

        // getMyApp must not be null here, so the application has to be an AnApplication.
        Call<Res4MoodMusics> call = getMyApp().getMoodMusicApiService().getMoodMusics(getMyApiHeaders(), timelineFilter, pageId, longitude, latitude, otherUserId);
        call.enqueue(new Callback<Res4MoodMusics>() {
            @Override
            public void onResponse(Call<Res4MoodMusics> call, Response<Res4MoodMusics> response) {
                // An outdated reply is skipped completely, spinners included, and the newest
                // request clears them when it finishes.
                if (refresh != refreshCount) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                progressBarLoadingMore.setVisibility(View.GONE);
                isLoadingMore = false;

                // A failed result shows an error message and returns before the list, nextPageId
                // or hasLoadedAllItems change.
                if (!Helper.isSuccessResFromMyApi(response.body())) {
                    Timber.w("Getting shared mood musics failed on my server %s", response.body());
                    Helper.showMyApiErrorMessage(getActivity(), response.body(), R.string.msg_failed_unknown);

                    return;
                }
                // Page 1 replaces the list and later pages add to it. The clear waits until the
                // new page has arrived, so the old items stay on screen until then.
                if (pageId == 1) {
                    moodMusics.clear();
                }

                moodMusics.addAll(response.body().getMoodMusics());
                moodMusicsResultsAdapter.notifyDataSetChanged();

                // An empty page marks the end. For example, after pages 1 and 2 return items
                // nextPageId is 3; an empty page 3 leaves it at 3 and stops further loads.
                hasLoadedAllItems = response.body().getMoodMusics().size() == 0;
                if (!hasLoadedAllItems) {
                    nextPageId++;
                }
            }

            @Override
            public void onFailure(Call<Res4MoodMusics> call, Throwable t) {
                // A network failure clears both spinners and the loading flag. No page state
                // changes, so the same page can be requested again.
                swipeRefreshLayout.setRefreshing(false);
                progressBarLoadingMore.setVisibility(View.GONE);
                isLoadingMore = false;

                Timber.e(t, "Getting mood music list failed on my server %s", call);

                // If building or showing the Snackbar throws, a short Toast with the same message
                // is shown instead.
                try {
                    Snackbar snackbar = Snackbar.make(swipeRefreshLayout, R.string.msg_get_mood_musics_failed_unknown, Snackbar.LENGTH_INDEFINITE);
                    // Retry asks for the same pageId, so a failed page 3 retries page 3 and not
                    // page 1.
                    snackbar.setAction(R.string.action_try_again, v -> {
                                snackbar.dismiss();
                                loadSharedMoodMusics(pageId);
                            }
                    );
                    snackbar.show();
                } catch (Exception e) {
                    Timber.w(e, "Failed to get mood musics and showing Snackbar");
                    Toast.makeText(getContext(), R.string.msg_get_mood_musics_failed_unknown, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Chooses putMoodMusicAction when the item already has this LIKE or DISLIKE from the user, and
     * deleteMoodMusicAction otherwise, which includes COMMENT. The server's reply is only logged.
     */
    public void changeMoodMusicAction(int position, final MoodMusicActionType moodMusicActionType) {
        final MoodMusicWithDetails mm = moodMusics.get(position);

        Call<Res> call;
        if ((moodMusicActionType == MoodMusicActionType.LIKE && mm.isLikedByMe())
                || (moodMusicActionType == MoodMusicActionType.DISLIKE && mm.isDislikedByMe())) {
            // The request body holds the single key dataValue mapped to null; HashMap accepts the
            // null value.
            Map<String, Object> contentForRequest = new HashMap<>();
            contentForRequest.put("dataValue", null);
            call = getMyApp().getMoodMusicApiService().putMoodMusicAction(getMyApiHeaders(), contentForRequest, mm.getMoodMusic().getMmId(), moodMusicActionType.name());
        } else {
            call = getMyApp().getMoodMusicApiService().deleteMoodMusicAction(getMyApiHeaders(), mm.getMoodMusic().getMmId(), moodMusicActionType.name(), 0L);
        }

        call.enqueue(new Callback<Res>() {
            @Override
            public void onResponse(Call<Res> call, Response<Res> response) {
                Timber.i("Mood Music action %s for %s executed successfully!", moodMusicActionType.name(), mm.getMoodMusic().getMmId());
            }

            @Override
            public void onFailure(Call<Res> call, Throwable t) {
                Timber.e(t, "Failed to save Mood Music Action %s for %s", moodMusicActionType.name(), mm.getMoodMusic().getMmId());
            }
        });

        // Runs right after the request is queued, not in a callback, so the row redraws before the
        // server answers.
        moodMusicsResultsAdapter.notifyItemChanged(position);
    }

    /**
     * The current tabTitle is passed along with the video id.
     */
    public void play(String videoId) {
        Helper.playMusicVideos(getActivity(), videoId, tabTitle);
    }
}
