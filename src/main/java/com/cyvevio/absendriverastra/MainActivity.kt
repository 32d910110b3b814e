/*
 * Hosts the signed-in main screen. It restores the user from the launching intent or from stored
 * JSON, then either builds the drawer and navigation or sends the app back to LoginActivity.
 * Session data and the alarm handles live in the companion object, so logout can clear them in one
 * place. A 30-second repeating broadcast to AlarmReceiver is started or cancelled based on the
 * user's status_kerja and the stored "ALARM" flag.
 */
package com.cyvevio.absendriverastra

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cyvevio.absendriverastra.model.User
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Companion fields are shared across instances and outlive a finished activity, which is
         * why logout nulls user and user_token explicitly.
         */
        var user_token: String? = null
        var user: User? = null
        var pendingIntent: PendingIntent? = null
        var manager: AlarmManager? = null
        lateinit var mHeaderView : View
        var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    }
    private lateinit var toggle: ActionBarDrawerToggle
    lateinit var sharedPrefManager: SharedPrefManager
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var dialog: ProgressDialog
    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestPermission()
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        mSwipeRefreshLayout = findViewById(R.id.refresh)
        sharedPrefManager =  SharedPrefManager(this)
        // An extra passed at launch wins; the stored "USER" JSON is only a fallback. When nothing
        // is stored, Gson returns null and user stays null, which routes to login below.
        MainActivity.user = intent.getParcelableExtra("User")
        if(MainActivity.user == null){
            val json: String? = sharedPrefManager.getString("USER")
            var storedUser = Gson().fromJson(json, User::class.java)
            if (storedUser != null) {
                MainActivity.user = storedUser
            }
        }
        user_token = sharedPrefManager.getUserToken()
        val spSudahLogin = sharedPrefManager.getSPSudahLogin()!!

        // Both the saved login flag and a resolved user are required; either missing sends the
        // else branch to a fresh LoginActivity task.
        if (spSudahLogin && MainActivity.user != null) {
            drawerLayout = findViewById(R.id.drawer_layout)
            toggle = ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close

            )
            drawerLayout.addDrawerListener(toggle)

            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)



            navView = findViewById(R.id.nav_view)
            val navController = findNavController(R.id.nav_host_fragment)

            // Passing each menu ID as a set of Ids because each
            // menu should be considered as top level destinations.
            appBarConfiguration = AppBarConfiguration(
                setOf(
                    R.id.profil, R.id.menu, R.id.logout
                ), drawerLayout
            )
            setupActionBarWithNavController(navController, appBarConfiguration)
            navView.setupWithNavController(navController)

            val alarmIntent = Intent(
                this,
                AlarmReceiver::class.java
            )
            // Built here as well as in startAlarm, so the logout handler has a matching
            // PendingIntent to cancel. Request code 0 and the same AlarmReceiver intent match an
            // alarm scheduled by an earlier run.
            pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0)
            // Logout clears the in-memory session and the stored token and user, then opens
            // LoginActivity. It also cancels the repeating alarm, removes the tracking keys and
            // stops BackgroundLocationService. Returning true consumes the click, so navigation
            // does not move to the logout destination.
            navView.menu.findItem(R.id.logout).setOnMenuItemClickListener {
                MainActivity.user = null
                user_token = null
                sharedPrefManager.saveSPBoolean("spSudahLogin", false)
                sharedPrefManager.spRemove("USER_TOKEN")
                sharedPrefManager.spRemove("USER")
                val i = Intent(this, LoginActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(i)
                finish()
                manager = getSystemService(ALARM_SERVICE) as AlarmManager
                if(manager!=null){
                    manager!!.cancel(pendingIntent)
                }
                sharedPrefManager.spRemove("ALARM")
                sharedPrefManager.spRemove("status")
                sharedPrefManager.spRemove("TRACKING")
                sharedPrefManager.spRemove("KOORDINAT")
                stopService(
                    Intent(
                        this,
                        BackgroundLocationService::class.java
                    )
                )
                true
            }


            // Schedules only when no alarm is flagged and status_kerja is "yes". A value of "no"
            // cancels. Any other case leaves things unchanged; for example, ALARM true with status
            // "yes" matches neither branch.
            if(sharedPrefManager.getBoolean("ALARM")==false && MainActivity.user!!.status_kerja=="yes"){
                val alarmIntent = Intent(
                    this,
                    AlarmReceiver::class.java
                )
                pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0)
                startAlarm()
            }else if(MainActivity.user!!.status_kerja=="no"){
                cancelAlarm()
            }
        } else {
            val i = Intent(this, LoginActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
            finish()
        }

    }

    /**
     * If any one permission is missing, all are requested together under request code 1.
     * ACCESS_BACKGROUND_LOCATION is added only on API 29 and above, where it exists as a separate
     * permission.
     */
    private fun requestPermission() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
                ||  ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
                if (Build.VERSION.SDK_INT >= 29){
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        ),
                        1
                    )
                }else{
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        1
                    )
                }

        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Result indexes follow the request order: index 0 is CAMERA and index 1 is
        // ACCESS_FINE_LOCATION, on both the API 29+ and the older request.
        if (requestCode == 1) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this@MainActivity,
                    "Ops " +
                            "Tidak Memiliki Akses Kamera",
                    Toast.LENGTH_SHORT
                ).show()
            }
            if (grantResults.isEmpty() || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                        this,
                        "Ops Tidak Memiliki Akses Lokasi", Toast.LENGTH_SHORT
                    ).show()
            }
        }
    }

    /**
     * Uses RTC_WAKEUP with the current time as the first trigger, so AlarmReceiver fires at once
     * and then every 1000 × 30 = 30,000 ms, waking the device. Setting the "ALARM" flag stops
     * onCreate from scheduling again.
     */
    fun startAlarm() {
        manager = getSystemService(ALARM_SERVICE) as AlarmManager
        val interval: Long = 1000 * 30.toLong()
        manager!!.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent)
        sharedPrefManager.saveSPBoolean("ALARM",true)
    }
    /**
     * Fetches manager, as an alarm may be left from an earlier process; the flag is reset and the
     * stored coordinate dropped either way.
     */
    fun cancelAlarm() {
        manager = getSystemService(ALARM_SERVICE) as AlarmManager
        if(manager!=null){
            manager!!.cancel(pendingIntent)
        }
        sharedPrefManager.saveSPBoolean("ALARM",false)
        sharedPrefManager.spRemove("LAST_COORDINAT")
    }

    /**
     * Set by the first back press and reset by a delayed Handler after 2000 ms. A second press
     * inside that window exits.
     */
    private var doubleBackToExitPressedOnce = false
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish()
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Silahkan tekan kembali sekali lagi untuk keluar", Toast.LENGTH_SHORT)
            .show()
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }
}
