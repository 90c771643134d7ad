/*
 * Masks card digits for display by wrapping the field's text in a view that swaps characters for
 * bullets as each one is read, leaving the stored text unchanged.
 */
package com.telvinix.mitpv.nextpay.utilities

import android.text.method.PasswordTransformationMethod
import android.view.View

/**
 * Masks a card number with bullets, leaving spaces and the last four characters visible.
 */
internal class CardTransformationMethod : PasswordTransformationMethod() {
    override fun getTransformation(source: CharSequence?, view: View?): CharSequence {
        return PasswordCharSequence(source)
    }

    internal class PasswordCharSequence(private var mSource: CharSequence?) : CharSequence {

        override val length: Int
            get() = mSource!!.length

        override fun get(index: Int): Char {

            // For a 16-character source, indices 12 to 15 exceed 11 and show through, and spaces
            // at any index pass unmasked.
            return if (index > mSource!!.length - 5 || mSource!![index] == ' ')
                mSource!![index]
            else
                '\u2022'
        }

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            return mSource!!.subSequence(startIndex, endIndex)
        }
    }
}
