/*
 * Common contract: isValid returns null on success and an MPosError otherwise.
 */
package com.telvinix.mitpv.nextpay.utilities.validations

import mx.com.telvinix.mposintegration.beans.MPosError

interface Validator {
    fun isValid(): MPosError?
}
