package com.cyvevio.absendriverastra

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvevio.absendriverastra.api.Client
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ApiStub

/** Starts a fresh API stand-in for each test and points Client at it. */
abstract class StubTest {
    lateinit var stub: ApiStub
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = app.getSharedPreferences("AbsenDriverAstra", Context.MODE_PRIVATE)

    @Before
    fun startStub() {
        stub = ApiStub()
        System.setProperty(Client.BASE_URL_PROPERTY, stub.start())
        MainActivity.user = null
        MainActivity.user_token = null
        MainActivity.manager = null
        MainActivity.pendingIntent = null
    }

    @After
    fun stopStub() = stub.stop()

    /** Runs the main looper until cond holds: Retrofit calls back on it from OkHttp's threads. */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Fills LoginActivity's form and presses the login card. */
    fun attemptLogin(email: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.input_email).setText(email)
        login.findViewById<EditText>(R.id.input_password).setText(password)
        login.findViewById<View>(R.id.tombol_login).performClick()
        return login
    }

    /** Logs in through LoginActivity and returns the Intent it starts MainActivity with. */
    fun login(email: String, password: String): Intent = awaitMain(attemptLogin(email, password))

    /** Waits until the given LoginActivity starts MainActivity and returns that Intent. */
    fun awaitMain(login: LoginActivity): Intent {
        var next: Intent? = null
        waitFor("login") { next = startedActivity(login); next != null }
        return next!!
    }

    /** The next activity that the given one started, passing over permission requests. */
    fun startedActivity(activity: Activity): Intent? {
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: return null
            if (next.component != null || next.data != null) return next
        }
    }

    fun loggedInMain(email: String, password: String): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, login(email, password)).setup().get()

    /** What a pull on the SwipeRefreshLayout does: spinner on, then its listener. */
    fun pull(refresh: SwipeRefreshLayout) {
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The newest Material alert (not a ProgressDialog), or null. */
    fun latestAlert() = ShadowDialog.getLatestDialog() as? AlertDialog

    /** Waits for an alert newer than before and gives its message. */
    fun awaitAlert(before: AlertDialog? = latestAlert()): String {
        waitFor("an alert") { latestAlert().let { it != null && it != before } }
        return latestAlert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }
}
