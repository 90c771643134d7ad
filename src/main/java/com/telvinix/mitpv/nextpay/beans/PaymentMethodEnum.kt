/*
 * Lists the two payment methods, CARD and CLABE.
 */
package com.telvinix.mitpv.nextpay.beans

enum class PaymentMethodEnum {
    CARD,
    CLABE
}
