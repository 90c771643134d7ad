/*
 * Rejects a phone number that is blank after trimming or that Android's Patterns.PHONE does not
 * match in full, returning the localized phone MPosError; otherwise returns null.
 */
package com.telvinix.mitpv.nextpay.utilities.validations

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import com.telvinix.mitpv.nextpay.R
import mx.com.telvinix.mposintegration.beans.MPosError

class PhoneValidator (
    private val phone: String,
    private val context: Context,
): Validator{

    override fun isValid(): MPosError? {

        if (TextUtils.isEmpty(phone.trim()) || !Patterns.PHONE.matcher(phone.trim()).matches()) {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_phone)
            return msgError
        }

        return null
    }

}
