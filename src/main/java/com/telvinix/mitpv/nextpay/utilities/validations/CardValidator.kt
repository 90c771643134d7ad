/*
 * Checks a card number against a table of brand patterns stored as JSON, and if none matches falls
 * back to a Luhn checksum for numbers of 15 or more characters. isValid turns a false result into
 * an MPosError with the card message; null means the number was accepted.
 */
package com.telvinix.mitpv.nextpay.utilities.validations

import android.content.Context
import com.telvinix.mitpv.nextpay.R
import mx.com.telvinix.mposintegration.beans.MPosError
import org.json.JSONArray
import java.util.regex.Matcher
import java.util.regex.Pattern

class CardValidator(
    var card: String,
    private val context: Context
) : Validator {

    /**
     * Entries are read only through their "regex" key and are tried in order, so the first
     * whole-string match accepts the number.
     */
    private val types = JSONArray(
        "[{\"name\": \"Amex\",\"regex\": \"^3[47][0-9]{13}$\"}," +
                "{\"name\": \"BCGlobal\",\"regex\": \"^(6541|6556)[0-9]{12}$\"}," +
                "{\"name:\": \"Carte Blanche\",\"regex\": \"^389[0-9]{11}$\"}," +
                "{\"name\": \"Diners Club\",\"regex\": \"^3(?:0[0-5]|[68][0-9])[0-9]{11}$\"}," +
                "{\"name\": \"Discover\",\"regex\": \"^65[4-9][0-9]{13}|64[4-9][0-9]{13}|6011[0-9]{12}|(622(?:12[6-9]|1[3-9][0-9]|[2-8][0-9][0-9]|9[01][0-9]|92[0-5])[0-9]{10})$\"}," +
                "{\"name\": \"Insta Payment\",\"regex\": \"^63[7-9][0-9]{13}$\"}," +
                "{\"name\": \"JCB\",\"regex\": \"^(?:2131|1800|35\\\\d{3})\\\\d{11}$\"}," +
                "{\"name\": \"Korean Local\",\"regex\": \"^9[0-9]{15}$\"}," +
                "{\"name\": \"Laser\",\"regex\": \"^(6304|6706|6709|6771)[0-9]{12,15}$\"}," +
                "{\"name\": \"Maestro\",\"regex\": \"^(5018|5020|5038|5893|6304|6759|6761|6762|6763)[0-9]{8,15}$\"}," +
                "{\"name\": \"Mastercard\",\"regex\": \"^5[1-5][0-9]{14}$\"}," +
                "{\"name\": \"Solo\",\"regex\": \"^(6334|6767)[0-9]{12}|(6334|6767)[0-9]{14}|(6334|6767)[0-9]{15}$\"}," +
                "{\"name\": \"Switch\",\"regex\": \"^(4903|4905|4911|4936|6333|6759)[0-9]{12}|(4903|4905|4911|4936|6333|6759)[0-9]{14}|(4903|4905|4911|4936|6333|6759)[0-9]{15}|564182[0-9]{10}|564182[0-9]{12}|564182[0-9]{13}|633110[0-9]{10}|633110[0-9]{12}|633110[0-9]{13}$\"}," +
                "{\"name\": \"UnionPay\",\"regex\": \"^(62[0-9]{14,17})$\"}," +
                "{\"name\": \"Visa\",\"regex\": \"^4[0-9]{12}[0-9]{3}$\"}," +
                "{\"name\": \"Visa Master\",\"regex\": \"^(?:4[0-9]{12}[0-9]{3}|5[1-5][0-9]{14})$\"}," +
                "{\"name\": \"Mir\",\"regex\": \"^22[0-9]{1,14}$\"}]"
    )

    override fun isValid(): MPosError? {
        if (!formatCard(card)) {
            val msgError = MPosError()
            msgError.description = context.getString(R.string.error_card)

            return msgError
        }

        return null
    }

    private fun formatCard(cardNumber: String): Boolean {
        // Example: "4111111111111111" reaches the Visa entry and returns true without the
        // checksum. A 14-character number that matches no entry returns false, because the
        // checksum is skipped below 15 characters.
        for (i in 0 until types.length()) {
            val p: Pattern = Pattern.compile(types.getJSONObject(i).get("regex").toString())
            val m: Matcher = p.matcher(cardNumber)

            // matches() succeeds only when the whole input matches the pattern.
            if (m.matches()) {
                return true
            }

            // The checksum is consulted only on the last entry, after every pattern has failed,
            // and its result replaces the false that would follow the loop.
            if (i == types.length() - 1 && cardNumber.length >= 15) return checkDigit(cardNumber)
        }
        return false
    }

    // Luhn checksum
    private fun checkDigit(cardNumber: String): Boolean {
        // Walks from the rightmost digit and doubles every second one. A doubled value above 9
        // becomes value % 10 + 1, which equals subtracting 9, so 7 becomes 14 and then 5.
        var sum = 0
        var alternate = false

        for (i in cardNumber.length - 1 downTo 0) {
            val substr = cardNumber.substring(i, i + 1)
            // A non-digit character fails the whole check instead of being skipped.
            var tempNum = substr.toIntOrNull() ?: return false

            if (alternate) {
                tempNum *= 2
                if (tempNum > 9) tempNum = tempNum % 10 + 1
            }

            sum += tempNum
            alternate = !alternate
        }

        // The number passes when the digit sum is a multiple of 10, as with 79927398713, whose sum
        // is 70.
        return sum % 10 == 0
    }
}
