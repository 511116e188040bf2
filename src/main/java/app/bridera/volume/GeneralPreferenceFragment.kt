/*
 * Builds the app's general settings screen and keeps its preferences consistent with one another,
 * with the phone's paired Bluetooth devices and with the installed music apps. A single change
 * listener holds the dependency rules: which preferences are enabled, which get unchecked, and
 * what each summary shows. That listener handles user edits and is also called directly with
 * stored values, so that loaded state gets the same rules. Device and music-app lists are filled
 * on the main thread through MainScope coroutines on each resume. A failed load disables the
 * dependent preferences and shows an indefinite Snackbar.
 */
package app.bridera.volume

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.d3m0li5h3r.apps.bridera.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.TreeMap

class GeneralPreferenceFragment : PreferenceFragmentCompat() {
    /**
     * Holds the "no paired devices" Snackbar so the next device load can dismiss it instead of
     * stacking another one.
     */
    private var pendingSnackbar: Snackbar? = null
    private lateinit var launchPreference: CheckBoxPreference
    private lateinit var bluetoothDevicePreference: MultiSelectListPreference
    private lateinit var musicAppPreference: ListPreference
    private lateinit var startMusicPreference: CheckBoxPreference
    private lateinit var volumeSettingsPreference: Preference
    private lateinit var songBeginningPreference: CheckBoxPreference

    /**
     * Registered while the fragment is being constructed, since activity-result launchers must be
     * registered before the fragment starts; a cancelled enable request leaves the device list
     * unloaded.
     */
    val enableBluetoothLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                loadBluetoothDevices()
            }
        }

    /**
     * Always returns true, so every change is persisted; several branches call this listener on
     * other preferences so their dependency rules run too.
     */
    private val preferenceChangeListener: Preference.OnPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, value ->
        when (preference.key) {
            getString(R.string.pref_key_bluetooth_connect) -> {
                val enabled = value as Boolean
                setBluetoothEnabled(enabled)
                if (enabled) {
                    // Dispatched on the main thread, so the music list loads after this callback
                    // returns rather than inside it.
                    MainScope().launch { loadMusicApps() }
                    // Check if bluetooth is supported, and ask user to enable it if it is off
                    val adapter = BluetoothAdapter.getDefaultAdapter()
                    if (adapter != null) {
                        if (adapter.isEnabled) {
                            loadBluetoothDevices()
                        } else {
                            enableBluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                        }
                    } else {
                        // Without an adapter the dependents are disabled, while the checkbox
                        // itself still keeps the new value.
                        setBluetoothEnabled(false)
                        Snackbar.make(requireView(), R.string.error_no_bluetooth_support, Snackbar.LENGTH_INDEFINITE).show()
                    }
                }
            }

            getString(R.string.pref_key_bluetooth_device_address) -> {
                val multiSelectListPreference = preference as MultiSelectListPreference
                val devices = value as HashSet<String>
                val noDevices = devices.isEmpty()
                // Volume settings, music app and auto-play all need at least one selected device.
                volumeSettingsPreference.isEnabled = !noDevices
                musicAppPreference.isEnabled = !noDevices
                startMusicPreference.isEnabled = !noDevices
                if (noDevices) {
                    startMusicPreference.isChecked = false
                    // Replays the unchecked value through this listener so song-from-beginning is
                    // also unchecked and disabled.
                    preferenceChangeListener.onPreferenceChange(startMusicPreference, false)
                }
                // Builds a comma-joined summary of device names; e.g. entryValues [a, b] with
                // entries [Car, Headset] and selection {b} gives index 1 and the summary
                // "Headset".
                var count = 0
                val builder = StringBuilder(devices.size)
                devices.forEach {
                    if (++count > 1) builder.append(", ")
                    // A selected address no longer among the bonded devices yields -1 and
                    // contributes an empty name.
                    val index = multiSelectListPreference.entryValues?.indexOfLast { address -> address == it } ?: -1
                    builder.append(
                        if (index != -1 && index < multiSelectListPreference.entries.size) {
                            multiSelectListPreference.entries[index]
                        } else {
                            "" // If data is wrong, just don't put anything
                        }
                    )
                }
                multiSelectListPreference.summary = builder.toString()
            }

            getString(R.string.pref_key_music_app) -> {
                val listPreference = preference as ListPreference
                val index = listPreference.findIndexOfValue(value as String)
                // findIndexOfValue returns -1 for an unknown or empty stored package, which falls
                // through to disabling auto-play below.
                if (index > -1) {
                    listPreference.entries.let {
                        if (index < it.size) {
                            preference.summary = it[index]
                            // Only allow playing music if the app is not Google Gearhead
                            startMusicPreference.isEnabled =
                                listPreference.entryValues[index] != "com.google.android.projection.gearhead"
                            // Song-from-beginning is usable only when auto-play is checked and
                            // auto-play is itself allowed for the chosen app.
                            songBeginningPreference.isEnabled = startMusicPreference.isChecked &&
                                listPreference.entryValues[index] != "com.google.android.projection.gearhead"
                            // Early return so that a valid selection skips the fallback that
                            // disables and unchecks auto-play.
                            return@OnPreferenceChangeListener true
                        }
                    }
                }
                // Reached when the value matches no entry, for example before the app list is
                // loaded or after the stored app was uninstalled.
                startMusicPreference.isEnabled = false
                startMusicPreference.isChecked = false
                preferenceChangeListener.onPreferenceChange(startMusicPreference, false)
            }

            getString(R.string.pref_key_play_music) -> {
                setSongBeginningEnabled(value as Boolean)
            }
        }
        true
    }

    /**
     * Applies the master switch to every dependent; song-from-beginning and volume settings also
     * need their own condition (auto-play checked, at least one device selected) to be true.
     */
    private fun setBluetoothEnabled(enabled: Boolean) {
        bluetoothDevicePreference.isEnabled = enabled
        musicAppPreference.isEnabled = enabled
        startMusicPreference.isEnabled = enabled
        val startMusic = enabled && startMusicPreference.isChecked
        setSongBeginningEnabled(startMusic)
        volumeSettingsPreference.isEnabled = enabled && bluetoothDevicePreference.values.isNotEmpty()
    }

    /**
     * The order matters: listeners are attached and the enabled states set before the lists load,
     * and the stored auto-play value is replayed last so song-from-beginning matches it.
     */
    override fun onResume() {
        super.onResume()
        launchPreference.onPreferenceChangeListener = preferenceChangeListener
        volumeSettingsPreference.onPreferenceClickListener = DeviceSelectionListener(this)

        setBluetoothEnabled(launchPreference.isChecked)
        loadBluetoothDevices()
        MainScope().launch { loadMusicApps() }

        startMusicPreference.onPreferenceChangeListener = preferenceChangeListener
        // Reads the persisted value directly, because calling the listener does not change the
        // checkbox's own state.
        val playMusic = startMusicPreference.sharedPreferences.getBoolean(
            startMusicPreference.key,
            false
        )
        preferenceChangeListener.onPreferenceChange(startMusicPreference, playMusic)
    }

    companion object {
        const val defaultCode = 0

        @JvmStatic
        fun getBluetoothDevicePreference(fragment: GeneralPreferenceFragment) = fragment.bluetoothDevicePreference
    }

    /**
     * Each lookup throws IllegalStateException when a key is missing from the XML, so a mismatched
     * layout fails here rather than at first use.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_general)

        launchPreference =
            findPreference<CheckBoxPreference>(getString(R.string.pref_key_bluetooth_connect))
                ?: throw IllegalStateException()
        bluetoothDevicePreference =
            findPreference<MultiSelectListPreference>(getString(R.string.pref_key_bluetooth_device_address))
                ?: throw IllegalStateException()
        musicAppPreference = findPreference<ListPreference>(getString(R.string.pref_key_music_app))
            ?: throw IllegalStateException()
        startMusicPreference =
            findPreference<CheckBoxPreference>(getString(R.string.pref_key_play_music))
                ?: throw IllegalStateException()
        // Only checked for existence; this screen keeps no reference to the disconnect preference.
        findPreference<CheckBoxPreference>(getString(R.string.pref_key_bluetooth_disconnect))
            ?: throw IllegalStateException()
        volumeSettingsPreference = findPreference<Preference>(getString(R.string.pref_key_volume_settings))
            ?: throw IllegalStateException()
        songBeginningPreference =
            findPreference<CheckBoxPreference>(getString(R.string.pref_key_play_song_from_beginning))
                ?: throw IllegalStateException()
    }


    /**
     * Fills the device list from the bonded devices and replays the stored selection through the
     * listener so the summary and dependent states match it.
     */
    private fun loadBluetoothDevices() {
        MainScope().launch {
            var devices = emptyList<BluetoothDevice>()

            pendingSnackbar?.dismiss()
            pendingSnackbar = null

            // A missing adapter or a null bonded set leaves the list empty, which takes the error
            // branch.
            BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.let { devices = it.toList() }
            if (devices.isNotEmpty()) {
                val entries = ArrayList<String>()
                val values = ArrayList<String>()
                devices.forEach {
                    entries.add(it.name)
                    values.add(it.address)
                }
                // Entries and values are filled in the same loop, so index i names and addresses
                // the same device.
                bluetoothDevicePreference.entries = entries.toTypedArray()
                bluetoothDevicePreference.entryValues = values.toTypedArray()
                bluetoothDevicePreference.onPreferenceChangeListener = preferenceChangeListener
                preferenceChangeListener.onPreferenceChange(
                    bluetoothDevicePreference,
                    bluetoothDevicePreference.sharedPreferences.getStringSet(
                        bluetoothDevicePreference.key,
                        HashSet()
                    )
                )
            } else {
                // No paired devices disables everything under the master switch, though the switch
                // itself stays checked.
                setBluetoothEnabled(false)
                pendingSnackbar = Snackbar.make(
                    requireView(),
                    R.string.error_no_paired_devices,
                    Snackbar.LENGTH_INDEFINITE
                )
                pendingSnackbar?.show()
            }
        }
    }

    /**
     * Runs on the main thread through MainScope, and reads the fragment's context and view, so it
     * must run while the fragment is attached.
     */
    private fun loadMusicApps() {
        val context = requireContext()
        val pm = context.packageManager
        val musicApps: Set<ResolveInfo> = MusicApps.query(pm, null)
        if (musicApps.isNotEmpty()) {
            val entriesMap = HashMap<String, String>() // <label, packageName>
            // Labels are deduplicated: the first app seen with a given label keeps its package and
            // later ones are dropped.
            musicApps.forEach { info ->
                info.loadLabel(requireContext().packageManager).toString().let {
                    if (!entriesMap.containsKey(it)) {
                        // The package comes from resolvePackageName first, then activityInfo, then
                        // serviceInfo.
                        entriesMap[it] =
                            info.resolvePackageName ?: info.activityInfo?.packageName
                            ?: info.serviceInfo.packageName
                    }
                }
            }
            // Sorting by label keeps keys and values in the same order, e.g. {Zed→z.pkg,
            // Amp→a.pkg} gives entries [Amp, Zed] and values [a.pkg, z.pkg].
            val sortedEntriesMap = TreeMap(entriesMap) // Sort the map by key
            musicAppPreference.entries = sortedEntriesMap.keys.toTypedArray()
            musicAppPreference.entryValues = sortedEntriesMap.values.toTypedArray()
            musicAppPreference.onPreferenceChangeListener = preferenceChangeListener
            preferenceChangeListener.onPreferenceChange(
                musicAppPreference,
                musicAppPreference.sharedPreferences.getString(musicAppPreference.key, "")
            )

        } else {
            Log.e("BrideRa", "No music apps installed")
            musicAppPreference.isEnabled = false
            Snackbar.make(requireView(), R.string.error_no_music_apps, Snackbar.LENGTH_INDEFINITE)
                .show()
        }
    }

    /**
     * Unchecks when disabling, so a greyed-out song-from-beginning option is never left checked.
     */
    private fun setSongBeginningEnabled(enabled: Boolean) {
        if (!enabled) songBeginningPreference.isChecked = false
        songBeginningPreference.isEnabled = enabled
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
