package com.d3m0li5h3r.apps.bridera

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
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
    private fun SettingsActivity.click(id: Int) = preference<Preference>(id).performClick().also { idle() }

    private fun SettingsActivity.choose(id: Int, value: Any) = preference<Preference>(id).let {
        if (it.callChangeListener(value)) {
            if (it is MultiSelectListPreference) it.values = value as Set<String> else (it as ListPreference).value = value as String
        }
        idle()
    }

    @Test
    fun launchOnConnectLoadsPairedDevicesAndMusicApps() {
        pairDevices("00:11:22:33:44:01" to "Car", "00:11:22:33:44:02" to "Phone")
        installMusicApp("Zeta Music", "com.zeta")
        installMusicApp("Alpha Player", "com.alpha", browserService = true)
        val activity = start()
        val devices = activity.preference<MultiSelectListPreference>(R.string.pref_key_bluetooth_device_address)
        assertFalse(devices.isEnabled)

        activity.click(R.string.pref_key_bluetooth_connect)

        assertTrue(activity.preference<CheckBoxPreference>(R.string.pref_key_bluetooth_connect).isChecked)
        assertTrue(devices.isEnabled)
        assertEquals(setOf("Car", "Phone"), devices.entries.map(CharSequence::toString).toSet())
        assertEquals("00:11:22:33:44:02", devices.entryValues[devices.findIndexOfValue("00:11:22:33:44:02")])
        assertEquals("Phone", devices.entries[devices.findIndexOfValue("00:11:22:33:44:02")])
        val musicApps = activity.preference<ListPreference>(R.string.pref_key_music_app)
        assertArrayEquals(arrayOf("Alpha Player", "Zeta Music"), musicApps.entries)
        assertArrayEquals(arrayOf("com.alpha", "com.zeta"), musicApps.entryValues)
        assertNull(activity.snackbar())
    }

    @Test
    fun launchOnConnectWithoutAdapterOrWithItOff() {
        installMusicApp("Zeta Music", "com.zeta")
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val withoutAdapter = start()
        withoutAdapter.click(R.string.pref_key_bluetooth_connect)
        assertEquals(withoutAdapter.getString(R.string.error_no_bluetooth_support), withoutAdapter.snackbar().toString())
        assertFalse(withoutAdapter.preference<Preference>(R.string.pref_key_bluetooth_device_address).isEnabled)

        ShadowBluetoothAdapter.setIsBluetoothSupported(true)
        Phone.preferences.edit().clear().commit()
        pairDevices("00:11:22:33:44:01" to "Car")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val adapterOff = start()
        val devices = adapterOff.preference<MultiSelectListPreference>(R.string.pref_key_bluetooth_device_address)
        devices.entries = arrayOf()
        adapterOff.click(R.string.pref_key_bluetooth_connect)
        val request = shadowOf(adapterOff).nextStartedActivityForResult.intent
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.action)
        assertEquals(0, devices.entries.size)
        shadowOf(adapterOff).receiveResult(request, Activity.RESULT_OK, null)
        idle()
        assertArrayEquals(arrayOf("Car"), devices.entries)
    }
}
