package com.telvinix.mitpv.nextpay.fragments.transactions

import com.telvinix.mitpv.nextpay.database.room.domain.BanStatus
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction

/**
 * Seven entries: two APPROVED, two DECLINED, one ERROR and two PENDING. Amounts are strings rising
 * by 5.00 from "10.00" to "40.00", totalling 175.00.
 */
private val fakeAllList = listOf(
    BanTransaction(
        transactionAmount = "10.00",
        status = BanStatus.APPROVED
    ),
    BanTransaction(
        transactionAmount = "15.00",
        status = BanStatus.APPROVED
    ),
    BanTransaction(
        transactionAmount = "20.00",
        status = BanStatus.DECLINED
    ),
    BanTransaction(
        transactionAmount = "25.00",
        status = BanStatus.DECLINED
    ),
    BanTransaction(
        transactionAmount = "30.00",
        status = BanStatus.ERROR
    ),
    BanTransaction(
        transactionAmount = "35.00",
        status = BanStatus.PENDING
    ),
    BanTransaction(
        transactionAmount = "40.00",
        status = BanStatus.PENDING
    ),
)
