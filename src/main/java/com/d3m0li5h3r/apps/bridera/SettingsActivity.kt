/*
 * Holds the settings pages in one activity. It makes the toolbar the action bar with an up arrow,
 * and on first creation it puts the general preference page into the settings container. The
 * companion's handleClick runs the back action for the up button.
 */
package com.d3m0li5h3r.apps.bridera

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import app.bridera.volume.ActivityClickListener
import app.bridera.volume.GeneralPreferenceFragment

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = ActivityCompat.requireViewById<Toolbar>(this, R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener(ActivityClickListener(this))
        // This runs only on a fresh start. After recreation the fragment manager restores the open
        // page, and replacing it here would throw that page away.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, GeneralPreferenceFragment())
                .commit()
        }
    }

    companion object {
        /** The Toolbar's up button: back from the volume page to the general page, or out of the app. */
        @JvmStatic
        fun handleClick(activity: SettingsActivity) = activity.onBackPressed()
    }
}
