/*
 * Maps BeanLines objects to the SQLite table `lines` through the DBFlow ModelAdapter base class;
 * the table has TEXT columns id, the primary key, and description. The base class fills the
 * INSERT, UPDATE and DELETE queries below with the matching bind methods. It rebuilds a model from
 * a result row with loadFromCursor and finds a stored row by id through getPrimaryConditionClause,
 * which exists also uses. Bind positions must follow the column order of these queries.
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

public final class BeanLines_Table extends ModelAdapter<BeanLines> {
  public static final Property<String> id = new Property<String>(BeanLines.class, "id");

  public static final Property<String> description = new Property<String>(BeanLines.class, "description");

  /**
   * Lists the columns in the same order, id then description, that the insert query and the
   * binders use.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,description};

  public BeanLines_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BeanLines> getModelClass() {
    return BeanLines.class;
  }

  @Override
  public final String getTableName() {
    return "`lines`";
  }

  @Override
  public final BeanLines newInstance() {
    return new BeanLines();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Property getProperty(String columnName) {
    // Backticks are added when missing, so both "id" and "`id`" match, and any other name throws.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`id`": {
        return id;
      }
      case "`description`": {
        return description;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, BeanLines model) {
    contentValues.put("`id`", model.getId());
    contentValues.put("`description`", model.getDescription());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BeanLines model, int start) {
    // start shifts the positions so these values can follow earlier parameters, and start + 1 and
    // start + 2 fill the two insert placeholders in column order.
    statement.bindStringOrNull(start + 1, model.getId());
    statement.bindStringOrNull(start + 2, model.getDescription());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BeanLines model) {
    statement.bindStringOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getDescription());
    // The third parameter is the WHERE key, so a model with id "7" yields SET id='7',
    // description=... WHERE id='7', and the row keeps its key.
    statement.bindStringOrNull(3, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BeanLines model) {
    statement.bindStringOrNull(1, model.getId());
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `lines`(`id`,`description`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `lines` SET `id`=?,`description`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `lines` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run again without error, and the primary key makes a second plain
    // insert with the same id fail.
    return "CREATE TABLE IF NOT EXISTS `lines`(`id` TEXT, `description` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BeanLines model) {
    // Columns are read by name, so their order in the query does not matter.
    model.setId(cursor.getStringOrDefault("id"));
    model.setDescription(cursor.getStringOrDefault("description"));
  }

  @Override
  public final boolean exists(BeanLines model, DatabaseWrapper wrapper) {
    // Looks for rows whose id equals the model's id, using the same clause that identifies the row
    // elsewhere.
    return SQLite.selectCountOf()
    .from(BeanLines.class)
    .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BeanLines model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
