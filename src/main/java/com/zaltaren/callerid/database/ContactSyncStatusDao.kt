/*
 * Reads and writes one row per phone number in contact_sync_status.
 */
package com.zaltaren.callerid.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ContactSyncStatusDao {
    /**
     * REPLACE deletes any row with the same number and writes the new one, resetting every column
     * to the given values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(status: ContactSyncStatus)

    @Query("""
        SELECT *
        FROM contact_sync_status
        WHERE number = :number
        LIMIT 1
    """)
    /**
     * Returns null when the number has no row yet.
     */
    suspend fun getByNumber(number: String): ContactSyncStatus?

    @Query("""
        UPDATE contact_sync_status
        SET uploaded = :uploaded,
            lastUploadedName = :name,
            lastUploadedImage = :image,
            lastUploadedAt = :time
        WHERE number = :number
    """)
    /**
     * An UPDATE on a number with no row changes nothing, so a status has to be inserted before it
     * can be updated.
     */
    suspend fun updateUploadStatus(
        number: String,
        uploaded: Boolean,
        name: String?,
        image: String?,
        time: Long?
    )

    @Query("DELETE FROM contact_sync_status")
    suspend fun deleteAll()
}
