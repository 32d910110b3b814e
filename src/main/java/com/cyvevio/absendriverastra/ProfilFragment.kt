package com.cyvevio.absendriverastra

import android.app.AlarmManager
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.cyvevio.absendriverastra.MainActivity.Companion.mSwipeRefreshLayout
import com.cyvevio.absendriverastra.MainActivity.Companion.manager
import com.cyvevio.absendriverastra.MainActivity.Companion.pendingIntent
import com.cyvevio.absendriverastra.MainActivity.Companion.user
import com.cyvevio.absendriverastra.MainActivity.Companion.user_token
import com.cyvevio.absendriverastra.api.Client
import com.cyvevio.absendriverastra.api.DetailUserResponse
import com.cyvevio.absendriverastra.api.Route
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the shared user's name, email and position, and fetches the profile only when none is
 * loaded yet. Pull-to-refresh always fetches again.
 */
class ProfilFragment : Fragment() {
    lateinit var dialog: ProgressDialog
    lateinit var sharedPrefManager: SharedPrefManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profil, container, false)

        // isi data user
        sharedPrefManager = SharedPrefManager(requireActivity())
        val namaText = view.findViewById<TextView>(R.id.nama)
        val emailText = view.findViewById<TextView>(R.id.email)
        val posisiText = view.findViewById<TextView>(R.id.posisi)

        // The user lives in MainActivity's companion, so a profile fetched earlier is reused here
        // without a network call.
        if (user != null) {
            user!!.let {
                namaText.text = it.nama
                emailText.text = it.email
                posisiText.text = it.posisi
            }
        } else {
            getProfil()
        }

        // The refresh layout belongs to the activity, so each new fragment view replaces the
        // listener.
        mSwipeRefreshLayout!!.setOnRefreshListener {
            getProfil()
        }

        return view
    }

    fun getProfil() {
        // A new dialog is assigned on every call. Both callbacks dismiss it, so it must be set
        // before the request is queued.
        dialog = ProgressDialog.show(requireActivity(), "", "Loading. Please wait...", true)
        val apiRoute = Client().getClient(user_token)!!.create(Route::class.java)
        val apiResponse = apiRoute.detailUser()

        apiResponse?.enqueue(object : Callback<DetailUserResponse> {
            // Stops the spinner and refresh indicator before showing the error. If the dialog
            // can't be built, its exception message is shown as a toast instead.
            override fun onFailure(call: Call<DetailUserResponse>, t: Throwable) {
                dialog.dismiss()
                mSwipeRefreshLayout!!.isRefreshing = false
                // A screen left before the answer came has no activity to show the error on.
                if (activity == null) return
                try {
                    val dialogBuilder = MaterialAlertDialogBuilder(requireActivity())
                    dialogBuilder.setMessage(t.message)
                        .setCancelable(false)
                        .setNegativeButton("Cancel") { dialog, id ->
                            dialog.cancel()
                        }
                    val alert = dialogBuilder.create()
                    alert.setTitle("Ada Masalah Saat Menampilkan Data")
                    alert.show()
                } catch (e: Exception){
                    Toast.makeText(requireActivity(), "${e.message}", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call<DetailUserResponse>, response: Response<DetailUserResponse>) {
                dialog.dismiss()
                mSwipeRefreshLayout!!.isRefreshing = false
                // Only an exact 200 replaces the user. Any other code is shown while the screen is
                // there.
                if (response.code() == 200 ) {
                    user = response.body()!!.data
                    view?.findViewById<TextView>(R.id.nama)?.text = user!!.nama
                    view?.findViewById<TextView>(R.id.email)?.text = user!!.email
                    view?.findViewById<TextView>(R.id.posisi)?.text = user!!.posisi
                    // The GPS alarm is armed only if work status is "yes" and the stored ALARM
                    // flag is false, as it is when the key is missing.
                    if (user!!.status_kerja == "yes") {
                        // menghidupkan alarm gps
                        if (!sharedPrefManager.getBoolean("ALARM")) {
                            // alarm lama dihapus lalu alarm gps repeating dipasang ulang
                            cancelAlarm()
                            // cancelAlarm writes false and clears LAST_COORDINAT, then startAlarm
                            // writes true. Later fetches therefore skip re-arming.
                            startAlarm()
                        }
                    }
                } else if (activity != null) {
                    try {
                        // A body that isn't JSON throws here and is shown as a toast.
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        val dialogBuilder = MaterialAlertDialogBuilder(requireActivity())
                        dialogBuilder.setMessage(jObjError.toString())
                            .setCancelable(false)
                            .setNegativeButton("Cancel") { dialog, id ->
                                dialog.cancel()
                            }
                        val alert = dialogBuilder.create()
                        alert.setTitle("Ada Masalah Saat Menampilkan Data")
                        alert.show()
                    } catch (e: Exception){
                        Toast.makeText(requireActivity(), "${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * Repeats every 30000 ms (30 s), first firing now, and wakes the device.
     */
    fun startAlarm() {
        // interval untuk alarm setiap 30 detik
        val interval: Long = 30000

        // The context kept from onCreateView, as the answer may come after the screen is gone.
        manager = sharedPrefManager.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager!!.setRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis(),
            interval,
            pendingIntent
        )
        sharedPrefManager.saveSPBoolean("ALARM", true)
    }

    fun cancelAlarm() {
        // The flag and last coordinate are cleared even when there is no manager.
        if (manager != null) {
            // jika alarm sudah ada maka alarm akan dihancurkan terlebih dulu
            manager!!.cancel(pendingIntent)
        }

        // hapus status GPS ON dari cache SharedPreferences
        sharedPrefManager.saveSPBoolean("ALARM", false)

        // koordinat dihapus dari cache SharedPreferences
        sharedPrefManager.spRemove("LAST_COORDINAT")
    }

}
