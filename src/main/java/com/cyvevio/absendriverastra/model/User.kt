/*
 * Defines the Gson shape of the driver's profile, which also travels between activities as a
 * Parcel.
 */
package com.cyvevio.absendriverastra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The driver as the API sends it. Parcelable, because login hands it to MainActivity as the
 * Intent extra "User".
 */
data class User(
    @SerializedName("nama") var nama: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("posisi") var posisi: String? = null,
    @SerializedName("status_kerja") var status_kerja: String? = null
) : Parcelable {

    /**
     * Reads the four strings in the same order that writeToParcel writes them. Reordering either
     * side would swap fields when the Intent is unpacked.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nama)
        parcel.writeString(email)
        parcel.writeString(posisi)
        parcel.writeString(status_kerja)
    }

    override fun describeContents(): Int = 0

    /**
     * It is named CREATOR because Android looks up the creator by that field name when it rebuilds
     * a User from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User = User(parcel)

        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }
}
