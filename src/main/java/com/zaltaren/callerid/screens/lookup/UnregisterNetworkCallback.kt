/*
 * Serves as a DisposableEffect result: disposing the effect unregisters the held
 * NetworkStatusCallback from connectivityManager.
 */
package com.zaltaren.callerid.screens.lookup

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

class UnregisterNetworkCallback(
    private val connectivityManager: ConnectivityManager,
    private val callback: NetworkStatusCallback
) : DisposableEffectResult {
    override fun dispose() = connectivityManager.unregisterNetworkCallback(callback)
}
