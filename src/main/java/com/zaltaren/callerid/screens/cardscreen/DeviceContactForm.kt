package com.zaltaren.callerid.screens.cardscreen

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts

const val DEFAULT_COUNTRY_CODE = "+1"

/**
 * One device contact as the add/edit form holds it. The first phone and email are the main ones;
 * the rest are the additional ones.
 */
data class DeviceContactForm(
    val name: String,
    val phone: String,
    val countryCode: String,
    val email: String,
    val emailPrimary: Boolean,
    val notes: String?,
    val additionalPhones: List<String>,
    val additionalEmails: List<String>
)

/**
 * Reads the contact's data rows. A main number saved as "+44 20 7946" is split at its first space
 * into the code and the rest; any other number gets no code, so it is saved back unchanged. Null
 * when nothing is found.
 */
fun loadContactFromDevice(resolver: ContentResolver, contactId: String): DeviceContactForm? {
    var name: String? = null
    var notes: String? = null
    val phones = mutableListOf<String>()
    val emails = mutableListOf<Pair<String, Boolean>>()
    resolver.query(
        Data.CONTENT_URI,
        arrayOf(Data.MIMETYPE, Data.DATA1, Data.IS_PRIMARY),
        "${Data.CONTACT_ID} = ?",
        arrayOf(contactId),
        null
    )?.use { c ->
        while (c.moveToNext()) {
            val value = c.getString(1) ?: continue
            when (c.getString(0)) {
                StructuredName.CONTENT_ITEM_TYPE -> name = value
                Phone.CONTENT_ITEM_TYPE -> phones += value
                Email.CONTENT_ITEM_TYPE -> emails += value to (c.getInt(2) != 0)
                Note.CONTENT_ITEM_TYPE -> notes = value
            }
        }
    }
    if (name == null && phones.isEmpty()) return null
    val main = phones.firstOrNull() ?: ""
    val split = main.startsWith("+") && main.contains(' ')
    return DeviceContactForm(
        name = name ?: "",
        phone = if (split) main.substringAfter(' ') else main,
        countryCode = if (split) main.substringBefore(' ') else "",
        email = emails.firstOrNull()?.first ?: "",
        emailPrimary = emails.firstOrNull()?.second ?: false,
        notes = notes,
        additionalPhones = phones.drop(1),
        additionalEmails = emails.drop(1).map { it.first }
    )
}

/**
 * Saves a new device contact (contactId null) or rewrites an existing one's rows; its photo row is
 * kept unless a new photo is given. The main number gets the country code unless it starts with "+"
 * or the code is blank.
 */
fun saveContactToDevice(
    resolver: ContentResolver,
    contactId: String?,
    form: DeviceContactForm,
    photo: ByteArray?
): Boolean {
    val rawId = contactId?.let { findRawContactId(resolver, it) ?: return false }
    val ops = ArrayList<ContentProviderOperation>()
    if (rawId == null) {
        ops += ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
            .withValue(RawContacts.ACCOUNT_TYPE, null)
            .withValue(RawContacts.ACCOUNT_NAME, null)
            .build()
    } else {
        val delete = ContentProviderOperation.newDelete(Data.CONTENT_URI)
        if (photo == null) {
            delete.withSelection("${Data.RAW_CONTACT_ID} = ? AND ${Data.MIMETYPE} != ?", arrayOf(rawId.toString(), Photo.CONTENT_ITEM_TYPE))
        } else {
            delete.withSelection("${Data.RAW_CONTACT_ID} = ?", arrayOf(rawId.toString()))
        }
        ops += delete.build()
    }
    fun row(mimeType: String, vararg values: Pair<String, Any?>) {
        val op = ContentProviderOperation.newInsert(Data.CONTENT_URI)
        if (rawId == null) op.withValueBackReference(Data.RAW_CONTACT_ID, 0) else op.withValue(Data.RAW_CONTACT_ID, rawId)
        op.withValue(Data.MIMETYPE, mimeType)
        values.forEach { (key, value) -> op.withValue(key, value) }
        ops += op.build()
    }
    row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to form.name)
    if (form.phone.isNotBlank()) {
        val number = if (form.phone.startsWith("+") || form.countryCode.isBlank()) form.phone else "${form.countryCode} ${form.phone}"
        row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to number, Phone.TYPE to Phone.TYPE_MOBILE)
    }
    form.additionalPhones.filter { it.isNotBlank() }.forEach {
        row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to it, Phone.TYPE to Phone.TYPE_OTHER)
    }
    if (form.email.isNotBlank()) {
        row(Email.CONTENT_ITEM_TYPE, Email.ADDRESS to form.email, Email.TYPE to Email.TYPE_HOME,
            Data.IS_PRIMARY to if (form.emailPrimary) 1 else 0)
    }
    form.additionalEmails.filter { it.isNotBlank() }.forEach {
        row(Email.CONTENT_ITEM_TYPE, Email.ADDRESS to it, Email.TYPE to Email.TYPE_OTHER)
    }
    if (!form.notes.isNullOrBlank()) row(Note.CONTENT_ITEM_TYPE, Note.NOTE to form.notes)
    if (photo != null) row(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO to photo)

    val results = resolver.applyBatch(ContactsContract.AUTHORITY, ops)
    return results.size == ops.size && (rawId != null || results[0].uri != null)
}

/**
 * Removes every raw contact of the contact; true when at least one was deleted.
 */
fun deleteContactFromDevice(resolver: ContentResolver, contactId: String): Boolean =
    resolver.delete(RawContacts.CONTENT_URI, "${RawContacts.CONTACT_ID} = ?", arrayOf(contactId)) > 0

/**
 * The device contact holding exactly this number, or null.
 */
fun findContactIdByNumber(resolver: ContentResolver, number: String): String? =
    resolver.query(Phone.CONTENT_URI, arrayOf(Phone.CONTACT_ID), "${Phone.NUMBER} = ?", arrayOf(number), null)
        ?.use { if (it.moveToFirst()) it.getLong(0).toString() else null }

private fun findRawContactId(resolver: ContentResolver, contactId: String): Long? =
    resolver.query(RawContacts.CONTENT_URI, arrayOf(RawContacts._ID), "${RawContacts.CONTACT_ID} = ?", arrayOf(contactId), null)
        ?.use { if (it.moveToFirst()) it.getLong(0) else null }
