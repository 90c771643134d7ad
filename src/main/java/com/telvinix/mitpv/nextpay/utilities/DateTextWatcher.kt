package com.telvinix.mitpv.nextpay.utilities

import android.app.Activity
import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.utilities.extensions.generateDate
import com.telvinix.mitpv.nextpay.utilities.extensions.isWrongBirthdayDate

/**
 * Class that formats a date captured in an EditText.
 * It is formatted as YY/MM/DD.
 * @property activity to specify in which context will be the information of the date.
 * @property date object containing all text and methods of the date edittext.
 * @property current this property specifies which date the view will show.
 * @param date required to allow to manipulate all possible information from the date [EditText].
 * @param activity activity to place the window context as a dialog.
 * */
open class DateTextWatcher(
    var date: EditText,
    var activity: Activity
) : TextWatcher {

    /**
     * Starts equal to the mask, so a field that already shows the mask is not reprocessed.
     */
    private var current = "AA/MM/DD"
    private val mask = "AA/MM/DD"

    /**
     * Enum to format the date in a more understandable way.
     * */
    enum class DateIndex {
        Day,
        Month,
        Year
    }

    /**
     * Method is executed just before the character sequence referenced by s is about to be modified.
     * @param s Character sequence referenced.
     * @param start Text start index.
     * @param count Size of amount to be changed.
     * @param after New size of the sequence.
     * */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Method is executed while the character sequence referenced by s is about to be modified.
     * Use this method to mark visual elements that require interaction such as color change and viewing of different items.
     * @param s Character sequence referenced.
     * @param start Text start index.
     * @param before Value of the old item before the modification.
     * @param count Value of the amount used in the modification.
     * */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        Utilities.showLog("s: $s - start: $start before: $before - count: $count")

        // setText below calls this method again. Matching against current makes that call a no-op.
        if (s.toString() != current) {
            // Turns any input into "YY/MM/DD" form with placeholders, so "1203" becomes
            // "12/03/DD".
            var clean = this.completeDate(s.toString())
            // When no digits remain, the field resets to the mask with the cursor at 0 and the
            // error color.
            var valDate = clean != mask
            if (valDate) {
                var digits = clean.removeMask()
                // The formatted text equals current, but the raw text differs, when only a slash
                // was deleted. With one slash left, the digit before it is dropped so backspace
                // keeps working. For example, "12/03DD" becomes "12/0M/DD".
                if (current == clean) {
                    val cantidad = s.toString().split("/").size - 1
                    if (cantidad == 1) {
                        digits = digits.substring(0, digits.length - 1)
                        clean = completeDate(digits)
                    }
                }
                // Only a full six-digit date is checked as a birthday. Anything shorter stays in
                // the error color.
                if (digits.length == 6) {

                    val selectedDate = digits.generateDate()

                    Utilities.showLog("selectedDate: $selectedDate")

                    if (selectedDate.isWrongBirthdayDate()) {
                        this.showMessage(activity.getString(R.string.error_birthday_date), false)
                        date.setTextColor(activity.getColor(com.google.android.material.R.color.design_default_color_error))
                    } else {
                        date.setTextColor(activity.getColor(R.color.textColor))
                    }
                } else {
                    date.setTextColor(activity.getColor(com.google.android.material.R.color.design_default_color_error))
                }
                // current is set before setText, so the call that setText triggers returns early.
                current = clean
                date.setText(clean)
                // Puts the cursor after the last digit, skipping slashes: 2 digits goes to 3, 4
                // goes to 6, and 6 goes to 8.
                date.setSelection(index(digits))
            } else {
                current = mask
                clean = mask
                date.setText(clean)
                date.setSelection(0)
                date.setTextColor(activity.getColor(com.google.android.material.R.color.design_default_color_error))
            }
        }
    }

    /**
     * Method to obtain the next index where the search was left off in the date edittext.
     * @param text string to return the next index.
     * @return [Int] Index where the search can continue.
     * */
    private fun index(text: String) =
        if (text.length > 3) text.length + 2 else if (text.length > 1) text.length + 1 else text.length

    /**
     * Method to obtain the complete date with the mask to display it correctly in various views.
     * @param data text the mask of the date.
     * @return [String] date complete.
     * */
    private fun completeDate(data: String): String {
        return if (data.isNotEmpty()) {
            // The text is cut into two-character pairs for year, month and day. Any pairs after
            // the third are ignored.
            val pairs = data.removeMask().chunked(2)

            "${obtainPart(pairs, DateIndex.Year)}/${obtainPart(pairs, DateIndex.Month)}/${obtainPart(
                pairs, DateIndex.Day
            )}"
        } else {
            mask
        }
    }

    /**
     * Get the current date part, partition the string in groups of two characters and each one with it's own index.
     * @param list pairs a list with the date pairs.
     * @param index index of the separate list.
     * @return [String] with the new date.
     * */
    private fun obtainPart(list: List<String>, index: DateIndex): String {

        return when (index) {
            // A missing part shows its placeholder, and a single digit is padded from it, so "1"
            // becomes "1A".
            DateIndex.Year -> if (list.isNotEmpty()) list[0].fillRight("AA") else "AA"
            DateIndex.Month -> if (list.size > 1) list[1].fillRight("MM") else "MM"
            DateIndex.Day -> if (list.size > 2) list[2].fillRight("DD").getTwoChars() else "DD"
        }
    }

    /**
     * Removes all characters used from a mask from an input string.
     * @return [String] string with the entered characters removed.
     * */
    private fun String.removeMask(): String {
        // Strips slashes and the placeholder letters A, M and D. All other characters are kept.
        return this.replace("/", "")
            .replace("A", "")
            .replace("M", "")
            .replace("D", "")
    }

    /**
     * Truncates the string so that it has at most two characters.
     * @return [String] string date with only two characters.
     * */
    private fun String.getTwoChars(): String {
        return if (this.length > 2) this.substring(0, 2) else this
    }

    /**
     * Method to complete some characters supplied from a string.
     * @param filler characters to complete if the string is not complete.
     * @return [String] with all the date characters complete.
     * */
    private fun String.fillRight(filler: String): String {
        return if (this.isNotEmpty()) {
            // For example, "1".fillRight("MM") gives "1M" and an empty string gives "MM". Strings
            // that are already long enough are returned unchanged.
            if (this.length >= filler.length) {
                this
            } else {
                this + filler.substring(this.length)
            }
        } else {
            filler
        }
    }

    /**
     * View with the structure of a dialog that indicates an error due to date issues.
     * @param message message to show in the dialog [String].
     * @param finish boolean to indicate if the activity should be terminated.
     * */
    protected open fun showMessage(message: String, finish: Boolean) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_button_accept)
        // The dialog is not cancelable, so only Accept closes it. Accept also finishes the
        // activity when finish is true.
        dialog.setCancelable(false)

        val window: Window? = dialog.window
        window?.setDialogWindowParams()

        val txtMessage = dialog.findViewById<TextView>(R.id.message)
        val btnAccept = dialog.findViewById<Button>(R.id.accept)


        txtMessage?.text = message

        btnAccept?.setOnClickListener {
            dialog.dismiss()
            if (finish) {
                activity.finish()
            }
        }
        dialog.show()
    }

    /**
     * Method is executed when the modification of the character sequence is complete.
     * @param s Character sequence referenced.
     * */
    override fun afterTextChanged(s: Editable?) {

    }
}
