/*
 * Navigates to the contact card route that Routes builds from the given name and number.
 */
package com.zaltaren.callerid.screens.lookup

import androidx.navigation.NavController
import com.zaltaren.callerid.navigation.Routes

fun navigateToCard(navController: NavController, name: String, number: String) {
    navController.navigate(Routes.createContactCardRoute(name, number))
}
