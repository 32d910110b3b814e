/*
 * Loads a list of transactions from the server into a RecyclerView, and supports pull-to-refresh,
 * live search filtering and tapping a card to start navigation to the dealer's address. onCreate
 * sets up the toolbar, the list, the refresh listener and the search box, then starts the first
 * load through getRiwayatEkspedisi. That method shows a modal progress dialog and enqueues a
 * Retrofit call authorised with MainActivity.user_token. Both callbacks first dismiss the dialog
 * and stop the refresh spinner. On a 200 response a new adapter is built and installed; otherwise
 * an error dialog is shown.
 */
package com.cyvevio.absendriverastra

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cyvevio.absendriverastra.adapter.CustomRecyclerViewAdapter
import com.cyvevio.absendriverastra.api.Client
import com.cyvevio.absendriverastra.api.DetailRiwayatTransaksi
import com.cyvevio.absendriverastra.api.Route
import com.cyvevio.absendriverastra.model.Transaksi
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StatusActivity : AppCompatActivity() {

    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Stays null until the first 200 response, and is replaced by a fresh adapter on every
     * successful reload, so search always filters the current list.
     */
    var dataAdapter: CustomRecyclerViewAdapter<Transaksi>? = null
    /**
     * Reassigned on every fetch; each callback dismisses whichever dialog this field holds when it
     * runs.
     */
    lateinit var dialog: ProgressDialog
    lateinit var rv: RecyclerView
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorWhite))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        supportActionBar?.title = "Status Riwayat Ekspedisi"

        rv = findViewById(R.id.rv)
        rv.setHasFixedSize(true)
        rv.layoutManager = LinearLayoutManager(this)

        // Assigned before the first fetch because both callbacks dereference it to reset the
        // spinner.
        mSwipeRefreshLayout = findViewById(R.id.refresh)
        getRiwayatEkspedisi()

        // A pull reruns the whole fetch, which replaces the list instead of appending to it.
        mSwipeRefreshLayout!!.setOnRefreshListener {
            getRiwayatEkspedisi()
        }

        val data_search = findViewById<SearchView>(R.id.data_search)
        data_search.setOnQueryTextListener(object:
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // The null-safe calls make typing a no-op until an adapter exists; returning false
                // leaves the SearchView's default handling in place.
                dataAdapter?.filter?.filter(newText)
                return false
            }
        })
    }

    fun getRiwayatEkspedisi(){

        // Indeterminate and modal; it stays up until one of the callbacks below dismisses it.
        dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true)
        // A client is built on each fetch, so a token changed in MainActivity takes effect on the
        // next refresh.
        val route : Route = Client().getClient(MainActivity.user_token)!!.create(Route::class.java)
        val call = route.riwayatTransaksi()
        call?.enqueue(object : Callback<DetailRiwayatTransaksi> {

            // Retrofit calls this for network errors or errors converting the response, not for
            // HTTP error codes.
            override fun onFailure(call: Call<DetailRiwayatTransaksi>, t: Throwable) {
                dialog.dismiss()
                mSwipeRefreshLayout!!.isRefreshing = false
                try {
                    val dialogBuilder = MaterialAlertDialogBuilder(this@StatusActivity)
                    dialogBuilder.setMessage(t.message)
                        .setCancelable(false)
                        .setNegativeButton("Cancel") { dialog, id -> dialog.cancel()
                        }
                    val alert = dialogBuilder.create()
                    alert.setTitle("Ada Masalah Saat Menampilkan Data")
                    alert.show()

                }catch (e: Exception){
                    // If the alert dialog cannot be built or shown, the exception text appears as
                    // a Toast instead.
                    Toast.makeText(this@StatusActivity, e.message.toString(), Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call<DetailRiwayatTransaksi>, response: Response<DetailRiwayatTransaksi>) {
                dialog.dismiss()
                mSwipeRefreshLayout!!.isRefreshing = false

                //Check if response is successful.
                if (response.code() == 200) {
                    // The lambda runs once for each row, receiving the inflated view, its
                    // Transaksi and its position.
                    dataAdapter = CustomRecyclerViewAdapter<Transaksi>(R.layout.item_riwayat_ekspedisi) { view, transaksi, pos ->
                        //bind transaction, dealer and address to the item view
                        val transaksiText = view.findViewById<TextView>(R.id.text1)
                        // For example, code T1, date 2020-01-01 and status Dikirim produce "T1 /
                        // 2020-01-01" with "Status : Dikirim" on the next line.
                        transaksiText.text = "${transaksi.kd_transaksi} / ${transaksi.tgl_transaksi}\nStatus : ${transaksi.status}"

                        val dealerText = view.findViewById<TextView>(R.id.text2)
                        dealerText.text = "Dealer : ${transaksi.dealer!!.nama_dealer} / Penerima :${transaksi.penerima}"

                        val alamatText = view.findViewById<TextView>(R.id.text3)
                        alamatText.text = transaksi.dealer!!.alamat_dealer

                        val card = view.findViewById<MaterialCardView>(R.id.card)

                        card.setOnClickListener {
                            // The dealer's address becomes the query of a google.navigation URI,
                            // and ACTION_VIEW hands it to a navigation app.
                            val uri = Uri.parse("google.navigation:q=${transaksi.dealer!!.alamat_dealer}")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                    }
                    // Items are loaded before the adapter is attached, so the list appears already
                    // filled.
                    dataAdapter!!.addItems(response.body()!!.data!!)
                    rv.adapter = dataAdapter
                } else {
                    try {
                        // The error body is parsed as JSON; if it is not JSON, JSONObject throws
                        // and the catch shows a Toast.
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        val dialogBuilder = MaterialAlertDialogBuilder(this@StatusActivity)
                        dialogBuilder.setMessage(jObjError.toString())
                            .setCancelable(false)
                            .setNegativeButton("Cancel") { dialog, id -> dialog.cancel()
                            }
                        val alert = dialogBuilder.create()
                        alert.setTitle("Ada Masalah Saat Menampilkan Data")
                        alert.show()

                    }catch (e: Exception){
                        Toast.makeText(this@StatusActivity, e.message.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Catches the home item as well and returns true to consume the event.
            android.R.id.home ->{
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
