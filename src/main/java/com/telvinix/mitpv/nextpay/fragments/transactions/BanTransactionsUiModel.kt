/*
 * Carries the lists a transactions screen shows; a null list means that view was not loaded in
 * this emission.
 */
package com.telvinix.mitpv.nextpay.fragments.transactions

import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction

data class BanTransactionsUiModel (
    val allTransactions: List<BanTransaction> ? = null,
    val approvedTransactions: List<BanTransaction>? = null,
    val deniedTransactions: List<BanTransaction>? = null
)
