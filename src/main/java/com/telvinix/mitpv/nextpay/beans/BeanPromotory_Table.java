/*
 * Maps BeanPromotory objects to rows of the `promotory` SQLite table for the DBFlow library. The
 * table has three text columns keyed by `id`. The bind methods fill statement placeholders from
 * the getters in the order of the SQL strings, and loadFromCursor fills a model back through its
 * setters by column name. Update, delete and exists each locate their row by `id`.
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

public final class BeanPromotory_Table extends ModelAdapter<BeanPromotory> {
  public static final Property<String> id = new Property<String>(BeanPromotory.class, "id");

  public static final Property<String> key = new Property<String>(BeanPromotory.class, "key");

  public static final Property<String> description = new Property<String>(BeanPromotory.class, "description");

  /**
   * This order (id, key, description) must match the INSERT and CREATE column lists and the
   * numbered binds below.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,key,description};

  public BeanPromotory_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BeanPromotory> getModelClass() {
    return BeanPromotory.class;
  }

  @Override
  public final String getTableName() {
    return "`promotory`";
  }

  @Override
  public final BeanPromotory newInstance() {
    return new BeanPromotory();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "key" and "`key`" reach the backticked cases.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`key`": {
        return key;
      }
      case "`description`": {
        return description;
      }
      default: {
        // Any name other than these three columns throws instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, BeanPromotory model) {
    // Keys are the backticked column names. Null getter results are stored as null values.
    values.put("`id`", model.getId());
    values.put("`key`", model.getKey());
    values.put("`description`", model.getDescription());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BeanPromotory model,
      int start) {
    // With start 2, id, key and description fill placeholders 3, 4 and 5, because each is offset
    // from start.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getKey());
    statement.bindStringOrNull(3 + start, model.getDescription());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BeanPromotory model) {
    // Placeholders 1 to 3 fill the SET list of getUpdateStatementQuery.
    statement.bindStringOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getKey());
    statement.bindStringOrNull(3, model.getDescription());
    // The fourth placeholder is the WHERE `id`=? condition. It takes the model's current id, the
    // same value written to the SET list.
    statement.bindStringOrNull(4, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BeanPromotory model) {
    // The delete query has one placeholder, filled with the primary key.
    statement.bindStringOrNull(1, model.getId());
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `promotory`(`id`,`key`,`description`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `promotory` SET `id`=?,`key`=?,`description`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `promotory` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // `key` and `description` are TEXT with no constraints. Only `id` is the primary key.
    return "CREATE TABLE IF NOT EXISTS `promotory`(`id` TEXT, `key` TEXT, `description` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BeanPromotory model) {
    // Columns are read by name, so the cursor's column order does not matter.
    model.setId(cursor.getStringOrDefault("id"));
    model.setKey(cursor.getStringOrDefault("key"));
    model.setDescription(cursor.getStringOrDefault("description"));
  }

  @Override
  public final boolean exists(BeanPromotory model, DatabaseWrapper wrapper) {
    // Returns true when the count of rows whose `id` equals the model's id is above zero.
    return SQLite.selectCountOf()
    .from(BeanPromotory.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BeanPromotory model) {
    // The clause holds the single condition `id` equal to the model's id.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
