package com.zaltaren.callerid.api

/** Request and response bodies of the caller-ID API (JSON, field names as the server spells them). */

data class LoginRequest(val email: String, val password: String)

data class RegisterRequest(
    val name: String,
    val mobile: String,
    val email: String,
    val password: String
)

data class AuthUser(
    val id: Int,
    val name: String?,
    val email: String?,
    val mobile: String?,
    val credit: Int
)

/** Answer of login and register; token and user are set when success is true. */
data class AuthResponse(
    val success: Boolean,
    val message: String?,
    val token: String,
    val user: AuthUser
)

data class LookupRequest(val token: String, val number: String)

data class BatchLookupRequest(val token: String, val phonenumbers: List<String>)

data class LookupData(
    val name: String?,
    val image_url: String?,
    val address: String?,
    val spam: Boolean?,
    val reports: Int
)

/** success is false, and data null, when the number is not in the directory. */
data class LookupResponse(
    val success: Boolean,
    val message: String?,
    val credit: Int,
    val data: LookupData?
)

/** results holds only the numbers that were found. */
data class BatchLookupResponse(
    val success: Boolean,
    val message: String?,
    val credit: Int,
    val results: Map<String, LookupData>
)

data class AdsRewardRequest(val token: String)

data class AdsRewardResponse(
    val success: Boolean,
    val total_credits: Int,
    val added_credits: Int
)

data class ReportRequest(val token: String, val number: String)

data class ReportResponse(
    val success: Boolean,
    val message: String?,
    val reports: Int,
    val spam: Boolean
)

/** image is the contact photo as Base64 (android.util.Base64.NO_WRAP) of its bytes, or null. */
data class UploadContact(val name: String, val number: String, val image: String? = null)

data class UploadContactsRequest(val token: String, val contacts: List<UploadContact>)

data class UploadContactsResponse(
    val success: Boolean,
    val message: String?,
    val uploaded: Int
)
