package com.d3m0li5h3r.apps.bridera

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import androidx.preference.PreferenceManager
import app.bridera.volume.GeneralPreferenceFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: the phone's paired devices, music apps and saved settings, and the app's pages. */
object Phone {
    val context get() = RuntimeEnvironment.getApplication()
    val preferences get() = PreferenceManager.getDefaultSharedPreferences(context)

    fun key(id: Int, vararg args: Any): String = context.getString(id, *args)

    fun pairDevices(vararg devices: Pair<String, String>): List<BluetoothDevice> {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val paired = devices.map { (address, name) ->
            adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }
        }
        shadowOf(adapter).setBondedDevices(paired.toSet())
        return paired
    }

    /** A music player activity, or with [browserService] a media browser service. */
    fun installMusicApp(label: String, packageName: String, browserService: Boolean = false) {
        val info = ResolveInfo()
        info.nonLocalizedLabel = label
        val intent = if (browserService) {
            info.serviceInfo = ServiceInfo().also { it.packageName = packageName; it.name = "$packageName.Browser" }
            Intent("android.media.browse.MediaBrowserService")
        } else {
            info.activityInfo = ActivityInfo().also { it.packageName = packageName; it.name = "$packageName.Player" }
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC)
        }
        shadowOf(context.packageManager).addResolveInfoForIntent(intent, info)
    }

    fun start(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    fun SettingsActivity.page() = supportFragmentManager.findFragmentById(R.id.settings)!!

    fun <T : androidx.preference.Preference> SettingsActivity.preference(id: Int): T =
        (page() as GeneralPreferenceFragment).findPreference(key(id))!!

    fun SettingsActivity.snackbar(): CharSequence? =
        findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)?.text

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
