/*
 * Validates a card expiry written as month and two-digit year, with separators ignored. The digits
 * are parsed strictly as MMyy, and the month must lie between the current one and about ten years
 * later. Short input, a failed parse, an out-of-range month or an exception all return the
 * localized expiration MPosError; null means accepted.
 */
package com.telvinix.mitpv.nextpay.utilities.validations

import android.content.Context
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.utilities.Utilities
import mx.com.telvinix.mposintegration.beans.MPosError
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ExpirationValidatorShortVersion(
    var expirationDate: String,
    private val context: Context,
) : Validator {

    override fun isValid(): MPosError? {
        var expirationDateFormatted = expirationDate.trim()
        // Strips non-digits and dots, so a value typed with a slash keeps only its four digits.
        val expirationDateUnformatted = expirationDateFormatted.replace("[^\\d.]|\\.".toRegex(), "")

        if (expirationDateFormatted.isNotEmpty() && expirationDateUnformatted.length >= 4) {
            val dateFormat = SimpleDateFormat("MMyy", Locale.getDefault())
            dateFormat.isLenient = false
            // Month 13 or a non-numeric start gives null here, which the else branch below
            // handles. A two-digit year is resolved within the century window SimpleDateFormat
            // keeps around the present.
            val date = dateFormat.parse(expirationDateUnformatted, ParsePosition(0))

            val currentDate = Calendar.getInstance()
            // Day 0 rolls back to the final second of the previous month, so any date in the
            // current month or later passes the lower bound.
            currentDate.set(
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                0,
                23,
                59,
                59
            )

            try {
                if (date != null) {
                    if (date.before(currentDate.time)) {
                        val msgError = MPosError()
                        msgError.description = context.getString(R.string.error_invalid_expiration)
                        return msgError
                    }

                    // Ten years and one month beyond that cutoff mark the latest month still
                    // accepted.
                    currentDate.add(Calendar.YEAR, 10)
                    currentDate.add(Calendar.MONTH, 1)

                    if (date.after(currentDate.time)) {
                        val msgError = MPosError()
                        msgError.description = context.getString(R.string.error_invalid_expiration)

                        return msgError
                    }
                } else {
                    val msgError = MPosError()
                    msgError.description = context.getString(R.string.error_invalid_expiration)

                    return msgError
                }

            } catch (e: Exception) {
                Utilities.showLog(e)
                val msgError = MPosError()
                msgError.description = context.getString(R.string.error_invalid_expiration)

                return msgError
            }

        } else {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_invalid_expiration)

            return msgError
        }

        return null
    }
}
