/*
 * Checks a trimmed password against rules in a fixed order and reports only the first rule that
 * fails. The rules are: not empty, 12 to 20 characters, at least one digit, at least one ASCII
 * letter, and none of ñ, Ñ, & or ?. Each rule has its own localized message, and null means every
 * rule passed.
 */
package com.telvinix.mitpv.nextpay.utilities.validations

import android.content.Context
import com.telvinix.mitpv.nextpay.R
import mx.com.telvinix.mposintegration.beans.MPosError

class PasswordValidator(
    var password: String,
    private val context: Context,
) : Validator {

    override fun isValid(): MPosError? {
        val passwordTrimmed = password.trim()

        if (passwordTrimmed.isEmpty()) {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_password)
            return msgError
        }

        // A short password with no digits, such as "abc", gets the length message, because
        // checking stops at the first failure.
        if (passwordTrimmed.length < 12 || passwordTrimmed.length > 20) {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_password_length)
            return msgError
        }

        // Deleting everything except digits leaves an empty string when the password has none.
        if (passwordTrimmed.replace("[^0-9]+".toRegex(), "").isEmpty()) {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_password_numbers)
            return msgError
        }

        if (passwordTrimmed.replace("[^A-Za-z]+".toRegex(), "").isEmpty()) {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_password_letter)
            return msgError
        }

        // Characters that are not allowed in the password
        val forbiddenChars = passwordTrimmed.replace("[^ñÑ&?]+".toRegex(), "")

        if (forbiddenChars.count() > 0) {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_password_special_chars)
            return msgError
        }

        return null
    }
}
