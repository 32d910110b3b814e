/*
 * Tests MainActivity's drawer, Back handling, profile refresh and logout against the stub server.
 * Profile changes are made on the stub's driver record and pulled in through pull(refresh). The
 * tracking alarm is observed through the shadow AlarmManager's scheduled list. Several tests write
 * MainActivity's static fields directly, and StubTest resets them before each test.
 */
package com.cyvevio.absendriverastra

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StubTest() {
    /**
     * This is a getter, so each read sees the alarms scheduled at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun mainScreenShowsDrawerDestinationsAndAsksTwiceBeforeLeaving() {
        val main = loggedInMain("budi@astra.co.id", "rahasia123")
        val navView = main.findViewById<NavigationView>(R.id.nav_view)
        assertEquals("Profil", navView.menu.findItem(R.id.profil).title)
        // The profile destination is where navigation starts after login.
        assertEquals(R.id.profil, main.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals("Budi Santoso", text(main, R.id.nama))

        navView.menu.performIdentifierAction(R.id.menu, 0)
        waitFor("menu fragment") { main.findViewById<android.view.View>(R.id.menu_absen) != null }
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))

        // The first Back only shows a warning toast; the second one finishes the activity.
        main.onBackPressed()
        assertEquals("Silahkan tekan kembali sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun profileRefreshShowsNewDataAndSetsTheAlarmWhileAtWork() {
        val main = loggedInMain("budi@astra.co.id", "rahasia123")
        assertEquals("Driver Ekspedisi", text(main, R.id.posisi))
        // This driver starts out not at work, so logging in sets no alarm.
        assertTrue(alarms.isEmpty())

        stub.driver("budi@astra.co.id").apply { nama = "Budi S."; posisi = "Kepala Driver"; status_kerja = "yes" }
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.refresh)
        pull(refresh)
        waitFor("refreshed profile") { text(main, R.id.nama) == "Budi S." }
        assertEquals("Kepala Driver", text(main, R.id.posisi))
        assertEquals("budi@astra.co.id", text(main, R.id.email))
        assertFalse(refresh.isRefreshing)
        // Once status_kerja is "yes", a repeating 30 s alarm aimed at AlarmReceiver is scheduled.
        assertEquals(30_000L, alarms.single().interval)
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarms.single().operation).savedIntent.component!!.className)

        stub.driver("budi@astra.co.id").status_kerja = "no"
        // With no cached manager, the next profile load with status_kerja "no" must still remove
        // the alarm set above.
        MainActivity.manager = null // as after a restart of the app's process
        loggedInMain("budi@astra.co.id", "rahasia123")
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun profileAnswersAfterTheScreenIsGoneAreHandledQuietly() {
        // Built through the controller so that its lifecycle can be driven by hand.
        val first = Robolectric.buildActivity(MainActivity::class.java, login("budi@astra.co.id", "rahasia123")).setup()
        val refresh = first.get().findViewById<SwipeRefreshLayout>(R.id.refresh)
        // The stub refuses this token, so the pull ends in an error answer.
        MainActivity.user_token = "ditolak"
        pull(refresh)
        // The activity is destroyed before the answer lands. The callback must still stop the
        // spinner and must not fail on the closed screen.
        first.pause().stop().destroy()
        waitFor("refused profile") { !refresh.isRefreshing }

        stub.driver("budi@astra.co.id").status_kerja = "yes"
        val second = Robolectric.buildActivity(MainActivity::class.java, login("budi@astra.co.id", "rahasia123")).setup()
        pull(second.get().findViewById(R.id.refresh))
        second.pause().stop().destroy()
        // An at-work answer that reaches a destroyed screen still schedules the alarm.
        waitFor("alarm set") { alarms.isNotEmpty() }
    }

    @Test
    fun profileErrorsShowTheDialogAndStopTheSpinner() {
        val main = loggedInMain("budi@astra.co.id", "rahasia123")
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.refresh)
        MainActivity.user_token = "ditolak"
        pull(refresh)
        // A refused token and then a refused connection must each end in an alert and a stopped
        // spinner.
        assertTrue(awaitAlert().contains("Unauthorized"))
        assertFalse(refresh.isRefreshing)

        stub.stop()
        pull(refresh)
        assertTrue(awaitAlert().contains("Failed to connect"))
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun logoutClearsTheSessionStopsTrackingAndShowsLogin() {
        val main = loggedInMain("sari@astra.co.id", "sari2026")
        assertEquals(1, alarms.size)
        prefs.edit().putString("KOORDINAT", "1,2").putString("TRACKING", "on").putString("status", "ok").commit()
        // Drains earlier stop records so that the check below sees only the stop caused by logout.
        while (shadowOf(app).nextStoppedService != null) Unit

        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.logout, 0)
        // Each session and tracking key must be removed entirely, not just emptied.
        for (key in listOf("USER_TOKEN", "USER", "ALARM", "KOORDINAT", "TRACKING", "status")) {
            assertFalse(key, prefs.contains(key))
        }
        assertFalse(prefs.getBoolean("spSudahLogin", true))
        assertTrue(alarms.isEmpty())
        assertEquals(BackgroundLocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(LoginActivity::class.java.name, startedActivity(main)!!.component!!.className)
        assertTrue(main.isFinishing)
        // The static user is cleared as well, so that a later login starts fresh.
        assertNull(MainActivity.user)
    }
}
