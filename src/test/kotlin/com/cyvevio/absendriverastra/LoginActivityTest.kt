/*
 * Drives LoginActivity against the stub server. It covers a good login, each way a login can fail,
 * and what a launch does with a stored session. Session state is read straight from the shared
 * preferences that the app writes.
 */
package com.cyvevio.absendriverastra

import android.content.Context
import android.net.ConnectivityManager
import com.cyvevio.absendriverastra.model.User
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
class LoginActivityTest : StubTest() {

    @Test
    fun loginOpensMainWithTheDriverAndStoresTheSession() {
        val login = attemptLogin("budi@astra.co.id", "rahasia123")
        val main = awaitMain(login)
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("Budi Santoso", main.getParcelableExtra<User>("User")!!.nama)
        assertTrue(prefs.getBoolean("spSudahLogin", false))
        // Only the token's length is checked, because its value comes from the stub.
        assertTrue(prefs.getString("USER_TOKEN", "")!!.length > 10)
        // The whole driver is stored as JSON, and this driver is not yet at work.
        assertTrue(prefs.getString("USER", "")!!.contains("\"status_kerja\":\"no\""))
    }

    @Test
    fun badInputAndFailedRequestsLeaveTheDriverLoggedOut() {
        attemptLogin("", "rahasia123")
        assertEquals("Sialhkan isi semua kolom", ShadowToast.getTextOfLatestToast())
        attemptLogin("budi.astra.co.id", "rahasia123")
        assertEquals("Slahkan masukan email yang valid", ShadowToast.getTextOfLatestToast())

        attemptLogin("budi@astra.co.id", "salah")
        // Passing null makes any alert count as new, since none has been shown in this test yet.
        assertTrue(awaitAlert(null).startsWith("Login gagal,"))
        assertFalse(prefs.getBoolean("spSudahLogin", true))

        stub.stop()
        // The current alert is kept so that the wait below needs a newer one and does not match
        // the wrong-password alert again.
        val refused = latestAlert()
        attemptLogin("budi@astra.co.id", "rahasia123")
        assertTrue(awaitAlert(refused).contains("Failed to connect"))
        assertFalse(prefs.getBoolean("spSudahLogin", true))

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the login ends in a toast, and no token is stored.
        shadowOf(cm).setActiveNetworkInfo(null)
        attemptLogin("budi@astra.co.id", "rahasia123")
        assertEquals("Ops pastikan kamu terhubung dengan internet", ShadowToast.getTextOfLatestToast())
        assertNull(prefs.getString("USER_TOKEN", null))
    }

    @Test
    fun launchResumesAStoredLoginOrClearsTheSession() {
        // commit writes synchronously, so the activity built next sees these values.
        prefs.edit().putBoolean("spSudahLogin", true).putString("USER_TOKEN", "t").commit()
        val resumed = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, startedActivity(resumed)!!.component!!.className)
        assertTrue(resumed.isFinishing)

        // A launch with spSudahLogin false must clear leftover session keys, tracking ones such as
        // KOORDINAT included.
        prefs.edit().putBoolean("spSudahLogin", false).putString("KOORDINAT", "1,2").commit()
        val fresh = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertFalse(fresh.isFinishing)
        assertNull(prefs.getString("USER_TOKEN", null))
        assertNull(prefs.getString("KOORDINAT", null))
    }
}
