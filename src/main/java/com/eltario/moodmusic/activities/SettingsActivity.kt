/*
 * Lets the user toggle push notification settings. The stored settings are loaded on a background
 * thread into settingsFromDB. Then, on the UI thread, each CheckBox in the notification layout is
 * bound to the setting named by its tag, and every toggle is saved. Settings with no stored value
 * count as enabled. Back and up navigation both play a left-to-right exit transition.
 */
package com.eltario.moodmusic.activities

import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.eltario.moodmusic.R
import com.eltario.moodmusic.models.Setting
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SettingsActivity : AnActivity() {

    /**
     * Filled by the background load and then read on the UI thread by isEnabledSetting; keyed by
     * setting key.
     */
    val settingsFromDB : MutableMap<String, Setting> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        init()
    }

    /**
     * Routes the toolbar up arrow through onBackPressed so it gets the same close animation.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        animateClose()
    }

    private fun init() {
        initToolbar()
        showNotificationSettings()
    }

    private fun initToolbar() {
        // Blank because the separate toolbarTitle TextView shows the title.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.toolbarTitle).setText(R.string.activity_title_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // push notification setting
    private fun showNotificationSettings() {
        doAsync {
            val listSettings = Setting.getAllSettings()
            settingsFromDB.putAll(listSettings)

            uiThread {
                // Every child of this layout is cast to CheckBox, and its tag is used as the
                // setting key.
                for (i in 0..findViewById<LinearLayout>(R.id.layoutPushNotificationSettings).childCount - 1) {

                    val cb = findViewById<LinearLayout>(R.id.layoutPushNotificationSettings).getChildAt(i) as CheckBox
                    // Set before the listener is attached, so restoring the saved state does not
                    // trigger a save.
                    cb.isChecked = isEnabledSetting(cb.tag.toString())
                    // Each toggle saves the key with the string "true" or "false".
                    cb.setOnCheckedChangeListener { _, isChecked ->
                        Setting(cb.tag.toString(), isChecked.toString()).save()
                    }
                }
            }
        }
    }

    /**
     * A missing key or null value yields true; a stored string yields true only if it equals
     * "true" ignoring case.
     */
    internal fun isEnabledSetting(settingKey: String) =
            settingsFromDB.get(settingKey)?.value?.toBoolean() ?: true

    private fun animateClose() {
        overridePendingTransition(R.anim.enter_from_left_to_right, R.anim.exit_from_left_to_right)
    }

}
