/*
 * Lists the app-side outcomes a stored ban transaction can record.
 */
package com.telvinix.mitpv.nextpay.database.room.domain

enum class BanStatus {
    PENDING,
    APPROVED,
    DECLINED,
    ERROR
}
