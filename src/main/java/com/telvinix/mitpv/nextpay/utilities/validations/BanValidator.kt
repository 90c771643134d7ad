/*
 * Accepts a bank account number only when it is exactly 18 digits and not all zeros; any other
 * value returns an MPosError with the localized bank-account message.
 */
package com.telvinix.mitpv.nextpay.utilities.validations

import android.content.Context
import com.telvinix.mitpv.nextpay.R
import mx.com.telvinix.mposintegration.beans.MPosError
import kotlin.text.Regex

data class BanValidator(
    var ban: String,
    private val context: Context,
) : Validator {

    private val banRegex = "^\\d{18}$"

    override fun isValid(): MPosError? {
        // Kotlin's infix or evaluates both sides, so the all-zeros comparison runs even when the
        // pattern fails.
        if (!Regex(banRegex).matches(ban) or (ban == "000000000000000000")) {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_bank_account_number)

            return msgError
        }

        return null
    }
}
