/*
 * Unit tests for InputsValidator: each feeds one accepted input, then variants that each break one
 * rule. The validator is expected to answer null for valid input and the matching MPosErrorMessage
 * code otherwise.
 */
package mx.com.telvinix.mposintegration.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import mx.com.telvinix.mposintegration.beans.MPosMerchant;
import mx.com.telvinix.mposintegration.enums.MPosCurrency;
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;

import org.junit.Test;

public class InputsValidatorTest {

    private final InputsValidator validator = new InputsValidator();

    @Test
    public void loginTakesUpperCaseUserAndPasswordWithoutForbiddenCharacters() {
        assertNull(validator.validateLogin("USER0001", "Secret#2024"));
        // The password is the same as in the accepted case, so E010 can only come from the
        // lower-case user.
        assertEquals(MPosErrorMessage.MPOS_E010, validator.validateLogin("user0001", "Secret#2024"));
        assertEquals(MPosErrorMessage.MPOS_E011, validator.validateLogin("USER0001", "Contrase\u00f1a1"));
        assertEquals(MPosErrorMessage.MPOS_E011, validator.validateLogin("USER0001", "short"));
    }

    @Test
    public void typedCardNeedsLuhnNumberLiveExpiryAndCvvOfItsBrand() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. The year is taken mod 100 to get two digits.
        // Going one year ahead keeps the expiry in the future whenever the test runs.
        String nextYear = String.format("%02d/%02d", now.get(Calendar.MONTH) + 1, (now.get(Calendar.YEAR) + 1) % 100);
        assertNull(cardNotPresent("4111111111111111", nextYear, "123"));
        // This number differs from the accepted one only in its last digit, which breaks the Luhn
        // checksum, so E137 is tied to that check.
        assertEquals(MPosErrorMessage.MPOS_E137, cardNotPresent("4111111111111112", nextYear, "123"));
        assertEquals(MPosErrorMessage.MPOS_E138, cardNotPresent("4111111111111111", "01/20", "123"));
        // A 15-digit number beginning 37 fails with a three-digit CVV. The next assertion accepts
        // the same number with four digits, so the expected CVV length follows the card's brand.
        assertEquals(MPosErrorMessage.MPOS_E140, cardNotPresent("378282246310005", nextYear, "123"));
        assertNull(cardNotPresent("378282246310005", nextYear, "1234"));
        // Every argument matches the accepted case except the zero amount, so E012 belongs to the
        // amount rule.
        assertEquals(MPosErrorMessage.MPOS_E012, validator.validateCardNotPresentTransaction("0.00", "REF1", MPosCurrency.MXN,
                "USER0001", "Secret#2024", "USER0001", "ABCD", "0001", "MEX", "4111111111111111", nextYear, "JUAN PEREZ", "123"));
    }

    /**
     * Fills every other argument with the values of the accepted case, so each assertion varies
     * only card, expiry and CVV.
     */
    private MPosErrorMessage cardNotPresent(String card, String expiry, String cvv) {
        return validator.validateCardNotPresentTransaction("150.00", "REF1", MPosCurrency.MXN, "USER0001", "Secret#2024",
                "USER0001", "ABCD", "0001", "MEX", card, expiry, "JUAN PEREZ", cvv);
    }

    @Test
    public void dateRangesMustBeRealDatesInOrder() {
        // A range whose start and end dates are equal is accepted, so the order check allows a
        // single-day range.
        assertNull(validator.validateCodiTransactions("01/03/2024", "01/03/2024"));
        assertEquals(MPosErrorMessage.MPOS_E141, validator.validateCodiTransactions("02/03/2024", "01/03/2024"));
        // An impossible day and month pair is expected to be rejected as E134 rather than rolled
        // over to a later valid date.
        assertEquals(MPosErrorMessage.MPOS_E134, validator.validateCodiTransactions("31/02/2024", "01/03/2024"));
        assertEquals(MPosErrorMessage.MPOS_E147, validator.validateWebOnlineQuery(null, "01/01/2999"));
    }

    @Test
    public void cashBackIsCappedByMaximumPlusCommission() {
        MPosMerchant merchant = new MPosMerchant();
        merchant.setAmountCashBackMax("500");
        merchant.setAmountCashBackCommission("10");
        // The cap is 500 maximum plus 10 commission, which gives 510. An amount of 510 passes, and
        // one cent more gives E149.
        assertNull(validator.validateCashBack("510", "1234567", merchant));
        assertEquals(MPosErrorMessage.MPOS_E149, validator.validateCashBack("510.01", "1234567", merchant));
        // With no merchant the check fails with E016, even for a small amount.
        assertEquals(MPosErrorMessage.MPOS_E016, validator.validateCashBack("10", "1234567", null));
    }
}
