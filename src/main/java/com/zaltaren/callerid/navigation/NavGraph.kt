/*
 * Maps string routes to screen composables inside a Compose NavHost, starting at the splash route.
 * Every screen gets the same NavHostController and moves to other screens by passing one of these
 * route strings to it. Most routes take no arguments. The contact card and contact call history
 * routes take a name and a number from the route path and pass them to their screens as plain
 * strings.
 */
package com.zaltaren.callerid.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.zaltaren.callerid.screens.authscreens.ForgotPasswordScreen
import com.zaltaren.callerid.screens.authscreens.SignInScreen
import com.zaltaren.callerid.screens.authscreens.SignUpScreen
import com.zaltaren.callerid.screens.calllogscreens.CallLogScreen
import com.zaltaren.callerid.screens.calllogscreens.ContactCallHistoryScreen
import com.zaltaren.callerid.screens.cardscreen.AddEditContactScreen
import com.zaltaren.callerid.screens.cardscreen.ContactCard
import com.zaltaren.callerid.screens.contactsscreens.ContactScreen
import com.zaltaren.callerid.screens.dialer.DialerScreen
import com.zaltaren.callerid.screens.lookup.NumberLookupScreen
import com.zaltaren.callerid.screens.onboarding.PermissionOnboardingScreen
import com.zaltaren.callerid.screens.onboarding.PrivacyOnboardingScreen
import com.zaltaren.callerid.screens.otherscreens.SplashScreen
import com.zaltaren.callerid.screens.premium.PremiumScreen
import com.zaltaren.callerid.screens.profilescreens.BlockedNumbersScreen
import com.zaltaren.callerid.screens.profilescreens.CallerIdScreen
import com.zaltaren.callerid.screens.profilescreens.HelpScreen
import com.zaltaren.callerid.screens.profilescreens.PermissionsScreen
import com.zaltaren.callerid.screens.profilescreens.PrivacyScreen
import com.zaltaren.callerid.screens.profilescreens.ProfileScreen
import com.zaltaren.callerid.screens.profilescreens.EditProfileScreen
import com.google.android.gms.common.util.CollectionUtils.listOf

/**
 * The caller creates and owns the controller. This function only declares which route opens which
 * screen, so any route a screen navigates to must be registered here or navigation to it fails.
 */
@Composable
fun NavGraph(
    navController: NavHostController
) {
    // Route strings are matched exactly and mix casing styles, such as "SIGNIN" beside
    // "privacy_onboarding", so a navigate call must copy the string character for character.
    NavHost(
        navController =  navController,
        startDestination = "SPLASH"
    ) {
        // The splash screen is the first entry on the back stack, so the screens it moves to are
        // stacked above it unless they pop it.
        composable(route = "SPLASH"){
            SplashScreen(navController)
        }
        // The onboarding routes use lowercase names, unlike most other routes here.
        composable(route = "privacy_onboarding"){
            PrivacyOnboardingScreen(navController)
        }
        composable(route = "permission_onboarding"){
            PermissionOnboardingScreen(navController)
        }
        composable(route = "SIGNIN"){
            SignInScreen(navController)
        }
        composable(route = "SIGNUP"){
            SignUpScreen(navController)
        }
        composable(route = "FORGOTPASSWORD"){
            ForgotPasswordScreen(navController)
        }
        composable(route = "CALLLOG"){
            CallLogScreen(navController)
        }
        composable(route = "CONTACT"){
            ContactScreen(navController)
        }
        composable(route = "PROFILESCREEN"){
            ProfileScreen(navController)
        }
        composable(route = "EDITPROFILESCREEN"){
            EditProfileScreen(navController)
        }
        composable(route = "PRIVACYSCREEN"){
            PrivacyScreen(navController)
        }
        composable(route = "CALLERIDSCREEN"){
            CallerIdScreen(navController)
        }
        composable(route = "BLOCKEDSCREEN"){
            BlockedNumbersScreen(navController)
        }
        composable(route = "HELPSCREEN"){
            HelpScreen(navController)
        }
        composable(route = "PREMIUMSCREEN"){
            PremiumScreen(navController)
        }
        composable(route= "ADDEDITCONTACT"){
            AddEditContactScreen(navController)
        }
        composable(route = "NUMBERLOOKUP"){
            NumberLookupScreen(navController)
        }
        composable(route = "DIALERSCREEN"){
            DialerScreen(navController)
        }
        // "permissions_screen" is a different route from "permission_onboarding" above, and each
        // opens a different screen.
        composable(route = "permissions_screen"){
            PermissionsScreen(navController)
        }
        // The name and number are filled from path segments. For example, navigating to
        // "CONTACTCARD/Ann/5551234" gives name "Ann" and number "5551234".
        composable(
            route = "CONTACTCARD/{name}/{number}",
            arguments = listOf(
                navArgument("name") { defaultValue = ""; type = NavType.StringType },
                navArgument("number") { defaultValue = ""; type = NavType.StringType }
            )
        ) { backStackEntry ->
            val name = backStackEntry.arguments?.getString("name") ?: ""
            // The arguments bundle can be null, and the declared defaults are also "", so the
            // screen always receives non-null strings.
            val number = backStackEntry.arguments?.getString("number") ?: ""
            ContactCard(navController, name, number)
        }
        // This route has the same two arguments as the contact card route, so one name and number
        // pair can build either route string.
        composable(
            route = "CONTACTCALLHISTORY/{name}/{number}",
            arguments = listOf(
                navArgument("name") { defaultValue = ""; type = NavType.StringType },
                navArgument("number") { defaultValue = ""; type = NavType.StringType }
            )
        ) { backStackEntry ->
            val name = backStackEntry.arguments?.getString("name") ?: ""
            // As with the contact card, a missing bundle or argument becomes an empty string
            // instead of null.
            val number = backStackEntry.arguments?.getString("number") ?: ""
            ContactCallHistoryScreen(navController, name, number)
        }
    }

}
