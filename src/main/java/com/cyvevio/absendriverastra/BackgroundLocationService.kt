/*
 * Reads the device's newest position at each start, posts it to the server and then stops itself.
 * onStartCommand saves the position under KOORDINAT before the request, and under LAST_COORDINAT
 * only after a 200 answer, so the two keys differ while a post is pending or after one fails. The
 * no-position path, both response branches and onFailure each end in stopSelf(startId), and
 * START_NOT_STICKY keeps a killed service from being restarted until something starts it again.
 */
package com.cyvevio.absendriverastra

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat
import com.cyvevio.absendriverastra.api.Client
import com.cyvevio.absendriverastra.api.Route
import com.cyvevio.absendriverastra.api.UpdateLokasi
import com.cyvevio.absendriverastra.api.UpdateLokasiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Started by AlarmReceiver at each alarm: reads the newest known position from the framework's
 * LocationManager and posts it as "lat,lng" to update-lokasi under the stored token. KOORDINAT
 * keeps the position read, LAST_COORDINAT the last one the server accepted.
 */
class BackgroundLocationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val sharedPrefManager = SharedPrefManager(this)
        val location = lastLocation()
        // Without the permission or any cached fix there is nothing to send, and stopping here
        // leaves both stored keys as they were.
        if (location == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // Example: latitude -6.2 and longitude 106.8 give "-6.2,106.8", which is the form the
        // server receives and the stored keys hold.
        val koordinat = "${location.latitude},${location.longitude}"
        sharedPrefManager.saveSPString("KOORDINAT", koordinat)
        // A new Retrofit is built for each start and carries the token stored at login as a Bearer
        // header.
        val route = Client().getClient(sharedPrefManager.getUserToken())!!.create(Route::class.java)
        route.updateLokasi(UpdateLokasi(koordinat)).enqueue(object : Callback<UpdateLokasiResponse> {
            override fun onResponse(
                call: Call<UpdateLokasiResponse>,
                response: Response<UpdateLokasiResponse>
            ) {
                if (response.code() == 200) {
                    sharedPrefManager.saveSPString("LAST_COORDINAT", koordinat)
                } else {
                    Log.e("LOKASI_ERROR", response.errorBody()?.string().toString())
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // request begun by an overlapping start is not cut short.
                stopSelf(startId)
            }

            override fun onFailure(call: Call<UpdateLokasiResponse>, t: Throwable) {
                Log.e("LOKASI_ERROR", t.toString())
                stopSelf(startId)
            }
        })
        return START_NOT_STICKY
    }

    /**
     * Returns null without location permission. Otherwise it returns the more recent of the GPS
     * and network providers' cached fixes, or null when neither has one. Example: a GPS fix with
     * time 100 and a network fix with time 200 yield the network fix.
     */
    private fun lastLocation(): Location? {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) return null
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }
}
