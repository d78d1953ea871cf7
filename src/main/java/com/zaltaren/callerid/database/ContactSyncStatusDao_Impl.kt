package com.zaltaren.callerid.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ContactSyncStatusDao_Impl(
  __db: RoomDatabase,
) : ContactSyncStatusDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfContactSyncStatus: EntityInsertAdapter<ContactSyncStatus>
  init {
    this.__db = __db
    this.__insertAdapterOfContactSyncStatus = object : EntityInsertAdapter<ContactSyncStatus>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `contact_sync_status` (`number`,`uploaded`,`lastUploadedName`,`lastUploadedImage`,`lastUploadedAt`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ContactSyncStatus) {
        statement.bindText(1, entity.number)
        val _tmp: Int = if (entity.uploaded) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmpLastUploadedName: String? = entity.lastUploadedName
        if (_tmpLastUploadedName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpLastUploadedName)
        }
        val _tmpLastUploadedImage: String? = entity.lastUploadedImage
        if (_tmpLastUploadedImage == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLastUploadedImage)
        }
        val _tmpLastUploadedAt: Long? = entity.lastUploadedAt
        if (_tmpLastUploadedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpLastUploadedAt)
        }
      }
    }
  }

  public override suspend fun insert(status: ContactSyncStatus): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfContactSyncStatus.insert(_connection, status)
  }

  public override suspend fun getByNumber(number: String): ContactSyncStatus? {
    val _sql: String =
        "\n        SELECT *\n        FROM contact_sync_status\n        WHERE number = ?\n        LIMIT 1\n    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, number)
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _columnIndexOfLastUploadedName: Int = getColumnIndexOrThrow(_stmt, "lastUploadedName")
        val _columnIndexOfLastUploadedImage: Int = getColumnIndexOrThrow(_stmt, "lastUploadedImage")
        val _columnIndexOfLastUploadedAt: Int = getColumnIndexOrThrow(_stmt, "lastUploadedAt")
        val _result: ContactSyncStatus?
        if (_stmt.step()) {
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpUploaded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp != 0
          val _tmpLastUploadedName: String?
          if (_stmt.isNull(_columnIndexOfLastUploadedName)) {
            _tmpLastUploadedName = null
          } else {
            _tmpLastUploadedName = _stmt.getText(_columnIndexOfLastUploadedName)
          }
          val _tmpLastUploadedImage: String?
          if (_stmt.isNull(_columnIndexOfLastUploadedImage)) {
            _tmpLastUploadedImage = null
          } else {
            _tmpLastUploadedImage = _stmt.getText(_columnIndexOfLastUploadedImage)
          }
          val _tmpLastUploadedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadedAt)) {
            _tmpLastUploadedAt = null
          } else {
            _tmpLastUploadedAt = _stmt.getLong(_columnIndexOfLastUploadedAt)
          }
          _result = ContactSyncStatus(
            number = _tmpNumber,
            uploaded = _tmpUploaded,
            lastUploadedName = _tmpLastUploadedName,
            lastUploadedImage = _tmpLastUploadedImage,
            lastUploadedAt = _tmpLastUploadedAt,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateUploadStatus(
    number: String,
    uploaded: Boolean,
    name: String?,
    image: String?,
    time: Long?,
  ): Unit {
    val _sql: String =
        "\n        UPDATE contact_sync_status\n        SET uploaded = ?,\n            lastUploadedName = ?,\n            lastUploadedImage = ?,\n            lastUploadedAt = ?\n        WHERE number = ?\n    "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (uploaded) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        if (name == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, name)
        }
        _argIndex = 3
        if (image == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, image)
        }
        _argIndex = 4
        if (time == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, time)
        }
        _argIndex = 5
        _stmt.bindText(_argIndex, number)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM contact_sync_status"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
