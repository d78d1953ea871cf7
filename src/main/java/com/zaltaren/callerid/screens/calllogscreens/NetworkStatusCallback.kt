/*
 * Network callback that keeps isOnlineState current. Availability, loss and capability changes
 * each call updateOnlineStatus with the same manager and state. The reported network and
 * capabilities are never passed on, so every event triggers the same recomputation.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import androidx.compose.runtime.MutableState
import com.zaltaren.callerid.screens.updateOnlineStatus

class NetworkStatusCallback(
    private val cm: ConnectivityManager,
    private val isOnlineState: MutableState<Boolean>
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        updateOnlineStatus(cm, isOnlineState)
    }

    override fun onLost(network: Network) {
        updateOnlineStatus(cm, isOnlineState)
    }

    override fun onCapabilitiesChanged(
        network: Network,
        caps: NetworkCapabilities
    ) {
        updateOnlineStatus(cm, isOnlineState)
    }
}
