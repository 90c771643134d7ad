/*
 * Maps the BeanUser model to one SQLite table named user and back, for a database library's
 * ModelAdapter. Static Property objects name each column for typed queries, and their order in
 * ALL_COLUMN_PROPERTIES matches the column lists and placeholder positions in the insert and
 * update SQL. Writes go through either ContentValues or positional statement binding, reads go
 * through loadFromCursor, and identity checks for exists, update and delete all key on the user
 * column alone.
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

/**
 * The three boolean fields are stored as INTEGER 1 or 0 in every write path and read back through
 * the cursor's boolean getter, so the model never sees the raw integers.
 */
public final class BeanUser_Table extends ModelAdapter<BeanUser> {

    /**
     * Primary Key
     */
    public static final Property<String> user = new Property<>(BeanUser.class, "user");

    public static final Property<String> password = new Property<>(BeanUser.class, "password");

    public static final Property<String> pin = new Property<>(BeanUser.class, "pin");

    public static final Property<String> company = new Property<>(BeanUser.class, "company");

    public static final Property<String> branch = new Property<>(BeanUser.class, "branch");

    public static final Property<String> urlConditions = new Property<>(BeanUser.class, "urlConditions");

    public static final Property<String> email = new Property<>(BeanUser.class, "email");

    public static final Property<String> publicKey = new Property<>(BeanUser.class, "publicKey");

    public static final Property<String> limitDate = new Property<>(BeanUser.class, "limitDate");

    public static final Property<Boolean> isCancel = new Property<>(BeanUser.class, "isCancel");

    public static final Property<Boolean> isSMS = new Property<>(BeanUser.class, "isSMS");

    public static final Property<Boolean> isPaymentLink = new Property<>(BeanUser.class, "isPaymentLink");

    public static final Property<String> currencyMoto = new Property<>(BeanUser.class, "currencyMoto");

    public static final Property<String> afiliacionesVMCMoto = new Property<>(BeanUser.class, "afiliacionesVMCMoto");

    public static final Property<String> afiliacionesAmexMoto = new Property<>(BeanUser.class, "afiliacionesAmexMoto");

    /**
     * Order here must stay in step with getCompiledStatementQuery and the positional indexes in
     * the bind methods: user first, afiliacionesAmexMoto fifteenth. Adding a column means updating
     * all of these together.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {user, password, pin, company, branch, urlConditions, email, publicKey, limitDate, isCancel, isSMS, isPaymentLink, currencyMoto, afiliacionesVMCMoto, afiliacionesAmexMoto};

    /**
     * The definition passed in ties this adapter to the database that owns the user table.
     */
    public BeanUser_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<BeanUser> getModelClass() {
        return BeanUser.class;
    }

    @Override
    public final String getTableName() {
        // Backticks are part of the returned name so that the identifier user is always quoted in
        // the SQL built from it.
        return "`user`";
    }

    @Override
    public final BeanUser newInstance() {
        return new BeanUser();
    }

    @Override
    public final Property getProperty(String columnName) {
        // Quoting first lets callers pass either user or `user`; both normalise to the backticked
        // form the cases below compare against.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`isPaymentLink`": {
                return isPaymentLink;
            }
            case "`user`": {
                return user;
            }
            case "`branch`": {
                return branch;
            }
            case "`afiliacionesVMCMoto`": {
                return afiliacionesVMCMoto;
            }
            case "`isCancel`": {
                return isCancel;
            }
            case "`company`": {
                return company;
            }
            case "`isSMS`": {
                return isSMS;
            }
            case "`publicKey`": {
                return publicKey;
            }
            case "`currencyMoto`": {
                return currencyMoto;
            }
            case "`password`": {
                return password;
            }
            case "`pin`": {
                return pin;
            }
            case "`email`": {
                return email;
            }
            case "`afiliacionesAmexMoto`": {
                return afiliacionesAmexMoto;
            }
            case "`urlConditions`": {
                return urlConditions;
            }
            case "`limitDate`": {
                return limitDate;
            }
            // Any name that is not one of the fifteen columns, including a wrong case such as
            // `User`, fails here rather than returning null.
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, BeanUser model) {
        // Keys carry backticks to match the quoted column names used elsewhere; string getters are
        // put as they are, so a null field becomes a SQL NULL.
        values.put("`user`", model.getUser());
        values.put("`password`", model.getPassword());
        values.put("`pin`", model.getPin());
        values.put("`company`", model.getCompany());
        values.put("`branch`", model.getBranch());
        values.put("`urlConditions`", model.getUrlConditions());
        values.put("`email`", model.getEmail());
        values.put("`publicKey`", model.getPublicKey());
        values.put("`limitDate`", model.getLimitDate());
        // ContentValues has no boolean column type in SQLite, so each flag is written as 1 for
        // true and 0 for false.
        values.put("`isCancel`", model.isCancel() ? 1 : 0);
        values.put("`isSMS`", model.isSMS() ? 1 : 0);
        values.put("`isPaymentLink`", model.isPaymentLink() ? 1 : 0);
        values.put("`currencyMoto`", model.getCurrencyMoto());
        values.put("`afiliacionesVMCMoto`", model.getAfiliacionesVMCMoto());
        values.put("`afiliacionesAmexMoto`", model.getAfiliacionesAmexMoto());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, BeanUser model, int start) {
        // The start offset shifts every index so these fifteen values can sit after other bound
        // parameters; with start 0, user binds to position 1 and afiliacionesAmexMoto to 15,
        // matching the placeholder order of the insert query.
        statement.bindStringOrNull(1 + start, model.getUser());
        statement.bindStringOrNull(2 + start, model.getPassword());
        statement.bindStringOrNull(3 + start, model.getPin());
        statement.bindStringOrNull(4 + start, model.getCompany());
        statement.bindStringOrNull(5 + start, model.getBranch());
        statement.bindStringOrNull(6 + start, model.getUrlConditions());
        statement.bindStringOrNull(7 + start, model.getEmail());
        statement.bindStringOrNull(8 + start, model.getPublicKey());
        statement.bindStringOrNull(9 + start, model.getLimitDate());
        // Booleans are bound as longs 1 or 0 to fit the INTEGER columns.
        statement.bindLong(10 + start, model.isCancel() ? 1 : 0);
        statement.bindLong(11 + start, model.isSMS() ? 1 : 0);
        statement.bindLong(12 + start, model.isPaymentLink() ? 1 : 0);
        statement.bindStringOrNull(13 + start, model.getCurrencyMoto());
        statement.bindStringOrNull(14 + start, model.getAfiliacionesVMCMoto());
        statement.bindStringOrNull(15 + start, model.getAfiliacionesAmexMoto());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, BeanUser model) {
        // Positions 1 to 15 fill the SET list of getUpdateStatementQuery in the same column order
        // as the insert, with no offset.
        statement.bindStringOrNull(1, model.getUser());
        statement.bindStringOrNull(2, model.getPassword());
        statement.bindStringOrNull(3, model.getPin());
        statement.bindStringOrNull(4, model.getCompany());
        statement.bindStringOrNull(5, model.getBranch());
        statement.bindStringOrNull(6, model.getUrlConditions());
        statement.bindStringOrNull(7, model.getEmail());
        statement.bindStringOrNull(8, model.getPublicKey());
        statement.bindStringOrNull(9, model.getLimitDate());
        statement.bindLong(10, model.isCancel() ? 1 : 0);
        statement.bindLong(11, model.isSMS() ? 1 : 0);
        statement.bindLong(12, model.isPaymentLink() ? 1 : 0);
        statement.bindStringOrNull(13, model.getCurrencyMoto());
        statement.bindStringOrNull(14, model.getAfiliacionesVMCMoto());
        statement.bindStringOrNull(15, model.getAfiliacionesAmexMoto());
        // The sixteenth placeholder is the WHERE `user`=? key. It is read from the same model
        // value as position 1, so the row updated is the one whose key equals the model's current
        // user; changing user on a loaded model targets a different row instead of renaming the
        // old one.
        statement.bindStringOrNull(16, model.getUser());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, BeanUser model) {
        // Only the primary key is bound, filling the single placeholder in
        // getDeleteStatementQuery.
        statement.bindStringOrNull(1, model.getUser());
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Fifteen placeholders, one per column, in the exact order bindToInsertStatement fills
        // them.
        return "INSERT INTO `user`(`user`,`password`,`pin`,`company`,`branch`,`urlConditions`,`email`,`publicKey`,`limitDate`,`isCancel`,`isSMS`,`isPaymentLink`,`currencyMoto`,`afiliacionesVMCMoto`,`afiliacionesAmexMoto`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, BeanUser model) {
        // Strings go through getStringOrDefault, so a column absent from the cursor's projection
        // or holding NULL falls back to the cursor's default instead of throwing.
        model.setUser(cursor.getStringOrDefault("user"));
        model.setPassword(cursor.getStringOrDefault("password"));
        model.setPin(cursor.getStringOrDefault("pin"));
        model.setCompany(cursor.getStringOrDefault("company"));
        model.setBranch(cursor.getStringOrDefault("branch"));
        model.setUrlConditions(cursor.getStringOrDefault("urlConditions"));
        model.setEmail(cursor.getStringOrDefault("email"));
        model.setPublicKey(cursor.getStringOrDefault("publicKey"));
        model.setLimitDate(cursor.getStringOrDefault("limitDate"));
        // getColumnIndex returns -1 when the query did not select this column; together with the
        // NULL check, that case sets the flag to false rather than reading a bad index.
        int index_isCancel = cursor.getColumnIndex("isCancel");
        if (index_isCancel != -1 && !cursor.isNull(index_isCancel)) {
            model.setCancel(cursor.getBoolean(index_isCancel));
        } else {
            model.setCancel(false);
        }
        int index_isSMS = cursor.getColumnIndex("isSMS");
        if (index_isSMS != -1 && !cursor.isNull(index_isSMS)) {
            model.setSMS(cursor.getBoolean(index_isSMS));
        } else {
            model.setSMS(false);
        }
        int index_isPaymentLink = cursor.getColumnIndex("isPaymentLink");
        if (index_isPaymentLink != -1 && !cursor.isNull(index_isPaymentLink)) {
            model.setPaymentLink(cursor.getBoolean(index_isPaymentLink));
        } else {
            model.setPaymentLink(false);
        }
        model.setCurrencyMoto(cursor.getStringOrDefault("currencyMoto"));
        model.setAfiliacionesVMCMoto(cursor.getStringOrDefault("afiliacionesVMCMoto"));
        model.setAfiliacionesAmexMoto(cursor.getStringOrDefault("afiliacionesAmexMoto"));
    }

    @Override
    public final boolean exists(BeanUser model, DatabaseWrapper wrapper) {
        // Runs a COUNT query filtered by the primary key clause and reports whether any matching
        // row exists, so a model with the same user value counts as present whatever its other
        // fields hold.
        return SQLite.selectCountOf().from(BeanUser.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(BeanUser model) {
        // The key is the single user column, so the clause is one equality; exists, update and
        // delete all rely on this one-column identity.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(user.eq(model.getUser()));
        return clause;
    }

    @Override
    public final String getUpdateStatementQuery() {
        // The key column appears both in SET and in WHERE, which is why bindToUpdateStatement
        // binds sixteen values.
        return "UPDATE `user` SET `user`=?,`password`=?,`pin`=?,`company`=?,`branch`=?,`urlConditions`=?,`email`=?,`publicKey`=?,`limitDate`=?,`isCancel`=?,`isSMS`=?,`isPaymentLink`=?,`currencyMoto`=?,`afiliacionesVMCMoto`=?,`afiliacionesAmexMoto`=? WHERE `user`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `user` WHERE `user`=?";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation calls harmless, but it also means an existing user
        // table keeps its old columns if this definition changes. Flags use INTEGER to hold the 1
        // or 0 written by the bind methods.
        return "CREATE TABLE IF NOT EXISTS `user`(`user` TEXT, `password` TEXT, `pin` TEXT, `company` TEXT, `branch` TEXT, `urlConditions` TEXT, `email` TEXT, `publicKey` TEXT, `limitDate` TEXT, `isCancel` INTEGER, `isSMS` INTEGER, `isPaymentLink` INTEGER, `currencyMoto` TEXT, `afiliacionesVMCMoto` TEXT, `afiliacionesAmexMoto` TEXT, PRIMARY KEY(`user`))";
    }
}
