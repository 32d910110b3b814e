/*
 * Gson writes these two credentials as the JSON body that Route.login posts.
 */
package com.cyvevio.absendriverastra.api

import com.google.gson.annotations.SerializedName

data class LoginData(
    @SerializedName("email") var email: String,
    @SerializedName("password") var password: String
)
