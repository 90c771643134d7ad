package com.telvinix.mitpv.nextpay.utilities.extensions

import com.telvinix.mitpv.nextpay.utilities.Utilities
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Parse a double from an amount string, or return the default value when it is empty or invalid */
fun String?.getDouble(defaultValue: Double = Double.default()): Double {
    return try {
        // Null or empty input returns defaultValue without logging. "$ 12.50" gives 12.5, while
        // "1,200" throws and falls back to defaultValue.
        if(!this.isNullOrEmpty()) return BigDecimal(this.replace("$", "").trim()).toDouble() else defaultValue
    }catch (ex: Exception)
    {
        Utilities.showLog(ex)
        defaultValue
    }
}

/** Try to generate a date object with a data string in the format yyMMdd */
fun String.generateDate(): Date? {
    try
    {
        // Slashes are dropped, so "90/05/17" becomes "900517".
        val strDate = this.replace("/","")
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // Strict parsing makes month 13 or day 32 throw, which returns null.
        dateFormat.isLenient = false
        var baseYear = with(Utilities) { SimpleDateFormat("yy", Locale.getDefault()).format(Date()).getInt()!! }
        val birthYear = with(Utilities) { strDate.substring(0, 2).getInt()!! }
        // Two-digit years below the current yy go to 2000s, others to 1900s. With yy 24, "05"
        // gives 2005 and "24" gives 1924.
        val centuryBirth = if (birthYear < baseYear) "20" else "19"
        return dateFormat.parse("$centuryBirth${birthYear
            .toString().padStart(2,'0')}${strDate.substring(2)}")
    }catch (ex:Exception) { Utilities.showLog(ex) }
    return null

}

/** Is wrong if a birthdate is missing, less than 18 years ago or more than 80 years ago */
fun Date?.isWrongBirthdayDate(): Boolean {
    try {
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        val calendarBirthDate = Calendar.getInstance()
        calendarBirthDate.time = Date()
        calendarBirthDate.add(Calendar.YEAR, -18)
        // Formatting and reparsing drops the time of day, so both bounds fall at midnight.
        val actualBirthDate = dateFormat.parse(dateFormat.format(calendarBirthDate.time))!!
        calendarBirthDate.time = Date()
        calendarBirthDate.add(Calendar.YEAR, -80)
        val maxBirthDate = dateFormat.parse(dateFormat.format(calendarBirthDate.time))!!
        Utilities.showLog("selectedDate: $this")
        // A null date counts as wrong. Dates on either midnight bound are accepted, and any
        // exception also returns true.
        return this == null || this.time > actualBirthDate.time || this.time < maxBirthDate.time
    }catch (ex:Exception)
    { Utilities.showLog(ex) }
    return true
}
