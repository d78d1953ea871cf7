/*
 * Finds a picture for the latest call and stores it in imageUriState. The lookup runs on the IO
 * dispatcher and tries three sources in order: the phone contact photo, the call's local image
 * file, and the repository's URI. The first non-null result wins, and any exception leaves the
 * state null.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.net.Uri
import android.util.Log

import androidx.compose.runtime.MutableState

import com.zaltaren.callerid.repository.ContactRepository

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageUriLoader(
    private val repository: ContactRepository,
    private val latestCall: EnrichedCallLog,
    private val imageUriState: MutableState<Uri?>
) : suspend () -> Unit {

    override suspend fun invoke() {
        val resolvedUri = withContext(Dispatchers.IO) {
            // Phone contact photo first, then the locally stored image, then the repository's URI
            try {
                // A non-null result here ends the chain, so neither the local file nor the
                // repository is consulted.
                repository.getContactImageFromPhoneContacts(latestCall.number)
                    ?.also {
                        Log.d(
                            "CallLogDebug",
                            "Phone contact image prioritized: $it"
                        )
                    }
                    ?: latestCall.localImagePath
                        .takeIf { it.isNotEmpty() }
                        ?.let { path ->
                            File(path)
                                .takeIf { it.exists() }
                                ?.let {
                                    Log.d(
                                        "CallLogDebug",
                                        "Local file image fallback: ${it.absolutePath}"
                                    )
                                    Uri.fromFile(it)
                                }
                        }
                    ?: repository.getContactImageUri(latestCall.number)
                        .also {
                            Log.d(
                                "CallLogDebug",
                                "Repository fallback image URI: $it"
                            )
                        }
            } catch (e: Exception) {
                Log.e(
                    "CallLogDebug",
                    "Image URI resolve error: ${e.message}",
                    e
                )
                null
            }
        }
        // This assignment runs back on the caller's dispatcher after withContext returns. It
        // overwrites any earlier URI, including with null.
        imageUriState.value = resolvedUri
    }
}
