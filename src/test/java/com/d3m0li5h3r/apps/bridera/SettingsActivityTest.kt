package com.d3m0li5h3r.apps.bridera

import app.bridera.volume.GeneralPreferenceFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun startShowsTheGeneralPage() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val page = activity.supportFragmentManager.findFragmentById(R.id.settings) as GeneralPreferenceFragment
        assertEquals(7, page.preferenceScreen.preferenceCount)
    }
}
