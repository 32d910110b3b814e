/*
 * Checks the tracking loop end to end: a logged-in driver who is at work gets one alarm, and each
 * firing sends the device's current position to the stub server.
 */
package com.cyvevio.absendriverastra

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundLocationServiceTest : StubTest() {

    /** Sets the device's position, fires the scheduled alarm and runs the service it starts. */
    private fun fireAlarmAt(lat: Double, lng: Double) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = lat
        location.longitude = lng
        // A current timestamp makes this fix the newest one, so the service's pick by time returns
        // it.
        location.time = System.currentTimeMillis()
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)

        // single() also asserts that exactly one alarm is scheduled.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        alarm.operation!!.send()
        // Delivers the broadcast to AlarmReceiver, whose service start is then read back.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(BackgroundLocationService::class.java.name, started.component!!.className)
        // Robolectric records service starts without running them, so the service is built and
        // started here by hand.
        Robolectric.buildService(BackgroundLocationService::class.java, started).create().startCommand(0, 1)
    }

    @Test
    fun alarmAtWorkPostsTheDevicePositionForTheDriver() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        loggedInMain("sari@astra.co.id", "sari2026")
        val driver = stub.driver("sari@astra.co.id")

        fireAlarmAt(-6.2, 106.8)
        // The post is asynchronous, so waitFor runs the main looper until the stub holds the new
        // coordinates.
        waitFor("first position") { driver.koordinat == "-6.2,106.8" }
        fireAlarmAt(-6.25, 106.85)
        waitFor("second position") { driver.koordinat == "-6.25,106.85" }
        // Only a 200 answer writes LAST_COORDINAT, so it must hold the second position.
        assertEquals("-6.25,106.85", prefs.getString("LAST_COORDINAT", null))
    }
}
