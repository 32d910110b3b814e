package com.cyvevio.absendriverastra.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit that every screen uses. The base URL is read at each call from the system
 * property named by BASE_URL_PROPERTY, so runs and tests point it at the API stand-in; with a
 * token, each request carries "Authorization: Bearer <token>".
 */
class Client {

    fun getClient(token: String? = null): Retrofit? {
        val httpClient = OkHttpClient.Builder()
        if (token != null) {
            httpClient.addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
        }
        return Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)!!)
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    companion object {
        const val BASE_URL_PROPERTY = "absendriver.api.url"
        const val DEFAULT_BASE_URL = "http://localhost:8080/"
    }
}
