/*
 * Draws a white bottom bar of four fixed tabs and navigates between them on tap. BottomNavigation
 * builds the tab list and marks a tab active when its route equals the currentRoute passed in by
 * the caller. NavItem then draws each tab's icon and label, colours them by premium and active
 * state, and runs the navigation when the tab is clicked. No selection state is held here:
 * highlighting follows currentRoute alone, so the caller must keep it in step with the back stack.
 */
package com.zaltaren.callerid.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * Matching uses exact string equality, so a currentRoute with different casing or appended
 * arguments marks no tab as active.
 */
@Composable
fun BottomNavigation(
    navController: NavController, currentRoute: String
) {
    // These route strings go straight to navController.navigate, so each must equal a destination
    // registered in the navigation graph.
    val items = listOf(
        BottomNavItem(
            icon = Icons.Filled.Phone,
            label = "Calls",
            route = "CALLLOG"
        ),
        BottomNavItem(
            icon = Icons.Filled.Contacts,
            label = "Contacts",
            route = "CONTACT"
        ),

        BottomNavItem(
            icon = Icons.Filled.Search,
            label = "Search",
            route = "NUMBERLOOKUP"
        ),

        BottomNavItem(
            icon = Icons.Filled.Person,
            label = "Profile",
            route = "PROFILESCREEN"
        )
    )

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 0.dp, shape = MaterialTheme.shapes.extraLarge, clip = false
            ),
        color = Color.White,
        shadowElevation = 0.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // At most one tab is active, since the four routes differ; if currentRoute matches
            // none, every tab draws as inactive.
            items.forEach { item ->
                val selected = item.route == currentRoute
                NavItem(
                    item = item, navController = navController, isActive = selected
                )
            }
        }
    }
}

@Composable
fun NavItem(
    item: BottomNavItem, navController: NavController, isActive: Boolean
) {
    // Premium is checked first, so a premium tab stays orange even when selected, while its circle
    // and sizes still follow isActive.
    val color = when {
        item.isPremium -> Color(0xFFFF9500) // Orange
        isActive -> Color(0xFF007AFF)      // Blue
        else -> Color(0xFF8E8E93)          // Gray
    }

    Column(
        modifier = Modifier
            .clickable(enabled = true) {
                navController.navigate(item.route) {
                    // Tabs replace each other above the call log, the first tab, saving the state
                    // of the tab they leave, so Back from any tab returns to the call log.
                    popUpTo("CALLLOG") { saveState = true }
                    // launchSingleTop stops a tap on the tab already shown from pushing a second
                    // copy of it.
                    launchSingleTop = true
                    // restoreState brings back the state that popUpTo saved when the user left
                    // that tab.
                    restoreState = true
                }
            }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An active tab gets a 40dp circle filled with the blue at 10% alpha; an inactive one gets
        // a transparent 28dp box, so the tab's height changes with selection.
        Box(
            modifier = Modifier
                .size(if (isActive) 40.dp else 28.dp)
                .clip(CircleShape)
                .background(
                    if (isActive) Color(0xFF007AFF).copy(alpha = 0.1f)
                    else Color.Transparent
                ),
            contentAlignment = Alignment.Center
        ) {
            // The icon shrinks from 24dp to 22dp when active, leaving a margin inside the larger
            // circle.
            Icon(
                imageVector = item.icon,
                contentDescription = item.label,
                modifier = Modifier.size(
                    if (isActive) 22.dp else 24.dp
                ),
                tint = color
            )
        }

        // The active label grows from 10sp to 11sp and turns SemiBold; SpaceEvenly in the row
        // spreads the tabs again around the wider item.
        Text(
            text = item.label,
            color = color,
            fontSize = if (isActive) 11.sp else 10.sp,
            fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Medium,
            letterSpacing = 0.1.sp
        )
    }
}
