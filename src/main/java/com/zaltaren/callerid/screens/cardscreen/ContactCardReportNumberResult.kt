/*
 * Stores a phone number and a token so that calling the object reports the number to the server
 * and returns the Boolean outcome.
 */
package com.zaltaren.callerid.screens.cardscreen

class ContactCardReportNumberResult(
    private val contactNumber: String,
    private val token: String
) {

    suspend operator fun invoke(): Boolean {
        return reportNumberToServer(contactNumber, token)
    }

}
