/*
 * Keeps the shared online flag current by re-checking connectivity whenever the system reports a
 * network becoming available, being lost or changing capabilities. Every event ignores its network
 * argument and calls updateOnlineStatus with the connectivity manager instead.
 */
package com.zaltaren.callerid.screens.cardscreen

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import androidx.compose.runtime.MutableState
import com.zaltaren.callerid.screens.updateOnlineStatus

class NetworkStatusCallback(
    private val connectivityManager: ConnectivityManager,
    private val isOnline: MutableState<Boolean>
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        updateOnlineStatus(connectivityManager, isOnline)
    }

    override fun onLost(network: Network) {
        updateOnlineStatus(connectivityManager, isOnline)
    }

    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        updateOnlineStatus(connectivityManager, isOnline)
    }
}
