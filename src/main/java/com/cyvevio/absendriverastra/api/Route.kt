/*
 * Retrofit turns each method into an HTTP call whose relative path resolves against the client's
 * base URL; each returns a Call that does nothing until the caller executes or enqueues it.
 */
package com.cyvevio.absendriverastra.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface Route {

    @POST("login")
    fun login(@Body loginData: LoginData): Call<LoginResponse>

    @GET("detail-user")
    fun detailUser(): Call<DetailUserResponse>

    @GET("riwayat-ekspedisi")
    fun riwayatTransaksi(): Call<DetailRiwayatTransaksi>

    /**
     * Retrofit puts type into the path, so a type of "x" posts AbsenData to scan-x.
     */
    @POST("scan-{type}")
    fun scanQRCode(@Path("type") type: String, @Body absenData: AbsenData): Call<DetailTransaksi>

    @POST("update-lokasi")
    fun updateLokasi(@Body updateLokasi: UpdateLokasi): Call<UpdateLokasiResponse>

}
