/*
 * Updates a shared online flag from connectivity events. Availability, capability changes and loss
 * all run the same update against the connectivity manager, whichever network the event names.
 */
package com.zaltaren.callerid.screens.dialer

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState
import com.zaltaren.callerid.screens.updateOnlineStatus

class NetworkStatusCallback(
    private val connectivityManager: ConnectivityManager,
    private val isOnlineState: MutableState<Boolean>
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        updateOnlineStatus(connectivityManager, isOnlineState)
    }

    /**
     * Capability changes are handled too, so a network that stays connected but gains or loses
     * capabilities still updates the flag.
     */
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        updateOnlineStatus(connectivityManager, isOnlineState)
    }

    override fun onLost(network: Network) {
        updateOnlineStatus(connectivityManager, isOnlineState)
    }
}
