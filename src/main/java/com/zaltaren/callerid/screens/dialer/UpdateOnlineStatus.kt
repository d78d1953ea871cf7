package com.zaltaren.callerid.screens.dialer

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState

/**
 * Online means the active network reports internet capability.
 */
fun updateOnlineStatus(connectivityManager: ConnectivityManager, isOnlineState: MutableState<Boolean>) {
    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    isOnlineState.value = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}
