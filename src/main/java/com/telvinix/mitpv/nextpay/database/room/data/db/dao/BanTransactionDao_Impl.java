/*
 * Runs the SQL behind BanTransactionDao against the BanTransaction table: insert one entity, read
 * every row, delete every row. Each method hands a lambda to DBUtil.performSuspending along with
 * the database and two flags, one for read-only and one for running in a transaction. The result
 * comes back through the coroutine Continuation. Inserts use a single adapter, built in the
 * constructor, that binds id and transaction into a prepared statement.
 */
package com.telvinix.mitpv.nextpay.database.room.data.db.dao;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.telvinix.mitpv.nextpay.database.room.data.db.entities.BanTransactionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

public final class BanTransactionDao_Impl implements BanTransactionDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<BanTransactionEntity> __insertAdapterOfBanTransactionEntity;

  public BanTransactionDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfBanTransactionEntity = new EntityInsertAdapter<BanTransactionEntity>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
        // Any other id replaces the row with that key. For example, id 0 adds a new row and id 5
        // overwrites row 5.
        return "INSERT OR REPLACE INTO `BanTransaction` (`id`,`transaction`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final BanTransactionEntity entity) {
        statement.bindLong(1, entity.getId());
        // The column is NOT NULL and has no default, so a null transaction binds NULL and the
        // insert aborts with a constraint error.
        if (entity.getTransaction() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTransaction());
        }
      }
    };
  }

  @Override
  public Object insertBanTransaction(final BanTransactionEntity configurationEntity,
      final Continuation<? super Long> $completion) {
    // Rejects a null entity before touching the database.
    if (configurationEntity == null) throw new NullPointerException();
    // Runs as a write inside a transaction. insertAndReturnId yields the id of the row just
    // inserted, including the replacing row when an existing id is given.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfBanTransactionEntity.insertAndReturnId(_connection, configurationEntity);
    }, $completion);
  }

  @Override
  public Object getBanTransactions(
      final Continuation<? super List<BanTransactionEntity>> $completion) {
    final String _sql = "SELECT * FROM BanTransaction";
    // Runs read-only, outside an explicit transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are looked up by name, so the column order of SELECT * does not matter. A
        // missing column throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTransaction = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transaction");
        final List<BanTransactionEntity> _result = new ArrayList<BanTransactionEntity>();
        while (_stmt.step()) {
          final int _tmpId;
          // The stored 64-bit id is narrowed to int, so values beyond int range would wrap.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpTransaction;
          // Maps SQL NULL to a Java null instead of calling getText.
          if (_stmt.isNull(_columnIndexOfTransaction)) {
            _tmpTransaction = null;
          } else {
            _tmpTransaction = _stmt.getText(_columnIndexOfTransaction);
          }
          _result.add(new BanTransactionEntity(_tmpId,_tmpTransaction));
        }
        // An empty table gives an empty list, never null.
        return _result;
      } finally {
        // Closes the statement even if reading a row throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteBanTransactions(final Continuation<? super Integer> $completion) {
    final String _sql = "DELETE FROM BanTransaction";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step runs the DELETE, which returns no rows.
        _stmt.step();
        // Reports the rows changed on this connection, that is, how many were deleted. This is 0
        // on an empty table.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
