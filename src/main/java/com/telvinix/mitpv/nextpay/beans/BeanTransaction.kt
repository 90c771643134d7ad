/*
 * DBFlow model for one stored transaction result in AppDatabase's "transaction" table, with every
 * data field kept as a nullable string. compareTo sorts rows by their dd/MM/yyyy date column,
 * latest first. Serializable lets instances be put into Android bundles and intents.
 */
package com.telvinix.mitpv.nextpay.beans

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import com.telvinix.mitpv.nextpay.database.AppDatabase
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

@Table(database = AppDatabase::class, name = "transaction")
class BeanTransaction :
    BaseModel(), Comparable<BeanTransaction>, Serializable {

    /**
     * Assigned by the database on insert; stays 0 until the row is saved.
     */
    @PrimaryKey(autoincrement = true)
    @Column
    var id: Int = 0

    @Column
    var response: String? = null

    @Column
    var cdResponse: String? = null

    @Column
    var reference: String? = null

    @Column
    var folio: String? = null

    @Column
    var auth: String? = null

    @Column
    var time: String? = null

    @Column
    var date: String? = null

    @Column
    var nbCompany: String? = null

    @Column
    var cdType: String? = null

    @Column
    var ccName: String? = null

    @Column
    var ccNumber: String? = null

    @Column
    var ccExpYear: String? = null

    @Column
    var ccExpMonth: String? = null

    @Column
    var amount: String? = null

    @Column
    var nbError: String? = null

    @Column
    var merchant: String? = null

    @Column
    var operationType: String? = null

    @Column
    var tpOperation: String? = null

    @Column
    var agency: String? = null

    @Column
    var pnr: String? = null

    @Column
    var ticket: String? = null

    @Column
    var iataLine: String? = null

    @Column
    var amountCash: String? = null
    /**
     * Compares other's date with this row's date, so sorting places later dates first. If other's
     * date is later than this one's, the result is positive and this row sorts after other.
     */
    override fun compareTo(other: BeanTransaction): Int {
        // Only the date column is parsed and the time column is ignored, so two rows from the same
        // day compare as equal.
        val format = SimpleDateFormat("dd/MM/yyyy")
        val result = Calendar.getInstance()
        val result1 = Calendar.getInstance()
        // Both calendars start at the same current instant, so a null or unparsable date counts as
        // now, and two such rows compare as equal.
        result1.timeInMillis = result.timeInMillis
        try {
            other.date?.let { result.time = format.parse(it) }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        try {
            this.date?.let { result1.time = format.parse(it) }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return result.compareTo(result1)
    }

    override fun toString(): String {
        return "BeanTransaction(id=$id, response=$response, cdResponse=$cdResponse, reference=$reference, folio=$folio, auth=$auth, time=$time, date=$date, nbCompany=$nbCompany, cdType=$cdType, ccName=$ccName, ccNumber=$ccNumber, ccExpYear=$ccExpYear, ccExpMonth=$ccExpMonth, amount=$amount, nbError=$nbError, merchant=$merchant, operationType=$operationType, tpOperation=$tpOperation, agency=$agency, pnr=$pnr, ticket=$ticket, iataLine=$iataLine,amountCash=$amountCash))"
    }


}
