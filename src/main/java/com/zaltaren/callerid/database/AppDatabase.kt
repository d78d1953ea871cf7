/*
 * Room database with a users table and a contact sync status table, both at schema version 1 and
 * without schema export.
 */
package com.zaltaren.callerid.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [User::class, ContactSyncStatus::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao

    abstract fun contactSyncStatusDao(): ContactSyncStatusDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked locking: the volatile field lets later calls skip the lock, and the
            // second null check stops two racing threads from building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "callerid_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
