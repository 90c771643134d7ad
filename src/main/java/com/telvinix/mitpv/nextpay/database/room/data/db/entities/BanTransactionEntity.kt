package com.telvinix.mitpv.nextpay.database.room.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.telvinix.mitpv.nextpay.database.room.data.db.dao.ConstantsDao.TABLE_BAN_TRNX_NAME

/**
 * @param id: primary key
 * @param transaction: ban transaction as JSON
 */
@Entity(tableName = TABLE_BAN_TRNX_NAME)
class BanTransactionEntity(
    @SerializedName("id") @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Int = 0,
    @SerializedName("transaction") @ColumnInfo(name = "transaction") val transaction: String
)
