/*
 * Maps BeanOfflineTransactions objects to rows of the `offline` SQLite table for the DBFlow
 * library. The table has eight text columns and is keyed by `id`. Static Property fields name each
 * column for building queries. The bind methods copy model getters into statement placeholders, in
 * the column order the insert and update SQL expects, and loadFromCursor copies a row back through
 * the setters. Update, delete, exists and the primary condition clause each find their single row
 * by `id` alone.
 */
package com.telvinix.mitpv.nextpay.beans;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class BeanOfflineTransactions_Table extends ModelAdapter<BeanOfflineTransactions> {
  public static final Property<String> id = new Property<String>(BeanOfflineTransactions.class, "id");

  public static final Property<String> card = new Property<String>(BeanOfflineTransactions.class, "card");

  public static final Property<String> amount = new Property<String>(BeanOfflineTransactions.class, "amount");

  public static final Property<String> reference = new Property<String>(BeanOfflineTransactions.class, "reference");

  public static final Property<String> date = new Property<String>(BeanOfflineTransactions.class, "date");

  public static final Property<String> status = new Property<String>(BeanOfflineTransactions.class, "status");

  public static final Property<String> intents = new Property<String>(BeanOfflineTransactions.class, "intents");

  public static final Property<String> stOffline = new Property<String>(BeanOfflineTransactions.class, "stOffline");

  /**
   * These columns must stay in the same order as in the INSERT and CREATE statements. When a
   * column is added, the array, the SQL strings and the numbered binds must all change together.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,card,amount,reference,date,status,intents,stOffline};

  public BeanOfflineTransactions_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BeanOfflineTransactions> getModelClass() {
    return BeanOfflineTransactions.class;
  }

  @Override
  public final String getTableName() {
    return "`offline`";
  }

  @Override
  public final BeanOfflineTransactions newInstance() {
    return new BeanOfflineTransactions();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Callers may pass a bare name or one already in backticks. Quoting first lets both forms
    // reach the backticked cases below, so "amount" and "`amount`" both return amount.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`stOffline`": {
        return stOffline;
      }
      case "`id`": {
        return id;
      }
      case "`card`": {
        return card;
      }
      case "`amount`": {
        return amount;
      }
      case "`reference`": {
        return reference;
      }
      case "`date`": {
        return date;
      }
      case "`status`": {
        return status;
      }
      case "`intents`": {
        return intents;
      }
      default: {
        // A name that is not one of the eight columns, such as a column of another table, ends
        // here. The method throws instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values,
      BeanOfflineTransactions model) {
    // The keys are backticked column names that match the SQL strings. A getter that returns null
    // is stored as a null value.
    values.put("`id`", model.getId());
    values.put("`card`", model.getCard());
    values.put("`amount`", model.getAmount());
    values.put("`reference`", model.getReference());
    values.put("`date`", model.getDate());
    values.put("`status`", model.getStatus());
    values.put("`intents`", model.getIntents());
    values.put("`stOffline`", model.getStOffline());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      BeanOfflineTransactions model, int start) {
    // The start offset shifts every placeholder so this row can be bound after other parameters.
    // With start 0, id fills placeholder 1 and stOffline fills placeholder 8, matching the eight
    // question marks in getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getCard());
    statement.bindStringOrNull(3 + start, model.getAmount());
    statement.bindStringOrNull(4 + start, model.getReference());
    statement.bindStringOrNull(5 + start, model.getDate());
    statement.bindStringOrNull(6 + start, model.getStatus());
    statement.bindStringOrNull(7 + start, model.getIntents());
    statement.bindStringOrNull(8 + start, model.getStOffline());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      BeanOfflineTransactions model) {
    // Placeholders 1 to 8 fill the SET list of getUpdateStatementQuery in column order.
    statement.bindStringOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getCard());
    statement.bindStringOrNull(3, model.getAmount());
    statement.bindStringOrNull(4, model.getReference());
    statement.bindStringOrNull(5, model.getDate());
    statement.bindStringOrNull(6, model.getStatus());
    statement.bindStringOrNull(7, model.getIntents());
    statement.bindStringOrNull(8, model.getStOffline());
    // The ninth placeholder is the WHERE `id`=? condition. It takes the model's current id, so the
    // row is found by the id the model holds now.
    statement.bindStringOrNull(9, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      BeanOfflineTransactions model) {
    // Only the primary key is bound, for the single placeholder of getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.getId());
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `offline`(`id`,`card`,`amount`,`reference`,`date`,`status`,`intents`,`stOffline`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `offline` SET `id`=?,`card`=?,`amount`=?,`reference`=?,`date`=?,`status`=?,`intents`=?,`stOffline`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `offline` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Every column is TEXT, amount and date included. The update, delete and exists lookups rely
    // on `id` being the primary key.
    return "CREATE TABLE IF NOT EXISTS `offline`(`id` TEXT, `card` TEXT, `amount` TEXT, `reference` TEXT, `date` TEXT, `status` TEXT, `intents` TEXT, `stOffline` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BeanOfflineTransactions model) {
    // Columns are read by name rather than by index, so their order in the cursor does not matter.
    // getStringOrDefault gives the library's default when a column is absent or null.
    model.setId(cursor.getStringOrDefault("id"));
    model.setCard(cursor.getStringOrDefault("card"));
    model.setAmount(cursor.getStringOrDefault("amount"));
    model.setReference(cursor.getStringOrDefault("reference"));
    model.setDate(cursor.getStringOrDefault("date"));
    model.setStatus(cursor.getStringOrDefault("status"));
    model.setIntents(cursor.getStringOrDefault("intents"));
    model.setStOffline(cursor.getStringOrDefault("stOffline"));
  }

  @Override
  public final boolean exists(BeanOfflineTransactions model, DatabaseWrapper wrapper) {
    // Counts the rows whose `id` equals the model's id. hasData turns that count into true when at
    // least one row matches.
    return SQLite.selectCountOf()
    .from(BeanOfflineTransactions.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BeanOfflineTransactions model) {
    // The clause holds one condition, `id` equal to the model's id, which matches the table's
    // single-column primary key.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
