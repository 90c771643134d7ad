package com.telvinix.mitpv.nextpay.utilities

import com.telvinix.mitpv.nextpay.utilities.validations.Validator
import mx.com.telvinix.mposintegration.beans.MPosError

/**
 * ValidatorProvider is used to run multiple validations directly of some controls about the value
 * and set the error responses in specific controls by a list of errors
 */
class ValidatorProvider {
    /**
     * List of validations to run
     */
    private var lstValidators: ArrayList<Validator> = ArrayList()
    /**
     * List with MPosErrors contained by several components
     */
    var errors:ArrayList<MPosError> = ArrayList()
        private set
    /**
     * Add validator to list of validations
     */
    fun addValidator(validator: Validator)
    { lstValidators.add(validator) }

    /**
     * Clear the list of validators and errors
     */
    fun clear() {
        // New lists are assigned instead of clearing, so a list already read from errors keeps its
        // contents.
        lstValidators = ArrayList()
        errors = ArrayList()
    }

    /**
     * Run the validations in order and stop at the first one that fails, keeping its error
     */
    fun isValid():Boolean
    {
        // Validators run in insertion order. Each failing call adds one error, and errors keep
        // accumulating until clear().
        for (validator:Validator in lstValidators) {
            val error = validator.isValid()
            if(error != null) {
                errors.add(error)
                return false
            }
        }
        // An empty validator list is always valid.
        return true
    }

}
