/*
 * Shows guest users a two-tab timeline (home and top-liked) and sends them to the login screen.
 * onCreate applies a fade transition and inflates the layout, then init fills the title and
 * description, builds the tabs and wires the floating button and login button. The floating button
 * shows a reusable snackbar whose action, like the login button, opens LoginActivity and finishes
 * this screen.
 */
package com.eltario.moodmusic.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.eltario.moodmusic.R
import com.eltario.moodmusic.adapters.ViewPagerAdapter
import com.eltario.moodmusic.enums.TimelineFilter
import com.eltario.moodmusic.fragments.MoodMusicTimelineFragment
import androidx.viewpager.widget.ViewPager

class GuestTimeLineActivity : AnActivity() {

    /**
     * Lazy, so supportFragmentManager is read only after the activity exists.
     */
    private val viewPagerAdapter by lazy { ViewPagerAdapter(supportFragmentManager) }

    /**
     * Lazy because findViewById only works after setContentView; the same snackbar instance is
     * reused on every tap.
     */
    private val snackbarLoginInfo by lazy {
        Snackbar.make(findViewById<FloatingActionButton>(R.id.fab), R.string.msg_guest_user_not_allowed, Snackbar.LENGTH_LONG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set for Fade in Animation
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity)
        // Must run before init, which looks up views from this layout.
        setContentView(R.layout.activity_guest_timeline)

        init()
    }

    fun init() {

        findViewById<TextView>(R.id.textViewTitle).setText(R.string.text_guest_user_title)
        findViewById<TextView>(R.id.textViewDesc).setText(R.string.text_guest_user_desc)

        initTimeline()

        // Set Click Listener for Login Info
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { _ ->
            showLoginInfo()
        }
        findViewById<TextView>(R.id.buttonLogin).setOnClickListener { _ ->
            login()
        }
    }

    private fun initTimeline() {

        // Order of addFragment sets tab positions: HOME becomes tab 0 and TOP_LIKED tab 1,
        // matching the icons set below; titles are null.
        viewPagerAdapter.addFragment(getMoodMusicTimelineFragment(TimelineFilter.HOME), null)
        viewPagerAdapter.addFragment(getMoodMusicTimelineFragment(TimelineFilter.TOP_LIKED), null)

        findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        // setupWithViewPager builds tabs from the adapter's pages, so the adapter must be set
        // first; getTabAt(0) and getTabAt(1) are non-null only because two fragments were added.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.setIcon(R.drawable.tab_home)
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.setIcon(R.drawable.tab_in_top_liked)

    }

    private fun getMoodMusicTimelineFragment(filter: TimelineFilter): MoodMusicTimelineFragment {

        val bundle = Bundle()
        // Passing the filter through arguments keeps it available if the fragment is recreated.
        bundle.putSerializable("timeline_filter", filter)

        val moodMusicTimelineFragment = MoodMusicTimelineFragment()
        moodMusicTimelineFragment.arguments = bundle

        return moodMusicTimelineFragment
    }

    fun showLoginInfo() {

        // setAction replaces the previous listener on each call, so repeated taps do not stack
        // actions.
        snackbarLoginInfo.setAction(R.string.action_login) {
            snackbarLoginInfo.dismiss()
            login()
        }
        snackbarLoginInfo.show()
    }

    private fun login() {
        startActivity(Intent(this@GuestTimeLineActivity, LoginActivity::class.java))
        // Finishing removes the guest screen from the back stack once login opens.
        finish()
    }
}
