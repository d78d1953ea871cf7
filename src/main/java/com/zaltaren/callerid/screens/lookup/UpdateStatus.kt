package com.zaltaren.callerid.screens.lookup

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState

/**
 * Online means the active network reports internet capability.
 */
fun updateStatus(connectivityManager: ConnectivityManager, isOnline: MutableState<Boolean>) {
    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    isOnline.value = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}
