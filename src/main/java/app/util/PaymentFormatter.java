/*
 * Converts payment values into the text forms a transaction uses: two-decimal amounts, a coarse
 * card brand, numeric currency codes, UTF-8 text from hex, and reading-mode codes. The methods
 * keep no state and do not depend on each other.
 */
package app.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import mx.com.telvinix.mposintegration.enums.ReadingType;

public class PaymentFormatter {

    /**
     * Accepts either comma or dot as the decimal separator, so "12,5" becomes 12.5 and then
     * "12.50". The second replace undoes a comma that DecimalFormat may emit under the default
     * locale. Non-numeric input throws NumberFormatException.
     */
    public String formatAmount(String input) {
        String readyAmount = input.replace(",", ".");
        DecimalFormat formater = new DecimalFormat("0.00");
        readyAmount = formater.format(Double
                .valueOf(readyAmount)).replace(",", ".");

        return readyAmount;
    }

    /**
     * Any number starting with 3 is AMEX; anything else, including an empty string, stays V/MC.
     */
    public String cardBrand(String cardNumber) {

        String brand = "V/MC";

        if(cardNumber.startsWith("3")) {
            brand = "AMEX";
        }

        return brand;
    }

    public String currencyCodeToIso(String currency) {

        // Matching is case-sensitive, and any code not listed keeps the default 484.
        String currencyNumber = "484";

        if(currency.equals("EUR")) {
            currencyNumber = "978";
        } else if(currency.equals("GBP")) {
            currencyNumber = "826";
        } else if(currency.equals("CAD")) {
            currencyNumber = "124";
        } else if(currency.equals("JPY")) {
            currencyNumber = "392";
        } else if(currency.equals("AUD")) {
            currencyNumber = "036";
        } else if(currency.equals("USD")) {
            currencyNumber = "840";
        }

        return currencyNumber;
    }

    public String hexToUtf8(String hex) {
        // An odd-length string gets a leading zero so that every byte has two digits: "ABC" is
        // read as "0ABC", giving bytes 0x0A and 0xBC.
        String even = hex.length() % 2 == 0 ? hex : "0" + hex;
        byte[] bytes = new byte[even.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(even.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public String readingTypeCode(ReadingType readingType) {

        // Null or unlisted reading types keep the same code as CHIP.
        String code = "051";

        if(readingType == ReadingType.CHIP) {
            code = "051";
        } else if(readingType == ReadingType.SWIPE) {
            code = "022";
        } else if (readingType == ReadingType.CONTACTLESS_CHIP) {
            code = "071";
        } else if (readingType == ReadingType.CONTACTLESS_SWIPE) {
            code = "911";
        }

        return code;
    }

}
