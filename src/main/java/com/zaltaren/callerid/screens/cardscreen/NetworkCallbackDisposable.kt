/*
 * Unregisters the network status callback when the Compose effect that returns this object is
 * disposed, so no further updates arrive.
 */
package com.zaltaren.callerid.screens.cardscreen

import android.net.ConnectivityManager

import androidx.compose.runtime.DisposableEffectResult

class NetworkCallbackDisposable(
    private val connectivityManager: ConnectivityManager,
    private val callback: NetworkStatusCallback
) : DisposableEffectResult {

    override fun dispose() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
