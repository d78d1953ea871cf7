/*
 * Declares Room's suspend queries on the users table: insert, lookups, a full list, and an update
 * matched by primary key.
 */
package com.zaltaren.callerid.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(user: User)

    /**
     * The text also matches the name column; if several rows match, only the first is returned.
     */
    @Query("SELECT * FROM users WHERE number = :number OR name = :number")
    suspend fun getUserByNumber(number: String): User?

    @Query("SELECT * FROM users WHERE name = :name collate nocase")
    suspend fun getUserByName(name: String): User?

    @Query("SELECT * FROM users")
    suspend fun getAllUsers(): List<User>

    @Update
    suspend fun updateUser(user: User)
}
