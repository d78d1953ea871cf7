/*
 * A DisposableEffect result that unregisters the network callback from the ConnectivityManager
 * when the effect is disposed.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

internal class NetworkCallbackDisposable(
    private val cm: ConnectivityManager,
    private val callback: NetworkStatusCallback
) : DisposableEffectResult {
    override fun dispose() {
        cm.unregisterNetworkCallback(callback)
    }
}
