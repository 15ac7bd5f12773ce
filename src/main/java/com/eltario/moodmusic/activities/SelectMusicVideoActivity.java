/*
 * Lets the user pick a music video. As the user types, the search field fetches autocomplete
 * suggestions over HTTP, and a search action or a chosen suggestion passes a query to the embedded
 * results fragment. At start the fragment loads suggested videos, seeded by the last selected
 * video id in settings when one is stored. play animates the pressed button and puts the video
 * title in the custom toolbar title. closeWithOkResult returns the video at a list position to the
 * caller and finishes with a slide transition.
 */
package com.eltario.moodmusic.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.eltario.moodmusic.R;
import com.eltario.moodmusic.enums.SearchType;
import com.eltario.moodmusic.fragments.YoutubeSearchResultsFragment;
import com.eltario.moodmusic.models.Video;
import com.eltario.moodmusic.services.api.YoutubeService;
import com.eltario.moodmusic.utils.Helper;
import com.eltario.moodmusic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class SelectMusicVideoActivity extends AnActivity {
  /**
   * Filled by ButterKnife.bind in init and null before that call.
   */
  @BindView(R.id.toolbar) Toolbar toolbar;


  @BindView(R.id.editTextSearch) AutoCompleteTextView editTextSearch;

  @BindView(R.id.imageViewClear) ImageView imageViewClear;

  private YoutubeSearchResultsFragment fragmentYoutubeSearchResults;

  /**
   * Backing list for the suggestion adapter, emptied and refilled on each suggestion response.
   */
  private List<String> suggestedYoutubeSearches = new ArrayList<>();
  private ArrayAdapter<String> suggestedYoutubeSearchAdapter;

  /**
   * Custom title view inside the toolbar. The toolbar's own title is blanked so only this one
   * shows.
   */
  private TextView toolbarTitle;

  private ScaleAnimation playButtonClickAnimation;
  private ScaleAnimation toolbarTitleChangeAnimation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_select_music_video);
    init();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Restores the screen title on every resume, since play replaces it with a video title.
    toolbarTitle.setText(R.string.activity_title_select_music_video);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The transition is overridden after super has begun finishing the activity, so it applies to
    // this exit.
    animateClose();
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  private void init() {
    // Must run before any bound field is used below.
    ButterKnife.bind(this);

    // The title is cleared before the toolbar becomes the action bar, so the default title stays
    // empty.
    toolbar.setTitle("");
    toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
    toolbarTitle.setText(R.string.activity_title_select_music_video);
    setSupportActionBar(toolbar);
    setBackButtonOnToolbarEnabled();

    // The base URL comes from a system property with a fixed fallback. The HTTP client and Gson
    // converter are shared from the application object.
    final YoutubeService youtubeService = new Retrofit.Builder()
        .client(getMyApp().getOkHttpClient())
        .addConverterFactory(getMyApp().getGsonConverterFactory())
        .baseUrl(System.getProperty("moodmusic.suggest.url", "https://suggestqueries.google.com/complete/"))
        .build()
        .create(YoutubeService.class);

    suggestedYoutubeSearchAdapter = new ArrayAdapter<>(this,
        android.R.layout.simple_expandable_list_item_1, suggestedYoutubeSearches);
    editTextSearch.setAdapter(suggestedYoutubeSearchAdapter);
    editTextSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

      @Override
      public void afterTextChanged(final Editable editable) {
        // Suggestions are requested only from two characters on. Typing "a" sends nothing, while
        // "ab" sends a request, as does every later change.
        if (editable.length() >= 2) {
          youtubeService.getSuggestions(locale.getLanguage(), Utils.encodeStr(editable.toString())).enqueue(
              new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                  // Any failure while reading the body, such as a null body or an unexpected array
                  // shape, is only logged as a warning. Because clearing comes first, the list can
                  // be left empty or partly filled.
                  try {
                    suggestedYoutubeSearches.clear();
                    suggestedYoutubeSearchAdapter.clear();

                    // The second element of the response array holds the suggestion strings
                    for (JsonElement element : response.body().getAsJsonArray().get(1).getAsJsonArray()) {
                      suggestedYoutubeSearchAdapter.add(element.getAsString());
                    }

                    suggestedYoutubeSearchAdapter.notifyDataSetChanged();
                  } catch (Exception e) {
                    Timber.w(e);
                  }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                  Timber.e(t, "Failed to get Suggestions");
                }
              }
          );
        }

        // Visibility of the clear button depends only on whether any text exists, not on the
        // two-character suggestion threshold.
        if (editable.length() > 0) {
          imageViewClear.setVisibility(View.VISIBLE);
        } else {
          imageViewClear.setVisibility(View.GONE);
        }
      }
    });

    // Picking a suggestion searches at once. The keyboard's search key does the same and consumes
    // the event, and other editor actions fall through.
    editTextSearch.setOnItemClickListener((parent, view, position, id) -> search());
    editTextSearch.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        search();
        return true;
      }

      return false;
    });

    fragmentYoutubeSearchResults = (YoutubeSearchResultsFragment) getSupportFragmentManager().findFragmentById(
        R.id.fragmentYoutubeSearchResults);

    // Grows from zero to full size around the view's centre over 500 ms, overshooting slightly
    // before settling.
    playButtonClickAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    playButtonClickAnimation.setDuration(500);
    playButtonClickAnimation.setInterpolator(new OvershootInterpolator());

    // The same growth, but pivoted at 30% of the view's width and height, so the title seems to
    // expand from its upper-left area.
    toolbarTitleChangeAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0.3f);
    toolbarTitleChangeAnimation.setDuration(500);
    toolbarTitleChangeAnimation.setInterpolator(new OvershootInterpolator());

    // With no stored id the fragment loads a general suggested list; otherwise the stored id seeds
    // the suggestions.
    String lastSelectedYoutubeId = settings.getString("last_selected_music_video_id", null);
    if (lastSelectedYoutubeId == null) {
      fragmentYoutubeSearchResults.startSearch(SearchType.SUGGESTED_SMALL_MUSIC_VIDEOS, null);
    } else {
      fragmentYoutubeSearchResults.startSearch(SearchType.SUGGESTED_VIDEOS, lastSelectedYoutubeId);
    }
  }

  private void search() {
    // Focus is dropped and the keyboard hidden before validating, so both happen even when the
    // query is rejected.
    editTextSearch.clearFocus();
    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
        editTextSearch.getWindowToken(), 0);

    // An empty field shows a toast instead of searching; a single character is already accepted
    // here.
    if (editTextSearch.getText().length() < 1) {
      Toast.makeText(this, R.string.msg_search_text_min_length, Toast.LENGTH_LONG).show();
    } else {
      fragmentYoutubeSearchResults.startSearch(SearchType.QUERY, editTextSearch.getText().toString());
    }
  }

  public void play(final Video video, View playButtonClicked) {
    // playButtonClicked may be null, and then only playback and the title change happen.
    if (playButtonClicked != null) {
      playButtonClicked.startAnimation(playButtonClickAnimation);
    }

    // Playback goes through Helper with the video's id and a fixed message. The title animation
    // then plays on the new title text.
    Helper.playMusicVideos(this, video.getYoutubeId(),
        getString(R.string.text_playing_music_on_your_mood));

    toolbarTitle.startAnimation(toolbarTitleChangeAnimation);
    toolbarTitle.setText(video.getTitle());
  }

  @OnClick(R.id.imageViewClear)
  public void onClearInputButtonClick(View view) {
    // Setting empty text fires the watcher, which hides this button again.
    editTextSearch.setText("");
  }

  /**
   * Packs the fragment's video at the given list position under the music_video extra, then
   * finishes with the slide transition.
   */
  public void closeWithOkResult(int itemPressedPosition) {
    Intent data = new Intent();
    data.putExtra("music_video", fragmentYoutubeSearchResults.getVideoByPosition(itemPressedPosition));

    setResult(RESULT_OK, data);
    finish();
    animateClose();
  }

  private void animateClose() {
    overridePendingTransition(R.anim.enter_from_left_to_right, R.anim.exit_from_left_to_right);
  }
}
