package com.zaltaren.callerid.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.collections.MutableList
import kotlin.reflect.KClass

/**
 * Written by hand in the shape of Room 2.7's output for UserDao (no annotation processor runs in
 * this build).
 */
@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUser: EntityInsertAdapter<User>

  private val __updateAdapterOfUser: EntityDeleteOrUpdateAdapter<User>
  init {
    this.__db = __db
    this.__insertAdapterOfUser = object : EntityInsertAdapter<User>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `users` (`id`,`name`,`number`,`address`,`onlineimageurl`,`localimageurl`,`apirequesttime`,`spam`,`reports`,`identified`,`from`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: User) {
        bindUser(statement, entity)
      }
    }
    this.__updateAdapterOfUser = object : EntityDeleteOrUpdateAdapter<User>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `users` SET `id` = ?,`name` = ?,`number` = ?,`address` = ?,`onlineimageurl` = ?,`localimageurl` = ?,`apirequesttime` = ?,`spam` = ?,`reports` = ?,`identified` = ?,`from` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: User) {
        bindUser(statement, entity)
        statement.bindLong(12, entity.id.toLong())
      }
    }
  }

  private fun bindUser(statement: SQLiteStatement, entity: User) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.number)
    val _tmpAddress: String? = entity.address
    if (_tmpAddress == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpAddress)
    }
    statement.bindText(5, entity.onlineimageurl)
    statement.bindText(6, entity.localimageurl)
    statement.bindText(7, entity.apirequesttime)
    val _tmp: Int = if (entity.spam) 1 else 0
    statement.bindLong(8, _tmp.toLong())
    statement.bindLong(9, entity.reports.toLong())
    val _tmp_1: Int = if (entity.identified) 1 else 0
    statement.bindLong(10, _tmp_1.toLong())
    statement.bindText(11, entity.from)
  }

  public override suspend fun insert(user: User): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfUser.insert(_connection, user)
  }

  public override suspend fun updateUser(user: User): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfUser.handle(_connection, user)
  }

  public override suspend fun getUserByNumber(number: String): User? {
    val _sql: String = "SELECT * FROM users WHERE number = ? OR name = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, number)
        _argIndex = 2
        _stmt.bindText(_argIndex, number)
        if (_stmt.step()) readUser(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getUserByName(name: String): User? {
    val _sql: String = "SELECT * FROM users WHERE name = ? collate nocase"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        if (_stmt.step()) readUser(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllUsers(): List<User> {
    val _sql: String = "SELECT * FROM users"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<User> = mutableListOf()
        while (_stmt.step()) {
          _result.add(readUser(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readUser(_stmt: SQLiteStatement): User {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
    val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
    val _columnIndexOfOnlineimageurl: Int = getColumnIndexOrThrow(_stmt, "onlineimageurl")
    val _columnIndexOfLocalimageurl: Int = getColumnIndexOrThrow(_stmt, "localimageurl")
    val _columnIndexOfApirequesttime: Int = getColumnIndexOrThrow(_stmt, "apirequesttime")
    val _columnIndexOfSpam: Int = getColumnIndexOrThrow(_stmt, "spam")
    val _columnIndexOfReports: Int = getColumnIndexOrThrow(_stmt, "reports")
    val _columnIndexOfIdentified: Int = getColumnIndexOrThrow(_stmt, "identified")
    val _columnIndexOfFrom: Int = getColumnIndexOrThrow(_stmt, "from")
    val _tmpAddress: String?
    if (_stmt.isNull(_columnIndexOfAddress)) {
      _tmpAddress = null
    } else {
      _tmpAddress = _stmt.getText(_columnIndexOfAddress)
    }
    return User(
      id = _stmt.getLong(_columnIndexOfId).toInt(),
      name = _stmt.getText(_columnIndexOfName),
      number = _stmt.getText(_columnIndexOfNumber),
      address = _tmpAddress,
      onlineimageurl = _stmt.getText(_columnIndexOfOnlineimageurl),
      localimageurl = _stmt.getText(_columnIndexOfLocalimageurl),
      apirequesttime = _stmt.getText(_columnIndexOfApirequesttime),
      spam = _stmt.getLong(_columnIndexOfSpam).toInt() != 0,
      reports = _stmt.getLong(_columnIndexOfReports).toInt(),
      identified = _stmt.getLong(_columnIndexOfIdentified).toInt() != 0,
      from = _stmt.getText(_columnIndexOfFrom),
    )
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
