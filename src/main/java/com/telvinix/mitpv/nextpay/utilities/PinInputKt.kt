/*
 * Defaults shared by PinInput: a box count and an empty filter array.
 */
package com.telvinix.mitpv.nextpay.utilities

import android.text.InputFilter

internal const val DEFAULT_COUNT = 4

internal val NO_FILTERS = arrayOf<InputFilter>()
