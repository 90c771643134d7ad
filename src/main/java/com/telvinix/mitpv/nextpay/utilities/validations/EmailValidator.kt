/*
 * Trims the address and passes it to Utilities.isEmailValid, returning an MPosError with the
 * localized email message when that check fails and null otherwise.
 */
package com.telvinix.mitpv.nextpay.utilities.validations

import android.content.Context
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.utilities.Utilities
import mx.com.telvinix.mposintegration.beans.MPosError

class EmailValidator(
    private val email: String,
    private val context: Context,
) : Validator {

    override fun isValid(): MPosError? {

        if (!Utilities.isEmailValid(email.trim())) {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_email)
            return msgError
        }

        return null
    }
}
