package com.zaltaren.callerid.screens.lookup

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState
import com.zaltaren.callerid.screens.updateOnlineStatus

/**
 * Every event, onLost included, recomputes isOnline through updateOnlineStatus from connectivityManager;
 * the network and capabilities passed in are never read.
 */
class NetworkStatusCallback(
    private val connectivityManager: ConnectivityManager,
    private val isOnline: MutableState<Boolean>
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = updateOnlineStatus(connectivityManager, isOnline)
    override fun onLost(network: Network) = updateOnlineStatus(connectivityManager, isOnline)
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) =
        updateOnlineStatus(connectivityManager, isOnline)
}
