/*
 * Robolectric helpers shared by the app tests. They pair named Bluetooth devices on the shadow
 * adapter, register fake music apps with the shadow package manager, and build preference keys.
 * They also start SettingsActivity and reach its current page, its preferences and its snackbar
 * text. The application and its default shared preferences come from Robolectric's runtime
 * environment, so settings saved here are what the app reads.
 */
package com.d3m0li5h3r.apps.bridera

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: the phone's paired devices, music apps and saved settings, and the app's pages. */
object Phone {
    const val CAR = "00:11:22:33:44:01"
    const val PHONE = "00:11:22:33:44:02"
    const val WATCH = "00:11:22:33:44:03"
    /**
     * These are getters rather than stored values, so each call returns the application
     * Robolectric currently provides.
     */
    val context get() = RuntimeEnvironment.getApplication()
    val preferences get() = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Formats the key string with args. For example, the volume level key with the name Car gives
     * Car's own key.
     */
    fun key(id: Int, vararg args: Any): String = context.getString(id, *args)

    /**
     * Sets the bonded devices to exactly those given, so a call with no arguments leaves none
     * paired. The devices are returned in argument order.
     */
    fun pairDevices(vararg devices: Pair<String, String>) = BluetoothAdapter.getDefaultAdapter().let { adapter ->
        devices.map { (address, name) -> adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) } }
            .also { shadowOf(adapter).setBondedDevices(it.toSet()) }
    }

    /** An app that answers [intent]: a music player activity unless told otherwise, or a media browser service. */
    fun installMusicApp(label: String, packageName: String, intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC)) {
        val info = ResolveInfo().also { it.nonLocalizedLabel = label }
        // A browser service match fills serviceInfo and a player match fills activityInfo,
        // matching the two queries MusicApps makes.
        if (intent.action == "android.media.browse.MediaBrowserService") {
            info.serviceInfo = ServiceInfo().also { it.packageName = packageName }
        } else {
            info.activityInfo = ActivityInfo().also { it.packageName = packageName; it.name = "$packageName.Player" }
        }
        // The package manager answers a query for this intent with the info.
        shadowOf(context.packageManager).addResolveInfoForIntent(intent, info)
    }

    /**
     * setup carries the activity through to resumed, and idling then runs any work it posted.
     */
    fun start(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    fun SettingsActivity.page() = supportFragmentManager.findFragmentById(R.id.settings)!!

    /**
     * The !! makes a missing key fail the test at once.
     */
    fun <T : Preference> SettingsActivity.preference(id: Int, vararg args: Any): T =
        (page() as PreferenceFragmentCompat).findPreference(key(id, *args))!!

    fun SettingsActivity.snackbar() = findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
