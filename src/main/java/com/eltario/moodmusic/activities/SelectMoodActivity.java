/*
 * Lets the user pick a mood from a two-column grid fetched from the mood API, with a search box
 * that narrows the grid by title. The chosen Mood is returned as the "mood" extra with RESULT_OK.
 * Filtering moves non-matching moods out of the list the adapter shows into
 * filteredAsNotMatchedMoods and back again, so the adapter always reads moods directly. A failed
 * load offers a retry snackbar, and an unauthorized response logs the user out.
 */
package com.eltario.moodmusic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.adapters.MoodListResultsAdapter;
import com.eltario.moodmusic.models.Mood;
import com.eltario.moodmusic.models.api.Res4MoodList;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SelectMoodActivity extends AnActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.editTextSearch)
    AutoCompleteTextView editTextSearch;

    @BindView(R.id.imageViewClear)
    ImageView imageViewClear;

    @BindView(R.id.progressBarLoading)
    MaterialProgressBar progressBarLoading;

    @BindView(R.id.recyclerViewResults)
    RecyclerView recyclerViewResults;

    /**
     * The adapter holds this same list, so it is always changed in place and never reassigned.
     */
    private List<Mood> moods = new ArrayList<>();

    /**
     * Moods hidden by the current query; together with moods it makes up the full fetched list.
     */
    private List<Mood> filteredAsNotMatchedMoods = new ArrayList<>();

    private MoodListResultsAdapter moodListResultsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mood);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateClose();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void init() {
        // Binding Butter knife
        ButterKnife.bind(this);

        // Init toolbar
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(R.string.activity_title_select_mood);
        setSupportActionBar(toolbar);
        setBackButtonOnToolbarEnabled();

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For moods [Happy, Sad, Calm] and query "al", only Calm contains it, so Happy and
                // Sad move here. The match is case-sensitive, and restored moods are appended at
                // the end, so the grid order can change after filtering.
                if (s.length() > 0) {
                    imageViewClear.setVisibility(View.VISIBLE);
                    // Start from the full list so moods hidden by a longer query come back
                    moods.addAll(filteredAsNotMatchedMoods);
                    filteredAsNotMatchedMoods.clear();
                    for (Mood mood : moods) {
                        if (!mood.getTitle().contains(s.toString()))
                            filteredAsNotMatchedMoods.add(mood);
                    }
                    // Removal runs after the loop because removing from moods while iterating it
                    // would throw a ConcurrentModificationException.
                    for(Mood mood: filteredAsNotMatchedMoods) moods.remove(mood);
                } else {
                    imageViewClear.setVisibility(View.GONE);
                    moods.addAll(filteredAsNotMatchedMoods);
                    filteredAsNotMatchedMoods.clear();
                }
                moodListResultsAdapter.notifyDataSetChanged();
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        moodListResultsAdapter = new MoodListResultsAdapter(this, moods);
        recyclerViewResults.setLayoutManager(layoutManager);
        recyclerViewResults.setAdapter(moodListResultsAdapter);

        loadMoods();
    }

    private void loadMoods() {
        Call<Res4MoodList> callMoodList = getMyApp().getMoodMusicApiService().getMoodList(getMyApiHeaders());

        // If no call can be built, the activity gives up with a toast and shows no retry option.
        if (callMoodList == null) {
            Timber.w("Ops callMoodList is null");
            Toast.makeText(this, R.string.msg_get_mood_list_failed_unknown, Toast.LENGTH_LONG).show();
            return;
        }

        // The grid is hidden until a successful response, so a failed load leaves it hidden.
        recyclerViewResults.setVisibility(View.GONE);
        progressBarLoading.setVisibility(View.VISIBLE);

        callMoodList.enqueue(new Callback<Res4MoodList>() {

            @Override
            public void onResponse(Call<Res4MoodList> call, Response<Res4MoodList> response) {
                progressBarLoading.setVisibility(View.GONE);
                if (isSuccessResFromMyApi(response.body())) {
                    moods.clear();
                    // Refills the adapter's list in place with the server's moods.
                    moods.addAll(response.body().getMoods());
                    moodListResultsAdapter.notifyDataSetChanged();
                    recyclerViewResults.setVisibility(View.VISIBLE);
                } else showUnSuccessfulResponseInfo(response);
            }

            @Override
            public void onFailure(Call<Res4MoodList> call, Throwable t) {
                Timber.e(t, "Getting mood list failed on my server %s", call);
                progressBarLoading.setVisibility(View.GONE);

                // An indefinite snackbar stays up until dismissed. Its action hides it and repeats
                // the whole load.
                final Snackbar snackbar = Snackbar.make(recyclerViewResults, R.string.msg_get_mood_list_failed_unknown, Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction(R.string.action_try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        loadMoods();
                    }
                });
                snackbar.show();
            }
        });
    }

    private void showUnSuccessfulResponseInfo(Response<Res4MoodList> response) {
        // An unauthorized response logs the user out instead of showing any message.
        if (isUnAuthorized(response.body())) {
            logout();
        } else {
            Timber.w("Getting mood list failed on my server %s", response.body());
            // A body carries the server's own error text. A null body, as Retrofit gives for
            // non-2xx responses, gets the generic retry snackbar.
            if (response.body() != null) {
                Toast.makeText(this, response.body().getError().getMessage(), Toast.LENGTH_LONG).show();
            } else {
                final Snackbar snackbar = Snackbar.make(recyclerViewResults, R.string.msg_get_mood_list_failed_unknown, Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction(R.string.action_try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        loadMoods();
                    }
                });
                snackbar.show();
            }
        }
    }

    @OnClick(R.id.imageViewClear)
    public void onClearInputButtonClick(View view) {
        // Setting empty text fires afterTextChanged, which restores every hidden mood and hides
        // this button.
        editTextSearch.setText("");
    }

    /**
     * selectedMoodIndex refers to moods as currently filtered, so it must come from the position
     * on screen at that moment.
     */
    public void closeWithOkResult(int selectedMoodIndex) {
        Intent data = new Intent();
        data.putExtra("mood", moods.get(selectedMoodIndex));

        setResult(RESULT_OK, data);
        finish();

        animateClose();
    }

    /**
     * Slides out to the right, matching the back transition of the other screens.
     */
    private void animateClose() {
        overridePendingTransition(R.anim.enter_from_left_to_right, R.anim.exit_from_left_to_right);
    }
}
