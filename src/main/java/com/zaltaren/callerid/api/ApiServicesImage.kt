package com.zaltaren.callerid.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ApiServicesImage {
    /** filename is the last path segment of a lookup's image_url. */
    @GET("images/{filename}")
    suspend fun getImage(@Path("filename") filename: String): Response<ResponseBody>
}
