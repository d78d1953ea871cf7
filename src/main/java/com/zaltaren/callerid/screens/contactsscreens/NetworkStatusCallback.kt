/*
 * Refreshes an online-state flag through updateOnlineStatus whenever a network becomes available,
 * is lost or changes capabilities. It ignores which network fired and passes the same manager and
 * state each time.
 */
package com.zaltaren.callerid.screens.contactsscreens

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState
import com.zaltaren.callerid.screens.updateOnlineStatus

class NetworkStatusCallback(
    private val cm: ConnectivityManager,
    private val isOnlineState: MutableState<Boolean>
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = updateOnlineStatus(cm, isOnlineState)
    override fun onLost(network: Network) = updateOnlineStatus(cm, isOnlineState)
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) =
        updateOnlineStatus(cm, isOnlineState)
}
