/*
 * Gson sends this object as the body of the update-lokasi request, with one string under
 * koordinat.
 */
package com.cyvevio.absendriverastra.api

import com.google.gson.annotations.SerializedName

data class UpdateLokasi(
    @SerializedName("koordinat") var koordinat: String
)
