/*
 * Records the start or end of a delivery by scanning its QR code. Each card launches
 * PindaiActivity for a result with request code SCAN_IN or SCAN_OUT. onActivityResult maps that
 * code to "in" or "out", and absen posts the scanned code with the token held in
 * MainActivity.user_token. A 200 answer shows the delivery code with its new status and toasts the
 * server's message. Other answers and network failures end in a non-cancelable alert.
 */
package com.cyvevio.absendriverastra

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.cyvevio.absendriverastra.api.AbsenData
import com.cyvevio.absendriverastra.api.Client
import com.cyvevio.absendriverastra.api.DetailTransaksi
import com.cyvevio.absendriverastra.api.Route
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The attendance menu: scan in or scan out. Each opens PindaiActivity; the scanned delivery code
 * is posted to scan-in or scan-out and the delivery it names is shown with its new status.
 */
class MenuAbsenActivity : AppCompatActivity() {
    /**
     * Assigned anew by each absen call and dismissed in both callbacks, so it must not be read
     * before the first call.
     */
    lateinit var dialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_absen)
        findViewById<CardView>(R.id.scan_in).setOnClickListener { pindai(SCAN_IN) }
        findViewById<CardView>(R.id.scan_out).setOnClickListener { pindai(SCAN_OUT) }
    }

    private fun pindai(requestCode: Int) {
        startActivityForResult(Intent(this, PindaiActivity::class.java), requestCode)
    }

    // Leaving the scanner with Back gives RESULT_CANCELED and posts nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanner returns the code as the extra "hasil". A cancelled scan may bring no Intent
        // at all, and the safe call turns that into null.
        val kode = data?.getStringExtra("hasil")
        if (resultCode == RESULT_OK && kode != null) {
            // Any request code other than SCAN_IN is treated as scan-out.
            absen(if (requestCode == SCAN_IN) "in" else "out", kode)
        }
    }

    fun absen(type: String, kode: String) {
        // This indeterminate modal spinner stays up until one of the two callbacks dismisses it.
        dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true)
        val route = Client().getClient(MainActivity.user_token)!!.create(Route::class.java)
        route.scanQRCode(type, AbsenData(kode)).enqueue(object : Callback<DetailTransaksi> {
            override fun onResponse(call: Call<DetailTransaksi>, response: Response<DetailTransaksi>) {
                dialog.dismiss()
                if (response.code() == 200) {
                    // Example: a body whose data has kd_transaksi "TRX-1001" and status "Terkirim"
                    // shows "TRX-1001" and "Status : Terkirim" on two lines.
                    val transaksi = response.body()!!.data!!
                    findViewById<TextView>(R.id.hasil_scan).text =
                        "${transaksi.kd_transaksi}\nStatus : ${transaksi.status}"
                    Toast.makeText(this@MenuAbsenActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                } else {
                    try {
                        // The error body is parsed as JSON and printed back as JSON text. A body
                        // that is not JSON throws, and that exception's message is toasted instead
                        // of showing the alert.
                        showError(JSONObject(response.errorBody()!!.string()).toString())
                    } catch (e: Exception) {
                        Toast.makeText(this@MenuAbsenActivity, e.message.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onFailure(call: Call<DetailTransaksi>, t: Throwable) {
                dialog.dismiss()
                // Covers failures with no HTTP answer, such as a refused connection; their message
                // goes into the same alert.
                showError(t.message)
            }
        })
    }

    /**
     * Back and outside touches cannot dismiss the alert, so Cancel is the only way to close it.
     */
    private fun showError(message: String?) {
        val alert = MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }
            .create()
        alert.setTitle("Ada Masalah Saat Absen")
        alert.show()
    }

    companion object {
        const val SCAN_IN = 1
        const val SCAN_OUT = 2
    }
}
