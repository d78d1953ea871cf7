/*
 * Defines the string route names used for navigation destinations. It also provides two builders
 * that append a URL-encoded name segment and a URL-encoded number segment to the contact card
 * route or the contact call history route.
 */
package com.zaltaren.callerid.navigation

import android.net.Uri

object Routes {

    const val SPLASH = "SPLASH"
    const val PRIVACY_ONBOARDING = "privacy_onboarding"
    const val PERMISSION_ONBOARDING = "permission_onboarding"
    const val PERMISSIONS_SCREEN = "permissions_screen"
    const val HELPSCREEN = "HELPSCREEN"
    const val SIGNIN = "SIGNIN"
    const val SIGNUP = "SIGNUP"
    const val FORGOTPASSWORD = "FORGOTPASSWORD"
    const val CALLERIDSCREEN = "CALLERIDSCREEN"
    const val CALLLOG = "CALLLOG"
    const val PROFILESCREEN = "PROFILESCREEN"
    const val DIALERSCREEN = "DIALERSCREEN"
    const val PRIVACYSCREEN = "PRIVACYSCREEN"
    const val BLOCKEDSCREEN = "BLOCKEDSCREEN"
    const val EDITPROFILESCREEN = "EDITPROFILESCREEN"
    const val CONTACT = "CONTACT"
    const val ADDEDITCONTACT = "ADDEDITCONTACT"
    const val CONTACTCARD = "CONTACTCARD"
    const val CONTACTCALLHISTORY = "CONTACTCALLHISTORY"
    const val NUMBERLOOKUP = "NUMBERLOOKUP"
    const val PREMIUMSCREEN = "PREMIUMSCREEN"

    /**
     * Uri.encode escapes characters such as '/' and spaces, so a name like "A/B" becomes "A%2FB"
     * and stays a single path segment.
     */
    fun createContactCardRoute(name: String = "", number: String = ""): String {
        return "CONTACTCARD/${Uri.encode(name)}/${Uri.encode(number)}"
    }

    /**
     * Builds the call history route with the same two encoded segments, in the same
     * name-then-number order as the card route.
     */
    fun createContactCallHistoryRoute(name: String = "", number: String = ""): String {
        return "CONTACTCALLHISTORY/${Uri.encode(name)}/${Uri.encode(number)}"
    }
}
