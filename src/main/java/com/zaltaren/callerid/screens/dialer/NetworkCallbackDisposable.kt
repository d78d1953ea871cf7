/*
 * Unregisters the network callback when the surrounding disposable effect is disposed, which ends
 * the registration made for that effect.
 */
package com.zaltaren.callerid.screens.dialer

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

class NetworkCallbackDisposable(
    private val connectivityManager: ConnectivityManager,
    private val callback: NetworkStatusCallback
) : DisposableEffectResult {

    override fun dispose() {
        // This must be the same callback instance that was registered, or the registration is not
        // removed.
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
