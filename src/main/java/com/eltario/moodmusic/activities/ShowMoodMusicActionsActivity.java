/*
 * Shows a paged list of one type of action for a single mood music item and, for comments, lets
 * the user post a new one. Intent extras give the action type, the item and its list position.
 * init binds the views, requires exactly one stored user for the saved user_id, wires endless
 * scroll, pull to refresh and the keyboard send key, then loads page 1. Each page reply is added
 * to the moodMusicActions list that backs the adapter, and nextPageId, isLoadingMore and
 * hasLoadedAllItems steer later pages. A posted comment appears at once, is sent in the background
 * and then triggers a reload. If it was saved, the new comment count goes back to the caller when
 * the screen closes.
 */
package com.eltario.moodmusic.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.adapters.MoodMusicActionsResultsAdapter;
import com.eltario.moodmusic.enums.MoodMusicActionType;
import com.eltario.moodmusic.models.MoodMusicActionWithDetails;
import com.eltario.moodmusic.models.MoodMusicWithDetails;
import com.eltario.moodmusic.models.UserDetails;
import com.eltario.moodmusic.models.api.Res;
import com.eltario.moodmusic.models.api.Res4MoodMusicActions;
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

public class ShowMoodMusicActionsActivity extends AnActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressBarLoadingMore) MaterialProgressBar progressBarLoadingMore;
    @BindView(R.id.recyclerViewResults) RecyclerView recyclerViewResults;
    @BindView(R.id.layoutFooter) LinearLayout layoutFooter;
    @BindView(R.id.editTextComment) EditText editTextComment;

    private MoodMusicActionsResultsAdapter moodMusicActionsResultsAdapter;
    private MoodMusicWithDetails moodMusicWithDetails;
    /**
     * -1 means no position was passed; it is returned unchanged in the result extras.
     */
    private int moodMusicItemPosition = -1;
    /**
     * The adapter reads this list directly, so every change to it is followed by
     * notifyDataSetChanged to keep the view in step.
     */
    private List<MoodMusicActionWithDetails> moodMusicActions = new ArrayList<>();
    /**
     * True from the moment endless scroll asks for a page until that page's reply or failure
     * arrives; reported to the scroll helper through isLoading.
     */
    private boolean isLoadingMore = false;
    /**
     * Set when a page comes back empty, and stays true until a later reply returns a non-empty
     * page.
     */
    private boolean hasLoadedAllItems = false;
    /**
     * Page to ask for next. It moves on only after a non-empty page: pages 1 and 2 with items
     * leave it at 3, and an empty page 3 leaves it at 3 with hasLoadedAllItems set.
     */
    private int nextPageId = 1;
    // Counts the restarts from page 1, so that replies to requests made before the latest one are
    // dropped.
    private int refreshCount;
    /**
     * Set once the server confirms a comment; decides whether setResultsAndClose returns a result.
     */
    private boolean isPostedNewComment;
    /**
     * Its name picks the toolbar title key and is sent with every page request.
     */
    private MoodMusicActionType moodMusicActionType;
    /**
     * The one local record for the signed-in user; it supplies the author details of a comment
     * shown before the server confirms it.
     */
    private UserDetails userDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_mood_music_actions);
        init();
    }

    /**
     * The result and transition are set before super runs, since the default back handling
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setResultsAndClose();
        super.onBackPressed();
    }

    /**
     * The toolbar up arrow goes through the same path as back, so it also returns the comment
     * count.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void init() {
        ButterKnife.bind(this);

        // Extras are read only when present, so any missing one keeps its field default (null, or
        // -1 for the position).
        if (getIntent().hasExtra("mood_music_action_type")) {
            moodMusicActionType = (MoodMusicActionType)
                    getIntent().getSerializableExtra("mood_music_action_type");
        }
        if (getIntent().hasExtra("mood_music")) {
            moodMusicWithDetails = (MoodMusicWithDetails)
                    getIntent().getSerializableExtra("mood_music");
        }
        if (getIntent().hasExtra("item_position")) {
            moodMusicItemPosition =
                    getIntent().getIntExtra("item_position", -1);
        }
        Timber.v("%s => moodMusicActionType is %s", moodMusicWithDetails, moodMusicActionType);
        // The toolbar's own title is blanked, and a custom TextView shows a string looked up by
        // key name: a fixed prefix plus the type name, so the COMMENT type reads the key ending in
        // _COMMENT.
        toolbar.setTitle("");
        ((TextView)toolbar.findViewById(R.id.textViewToolbarTitle))
                .setText(Utils.getStringByKeyName(this, "activity_title_show_mood_music_actions_" +
                        moodMusicActionType.name()));
        setSupportActionBar(toolbar);
        setBackButtonOnToolbarEnabled();
        // Looks up stored users with the saved user_id, or with an empty string if none is saved.
        // Anything other than exactly one match logs out and stops init before the list or any
        // listener is set up.
        List<UserDetails> myUserDetailsFromDb = UserDetails.find(UserDetails.class,
                "user_id = ?",
                settings.getString("user_id", ""));
        Timber.d("UserDetails from db for me is below \n%s", myUserDetailsFromDb);
        if (myUserDetailsFromDb == null || myUserDetailsFromDb.size() != 1) {
            logout();
            return;
        }
        userDetails = myUserDetailsFromDb.get(0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        moodMusicActionsResultsAdapter = new MoodMusicActionsResultsAdapter(this, moodMusicActions);
        recyclerViewResults.setLayoutManager(layoutManager);
        recyclerViewResults.setAdapter(moodMusicActionsResultsAdapter);
        // onLoadMore marks a load in flight and shows the load-more progress bar before asking for
        // nextPageId. The other two callbacks expose the flags that hold back further requests
        // while one is pending or after an empty page.
        Mugen.with(recyclerViewResults, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                isLoadingMore = true;
                progressBarLoadingMore.setVisibility(View.VISIBLE);
                loadMoodMusicActions(nextPageId);
            }

            @Override
            public boolean isLoading() {
                return isLoadingMore;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return hasLoadedAllItems;
            }
        }).start();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh always restarts from page 1, but only with a mood music item.
                if (moodMusicWithDetails == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                loadMoodMusicActions();
            }
        });
        // The comment footer is made visible only for the COMMENT type; for other types it keeps
        // its layout visibility.
        if (moodMusicActionType == MoodMusicActionType.COMMENT) {
            layoutFooter.setVisibility(View.VISIBLE);
        }
        // The keyboard shows a send action with sentence capitalisation, and pressing it runs the
        // same code as the send button.
        editTextComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editTextComment.setRawInputType(
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_CLASS_TEXT);
        editTextComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onButtonSendClick();
                    return true;
                }
                return false;
            }
        });

        // Without a mood music item nothing is loaded, because every request needs its id.
        if (moodMusicWithDetails == null) {
            Timber.w("Mood Music not provided");
            return;
        }
        loadMoodMusicActions();
    }

    /**
     * Restarts from page 1. For example, with refreshCount at 1 and a page 2 request pending, a
     * pull to refresh makes it 2, so the page 2 reply sees 1 != 2 and is dropped. The spinner
     * shows until the new reply arrives.
     */
    public void loadMoodMusicActions() {
        nextPageId = 1;
        refreshCount++;
        swipeRefreshLayout.setRefreshing(true);
        loadMoodMusicActions(nextPageId);
    }

    private void loadMoodMusicActions(final int pageId) {
        // Snapshot of refreshCount at call time, so the reply can tell whether a restart happened
        // since.
        final int refresh = refreshCount;
        // Will be called in a background
        Call<Res4MoodMusicActions> getMoodMusicActionsCall = getMyApp().getMoodMusicApiService().getMoodMusicActions(
                getMyApiHeaders(), moodMusicWithDetails.getMoodMusic().getMmId(),
                moodMusicActionType.name(), pageId);
        getMoodMusicActionsCall.enqueue(new Callback<Res4MoodMusicActions>() {
            @Override
            public void onResponse(Call<Res4MoodMusicActions> call,
                                   Response<Res4MoodMusicActions> response) {
                // A stale reply returns before touching the spinners, the flags or the list,
                // leaving them to the newer request.
                if (refresh != refreshCount) {
                    return;
                }
                // Check for the response
                // Stop the recyclerview loading
                swipeRefreshLayout.setRefreshing(false);
                progressBarLoadingMore.setVisibility(View.GONE);
                isLoadingMore = false;

                // On an unsuccessful body the list, nextPageId and hasLoadedAllItems stay
                // unchanged, so the next scroll asks for the same page again.
                if (!isSuccessResFromMyApi(response.body())) {
                    if (isUnAuthorized(response.body())) {
                        logout();
                    } else {
                        Timber.w("Getting mood list failed on my server %s", response.body());
                        Helper.showMyApiErrorMessage(ShowMoodMusicActionsActivity.this, response.body(),
                                R.string.msg_failed_unknown);
                    }
                    return;
                }

                // Page 1 replaces the list, which also drops a locally inserted comment together
                // with the old rows before the fresh ones are added.
                if (pageId == 1) { // first page
                    moodMusicActions.clear();
                }
                moodMusicActions.addAll(response.body().getMoodMusicActions());
                moodMusicActionsResultsAdapter.notifyDataSetChanged();
                // An empty page marks the end; otherwise nextPageId moves on, e.g. from 1 to 2
                // after the first page.
                hasLoadedAllItems = (response.body().getMoodMusicActions().size() == 0);
                if (!hasLoadedAllItems) {
                    nextPageId++;
                }
            }

            @Override
            public void onFailure(Call<Res4MoodMusicActions> call, Throwable t) {
                Timber.e(t, "Getting %s actions from my server using %s failed!",
                        moodMusicWithDetails, call);
                // Clears both spinners and the in-flight flag, then offers a retry of the same
                // page number through a snackbar that stays until acted on.
                swipeRefreshLayout.setRefreshing(false);
                progressBarLoadingMore.setVisibility(View.GONE);
                isLoadingMore = false;
                final Snackbar snackbar = Snackbar.make(
                        recyclerViewResults, R.string.msg_get_mood_list_failed_unknown,
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.action_try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        loadMoodMusicActions(pageId);
                    }
                });
                snackbar.show();
            }
        });
    }

    /**
     * Text shorter than two characters is ignored ("a" does nothing, "ok" is sent). Otherwise the
     * keyboard is hidden, the field cleared and a local copy put at the top of the list, built
     * from the stored user's name, gender and picture, before the text is sent.
     */
    @OnClick(R.id.buttonSend)
    public void onButtonSendClick() {
        final String comment = editTextComment.getText().toString();
        if (comment.length() < 2) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
        editTextComment.setText("");

        MoodMusicActionWithDetails moodMusicActionWithDetails = new MoodMusicActionWithDetails();
        moodMusicActionWithDetails.setActionDataValue(comment);
        moodMusicActionWithDetails.setUserId(userDetails.getUserId());
        moodMusicActionWithDetails.setFirstName(userDetails.getFirstName());
        moodMusicActionWithDetails.setLastName(userDetails.getLastName());
        moodMusicActionWithDetails.setGender(userDetails.getGender());
        moodMusicActionWithDetails.setPicture(userDetails.getPicture());
        moodMusicActions.add(0, moodMusicActionWithDetails);
        moodMusicActionsResultsAdapter.notifyDataSetChanged();

        sendCommentOnBackground(comment);
    }

    /**
     * Sends the text as a JSON body under the key dataValue, for the current item and the COMMENT
     * type regardless of the screen's type. A network failure offers a snackbar that retries with
     * the same text.
     */
    private void sendCommentOnBackground(final String comment) {
        Map<String, Object> paramsAsJsonBody = new HashMap<>();
        paramsAsJsonBody.put("dataValue", comment);
        Call<Res> putMoodMusicActionCall = getMyApp().getMoodMusicApiService().putMoodMusicAction(getMyApiHeaders(),
                paramsAsJsonBody, moodMusicWithDetails.getMoodMusic().getMmId(),
                MoodMusicActionType.COMMENT.name());

        putMoodMusicActionCall.enqueue(new Callback<Res>() {
            @Override
            public void onResponse(Call<Res> call, Response<Res> response) {
                if (!isSuccessResFromMyApi(response.body())) {
                    if (isUnAuthorized(response.body())) {
                        logout();
                    } else {
                        Timber.w("Saving comment failed on my server %s", response.body());
                        Helper.showMyApiErrorMessage(ShowMoodMusicActionsActivity.this, response.body(),
                                R.string.msg_failed_unknown);
                    }
                    return;
                }
                Timber.i("Comment '%s' for %s is saved successfully!",
                        comment, moodMusicWithDetails.getMoodMusic().getMmId());
                // The local count is bumped rather than re-read, e.g. 4 becomes 5, and this value
                // is what setResultsAndClose hands back.
                moodMusicWithDetails.setCommentCount(moodMusicWithDetails.getCommentCount() + 1);
                isPostedNewComment = true;
                // Reloading from page 1 replaces the optimistic local entry with the server's
                // list.
                loadMoodMusicActions();
            }
            @Override
            public void onFailure(Call<Res> call, Throwable t) {
                Timber.e(t, "Failed to save comment '%s' for %s", comment,
                        moodMusicWithDetails.getMoodMusic().getMmId());
                final Snackbar snackbar = Snackbar.make(
                        recyclerViewResults, R.string.msg_get_mood_list_failed_unknown,
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.action_try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        sendCommentOnBackground(comment);
                    }
                });
                snackbar.show();
            }
        });
    }

    /**
     * Returns RESULT_OK with the item position and updated comment count only after a saved
     * comment; otherwise no result is set. The slide transition is applied in both cases.
     */
    private void setResultsAndClose() {
        if (isPostedNewComment) {
            Intent data = new Intent();
            data.putExtra("item_position", moodMusicItemPosition);
            data.putExtra("comment_count", moodMusicWithDetails.getCommentCount());
            setResult(RESULT_OK, data);
        }
        animateClose();
    }

    /**
     * Sets the slide animation for the finish that follows in onBackPressed.
     */
    private void animateClose() {
        overridePendingTransition(R.anim.enter_from_left_to_right, R.anim.exit_from_left_to_right);
    }
}
