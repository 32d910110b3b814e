/*
 * Gson maps a JSON reply into a required status string, an optional User under data, and an
 * optional message.
 */
package com.cyvevio.absendriverastra.api

import com.cyvevio.absendriverastra.model.User
import com.google.gson.annotations.SerializedName

data class DetailUserResponse(
    @SerializedName("status") var status: String,
    @SerializedName("data") var data: User? = null,
    @SerializedName("message") var message: String? = null
)
