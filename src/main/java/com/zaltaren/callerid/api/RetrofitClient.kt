package com.zaltaren.callerid.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /** System property holding the server's base URL; the default is a server on this machine. */
    const val BASE_URL_PROPERTY = "callerid.api.url"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)

    private var client: Pair<String, Retrofit>? = null

    /** Built again when the base URL setting changes. */
    @Synchronized
    fun retrofit(): Retrofit {
        val url = baseUrl
        client?.let { if (it.first == url) return it.second }
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { client = url to it }
    }

    val api: ApiService
        get() = retrofit().create(ApiService::class.java)
}

/** Images are served by the same server under images/. */
object RetrofitClientImages {
    val api: ApiServicesImage
        get() = RetrofitClient.retrofit().create(ApiServicesImage::class.java)
}
