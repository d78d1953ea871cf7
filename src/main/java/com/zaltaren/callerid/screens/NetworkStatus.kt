package com.zaltaren.callerid.screens

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState

/**
 * Online while the active network runs over Wi-Fi, cellular or Ethernet. Each screen's
 * NetworkStatusCallback recomputes its state through this.
 */
fun updateOnlineStatus(connectivityManager: ConnectivityManager, isOnlineState: MutableState<Boolean>) {
    val caps = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    isOnlineState.value = caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
}
