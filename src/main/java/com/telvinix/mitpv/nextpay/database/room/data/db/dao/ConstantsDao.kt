package com.telvinix.mitpv.nextpay.database.room.data.db.dao

/**
 * Table name and SQL fragments used by the DAO queries.
 */
object ConstantsDao {

    //<editor-fold desc="Name">
    const val TABLE_BAN_TRNX_NAME = "BanTransaction"

    //</editor-fold>

    //<editor-fold desc="Query">

    private const val SELECT = "SELECT "
    private const val DELETE_FROM = "DELETE FROM "
    private const val UPDATE = "UPDATE "
    private const val SELECT_FROM = "SELECT * FROM "
    private const val SET = " SET "
    private const val WHERE = " WHERE "
    private const val FROM = " FROM "

    /**
     * SELECT_FROM ends in a space, giving "SELECT * FROM BanTransaction".
     */
    const val GET_BAN_TRNX = "$SELECT_FROM$TABLE_BAN_TRNX_NAME"

    /**
     * No WHERE clause, so the whole table is cleared.
     */
    const val DEL_BAN_TRNX = "${DELETE_FROM}$TABLE_BAN_TRNX_NAME"

    //</editor-fold>
}
