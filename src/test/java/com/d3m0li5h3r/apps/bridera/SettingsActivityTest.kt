/*
 * Checks the settings pages under Robolectric. The app's launch intent points at SettingsActivity,
 * which shows the general page. The volume page lists a group for each chosen device with its own
 * auto-adjust switch and level bar. The up button steps back from the volume page to the general
 * page and then closes the activity. openVolumePage saves Car and Phone 100% as chosen, with only
 * Car's auto-adjust on, and then clicks through to the volume page.
 */
package com.d3m0li5h3r.apps.bridera

import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import app.bridera.volume.GeneralPreferenceFragment
import app.bridera.volume.VolumeSettingsFragment
import com.d3m0li5h3r.apps.bridera.Phone.CAR
import com.d3m0li5h3r.apps.bridera.Phone.PHONE
import com.d3m0li5h3r.apps.bridera.Phone.idle
import com.d3m0li5h3r.apps.bridera.Phone.key
import com.d3m0li5h3r.apps.bridera.Phone.page
import com.d3m0li5h3r.apps.bridera.Phone.preference
import com.d3m0li5h3r.apps.bridera.Phone.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun startShowsTheGeneralPage() {
        val launcher = Phone.context.packageManager.getLaunchIntentForPackage("com.d3m0li5h3r.apps.bridera")!!
        assertEquals(SettingsActivity::class.java.name, launcher.component!!.className)
        val page = start().page() as GeneralPreferenceFragment
        // The general screen holds seven top-level settings, so adding or removing one changes
        // this count.
        assertEquals(7, page.preferenceScreen.preferenceCount)
    }

    /** Car and Phone chosen, Car's auto-adjust saved on; the volume settings clicked. */
    private fun openVolumePage() = Phone.pairDevices(CAR to "Car", PHONE to "Phone 100%").let {
        Phone.preferences.edit().putBoolean(key(R.string.pref_key_bluetooth_connect), true)
            .putStringSet(key(R.string.pref_key_bluetooth_device_address), setOf(CAR, PHONE))
            .putBoolean(key(R.string.pref_key_volume_auto_adjust, "Car"), true).commit()
        start().apply { preference<Preference>(R.string.pref_key_volume_settings).performClick(); idle() }
    }

    private fun SettingsActivity.level(device: String) = preference<SeekBarPreference>(R.string.pref_key_volume_level, device)

    private fun SettingsActivity.autoAdjust(device: String) = preference<Preference>(R.string.pref_key_volume_auto_adjust, device)

    @Test
    fun volumeSettingsShowEachChosenDevice() {
        val activity = openVolumePage()
        val screen = (activity.page() as VolumeSettingsFragment).preferenceScreen
        // There is one group per chosen device, so two devices give two top-level items.
        assertEquals(2, screen.preferenceCount)
        for (device in listOf("Car", "Phone 100%")) {
            assertEquals("Volume for $device", activity.autoAdjust(device).parent!!.title)
            // A level that was never saved shows the default of 50.
            assertEquals(50, activity.level(device).value)
        }
    }

    @Test
    fun eachLevelBarFollowsItsOwnCheckbox() {
        val activity = openVolumePage()
        assertTrue(activity.level("Car").isEnabled)
        // Phone 100%'s auto-adjust was never saved, so its bar starts disabled.
        assertFalse(activity.level("Phone 100%").isEnabled)

        activity.autoAdjust("Phone 100%").performClick()
        assertTrue(activity.level("Phone 100%").isEnabled && activity.level("Car").isEnabled)
        // The click also saves the switch under that device's own key.
        assertTrue(Phone.preferences.getBoolean(key(R.string.pref_key_volume_auto_adjust, "Phone 100%"), false))
        activity.autoAdjust("Car").performClick()
        // Turning Car's switch off disables only Car's bar.
        assertFalse(activity.level("Car").isEnabled)
        assertTrue(activity.level("Phone 100%").isEnabled)
    }

    @Test
    fun upButtonGoesBackToTheGeneralPageThenOut() {
        val activity = openVolumePage()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)!!
        // The up arrow is found by type, as the ImageButton among the toolbar's children.
        val up = (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }
        // The first press returns to the general page without finishing; the second press finishes
        // the activity.
        up.performClick()
        idle()
        assertTrue(activity.page() is GeneralPreferenceFragment)
        assertFalse(activity.isFinishing)
        up.performClick()
        assertTrue(activity.isFinishing)
    }
}
