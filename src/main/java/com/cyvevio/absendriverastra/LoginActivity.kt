/*
 * Runs the login screen. On start it asks for the INTERNET permission, then either sends a user
 * who is already logged in straight to MainActivity, or wipes the stored session keys and stops
 * BackgroundLocationService. The login button calls login(), which checks the network, the fields
 * and the email format before posting the credentials through Retrofit. A 200 response stores the
 * login flag, the token and the user as Gson JSON in SharedPrefManager, then opens MainActivity
 * with the user attached. Any other response or a failure resets the flag and shows a dialog.
 */
package com.cyvevio.absendriverastra

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import com.cyvevio.absendriverastra.api.Client
import com.cyvevio.absendriverastra.api.LoginData
import com.cyvevio.absendriverastra.api.LoginResponse
import com.cyvevio.absendriverastra.api.Route
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import java.util.regex.Pattern
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    /**
     * Assigned only in login(), just before the request is queued, and dismissed in both
     * callbacks, so the callbacks never see it uninitialised.
     */
    lateinit var dialog: ProgressDialog
    lateinit var sharedPrefManager: SharedPrefManager

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        requestPermission()
        // Must be assigned before the login-flag check below and before any login callback uses
        // it.
        sharedPrefManager = SharedPrefManager(this);

        // The !! turns a null result into a NullPointerException, which would crash the activity
        // on start.
        val spSudahLogin = sharedPrefManager.getSPSudahLogin()!!
        if (spSudahLogin) {
            val i = Intent(this, MainActivity::class.java)
            // Clearing the task means that pressing back in MainActivity cannot return to this
            // screen.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
            finish()
        } else {
            // Resets every session key that a successful login writes, plus the other stored state
            // keys, so a fresh login starts from empty storage.
            sharedPrefManager.saveSPBoolean("spSudahLogin", false)
            sharedPrefManager.spRemove("USER_TOKEN")
            sharedPrefManager.spRemove("USER")
            sharedPrefManager.spRemove("ALARM")
            sharedPrefManager.spRemove("status")
            sharedPrefManager.spRemove("TRACKING")
            sharedPrefManager.spRemove("KOORDINAT")
            // Stops location tracking left over from an earlier session.
            stopService(Intent(this, BackgroundLocationService::class.java))
        }

        var tombolLogin: CardView = findViewById(R.id.tombol_login)
        tombolLogin.setOnClickListener() {
            login()
        }

    }


    fun login() {
        val email: EditText = findViewById(R.id.input_email)
        val password: EditText = findViewById(R.id.input_password)
        val cm = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no network, so the null check counts that case
        // as offline.
        val nInfo = cm.activeNetworkInfo
        val connected = nInfo != null && nInfo.isAvailable && nInfo.isConnected
        if (!connected) {
            Toast.makeText(this,"Ops pastikan kamu terhubung dengan internet",Toast.LENGTH_LONG).show()
            return
        }
        var getEmailId = email.text.toString()
        var getPassword = password.text.toString()

        // The == "" and length == 0 checks are equivalent, and the input is not trimmed, so a
        // field of spaces passes here and is left to the email pattern or the server.
        if ((getEmailId == "") || (getEmailId.length == 0) || (getPassword == "") || (getPassword.length == 0)) {
            Toast.makeText(this, "Sialhkan isi semua kolom", Toast.LENGTH_SHORT).show()
        } else if (!EMAIL_ADDRESS_PATTERN.matcher(getEmailId).matches()) {
            Toast.makeText(this, "Slahkan masukan email yang valid", Toast.LENGTH_SHORT).show()
        } else {
            // Shows an indeterminate spinner while the request is in flight; both callbacks must
            // dismiss it.
            dialog = ProgressDialog.show(
                this, "",
                "Loading. Please wait...", true
            )
            val retrofit = Client().getClient()
            val apiRoute = retrofit!!.create(Route::class.java)
            // Reads the fields again instead of using getEmailId and getPassword; on the main
            // thread they hold the same text at this point.
            val loginCall = apiRoute.login(LoginData(email.text.toString(), password.text.toString()))
            // enqueue returns at once, and Retrofit on Android delivers the callbacks on the main
            // thread, so they can touch views and dialogs directly.
            loginCall?.enqueue(object : Callback<LoginResponse> {
                override fun onResponse(
                    call: Call<LoginResponse>,
                    response: Response<LoginResponse>
                ) {
                    dialog.dismiss()
                    //ketika login berhasil
                    if (response.code() == 200) {
                        // Outside the try below, so a 200 response with no body or no data throws
                        // here and is not caught.
                        val user = response.body()?.data!!
                        // Cara menyatakan berhasil login
                        sharedPrefManager.saveSPBoolean("spSudahLogin", true)
                        // If the token is null, toString() stores the literal text "null" instead
                        // of removing the key.
                        sharedPrefManager.saveSPString(
                            "USER_TOKEN",
                            response.body()?.token.toString()
                        )
                        sharedPrefManager.saveSPString(
                            "USER",
                            Gson().toJson(response.body()?.data)
                        )
                        val i = Intent(this@LoginActivity, MainActivity::class.java)

                        // Cara membawa data user berdasarkan table
                        //pertama Cara menyatakan pengiriman data sesuai tipe = .putExtra()
                        //kedua memanggil datanya sesuai data yang akan dikirim , user=data user
                        i.putExtra("User", user)
                        // Removes any activities above an existing MainActivity; finish() then
                        // removes this screen as well.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(i)
                        finish()
                    } else {
                        sharedPrefManager.saveSPBoolean("spSudahLogin", false)
                        try {
                            if (response.code() == 401) {

                                // errorBody().string() can be read only once. If the body is not
                                // JSON or has no "status" field, the exception goes to the catch
                                // below.
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                val dlgAlert: AlertDialog.Builder =
                                    MaterialAlertDialogBuilder(this@LoginActivity)
                                dlgAlert.setMessage(
                                    jObjError.getString("status") + "," + "silahkan periksa kembali email dan password" +
                                            "mu"
                                )
                                dlgAlert.setCancelable(false)
                                dlgAlert.setNegativeButton(
                                    "Cancel"
                                ) { dialog, which -> dialog.cancel() }

                                val alert = dlgAlert.create()
                                alert.setTitle("Ops!")
                                alert.show()
                            } else {
                                // For any other status code, the raw error JSON is shown as the
                                // message.
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                val dlgAlert: AlertDialog.Builder =
                                    MaterialAlertDialogBuilder(this@LoginActivity)
                                dlgAlert.setMessage(jObjError.toString())
                                dlgAlert.setCancelable(false)
                                dlgAlert.setNegativeButton(
                                    "Cancel"
                                ) { dialog, which -> dialog.cancel() }

                                val alert = dlgAlert.create()
                                alert.setTitle("Ada Masalah Saat Login")
                                alert.show()
                            }
                        } catch (e: Exception) {
                            // Parsing or dialog errors from either error branch end up here, so
                            // the user still gets the exception message as a toast.
                            Toast.makeText(
                                this@LoginActivity,
                                e.message.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    dialog.dismiss()
                    // Called when there is no HTTP response, such as a timeout or a failure to
                    // convert the response, so no error body is available.
                    sharedPrefManager.saveSPBoolean("spSudahLogin", false)
                    val dlgAlert: AlertDialog.Builder =
                        MaterialAlertDialogBuilder(this@LoginActivity)
                    dlgAlert.setMessage(t.message + t.toString())
                    dlgAlert.setCancelable(false)
                    dlgAlert.setNegativeButton(
                        "Cancel"
                    ) { dialog, which -> dialog.cancel() }

                    val alert = dlgAlert.create()
                    alert.setTitle("Ada Masalah Saat login")
                    alert.show()
                    Log.e("LOGIN_ERROR",t.message + t.toString())
                }
            })
        }

    }

    val EMAIL_ADDRESS_PATTERN: Pattern = Pattern.compile(
        "[a-zA-Z0-9+._%-+]{1,256}" +
                "@" +
                "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" +
                "(" +
                "\\." +
                "[a-zA-Z0-9][a-zA-Z0-9-]{0,25}" +
                ")+"
    )


    //menyiapkan hak akses auntentifikasi
    private fun requestPermission() {
        //cek apakah perlu menampilkan alasan izin
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.INTERNET
            )
        ) {
            //justifikasi
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.INTERNET),
                1
            )
        } else {
            // Request code 1 ties this request to the branch in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.INTERNET),
                1
            )
        }
    }

    //callback segala pemrosesan perizinan
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray)
    {
        when (requestCode) {
            1 -> {
                // An empty result array means the request was interrupted and is treated as a
                // denial. The toast is the only effect, and login stays available.
                if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Ops Tidak Memiliki Akses Internet", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
            }
        }
    }
}
