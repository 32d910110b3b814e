package com.cyvevio.absendriverastra.api

import com.cyvevio.absendriverastra.model.Transaksi
import com.google.gson.annotations.SerializedName

/**
 * The answer of riwayat-ekspedisi: the logged-in driver's deliveries.
 */
data class DetailRiwayatTransaksi(
    @SerializedName("status") var status: String,
    @SerializedName("data") var data: List<Transaksi>? = null,
    @SerializedName("message") var message: String? = null
)
