/*
 * Drives the general settings page under Robolectric. Settings are clicked, or given values as
 * their dialogs would give them. Each test then checks which settings are enabled, checked or
 * summarised, and which snackbar appears. Phone's helpers set up paired devices, installed music
 * apps and saved settings before each page starts. Cases cover loading devices and apps when
 * launch-on-connect is turned on, a missing or switched-off adapter, empty lists, summaries,
 * settings disabled by others, and the projection package that cannot start music.
 */
package com.d3m0li5h3r.apps.bridera

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import com.d3m0li5h3r.apps.bridera.Phone.CAR
import com.d3m0li5h3r.apps.bridera.Phone.PHONE
import com.d3m0li5h3r.apps.bridera.Phone.WATCH
import com.d3m0li5h3r.apps.bridera.Phone.idle
import com.d3m0li5h3r.apps.bridera.Phone.installMusicApp
import com.d3m0li5h3r.apps.bridera.Phone.pairDevices
import com.d3m0li5h3r.apps.bridera.Phone.preference
import com.d3m0li5h3r.apps.bridera.Phone.snackbar
import com.d3m0li5h3r.apps.bridera.Phone.start
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter

@RunWith(RobolectricTestRunner::class)
class GeneralPreferenceFragmentTest {
    private fun SettingsActivity.enabled(id: Int) = preference<Preference>(id).isEnabled

    private fun SettingsActivity.checked(id: Int) = preference<TwoStatePreference>(id).isChecked

    /**
     * performClick toggles a two-state setting. Idling the main looper runs the work the click
     * posted before the next check.
     */
    private fun SettingsActivity.click(id: Int) = preference<Preference>(id).performClick().also { idle() }

    /** As the setting's dialog does: the value is kept when the change listener accepts it. */
    private fun SettingsActivity.choose(id: Int, value: Any) = preference<Preference>(id).let {
        // callChangeListener returns the listener's verdict. The value is stored only when the
        // listener accepts it, so a rejected choice keeps the old value.
        if (it.callChangeListener(value)) {
            // Only list and multi-select settings are expected; any other type fails the cast.
            if (it is ListPreference) it.value = value as String else (it as MultiSelectListPreference).values = value as Set<String>
        }
        idle()
    }

    /** Car, Phone and Watch paired and Zeta Music installed; launch on connect checked, Car and Zeta Music chosen. */
    private fun carWithZetaMusic(): SettingsActivity {
        // Watch is paired but not chosen, so a test can later add it to the chosen set.
        pairDevices(CAR to "Car", PHONE to "Phone", WATCH to "Watch")
        installMusicApp("Zeta Music", "com.zeta")
        return start().apply {
            // Launch-on-connect is clicked first because the device and app lists are filled only
            // once it is on, as the first test shows.
            click(R.string.pref_key_bluetooth_connect)
            choose(R.string.pref_key_bluetooth_device_address, hashSetOf(CAR))
            choose(R.string.pref_key_music_app, "com.zeta")
        }
    }

    @Test
    fun launchOnConnectLoadsPairedDevicesAndMusicApps() {
        pairDevices(CAR to "Car", PHONE to "Phone")
        installMusicApp("Zeta Music", "com.zeta")
        // Alpha Player is found only as a media browser service, so the app list holds both
        // players and browser services.
        installMusicApp("Alpha Player", "com.alpha", Intent("android.media.browse.MediaBrowserService"))
        val activity = start()
        // The device list stays disabled until launch-on-connect is turned on.
        assertFalse(activity.enabled(R.string.pref_key_bluetooth_device_address))

        activity.click(R.string.pref_key_bluetooth_connect)
        assertTrue(activity.checked(R.string.pref_key_bluetooth_connect))
        val devices = activity.preference<MultiSelectListPreference>(R.string.pref_key_bluetooth_device_address)
        assertTrue(devices.isEnabled)
        // Labels are compared as a set, so their order does not matter. Values are addresses, so
        // the Phone address finds the Phone label.
        assertEquals(setOf("Car", "Phone"), devices.entries.map(CharSequence::toString).toSet())
        assertEquals("Phone", devices.entries[devices.findIndexOfValue(PHONE)])
        val musicApps = activity.preference<ListPreference>(R.string.pref_key_music_app)
        // Apps are listed by label in alphabetical order, so Alpha Player comes before Zeta Music
        // even though Zeta Music was installed first. Package values follow the same order.
        assertArrayEquals(arrayOf("Alpha Player", "Zeta Music"), musicApps.entries)
        assertArrayEquals(arrayOf("com.alpha", "com.zeta"), musicApps.entryValues)
        // No error snackbar shows when both lists have items.
        assertNull(activity.snackbar())
    }

    @Test
    fun launchOnConnectWithoutAdapterOrWithItOff() {
        installMusicApp("Zeta Music", "com.zeta")
        // Without an adapter, turning the setting on shows the no-support error, and the device
        // list stays disabled.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val withoutAdapter = start()
        withoutAdapter.click(R.string.pref_key_bluetooth_connect)
        assertEquals(withoutAdapter.getString(R.string.error_no_bluetooth_support), withoutAdapter.snackbar())
        assertFalse(withoutAdapter.enabled(R.string.pref_key_bluetooth_device_address))

        ShadowBluetoothAdapter.setIsBluetoothSupported(true)
        // Settings are cleared so that launch-on-connect starts off again for the second activity.
        Phone.preferences.edit().clear().commit()
        pairDevices(CAR to "Car")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val adapterOff = start()
        val devices = adapterOff.preference<MultiSelectListPreference>(R.string.pref_key_bluetooth_device_address)
        // The entries are emptied by hand, so the checks below show they are filled only after
        // Bluetooth is turned on.
        devices.entries = arrayOf()
        adapterOff.click(R.string.pref_key_bluetooth_connect)
        val request = shadowOf(adapterOff).nextStartedActivityForResult.intent
        // With the adapter off, the click asks the user to turn Bluetooth on through an activity
        // result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.action)
        assertEquals(0, devices.entries.size)
        // Answering RESULT_OK makes the page load the paired devices, so Car appears.
        shadowOf(adapterOff).receiveResult(request, Activity.RESULT_OK, null)
        idle()
        assertArrayEquals(arrayOf("Car"), devices.entries)
    }

    @Test
    fun noPairedDevicesOrMusicAppsDisableTheirSettings() {
        // With launch-on-connect saved as on, the page loads its lists as soon as it starts,
        // without a click.
        Phone.preferences.edit().putBoolean(Phone.key(R.string.pref_key_bluetooth_connect), true).commit()
        pairDevices(CAR to "Car")
        val noMusicApps = start()
        // Devices are paired but no music app is installed. The error shows, the device list stays
        // enabled and only the app list is disabled.
        assertEquals(noMusicApps.getString(R.string.error_no_music_apps), noMusicApps.snackbar())
        assertTrue(noMusicApps.enabled(R.string.pref_key_bluetooth_device_address))
        assertFalse(noMusicApps.enabled(R.string.pref_key_music_app))

        // With no arguments, pairDevices leaves no devices bonded, while the saved setting is
        // still on.
        pairDevices()
        installMusicApp("Zeta Music", "com.zeta")
        val noDevices = start()
        // With no paired devices, both lists are disabled even though a music app exists.
        assertEquals(noDevices.getString(R.string.error_no_paired_devices), noDevices.snackbar())
        assertFalse(noDevices.enabled(R.string.pref_key_bluetooth_device_address) || noDevices.enabled(R.string.pref_key_music_app))
    }

    @Test
    fun chosenDevicesAreSummarisedAndAnEmptyChoiceDisablesTheSettings() {
        val activity = carWithZetaMusic()
        // Start music is turned on so the empty choice below can be seen to uncheck it.
        activity.click(R.string.pref_key_play_music)

        activity.choose(R.string.pref_key_bluetooth_device_address, hashSetOf(CAR, WATCH))
        val summary = activity.preference<Preference>(R.string.pref_key_bluetooth_device_address).summary
        // The summary joins the chosen devices' names with a comma and a space; their order is not
        // checked.
        assertEquals(setOf("Car", "Watch"), summary.split(", ").toSet())
        assertTrue(activity.enabled(R.string.pref_key_volume_settings) && activity.checked(R.string.pref_key_play_music))

        // An empty choice is accepted. It disables the volume settings, the app list and start
        // music, and it unchecks start music, which leaves play-from-beginning disabled.
        activity.choose(R.string.pref_key_bluetooth_device_address, hashSetOf<String>())
        for (id in listOf(R.string.pref_key_volume_settings, R.string.pref_key_music_app, R.string.pref_key_play_music)) {
            assertFalse(activity.enabled(id))
        }
        assertFalse(activity.checked(R.string.pref_key_play_music) || activity.enabled(R.string.pref_key_play_song_from_beginning))
    }

    @Test
    fun musicAppIsSummarisedAndAndroidAutoCannotStartMusic() {
        // The projection package is installed before the page starts, so it appears in the app
        // list.
        installMusicApp("Android Auto", "com.google.android.projection.gearhead")
        val activity = carWithZetaMusic()
        activity.click(R.string.pref_key_play_music)
        val musicApp = activity.preference<Preference>(R.string.pref_key_music_app)

        // Choosing it shows its label but disables start music and play-from-beginning. Choosing
        // Zeta Music again enables both.
        activity.choose(R.string.pref_key_music_app, "com.google.android.projection.gearhead")
        assertEquals("Android Auto", musicApp.summary)
        assertFalse(activity.enabled(R.string.pref_key_play_music) || activity.enabled(R.string.pref_key_play_song_from_beginning))

        activity.choose(R.string.pref_key_music_app, "com.zeta")
        assertEquals("Zeta Music", musicApp.summary)
        assertTrue(activity.enabled(R.string.pref_key_play_music) && activity.enabled(R.string.pref_key_play_song_from_beginning))
    }

    @Test
    fun playFromTheBeginningFollowsStartMusic() {
        val activity = carWithZetaMusic()
        // Play-from-beginning starts disabled because start music is off.
        assertFalse(activity.enabled(R.string.pref_key_play_song_from_beginning))

        activity.click(R.string.pref_key_play_music)
        assertTrue(activity.enabled(R.string.pref_key_play_song_from_beginning))
        activity.click(R.string.pref_key_play_song_from_beginning)
        assertTrue(activity.checked(R.string.pref_key_play_song_from_beginning))

        // Turning start music off both disables and unchecks play-from-beginning.
        activity.click(R.string.pref_key_play_music)
        assertFalse(activity.enabled(R.string.pref_key_play_song_from_beginning) || activity.checked(R.string.pref_key_play_song_from_beginning))
    }
}
