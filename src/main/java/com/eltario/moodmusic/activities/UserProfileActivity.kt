/*
 * Shows another user's profile. It reads the user id from the launching intent, sets up the
 * toolbar, fetches the profile asynchronously to fill the header views, and hosts a timeline
 * fragment filtered to that user's shares. init must set userId before the two loads run, because
 * both read it. The toolbar's up arrow and the back key both end in onBackPressed, which adds the
 * closing transition.
 */
package com.eltario.moodmusic.activities

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.eltario.moodmusic.R
import com.eltario.moodmusic.enums.Font
import com.eltario.moodmusic.enums.TimelineFilter
import com.eltario.moodmusic.fragments.MoodMusicTimelineFragment
import com.eltario.moodmusic.models.api.Res4UserProfile
import com.eltario.moodmusic.utils.Helper
import com.eltario.moodmusic.utils.Utils
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_user_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class UserProfileActivity : AnActivity() {

    /**
     * Set once in init from the intent extra and reused by both loads and by retries.
     */
    private lateinit var userId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        init()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routing up through onBackPressed gives the same closing animation as the back key;
        // returning true marks the event as handled.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed, which finishes the activity, so the override applies
        // to this closing transition.
        animateClose()
    }

    private fun init() {

        // The !! throws if the "user_id" extra is absent, so this screen cannot start without it.
        userId = intent.getStringExtra("user_id")!!

        initToolbar()

        loadUserProfile()

        loadUserSharedMoodMusics()

    }

    private fun initToolbar() {
        toolbar.title = ""
        toolbarTitle.setText(R.string.activity_title_user_profile)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    internal fun loadUserProfile() {
        myApp!!.moodMusicApiService.getUserProfile(myApiHeaders, userId).enqueue(object : Callback<Res4UserProfile> {

            override fun onResponse(call: Call<Res4UserProfile>, response: Response<Res4UserProfile>) {
                // The callback runs after the activity has already shown, so views are filled in
                // whenever the response arrives.
                if (isSuccessResFromMyApi(response.body())) {
                    // The message button stays hidden until a load succeeds; for now a tap only
                    // shows a toast and logs an event.
                    buttonMessage.visibility = View.VISIBLE
                    buttonMessage.setOnClickListener {
                        Toast.makeText(this@UserProfileActivity, R.string.msg_coming_soon, Toast.LENGTH_SHORT).show()
                        myApp!!.logEvent("MY_EVENT_MESSAGE_CLICK", null)
                    }

                    val userDetails = response.body()!!.userDetails
                    val topMoods = response.body()!!.topMoods

                    Picasso.with(this@UserProfileActivity)
                            .load(userDetails.picture)
                            .placeholder(R.drawable.ic_placeholder_profile)
                            .into(imageViewProfile)

                    textViewName.text = Utils.getFullName(userDetails.firstName, userDetails.lastName)

                    if (topMoods != null && topMoods.size > 0) {
                        // The first entry of topMoods names the user's mood in the text line.
                        textViewMood.text = String.format(getString(R.string.text_user_profile_mood_info), topMoods[0].title)

                        textViewMoodIcon.typeface = Utils.getTypeFace(this@UserProfileActivity, Font.EMOJIS)
                        // Icons are appended to the view's current text, for example icons A and B
                        // give " A B", so each further successful load appends them again.
                        for (mood in topMoods) {
                            textViewMoodIcon.text = textViewMoodIcon.text.toString() + " " + mood.icon
                        }
                    }

                } else {
                    // A response that is neither success nor unauthorized is logged and shown with
                    // a generic fallback message.
                    if (isUnAuthorized(response.body())) {
                        logout()
                    } else {
                        Timber.w("Getting user profile failed on my server %s", response.body())
                        Helper.showMyApiErrorMessage(this@UserProfileActivity, response.body(), R.string.msg_failed_unknown)
                    }
                }
            }

            override fun onFailure(call: Call<Res4UserProfile>, t: Throwable) {
                Timber.e(t, "Getting %s actions from my server using %s failed!", userId, call)

                // The indefinite snackbar stays until tapped; its action dismisses it and calls
                // loadUserProfile again, which queues a new request, so every failure shows a
                // fresh snackbar.
                val snackbar = Snackbar.make(layoutHeader, R.string.msg_get_user_profile_failed_unknown, Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(R.string.action_try_again, {
                    snackbar.dismiss()
                    loadUserProfile()
                })
                snackbar.show()
            }
        })
    }

    private fun loadUserSharedMoodMusics() {

        val args = Bundle()
        // The filter and the user id travel as fragment arguments, so they are restored with the
        // fragment if it is recreated.
        args.putSerializable("timeline_filter", TimelineFilter.SHARED_BY_USER)
        args.putString("other_user_id", userId)
        val fragment = MoodMusicTimelineFragment()
        fragment.arguments = args
        // Replacing drops the fragment that a recreated screen restores, so only one timeline shows.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainerMoodMusics, fragment, "anyTag").commit()
    }

    private fun animateClose() {
        overridePendingTransition(R.anim.enter_from_right_to_left, R.anim.exit_from_right_to_left)
    }
}
