package com.d3m0li5h3r.apps.bridera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Hands each Bluetooth connect and disconnect broadcast, with its device, on to MusicService. */
class BluetoothReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The action tells connect from disconnect. The copied extras carry the device the service
        // checks.
        context.startService(Intent(context, MusicService::class.java).setAction(intent.action).putExtras(intent))
    }
}
