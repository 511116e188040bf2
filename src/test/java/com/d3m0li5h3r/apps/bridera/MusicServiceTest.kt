/*
 * Runs MusicService end to end under Robolectric. A Bluetooth broadcast goes to the app, the
 * service start it causes is built and run by hand, and the media-button broadcasts sent to Zeta
 * Music are read back as key codes. The devices field pairs Car and Phone, chooses Car with every
 * setting on, and chooses Zeta Music before each test. The tests cover connect opening the app,
 * sending keys and setting the volume; an unchosen device or launch-on-connect off doing nothing;
 * and pause on disconnect.
 */
package com.d3m0li5h3r.apps.bridera

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import com.d3m0li5h3r.apps.bridera.Phone.CAR
import com.d3m0li5h3r.apps.bridera.Phone.PHONE
import com.d3m0li5h3r.apps.bridera.Phone.context
import com.d3m0li5h3r.apps.bridera.Phone.idle
import com.d3m0li5h3r.apps.bridera.Phone.key
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    private val app = shadowOf(context)
    /**
     * The media volume is read back through this AudioManager to check the saved level.
     */
    private val audio = context.getSystemService(AudioManager::class.java)!!

    /** Car and Phone paired, Car chosen with every setting on and its level at 40; Zeta Music chosen. */
    private val devices = Phone.pairDevices(CAR to "Car", PHONE to "Phone").also {
        // Zeta Music also gets a launcher activity, so getLaunchIntentForPackage has something to
        // start.
        Phone.installMusicApp("Zeta Music", "com.zeta", Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zeta"))
        // The level of 40 and auto-adjust are keyed by the name Car, which is how the service
        // builds its keys from the device name.
        val edit = Phone.preferences.edit().putStringSet(key(R.string.pref_key_bluetooth_device_address), setOf(CAR))
            .putString(key(R.string.pref_key_music_app), "com.zeta").putInt(key(R.string.pref_key_volume_level, "Car"), 40)
            .putBoolean(key(R.string.pref_key_volume_auto_adjust, "Car"), true)
        // Launch-on-connect, start music, play-from-beginning and pause-on-disconnect are all
        // turned on.
        for (id in listOf(R.string.pref_key_bluetooth_connect, R.string.pref_key_play_music,
                R.string.pref_key_play_song_from_beginning, R.string.pref_key_bluetooth_disconnect)) edit.putBoolean(key(id), true)
        edit.commit()
    }

    /** Sends the Bluetooth broadcast to the app, runs the service that it starts, and returns the media keys pressed. */
    private fun broadcast(action: String, device: BluetoothDevice): List<Int> {
        // Earlier broadcasts are cleared, so each call returns only the keys it caused.
        app.clearBroadcastIntents()
        // The receiver turns this broadcast into a service start, which Robolectric records rather
        // than runs.
        context.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        idle()
        val started = app.nextStartedService
        assertEquals(MusicService::class.java.name, started.component!!.className)
        // The recorded intent is passed to a service built by hand, so onStartCommand sees the
        // same action and extras.
        Robolectric.buildService(MusicService::class.java, started).create().startCommand(0, 1)
        // Idling the main looper for one second lets the coroutine that sets the volume run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Only down events are kept, so each press counts once. For example, previous and then
        // play give two codes from four broadcasts.
        return app.broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_BUTTON && it.`package` == "com.zeta" }
            .map { it.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!! }
            .filter { it.action == KeyEvent.ACTION_DOWN }.map { it.keyCode }
    }

    @Test
    fun chosenDeviceConnectingOpensTheAppStartsTheSongAndSetsTheVolume() {
        // The volume starts at 0, so a change to the saved level shows.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val keys = broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, devices[0])
        assertEquals("com.zeta", app.nextStartedActivity.component!!.packageName)
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY), keys)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The level is a share of the maximum. For example, a maximum of 15 would give 15 × 0.4 =
        // 6.0, which rounds to 6.
        assertEquals(Math.round(max * 0.4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun otherDeviceOrLaunchOffDoesNothing() {
        // Phone is paired but not chosen, so no keys are sent.
        assertEquals(listOf<Int>(), broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, devices[1]))
        Phone.preferences.edit().putBoolean(key(R.string.pref_key_bluetooth_connect), false).commit()
        // With launch-on-connect off even Car does nothing, and no activity is started.
        assertEquals(listOf<Int>(), broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, devices[0]))
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun disconnectPausesOnlyWithItsSettingOn() {
        // Disconnect sends pause alone. Once the disconnect setting is off, nothing is sent.
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_PAUSE), broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, devices[0]))
        Phone.preferences.edit().putBoolean(key(R.string.pref_key_bluetooth_disconnect), false).commit()
        assertEquals(listOf<Int>(), broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, devices[0]))
    }
}
