package com.cyvevio.absendriverastra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the 30 s tracking alarm that MainActivity and ProfilFragment set, and starts
 * BackgroundLocationService for each one.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.startService(Intent(context, BackgroundLocationService::class.java))
    }
}
