/*
 * Gson maps the login reply into a required status plus an optional User, message and token, which
 * stay null when absent.
 */
package com.cyvevio.absendriverastra.api

import com.cyvevio.absendriverastra.model.User
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("status") var status: String,
    @SerializedName("data") var data: User? = null,
    @SerializedName("message") var message: String? = null,
    @SerializedName("token") var token: String? = null
)
