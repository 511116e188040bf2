/*
 * Sets the music stream volume to a percentage of its range after a short pause, packaged as a
 * suspend function object that callers run from a coroutine.
 */
package app.bridera.volume

import android.content.Context.AUDIO_SERVICE
import android.media.AudioManager
import android.media.AudioManager.FLAG_SHOW_UI
import android.media.AudioManager.STREAM_MUSIC
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.P

import com.d3m0li5h3r.apps.bridera.MusicService

import kotlinx.coroutines.delay

import kotlin.math.roundToInt

/**
 * The percentage is used as given, with no clamping to 0..100.
 */
internal class SetCurrentMediaVolumeCoroutine(
    private val service: MusicService,
    private val volumePercent: Int
): suspend () -> Unit {
    override suspend fun invoke() {
        // The delay is cancellable, so cancelling the calling coroutine during this 300 ms wait
        // skips the volume change.
        delay(300L)
        (service.getSystemService(AUDIO_SERVICE) as? AudioManager)
            ?.apply {
                val volumeRange = getStreamMaxVolume(STREAM_MUSIC) +
                        if (SDK_INT >= P) getStreamMinVolume(STREAM_MUSIC)
                        else 0
                // Scale the percentage onto the music stream's volume range
                val volume: Float = volumeRange * volumePercent / 100f
                // With a range of 15 and 50 percent, 7.5 rounds to 8; FLAG_SHOW_UI makes the
                // system show its volume UI.
                setStreamVolume(STREAM_MUSIC, volume.roundToInt(), FLAG_SHOW_UI)
            }
    }
}
