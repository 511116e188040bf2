/*
 * Runs when the Bluetooth receiver starts it with a connect or disconnect broadcast's action and
 * extras. It reads the default shared preferences to decide what to do. Nothing happens unless
 * launch-on-connect is on and the device's address is in the chosen set. On connect it opens the
 * chosen music app, can send the previous and play keys, and can set the media volume from the
 * device's saved level. On disconnect it can send the pause key.
 */
package com.d3m0li5h3r.apps.bridera

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.IBinder
import android.view.KeyEvent
import androidx.preference.PreferenceManager
import app.bridera.volume.SetCurrentMediaVolumeCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Acts on a chosen Bluetooth device's connect and disconnect as the settings pages say. */
class MusicService : Service() {
    /**
     * The service is only started, not bound, so no binder is returned.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // This is null when the intent or its device extra is missing, and then every step below
        // is skipped.
        val device = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        val chosenAddresses = preferences.getStringSet(getString(R.string.pref_key_bluetooth_device_address), null)
        // A chosen set that was never saved is null, which fails the == true test. Nothing runs
        // until a device is chosen.
        if (device != null && preferences.getBoolean(getString(R.string.pref_key_bluetooth_connect), false) &&
            chosenAddresses?.contains(device.address) == true
        ) {
            val musicApp = preferences.getString(getString(R.string.pref_key_music_app), null)
            when (intent.action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    // No launch intent is found when no app is chosen or the app has no launcher
                    // activity, and then nothing starts. NEW_TASK is needed to start an activity
                    // from a service.
                    musicApp?.let { packageManager.getLaunchIntentForPackage(it) }
                        ?.let { startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    if (preferences.getBoolean(getString(R.string.pref_key_play_music), false)) {
                        // Previous goes first, so with both settings on the app gets previous and
                        // then play.
                        if (preferences.getBoolean(getString(R.string.pref_key_play_song_from_beginning), false)) {
                            sendMediaKey(musicApp, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                        }
                        sendMediaKey(musicApp, KeyEvent.KEYCODE_MEDIA_PLAY)
                    }
                    val name = device.name
                    // Volume keys are built from the device name, so each name has its own
                    // auto-adjust and level. A level that was never saved reads as 50.
                    if (preferences.getBoolean(getString(R.string.pref_key_volume_auto_adjust, name), false)) {
                        val level = preferences.getInt(getString(R.string.pref_key_volume_level, name), 50)
                        // MainScope dispatches on the main thread, so the volume is set after
                        // onStartCommand returns, not inside it.
                        MainScope().launch { SetCurrentMediaVolumeCoroutine(this@MusicService, level)() }
                    }
                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED ->
                    if (preferences.getBoolean(getString(R.string.pref_key_bluetooth_disconnect), false)) {
                        sendMediaKey(musicApp, KeyEvent.KEYCODE_MEDIA_PAUSE)
                    }
            }
        }
        // With NOT_STICKY, the system does not restart a killed service unless a start intent is
        // pending.
        return START_NOT_STICKY
    }

    /** Presses and releases a media key in the music app. */
    private fun sendMediaKey(musicApp: String?, keyCode: Int) {
        // Each key goes out as a down event followed by an up event. With no app chosen,
        // setPackage(null) leaves the broadcast open to every receiver.
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            sendBroadcast(
                Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(musicApp)
                    .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, keyCode))
            )
        }
    }
}
