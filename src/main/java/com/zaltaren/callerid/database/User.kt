package com.zaltaren.callerid.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With id left at 0, Room assigns a new key on insert.
 */
@Entity(tableName = "users")
data class User(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    @ColumnInfo(name = "name")
    val name: String = "",

    @ColumnInfo(name = "number")
    val number: String,

    @ColumnInfo(name = "address")
    val address: String? = "",

    @ColumnInfo(name = "onlineimageurl")
    val onlineimageurl: String = "",

    @ColumnInfo(name = "localimageurl")
    val localimageurl: String = "",

    @ColumnInfo(name = "apirequesttime")
    val apirequesttime: String = "0",

    @ColumnInfo(name = "spam")
    val spam: Boolean = false,

    @ColumnInfo(name = "reports")
    val reports: Int = 0,

    @ColumnInfo(name = "identified")
    val identified: Boolean = false,

    @ColumnInfo(name = "from")
    val from: String = "contact"
)
