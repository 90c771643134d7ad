/*
 * Stores BeanLocalTransactions objects in the SQLite table `local` for the DBFlow library; its two
 * TEXT columns are id, the primary key, and xml. DBFlow pairs each query string here with a bind
 * method: the insert binders fill the two columns in order, the update binder adds the id again as
 * its WHERE key, and the delete binder binds only the id. loadFromCursor copies a result row back
 * into a model by column name. getPrimaryConditionClause matches a row on id alone, which is how
 * exists decides whether a model is already stored.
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

public final class BeanLocalTransactions_Table extends ModelAdapter<BeanLocalTransactions> {
  public static final Property<String> id = new Property<String>(BeanLocalTransactions.class, "id");

  public static final Property<String> xml = new Property<String>(BeanLocalTransactions.class, "xml");

  /**
   * Order matters: id comes first and xml second, matching the insert column list and the bind
   * positions.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,xml};

  public BeanLocalTransactions_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BeanLocalTransactions> getModelClass() {
    return BeanLocalTransactions.class;
  }

  @Override
  public final String getTableName() {
    return "`local`";
  }

  @Override
  public final BeanLocalTransactions newInstance() {
    return new BeanLocalTransactions();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Property getProperty(String columnName) {
    // A bare name such as "xml" is quoted to "`xml`" before matching, and unknown names raise
    // IllegalArgumentException.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`id`": {
        return id;
      }
      case "`xml`": {
        return xml;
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
  public final void bindToInsertValues(ContentValues contentValues, BeanLocalTransactions model) {
    contentValues.put("`id`", model.getId());
    contentValues.put("`xml`", model.getXml());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BeanLocalTransactions model,
      int start) {
    // Positions are relative to start, so with start 0 the id fills placeholder 1 and the xml
    // fills placeholder 2.
    statement.bindStringOrNull(start + 1, model.getId());
    statement.bindStringOrNull(start + 2, model.getXml());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BeanLocalTransactions model) {
    statement.bindStringOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getXml());
    // The id is bound twice, once as the new value and once for WHERE `id`=?, so updating through
    // this binder never moves a row to another key.
    statement.bindStringOrNull(3, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BeanLocalTransactions model) {
    // The delete query has a single placeholder, the id.
    statement.bindStringOrNull(1, model.getId());
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `local`(`id`,`xml`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `local` SET `id`=?,`xml`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `local` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The id column is the primary key, so two models with the same id cannot both be inserted as
    // new rows.
    return "CREATE TABLE IF NOT EXISTS `local`(`id` TEXT, `xml` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BeanLocalTransactions model) {
    // Values are looked up by column name rather than by position.
    model.setId(cursor.getStringOrDefault("id"));
    model.setXml(cursor.getStringOrDefault("xml"));
  }

  @Override
  public final boolean exists(BeanLocalTransactions model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(BeanLocalTransactions.class)
    .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BeanLocalTransactions model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only the id takes part in matching, so two models with the same id but different xml count
    // as the same row.
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
