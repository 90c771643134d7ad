package com.telvinix.mitpv.nextpay.utilities.extensions

/** Get the default double value that represents an empty field */
fun Double.Companion.default() = 0.0

/**
 * Declared as a Double so it compares directly with getDouble() results.
 */
const val CTA_CLABE_MAX_AMOUNT = 49999.99
