package com.zaltaren.callerid.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Upload state of one phone contact: whether it was sent to the server, and the name, image and
 * time of the last upload.
 */
@Entity(tableName = "contact_sync_status")
data class ContactSyncStatus(
    @PrimaryKey
    val number: String,
    val uploaded: Boolean = false,
    val lastUploadedName: String? = null,
    val lastUploadedImage: String? = null,
    val lastUploadedAt: Long? = null
)
