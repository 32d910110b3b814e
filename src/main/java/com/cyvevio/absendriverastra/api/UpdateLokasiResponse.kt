/*
 * Gson maps the update-lokasi reply into a required status and an optional message.
 */
package com.cyvevio.absendriverastra.api

import com.google.gson.annotations.SerializedName

data class UpdateLokasiResponse(
    @SerializedName("status") var status: String,
    @SerializedName("message") var message: String? = null
)
