/*
 * Retrofit endpoints of the caller-ID server, each a JSON POST. Both lookups return the body type
 * directly, so an HTTP error status makes the call throw an HttpException. The other endpoints
 * return Response, and callers must check isSuccessful before reading the body.
 */
package com.zaltaren.callerid.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("login")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    @POST("register")
    suspend fun register(@Body request: RegisterRequest): Response<AuthResponse>

    @POST("lookup")
    suspend fun lookupNumber(@Body request: LookupRequest): LookupResponse

    @POST("lookup/batch")
    suspend fun lookupNumbersBatch(@Body request: BatchLookupRequest): BatchLookupResponse

    @POST("ads/reward")
    suspend fun adsReward(@Body request: AdsRewardRequest): Response<AdsRewardResponse>

    @POST("report")
    suspend fun reportNumber(@Body request: ReportRequest): Response<ReportResponse>

    @POST("contacts/upload")
    suspend fun uploadContacts(@Body request: UploadContactsRequest): Response<UploadContactsResponse>
}
