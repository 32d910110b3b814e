package com.cyvevio.absendriverastra.api

import com.cyvevio.absendriverastra.model.Transaksi
import com.google.gson.annotations.SerializedName

/**
 * The answer of scan-in and scan-out: the scanned delivery with its new status.
 */
data class DetailTransaksi(
    @SerializedName("status") var status: String,
    @SerializedName("data") var data: Transaksi? = null,
    @SerializedName("message") var message: String? = null
)
