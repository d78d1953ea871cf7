package com.zaltaren.callerid.screens.lookup

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState

/**
 * Every event, onLost included, recomputes isOnline through updateStatus from connectivityManager;
 * the network and capabilities passed in are never read.
 */
class NetworkStatusCallback(
    private val connectivityManager: ConnectivityManager,
    private val isOnline: MutableState<Boolean>
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = updateStatus(connectivityManager, isOnline)
    override fun onLost(network: Network) = updateStatus(connectivityManager, isOnline)
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) =
        updateStatus(connectivityManager, isOnline)
}
