/*
 * Keeps an expiration-date field as two month digits, a slash and four year digits while the user
 * types, filling untyped positions from a mask and clamping month and year once six digits exist.
 * onTextChanged strips non-digits, rebuilds the text, writes it with setText and stores it in
 * current, so the nested callback that setText causes is skipped. After each edit the text turns
 * the error color, and it gets its first color back only when ExpirationValidator accepts it.
 */
package com.telvinix.mitpv.nextpay.utilities

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.google.android.material.R
import com.telvinix.mitpv.nextpay.utilities.validations.ExpirationValidator
import java.util.Calendar

class ExpirationEditTextWatcher(
    private val expirationDate: EditText,
    private val nextFocus: View? = null
) : TextWatcher {


    private var current = ""
    private val dateMask = "MMAAAA"
    private val cal: Calendar = Calendar.getInstance()

    private val expirationValidator: ExpirationValidator =
        ExpirationValidator("", expirationDate.context)
    private val currentTextColor: Int = expirationDate.currentTextColor
    init {
        // When current holds no digits, gaining focus writes a non-digit placeholder, which
        // onTextChanged turns into "MM/AAAA". Losing focus empties the field, and onTextChanged
        // returns early on that, so current is left unchanged.
        expirationDate.setOnFocusChangeListener { _, hasFocus ->
            if ("[^\\d.]|\\.".toRegex().replace(current,"").isEmpty()) {
                if (hasFocus) {
                    expirationDate.setText("got")
                } else {
                    expirationDate.setText("")
                }
            }
        }
    }

    override fun onTextChanged( s: CharSequence, start: Int, before: Int, count: Int) {

        if (s.toString() != current) {
            if (s.isEmpty()) return
            var clean = s.toString().replace("[^\\d.]|\\.".toRegex(), "")
            val cleanC = current.replace("[^\\d.]|\\.".toRegex(), "")

            val cl = clean.length
            var sel = cl
            var i = 2
            // This runs at most once. With two or more digits, the caret moves one extra place to
            // pass the slash; for example "123" puts it after the 3 in "12/3AAA".
            while (i <= cl && i < 6) {
                sel++
                i += 4
            }

            //Fix for pressing delete next to a forward slash
            if (clean == cleanC) sel--

            clean = if (clean.length < 6) {
                clean + dateMask.substring(clean.length)
            } else {

                //This part makes sure that when we finish entering numbers
                //the date is correct, fixing it otherwise
                var mon = clean.substring(0, 2).toInt()
                var year = clean.substring(2, 6).toInt()

                // Example: "132150" gives month 13 → 12 and year 2150 → 2099, so the field reads
                // "12/2099".
                mon = when {
                    mon < 1 -> 1 //1 é o mes mais baixo
                    mon > 12 -> 12
                    else -> mon
                }
                cal[Calendar.MONTH] = mon - 1

                year = when {
                    year < 0 -> 2000
                    year > 2099 -> 2099
                    else -> year
                }
                cal[Calendar.YEAR] = year % 100

                clean = String.format("%02d%04d", mon, year)
                clean
            }

            val mmyy = String.format("%s/%s", clean.substring(0, 2), clean.substring(2, 6))
            sel = if (sel < 0) 0 else sel

            current = mmyy
            expirationDate.setText(current)

            expirationDate.setSelection(if (sel >= current.length) current.length else sel)
            expirationDate.setTextColor(
                expirationDate.context.getColor(
                    R.color.design_default_color_error
                )
            )

            if (current.length >= 6){
                expirationValidator.expirationDate = current
                // A null result from isValid() counts as valid. The error message is set only when
                // no M or A from the mask remains, meaning all six digits are typed.
                if (expirationValidator.isValid() == null) {
                    expirationDate.setTextColor(currentTextColor)
                } else if (!"[MA]".toRegex().containsMatchIn(current)) {
                    expirationDate.error =
                        expirationDate.context.getString(com.telvinix.mitpv.nextpay.R.string.error_invalid_expiration)
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
}
