package com.telvinix.mitpv.nextpay.database.room.domain

import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionData
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mitcontroller.enums.MITBanStatus

/**
 * Every null field becomes an empty string, and a missing error stores an empty description, so
 * the result never holds null text.
 */
fun BeanBanTransactionData.toBanTransaction(error: MITError? = null): BanTransaction =
    BanTransaction(
        accountNumber = this.accountNumber ?: "",
        requestDate = this.requestDate ?: "",
        requestTime = this.requestTime ?: "",
        name = this.name ?: "",
        amount = this.amount ?: "",
        date = this.date ?: "",
        time = this.time ?: "",
        response = this.response ?: "",
        user = this.user ?: "",
        reference = this.reference ?: "",
        type = this.type ?: "",
        lineOfBusiness = this.lineOfBusiness ?: "",
        referenceType = this.referenceType ?: "",
        email = this.email ?: "",
        promoter = this.promoter ?: "",
        status = this.mitStatus.toBanStatus(),
        error = error?.description ?: ""
    )

/**
 * Any status besides the four listed also maps to ERROR.
 */
fun MITBanStatus.toBanStatus(): BanStatus = when(this) {
    MITBanStatus.PENDING -> BanStatus.PENDING
    MITBanStatus.APPROVED -> BanStatus.APPROVED
    MITBanStatus.DECLINED -> BanStatus.DECLINED
    MITBanStatus.ERROR -> BanStatus.ERROR
    else-> BanStatus.ERROR
}
