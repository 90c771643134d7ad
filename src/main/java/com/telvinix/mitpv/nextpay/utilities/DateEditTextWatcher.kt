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
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Clase que da formato a la fecha capturada en un EditText.
 * Se le da formato de la siguiente manera YY/MM/DD.
 * @property current this property specifies which date the view will show.
 * @property aammdd string that defines the format of the date.
 * @property cal property that allows manipulation of the date time.
 * @property date object containing all text and methods of the date edittext.
 * @property activity property to carry the current activity and correctly place how a dialog is displayed.
 * @param date required to allow to manipulate all possible information from the date [EditText].
 * @param activity activity to place the window context as a dialog.
 * */
open class DateEditTextWatcher(var date: EditText, var activity: Activity) : TextWatcher {
    private var current = ""

    private val aammdd = "AAMMDD"
    private val cal =
        Calendar.getInstance()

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
     * Method is executed when the modification of the character sequence is complete.
     * @param editable Character sequence referenced.
     * */
    override fun afterTextChanged(editable: Editable?) {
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

        // setText below calls this method again. Matching against current stops that call from
        // doing any work.
        if (s.toString() != current) {
            // Removes every non-digit, including slashes, dots and the placeholder letters.
            val clean = s.toString().replace("[^\\d.]|\\.".toRegex(), "")
            val cleanC = current.replace("[^\\d.]|\\.".toRegex(), "")

            val cl = clean.length
            var sel = cl
            // The cursor moves past one slash for each complete digit pair below six digits. For
            // example, 3 digits gives position 4 in "12/3M/DD".
            var i = 2
            while (i <= cl && i < 6) {
                sel++
                i += 2
            }
            //Fix for pressing delete next to a forward slash
            if (clean == cleanC) sel--


            val year: Int
            val month: Int
            val day: Int
            var cleanDD: String?
            var selectedDate: String

            // A partial entry is padded from the placeholder string, so "123" becomes "123MDD".
            if (clean.length < 6) {
                cleanDD = clean + aammdd.substring(clean.length)
            } else {
                //This part makes sure that when we finish entering numbers
                //the date is correct, fixing it otherwise
                day = clean.substring(4, 6).toInt()
                month = clean.substring(2, 4).toInt()
                year = clean.substring(0, 2).toInt()

                // The month is clamped to 1..12 and the year to 0..99. The day is capped at the
                // last day of the clamped month in cal.
                val myMonth = if (month < 1) 1 else if (month > 12) 12 else month
                cal[Calendar.DATE] = 1
                cal[Calendar.MONTH] = myMonth - 1

                val myYear = if (year < 0) 0 else if (year > 99) 99 else year

                cal[Calendar.YEAR] = myYear
                val myDay = if (day > cal.getActualMaximum(Calendar.DATE)) cal.getActualMaximum(
                    Calendar.DATE
                ) else day

                // For example, "991331" becomes "991231" because the month is capped at 12.
                cleanDD = String.format(
                    "%02d%02d%02d",
                    myYear,
                    myMonth,
                    myDay
                )
            }
            // The six characters are split into pairs and joined with slashes, so "991231" becomes
            // "99/12/31".
            val mon = cleanDD.substring(0, 2)
            val mon2 = cleanDD.substring(2, 4)
            val mon3 = cleanDD.substring(4, 6)


            cleanDD = String.format("%s/%s/%s", mon, mon2, mon3)
            selectedDate = cleanDD

            var sel18 = sel
            // The backspace adjustment above can push the position below zero.
            if (sel18 < 0) {
                sel18 = 0
            }

            // Assigned before any setText, so the call that setText triggers returns early.
            current = selectedDate

            // Youngest allowed date (18 years ago) and oldest allowed date (80 years ago)
            val calendar = Calendar.getInstance()
            // Age bounds: 18 years before today, and 80 years below. Each is kept both as a Date
            // and as "yy/MM/dd" text to write back into the field.
            calendar.time = Date()
            calendar.add(Calendar.YEAR, -18)
            val dateMit = SimpleDateFormat(
                "yy/MM/dd"
            )
                .format(
                    calendar.time
                )
            val dateMitTime = calendar.time

            calendar.time = Date()
            calendar.add(Calendar.YEAR, -80)
            val dateMax = SimpleDateFormat(
                "yy/MM/dd"
            )
                .format(
                    calendar.time
                )
            val dateMaxTime = calendar.time

            val sdf = SimpleDateFormat("yy/MM/dd")
            var mitLong: Date? = null
            try {

                // Parsing is attempted only once no placeholder letter remains.
                if (!(current.contains("A") || current.contains("M") || current.contains("D"))) {
                    mitLong = sdf.parse(current)
                    calendar.time = mitLong
                    val selectedYear = calendar[Calendar.YEAR]
                    calendar.time = Date()
                    val currentYearIs = calendar[Calendar.YEAR]
                    // If "yy" parses to a future year, mitLong becomes today minus 100 years,
                    // which is then below the 80-year bound.
                    if (selectedYear > currentYearIs) {
                        calendar.add(Calendar.YEAR, -100)
                        mitLong = calendar.time
                    }
                }
            } catch (e: ParseException) {
                // When parsing fails, mitLong stays null and the range checks below are skipped.
                e.printStackTrace()
            }

            date.setText(current)

            if (mitLong != null && !(current.contains("A") || current.contains("M") || current.contains(
                    "D"
                ))
            ) {
                // A date later than the 18-year bound is replaced by that bound and an error
                // dialog is shown. A date earlier than the 80-year bound is replaced without a
                // message.
                if (mitLong.time > dateMitTime.time) {
                    date.setText(dateMit)
                    Utilities.showLog("Se pone dateMit")
                    showMessage(activity.getString(R.string.error_birthday_date), false)
                }
                if (mitLong.time < dateMaxTime.time) {
                    date.setText(dateMax)
                    Utilities.showLog("Se pone dateMax")
                }
            }

            // The cursor is capped at the text length, because setSelection past the end throws.
            if (sel18 >= current.length) {
                sel18 = current.length
            }
            date.setSelection(sel18)
        }
    }

    /**
     * View with the structure of a dialog that indicates an error due to date issues.
     * @param message message to show in the dialog [String].
     * @param finish boolean to indicate if the activity should be terminated.
     * */
    protected open fun showMessage(message: String, finish: Boolean) {
        // The dialog is not cancelable, so only Accept closes it. Accept also finishes the
        // activity when finish is true.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_button_accept)
        dialog.setCancelable(false)

        val window = dialog.window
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
}
