/*
 * Defines the Gson shapes for one delivery and its dealer, as read from the history and scan
 * answers.
 */
package com.cyvevio.absendriverastra.model

import com.google.gson.annotations.SerializedName

/**
 * One delivery of the driver's history. toString gives the values the history search matches.
 */
data class Transaksi(
    @SerializedName("kd_transaksi") var kd_transaksi: String? = null,
    @SerializedName("tgl_transaksi") var tgl_transaksi: String? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName("penerima") var penerima: String? = null,
    @SerializedName("dealer") var dealer: Dealer? = null
) {
    /**
     * Null fields print as "null". The dealer's toString adds its name and address, so a history
     * search can also match on either of those.
     */
    override fun toString() = "$kd_transaksi $tgl_transaksi $status $penerima $dealer"
}

data class Dealer(
    @SerializedName("nama_dealer") var nama_dealer: String? = null,
    @SerializedName("alamat_dealer") var alamat_dealer: String? = null
) {
    override fun toString() = "$nama_dealer $alamat_dealer"
}
