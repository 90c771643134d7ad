/*
 * Backs the Room database with one table, BanTransaction. The anonymous open delegate creates,
 * drops and validates that table, and its onOpen starts invalidation tracking on the connection.
 * onValidateSchema compares the table on disk with the shape the entity expects and rejects any
 * difference. getBanTransactionsDao lazily builds one DAO bound to this database and shares it
 * across threads. No type converters, auto-migration specs or auto-migrations are registered.
 */
package com.telvinix.mitpv.nextpay.database.room.data.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.telvinix.mitpv.nextpay.database.room.data.db.dao.BanTransactionDao;
import com.telvinix.mitpv.nextpay.database.room.data.db.dao.BanTransactionDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppRoomDatabase_Impl extends AppRoomDatabase {
  /**
   * Volatile so the unlocked null check in getBanTransactionsDao sees a DAO that another thread
   * has fully published.
   */
  private volatile BanTransactionDao _banTransactionDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 1. The first string is the same value that createAllTables writes into
    // room_master_table, which Room checks when it opens the database.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "15174d4189adf83bc73d329a4f370986", "0e1888c4611e84b8fbea282d314c5a5a") {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // `transaction` is backquoted because TRANSACTION is an SQL keyword. AUTOINCREMENT stops
        // SQLite from reusing the ids of deleted rows.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `BanTransaction` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transaction` TEXT NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE against a fixed id keeps exactly one master row, however often this
        // runs.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '15174d4189adf83bc73d329a4f370986')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        // Only the entity table is dropped here, and room_master_table is not touched.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `BanTransaction`");
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // Starts change tracking on this connection so that observers of BanTransaction learn of
        // writes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        // Removes full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          final SQLiteConnection connection) {
        // Expected columns as the entity declares them. id is the only primary-key column
        // (position 1) and transaction is not in the key (0). Both are NOT NULL and have no
        // default.
        final Map<String, TableInfo.Column> _columnsBanTransaction = new HashMap<String, TableInfo.Column>(2);
        _columnsBanTransaction.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBanTransaction.put("transaction", new TableInfo.Column("transaction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBanTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBanTransaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBanTransaction = new TableInfo("BanTransaction", _columnsBanTransaction, _foreignKeysBanTransaction, _indicesBanTransaction);
        // Reads the live table's columns, foreign keys and indices from the open connection so
        // they can be compared.
        final TableInfo _existingBanTransaction = TableInfo.read(connection, "BanTransaction");
        // Any difference, such as an extra column or a changed type, fails validation. The message
        // carries both descriptions so the mismatch can be diagnosed.
        if (!_infoBanTransaction.equals(_existingBanTransaction)) {
          return new RoomOpenDelegate.ValidationResult(false, "BanTransaction(com.telvinix.mitpv.nextpay.database.room.data.db.entities.BanTransactionEntity).\n"
                  + " Expected:\n" + _infoBanTransaction + "\n"
                  + " Found:\n" + _existingBanTransaction);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only BanTransaction
    // is tracked.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BanTransaction");
  }

  @Override
  public void clearAllTables() {
    // Passes false as the foreign-key flag, which matches the empty foreign-key set above, and
    // empties BanTransaction.
    super.performClear(false, "BanTransaction");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no converters, so it maps to an empty list.
    _typeConvertersMap.put(BanTransactionDao.class, BanTransactionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because schema version 1 has no auto-migration specs, and getAutoMigrations below
    // likewise returns none.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public BanTransactionDao getBanTransactionsDao() {
    // Double-checked locking. The fast path skips the lock once the DAO exists, and the recheck
    // inside the lock stops two threads from each building one.
    if (_banTransactionDao != null) {
      return _banTransactionDao;
    } else {
      synchronized(this) {
        if(_banTransactionDao == null) {
          _banTransactionDao = new BanTransactionDao_Impl(this);
        }
        return _banTransactionDao;
      }
    }
  }
}
