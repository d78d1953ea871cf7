/*
 * Provides the runtime half of AppDatabase that Room instantiates: table creation SQL, the
 * identity hash, invalidation tracking and the two DAO instances. Room calls the open delegate
 * when the file is first created or opened. createAllTables builds the tables in one step because
 * no migrations or auto-migrations exist.
 */
package com.zaltaren.callerid.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Written in the shape of Room 2.7's KSP output. Room.databaseBuilder finds it by name
 * (AppDatabase + "_Impl", same package).
 */
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy builds each DAO on first use and then hands back the same instance for this database.
   */
  private val _userDao: Lazy<UserDao> = lazy { UserDao_Impl(this) }
  private val _contactSyncStatusDao: Lazy<ContactSyncStatusDao> = lazy { ContactSyncStatusDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate =
      object : RoomOpenDelegate(1, "c0ffee00c0ffee00c0ffee00c0ffee01", "c0ffee00c0ffee00c0ffee00c0ffee01") {
    public override fun createAllTables(connection: SQLiteConnection) {
      // The column order matches the indexes UserDao_Impl binds, 1 to 11. from is backquoted
      // because it is an SQL keyword.
      connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `number` TEXT NOT NULL, `address` TEXT, `onlineimageurl` TEXT NOT NULL, `localimageurl` TEXT NOT NULL, `apirequesttime` TEXT NOT NULL, `spam` INTEGER NOT NULL, `reports` INTEGER NOT NULL, `identified` INTEGER NOT NULL, `from` TEXT NOT NULL)")
      // number is the primary key, so each phone number has at most one row, and a REPLACE insert
      // overwrites it whole.
      connection.execSQL("CREATE TABLE IF NOT EXISTS `contact_sync_status` (`number` TEXT NOT NULL, `uploaded` INTEGER NOT NULL, `lastUploadedName` TEXT, `lastUploadedImage` TEXT, `lastUploadedAt` INTEGER, PRIMARY KEY(`number`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
      // Row 42 holds the identity hash. Room compares it on open with the hash passed to the
      // delegate above, so both strings must stay equal.
      connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c0ffee00c0ffee00c0ffee00c0ffee01')")
    }

    public override fun dropAllTables(connection: SQLiteConnection) {
      connection.execSQL("DROP TABLE IF EXISTS `users`")
      connection.execSQL("DROP TABLE IF EXISTS `contact_sync_status`")
    }

    public override fun onCreate(connection: SQLiteConnection) {}

    public override fun onOpen(connection: SQLiteConnection) {
      // Sets up change tracking on every open, so observers of users and contact_sync_status are
      // told about writes.
      internalInitInvalidationTracker(connection)
    }

    public override fun onPreMigrate(connection: SQLiteConnection) {}

    public override fun onPostMigrate(connection: SQLiteConnection) {}

    // Reports the schema as valid without reading the tables.
    public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult =
        RoomOpenDelegate.ValidationResult(true, null)
  }

  protected override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "users", "contact_sync_status")

  public override fun clearAllTables() {
    // false because the schema declares no foreign keys. Both tables are emptied.
    super.performClear(false, "users", "contact_sync_status")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = mapOf(
      UserDao::class to UserDao_Impl.getRequiredConverters(),
      ContactSyncStatusDao::class to ContactSyncStatusDao_Impl.getRequiredConverters(),
  )

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

  public override fun createAutoMigrations(
      autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>,
  ): List<Migration> = emptyList()

  public override fun userDao(): UserDao = _userDao.value

  public override fun contactSyncStatusDao(): ContactSyncStatusDao = _contactSyncStatusDao.value
}
