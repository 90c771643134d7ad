/*
 * Maps BeanTransaction objects to and from the SQLite table `transaction` for the DBFlow ORM: one
 * auto-incremented integer id plus twenty-three text columns. The static Property fields name each
 * column for typed queries. The adapter supplies the SQL text for create, insert, update and
 * delete, along with binder methods that fill that SQL's placeholders from the model's getters.
 * Saving runs through an AutoIncrementModelSaver, which writes the generated key back through
 * updateAutoIncrement, and loading copies cursor columns into the model's setters. Column order
 * must match across the property array, the SQL strings and every binder, because placeholders are
 * bound by position.
 */
package com.telvinix.mitpv.nextpay.beans;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Holds no per-row state, so each method works only on the model, statement or cursor it is
 * handed, and one instance can serve every BeanTransaction row.
 */
public final class BeanTransaction_Table extends ModelAdapter<BeanTransaction> {
  /**
   * The only Integer column and the primary key; every lookup by identity (exists, delete, and the
   * WHERE of update) builds its condition from this property.
   */
  public static final Property<Integer> id = new Property<Integer>(BeanTransaction.class, "id");

  public static final Property<String> response = new Property<String>(BeanTransaction.class, "response");

  public static final Property<String> cdResponse = new Property<String>(BeanTransaction.class, "cdResponse");

  public static final Property<String> reference = new Property<String>(BeanTransaction.class, "reference");

  public static final Property<String> folio = new Property<String>(BeanTransaction.class, "folio");

  public static final Property<String> auth = new Property<String>(BeanTransaction.class, "auth");

  public static final Property<String> time = new Property<String>(BeanTransaction.class, "time");

  public static final Property<String> date = new Property<String>(BeanTransaction.class, "date");

  public static final Property<String> nbCompany = new Property<String>(BeanTransaction.class, "nbCompany");

  public static final Property<String> cdType = new Property<String>(BeanTransaction.class, "cdType");

  public static final Property<String> ccName = new Property<String>(BeanTransaction.class, "ccName");

  public static final Property<String> ccNumber = new Property<String>(BeanTransaction.class, "ccNumber");

  public static final Property<String> ccExpYear = new Property<String>(BeanTransaction.class, "ccExpYear");

  public static final Property<String> ccExpMonth = new Property<String>(BeanTransaction.class, "ccExpMonth");

  public static final Property<String> amount = new Property<String>(BeanTransaction.class, "amount");

  public static final Property<String> nbError = new Property<String>(BeanTransaction.class, "nbError");

  public static final Property<String> merchant = new Property<String>(BeanTransaction.class, "merchant");

  public static final Property<String> operationType = new Property<String>(BeanTransaction.class, "operationType");

  public static final Property<String> tpOperation = new Property<String>(BeanTransaction.class, "tpOperation");

  public static final Property<String> agency = new Property<String>(BeanTransaction.class, "agency");

  public static final Property<String> pnr = new Property<String>(BeanTransaction.class, "pnr");

  public static final Property<String> ticket = new Property<String>(BeanTransaction.class, "ticket");

  public static final Property<String> iataLine = new Property<String>(BeanTransaction.class, "iataLine");

  public static final Property<String> amountCash = new Property<String>(BeanTransaction.class, "amountCash");

  /**
   * Lists the columns in the same order as the CREATE TABLE statement, with id first, so anything
   * that walks all columns sees them in table order.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,response,cdResponse,reference,folio,auth,time,date,nbCompany,cdType,ccName,ccNumber,ccExpYear,ccExpMonth,amount,nbError,merchant,operationType,tpOperation,agency,pnr,ticket,iataLine,amountCash};

  public BeanTransaction_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BeanTransaction> getModelClass() {
    return BeanTransaction.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted because TRANSACTION is an SQL keyword in SQLite; every statement string
    // below quotes it the same way.
    return "`transaction`";
  }

  @Override
  public final BeanTransaction newInstance() {
    return new BeanTransaction();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so both "folio" and "`folio`" reach the same
    // case; matching is case-sensitive, so "Folio" falls through to the default.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`tpOperation`": {
        return tpOperation;
      }
      case "`folio`": {
        return folio;
      }
      case "`amountCash`": {
        return amountCash;
      }
      case "`ticket`": {
        return ticket;
      }
      case "`auth`": {
        return auth;
      }
      case "`date`": {
        return date;
      }
      case "`time`": {
        return time;
      }
      case "`agency`": {
        return agency;
      }
      case "`amount`": {
        return amount;
      }
      case "`cdResponse`": {
        return cdResponse;
      }
      case "`merchant`": {
        return merchant;
      }
      case "`nbError`": {
        return nbError;
      }
      case "`id`": {
        return id;
      }
      case "`pnr`": {
        return pnr;
      }
      case "`ccNumber`": {
        return ccNumber;
      }
      case "`ccName`": {
        return ccName;
      }
      case "`cdType`": {
        return cdType;
      }
      case "`response`": {
        return response;
      }
      case "`reference`": {
        return reference;
      }
      case "`ccExpYear`": {
        return ccExpYear;
      }
      case "`ccExpMonth`": {
        return ccExpMonth;
      }
      case "`operationType`": {
        return operationType;
      }
      case "`iataLine`": {
        return iataLine;
      }
      case "`nbCompany`": {
        return nbCompany;
      }
      // Any name outside these twenty-four columns, such as a column of another table, ends here
      // rather than returning null.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(BeanTransaction model, Number id) {
    // Called by the saver after an insert with the row id SQLite assigned; intValue narrows the
    // Number to the model's int field, so an id above Integer.MAX_VALUE would not fit.
    model.setId(id.intValue());
  }

  @Override
  public final Number getAutoIncrementingId(BeanTransaction model) {
    // Autoboxes the int id; a value of 0 marks a model that has not been saved, since exists
    // treats only ids above zero as possibly stored.
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<BeanTransaction> createSingleModelSaver() {
    // When the model's id is not yet set, the saver inserts with getInsertStatementQuery and
    // leaves id for SQLite to choose. When the model already carries an id, it uses
    // getCompiledStatementQuery instead. Either way the new row id comes back through
    // updateAutoIncrement.
    return new AutoIncrementModelSaver<BeanTransaction>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, BeanTransaction model) {
    // Leaves out id so that an insert through ContentValues lets SQLite assign the key; the keys
    // carry backticks to match the quoted column names.
    values.put("`response`", model.getResponse());
    values.put("`cdResponse`", model.getCdResponse());
    values.put("`reference`", model.getReference());
    values.put("`folio`", model.getFolio());
    values.put("`auth`", model.getAuth());
    values.put("`time`", model.getTime());
    values.put("`date`", model.getDate());
    values.put("`nbCompany`", model.getNbCompany());
    values.put("`cdType`", model.getCdType());
    values.put("`ccName`", model.getCcName());
    values.put("`ccNumber`", model.getCcNumber());
    values.put("`ccExpYear`", model.getCcExpYear());
    values.put("`ccExpMonth`", model.getCcExpMonth());
    values.put("`amount`", model.getAmount());
    values.put("`nbError`", model.getNbError());
    values.put("`merchant`", model.getMerchant());
    values.put("`operationType`", model.getOperationType());
    values.put("`tpOperation`", model.getTpOperation());
    values.put("`agency`", model.getAgency());
    values.put("`pnr`", model.getPnr());
    values.put("`ticket`", model.getTicket());
    values.put("`iataLine`", model.getIataLine());
    values.put("`amountCash`", model.getAmountCash());
  }

  @Override
  public final void bindToContentValues(ContentValues values, BeanTransaction model) {
    // Puts the id ahead of the shared twenty-three columns, so this variant writes an explicit key
    // instead of letting SQLite pick one.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      BeanTransaction model, int start) {
    // Slots are counted from start + 1, so callers can reserve earlier placeholders. With start 0,
    // response fills slot 1 of the insert query; bindToStatement passes 1, so response lands in
    // slot 2 and amountCash in slot 24. A null getter result is bound as SQL NULL.
    statement.bindStringOrNull(1 + start, model.getResponse());
    statement.bindStringOrNull(2 + start, model.getCdResponse());
    statement.bindStringOrNull(3 + start, model.getReference());
    statement.bindStringOrNull(4 + start, model.getFolio());
    statement.bindStringOrNull(5 + start, model.getAuth());
    statement.bindStringOrNull(6 + start, model.getTime());
    statement.bindStringOrNull(7 + start, model.getDate());
    statement.bindStringOrNull(8 + start, model.getNbCompany());
    statement.bindStringOrNull(9 + start, model.getCdType());
    statement.bindStringOrNull(10 + start, model.getCcName());
    statement.bindStringOrNull(11 + start, model.getCcNumber());
    statement.bindStringOrNull(12 + start, model.getCcExpYear());
    statement.bindStringOrNull(13 + start, model.getCcExpMonth());
    statement.bindStringOrNull(14 + start, model.getAmount());
    statement.bindStringOrNull(15 + start, model.getNbError());
    statement.bindStringOrNull(16 + start, model.getMerchant());
    statement.bindStringOrNull(17 + start, model.getOperationType());
    statement.bindStringOrNull(18 + start, model.getTpOperation());
    statement.bindStringOrNull(19 + start, model.getAgency());
    statement.bindStringOrNull(20 + start, model.getPnr());
    statement.bindStringOrNull(21 + start, model.getTicket());
    statement.bindStringOrNull(22 + start, model.getIataLine());
    statement.bindStringOrNull(23 + start, model.getAmountCash());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BeanTransaction model) {
    // Fills slot 1 of getCompiledStatementQuery's twenty-four placeholders with the id, then
    // shifts the other columns up by one.
    statement.bindLong(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BeanTransaction model) {
    // Slots 1 to 24 follow the SET list, which rewrites id with its own value; slot 25 is the
    // WHERE key, so only the row holding the model's current id changes.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getResponse());
    statement.bindStringOrNull(3, model.getCdResponse());
    statement.bindStringOrNull(4, model.getReference());
    statement.bindStringOrNull(5, model.getFolio());
    statement.bindStringOrNull(6, model.getAuth());
    statement.bindStringOrNull(7, model.getTime());
    statement.bindStringOrNull(8, model.getDate());
    statement.bindStringOrNull(9, model.getNbCompany());
    statement.bindStringOrNull(10, model.getCdType());
    statement.bindStringOrNull(11, model.getCcName());
    statement.bindStringOrNull(12, model.getCcNumber());
    statement.bindStringOrNull(13, model.getCcExpYear());
    statement.bindStringOrNull(14, model.getCcExpMonth());
    statement.bindStringOrNull(15, model.getAmount());
    statement.bindStringOrNull(16, model.getNbError());
    statement.bindStringOrNull(17, model.getMerchant());
    statement.bindStringOrNull(18, model.getOperationType());
    statement.bindStringOrNull(19, model.getTpOperation());
    statement.bindStringOrNull(20, model.getAgency());
    statement.bindStringOrNull(21, model.getPnr());
    statement.bindStringOrNull(22, model.getTicket());
    statement.bindStringOrNull(23, model.getIataLine());
    statement.bindStringOrNull(24, model.getAmountCash());
    // This is the key that selects the row and must match slot 1 so the SET leaves the id
    // unchanged.
    statement.bindLong(25, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BeanTransaction model) {
    // The single placeholder in getDeleteStatementQuery, so a delete removes at most the one row
    // with this id.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final String getInsertStatementQuery() {
    // Twenty-three placeholders, one per column except id, in the order bindToInsertStatement
    // binds them with start 0.
    return "INSERT INTO `transaction`(`response`,`cdResponse`,`reference`,`folio`,`auth`,`time`,`date`,`nbCompany`,`cdType`,`ccName`,`ccNumber`,`ccExpYear`,`ccExpMonth`,`amount`,`nbError`,`merchant`,`operationType`,`tpOperation`,`agency`,`pnr`,`ticket`,`iataLine`,`amountCash`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Twenty-four placeholders with id first, bound by bindToStatement.
    return "INSERT INTO `transaction`(`id`,`response`,`cdResponse`,`reference`,`folio`,`auth`,`time`,`date`,`nbCompany`,`cdType`,`ccName`,`ccNumber`,`ccExpYear`,`ccExpMonth`,`amount`,`nbError`,`merchant`,`operationType`,`tpOperation`,`agency`,`pnr`,`ticket`,`iataLine`,`amountCash`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Twenty-five placeholders: twenty-four for the SET list plus one for the WHERE id, matching
    // bindToUpdateStatement.
    return "UPDATE `transaction` SET `id`=?,`response`=?,`cdResponse`=?,`reference`=?,`folio`=?,`auth`=?,`time`=?,`date`=?,`nbCompany`=?,`cdType`=?,`ccName`=?,`ccNumber`=?,`ccExpYear`=?,`ccExpMonth`=?,`amount`=?,`nbError`=?,`merchant`=?,`operationType`=?,`tpOperation`=?,`agency`=?,`pnr`=?,`ticket`=?,`iataLine`=?,`amountCash`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `transaction` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS turns a repeat run into a no-op, so a table that already exists keeps its
    // current columns even if this list differs. Every column but id is TEXT, including amounts
    // and dates, so SQL comparison and sorting on them are textual: "10.00" sorts before "9.00".
    return "CREATE TABLE IF NOT EXISTS `transaction`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `response` TEXT, `cdResponse` TEXT, `reference` TEXT, `folio` TEXT, `auth` TEXT, `time` TEXT, `date` TEXT, `nbCompany` TEXT, `cdType` TEXT, `ccName` TEXT, `ccNumber` TEXT, `ccExpYear` TEXT, `ccExpMonth` TEXT, `amount` TEXT, `nbError` TEXT, `merchant` TEXT, `operationType` TEXT, `tpOperation` TEXT, `agency` TEXT, `pnr` TEXT, `ticket` TEXT, `iataLine` TEXT, `amountCash` TEXT)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BeanTransaction model) {
    // Reads by column name rather than by index, so the cursor's column order does not matter. The
    // OrDefault getters fall back to 0 for id and null for strings when a column is absent or
    // null, so a partial projection leaves the other fields at those defaults.
    model.setId(cursor.getIntOrDefault("id"));
    model.setResponse(cursor.getStringOrDefault("response"));
    model.setCdResponse(cursor.getStringOrDefault("cdResponse"));
    model.setReference(cursor.getStringOrDefault("reference"));
    model.setFolio(cursor.getStringOrDefault("folio"));
    model.setAuth(cursor.getStringOrDefault("auth"));
    model.setTime(cursor.getStringOrDefault("time"));
    model.setDate(cursor.getStringOrDefault("date"));
    model.setNbCompany(cursor.getStringOrDefault("nbCompany"));
    model.setCdType(cursor.getStringOrDefault("cdType"));
    model.setCcName(cursor.getStringOrDefault("ccName"));
    model.setCcNumber(cursor.getStringOrDefault("ccNumber"));
    model.setCcExpYear(cursor.getStringOrDefault("ccExpYear"));
    model.setCcExpMonth(cursor.getStringOrDefault("ccExpMonth"));
    model.setAmount(cursor.getStringOrDefault("amount"));
    model.setNbError(cursor.getStringOrDefault("nbError"));
    model.setMerchant(cursor.getStringOrDefault("merchant"));
    model.setOperationType(cursor.getStringOrDefault("operationType"));
    model.setTpOperation(cursor.getStringOrDefault("tpOperation"));
    model.setAgency(cursor.getStringOrDefault("agency"));
    model.setPnr(cursor.getStringOrDefault("pnr"));
    model.setTicket(cursor.getStringOrDefault("ticket"));
    model.setIataLine(cursor.getStringOrDefault("iataLine"));
    model.setAmountCash(cursor.getStringOrDefault("amountCash"));
  }

  @Override
  public final boolean exists(BeanTransaction model, DatabaseWrapper wrapper) {
    // Short-circuits for ids of zero or below, so an unsaved model reports false without touching
    // the database. Otherwise it counts the rows matching the primary-key clause, and hasData is
    // true when that count is above zero.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(BeanTransaction.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BeanTransaction model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Boxes the int id for the eq operator; the group holds this single condition because id alone
    // is the key.
    clause.and(id.eq(Integer.valueOf(model.getId())));
    return clause;
  }
}
