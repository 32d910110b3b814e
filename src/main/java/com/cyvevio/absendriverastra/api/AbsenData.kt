package com.cyvevio.absendriverastra.api

import com.google.gson.annotations.SerializedName

/**
 * Sent as the JSON body of scan-in and scan-out: the delivery code read from the QR code.
 */
data class AbsenData(
    @SerializedName("kd_transaksi") var kd_transaksi: String
)
