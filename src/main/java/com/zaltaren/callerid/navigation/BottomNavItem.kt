/*
 * Holds one bottom-bar entry's icon, label, route and premium flag, which defaults to false.
 */
package com.zaltaren.callerid.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val icon: ImageVector,
    val label: String,
    val route: String,
    val isPremium: Boolean = false
)
