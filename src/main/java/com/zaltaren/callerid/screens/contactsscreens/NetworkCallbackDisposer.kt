/*
 * Compose effect result that unregisters the given network callback from the connectivity manager
 * when the effect is disposed.
 */
package com.zaltaren.callerid.screens.contactsscreens

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

class NetworkCallbackDisposer(
    private val cm: ConnectivityManager,
    private val callback: NetworkStatusCallback
) : DisposableEffectResult {
    override fun dispose() { cm.unregisterNetworkCallback(callback) }
}
