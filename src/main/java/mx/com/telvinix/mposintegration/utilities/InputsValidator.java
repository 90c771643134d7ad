/*
 * Checks caller-supplied strings for the MPOS operations against fixed regular expressions and
 * date, card and amount rules, and maps the first failure to an MPosErrorMessage code. Each public
 * validate method runs a fixed sequence of private format predicates and returns null only when
 * every check passes. The order of the checks decides which code is reported when several inputs
 * are bad. The pattern fields are instance state read by the predicates and are not written after
 * construction. Each date check builds its own SimpleDateFormat per call, and the card number,
 * expiration and CVV checks use Apache Commons Validator and the current clock.
 */
package mx.com.telvinix.mposintegration.utilities;

import app.util.MposHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mx.com.telvinix.mposintegration.beans.MPosMerchant;
import mx.com.telvinix.mposintegration.enums.MPosCarrier;
import mx.com.telvinix.mposintegration.enums.MPosCheckinOption;
import mx.com.telvinix.mposintegration.enums.MPosCurrency;
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;
import mx.com.telvinix.mposintegration.enums.MPosSearchCheckinType;

import org.apache.commons.validator.routines.CreditCardValidator;

public class InputsValidator {

    // inputs format
    private String amountMatch = "^[-+]?\\d+(\\.\\d+)?$";
    /**
     * String.matches tests the whole input, so these patterns behave as fully anchored even
     * without ^ and $. References allow letters, digits, colon, space and hyphen, 1 to 40
     * characters.
     */
    private String referenceMatch = "[a-zA-Z0-9: -]{1,40}";
    private String currencyMatch = "[A-Z]{3}";
    /**
     * User names are 8 to 10 upper-case letters or digits, so any lower-case letter fails.
     */
    private String userMatch = "[A-Z0-9]{8,10}";
    /**
     * Passwords are 8 to 20 characters of anything except the two escaped letters (lower- and
     * upper-case n with tilde), the ampersand and the question mark.
     */
    private String passwordMatch = "[^\u00f1\u00d1&?]{8,20}";
    private String companyMathc = "[A-Z0-9]{4}";
    private String branchMatch = "[A-Z0-9]{1,11}";
    private String countryMatch = "[A-Z]{3}";
    private String cvvMatch = "[0-9]{3}";
    private String cvvAmexMatch = "[0-9]{4}";
    private String monthsToPayMatch = "[0-9]{1,2}";
    private String merchantMatch = "[0-9]{1,12}";
    private String waiterMatch = "[a-zA-Z0-9 ]{1,20}";
    private String turnMatch = "[a-zA-Z0-9 ]{1,20}";
    private String tableMatch = "[a-zA-Z0-9 ]{1,30}";
    /**
     * Same pattern as amounts, but formatTipAmount adds neither the zero nor the length checks, so
     * a tip of "0.00" or a value longer than 12 characters still passes.
     */
    private String tipAmountMatch = "^[-+]?\\d+(\\.\\d+)?$";
    private String roomMatch = "[a-zA-Z0-9 ]{1,20}";
    /**
     * Folios are 8 to 12 upper-case letters or digits; auth codes below are exactly six of the
     * same characters.
     */
    private String folioMatch = "[A-Z0-9]{8,12}";
    private String authMatch = "[A-Z0-9]{6}";
    /**
     * A zero-padded month 01 to 12, a slash and two year digits; a single-digit month or month 13
     * fails here, before any date parsing.
     */
    private String cardExpirationMatch = "(?:0[1-9]|1[0-2])/[0-9]{2}";
    /**
     * Holder names are 3 to 40 ASCII letters or spaces, so accented letters, digits and
     * punctuation fail.
     */
    private String cardHolderMatch = "[a-zA-Z ]{3,40}";
    private String phoneMatch = "[0-9]{10}";

    /**
     * Returns true when finalDate is the same day as or later than initialDate, so a one-day range
     * passes. Both formats keep the default lenient parsing, and any parse failure, including a
     * null input, yields false. The public callers run the strict formatDate on both values first.
     */
    private boolean compareDates(String initialDate, String finalDate) {
        final String dateFormat = "dd/MM/yyyy";
        DateFormat initial = new SimpleDateFormat(dateFormat);
        DateFormat last = new SimpleDateFormat(dateFormat);
        try {
            Date compareInitial = initial.parse(initialDate);
            Date compareFinal = last.parse(finalDate);
            // Date.before is false for equal instants, so the negation accepts equal dates.
            return !compareFinal.before(compareInitial);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when date is on or before today as returned by MposHelper.getCurrentDate and parsed
     * with the same dd/MM/yyyy pattern, so today passes and a future date fails. If either string
     * does not parse, the result is false.
     */
    private boolean compareOneDate(String date) {
        final String dateFormat = "dd/MM/yyyy";
        DateFormat before = new SimpleDateFormat(dateFormat);
        DateFormat after = new SimpleDateFormat(dateFormat);
        String actualDate = MposHelper.getCurrentDate();
        try {
            Date compareBefore = before.parse(date);
            Date compareAfter = after.parse(actualDate);
            if (!compareBefore.after(compareAfter)) {
                return true;
            }
            MposHelper.log("3");
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Accepts an optional sign, digits and an optional fractional part, at most 12 characters
     * counting sign and point. Only the four exact zero spellings listed are refused: "12.50"
     * passes, "0.00" fails.
     */
    private boolean formatAmount(String amount) {
        return amount != null
                && amount.matches(amountMatch)
                && !amount.equals("0.00")
                && !amount.equals("0.0")
                && !amount.equals("00.00")
                && !amount.equals("00.0")
                && amount.length() <= 12;
    }

    private boolean formatAuth(String auth) {
        return auth != null && auth.matches(authMatch);
    }

    private boolean formatBranch(String branch) {
        return branch != null && branch.matches(branchMatch);
    }

    /**
     * Numbers starting with "30" and 16 characters long are accepted without any library check.
     * Other numbers starting with "3" must satisfy CreditCardValidator's American Express or
     * Diners rules, the rest Visa or Mastercard. isValid applies the issuer's prefix and length
     * rules plus the Luhn checksum, so a single mistyped digit fails.
     */
    private boolean formatCard(String card) {
        if (card == null) {
            return false;
        }
        if (card.startsWith("30") && card.length() == 16) {
            return true;
        }
        CreditCardValidator validator;
        if (card.startsWith("3")) {
            validator = new CreditCardValidator(CreditCardValidator.AMEX | CreditCardValidator.DINERS);
        } else {
            validator = new CreditCardValidator(CreditCardValidator.VISA | CreditCardValidator.MASTERCARD);
        }
        return validator.isValid(card);
    }

    private boolean formatCardHolder(String cardHolder) {
        return cardHolder != null && cardHolder.matches(cardHolderMatch);
    }

    private boolean formatCompany(String company) {
        return company != null && company.matches(companyMathc);
    }

    private boolean formatCountry(String country) {
        return country != null && country.matches(countryMatch);
    }

    private boolean formatCurrency(String currency) {
        return currency != null && currency.matches(currencyMatch);
    }

    private boolean formatCvv(String cvv) {
        return cvv != null && cvv.matches(cvvMatch) && !cvv.equals("000");
    }

    /**
     * Four digits, with "0000" refused; validateCvvAmex is the only caller.
     */
    private boolean formatCvvAmex(String cvv) {
        return cvv != null && cvv.matches(cvvAmexMatch) && !cvv.equals("0000");
    }

    /**
     * Strict dd/MM/yyyy parsing: with leniency off, a day or month out of range is rejected
     * instead of rolling over into the next month or year.
     */
    private boolean formatDate(String date) {
        if (date == null) {
            return false;
        }
        final String dateFormat = "dd/MM/yyyy";
        DateFormat format = new SimpleDateFormat(dateFormat);
        format.setLenient(false);
        try {
            ParsePosition position = new ParsePosition(0);
            // The ParsePosition overload returns null on failure instead of throwing, and the
            // index check rejects a valid date followed by extra characters.
            return format.parse(date, position) != null && position.getIndex() == date.length();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Accepts a card that expires in the current month or later, comparing at month granularity.
     */
    private boolean formatExpirationDate(String expirationDate) {
        if (expirationDate == null || !expirationDate.matches(cardExpirationMatch)) {
            return false;
        }
        DateFormat format = new SimpleDateFormat("MM/yy");
        Calendar now = Calendar.getInstance();
        // Day 0 rolls back to the last day of the previous month, so the cutoff is that day at
        // 23:59:59. The parsed expiration is the first day of its month at midnight, so in any
        // month m a card expiring in m passes and one expiring in m-1 fails.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 0, 23, 59, 59);
        MposHelper.log("now " + now);
        try {
            // SimpleDateFormat places the two-digit year within 80 years before and 20 years after
            // the time the format was created.
            Date expiration = format.parse(expirationDate);
            return !expiration.before(now.getTime());
        } catch (ParseException e) {
            return false;
        }
    }

    private boolean formatFolio(String folio) {
        return folio != null && folio.matches(folioMatch);
    }

    private boolean formatMerchant(String merchant) {
        return merchant != null && merchant.matches(merchantMatch);
    }

    private boolean formatMonth(String month) {
        return month != null && month.matches(monthsToPayMatch);
    }

    private boolean formatPassword(String password) {
        return password != null && password.matches(passwordMatch);
    }

    private boolean formatPhone(String phone) {
        return phone != null && phone.matches(phoneMatch);
    }

    private boolean formatReference(String reference) {
        // Rejects values made only of spaces: "   " matches the pattern but trims to empty.
        return reference != null && reference.matches(referenceMatch) && !reference.trim().equals("");
    }

    private boolean formatRoom(String room) {
        return room != null && room.matches(roomMatch);
    }

    private boolean formatTable(String table) {
        return table != null && table.matches(tableMatch);
    }

    private boolean formatTipAmount(String tipAmount) {
        return tipAmount != null && tipAmount.matches(tipAmountMatch);
    }

    private boolean formatTurn(String turn) {
        return turn != null && turn.matches(turnMatch);
    }

    private boolean formatUser(String user) {
        return user != null && user.matches(userMatch);
    }

    private boolean formatWaiter(String waiter) {
        return waiter != null && waiter.matches(waiterMatch);
    }

    /**
     * Each public validate method checks its inputs in the order written and returns the code of
     * the first failing one, or null when all pass. Reordering the checks changes which code a
     * caller sees when several inputs are bad.
     */
    public MPosErrorMessage validateActionsTransaction(String folio, String reference, String user, String company, String branch) {
        if (!formatFolio(folio)) {
            return MPosErrorMessage.MPOS_E021;
        }
        if (!formatReference(reference)) {
            return MPosErrorMessage.MPOS_E013;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        return !formatBranch(branch) ? MPosErrorMessage.MPOS_E022 : null;
    }

    public MPosErrorMessage validateCancelTransaction(String folio, String auth, String amount, String user, String password,
                                                      String auxiliarUser, String company, String branch, String country) {
        if (!formatFolio(folio)) {
            return MPosErrorMessage.MPOS_E021;
        }
        if (!formatAuth(auth)) {
            return MPosErrorMessage.MPOS_E132;
        }
        if (!formatAmount(amount)) {
            return MPosErrorMessage.MPOS_E012;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatPassword(password)) {
            return MPosErrorMessage.MPOS_E011;
        }
        // The auxiliary user follows the same rules and yields the same E010 as the main user, so
        // the code alone does not tell which of the two failed.
        if (!formatUser(auxiliarUser)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        if (!formatBranch(branch)) {
            return MPosErrorMessage.MPOS_E022;
        }
        return !formatCountry(country) ? MPosErrorMessage.MPOS_E023 : null;
    }

    /**
     * The currency is only null-checked. The card must pass formatCard before the two-argument
     * formatCvv runs, which relies on the card being non-null.
     */
    public MPosErrorMessage validateCardNotPresentTransaction(String amount, String reference, MPosCurrency currency,
                                                              String user, String password, String auxiliarUser, String company,
                                                              String branch, String country, String card, String expirationDate,
                                                              String cardHolder, String cvv) {
        if (!formatAmount(amount)) {
            return MPosErrorMessage.MPOS_E012;
        }
        if (!formatReference(reference)) {
            return MPosErrorMessage.MPOS_E013;
        }
        if (currency == null) {
            return MPosErrorMessage.MPOS_E014;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatPassword(password)) {
            return MPosErrorMessage.MPOS_E011;
        }
        if (!formatUser(auxiliarUser)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        if (!formatBranch(branch)) {
            return MPosErrorMessage.MPOS_E022;
        }
        if (!formatCountry(country)) {
            return MPosErrorMessage.MPOS_E023;
        }
        if (!formatCard(card)) {
            return MPosErrorMessage.MPOS_E137;
        }
        if (!formatExpirationDate(expirationDate)) {
            return MPosErrorMessage.MPOS_E138;
        }
        if (!formatCardHolder(cardHolder)) {
            return MPosErrorMessage.MPOS_E139;
        }
        // The accepted CVV length depends on the card number's first digit and length.
        return !formatCvv(card, cvv) ? MPosErrorMessage.MPOS_E140 : null;
    }

    public MPosErrorMessage validateCashBack(String amount, String merchantNumber, MPosMerchant merchant) {
        if (!formatAmount(amount)) {
            return MPosErrorMessage.MPOS_E012;
        }
        if (!formatMerchant(merchantNumber)) {
            return MPosErrorMessage.MPOS_E020;
        }
        if (merchant == null) {
            return MPosErrorMessage.MPOS_E016;
        }
        // The limit is the value MposHelper.addAmounts returns for the merchant's cash-back
        // maximum and commission, read as a Double. Converting the amount cannot throw, because
        // formatAmount already matched the numeric pattern.
        Double servBack = Double.valueOf(MposHelper.addAmounts(merchant.getAmountCashBackMax(), merchant.getAmountCashBackCommission()));
        // Only a strictly larger amount is refused; an amount equal to the limit passes.
        if (Double.valueOf(amount) > servBack) {
            return MPosErrorMessage.MPOS_E149;
        }
        return null;
    }

    public MPosErrorMessage validateCheckTransaction(String reference, String date) {
        if (!formatReference(reference)) {
            return MPosErrorMessage.MPOS_E013;
        }
        return !formatDate(date) ? MPosErrorMessage.MPOS_E134 : null;
    }

    public MPosErrorMessage validateCheckin(String amount, String reference, MPosCurrency currency, String user, String password,
                                            String auxiliarUser, String company, String branch, String country, String room) {
        if (!formatAmount(amount)) {
            return MPosErrorMessage.MPOS_E012;
        }
        if (!formatReference(reference)) {
            return MPosErrorMessage.MPOS_E013;
        }
        if (currency == null) {
            return MPosErrorMessage.MPOS_E014;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatPassword(password)) {
            return MPosErrorMessage.MPOS_E011;
        }
        if (!formatUser(auxiliarUser)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        if (!formatBranch(branch)) {
            return MPosErrorMessage.MPOS_E022;
        }
        if (!formatCountry(country)) {
            return MPosErrorMessage.MPOS_E023;
        }
        return !formatRoom(room) ? MPosErrorMessage.MPOS_E029 : null;
    }

    public MPosErrorMessage validateCheckout(String amount, String folio, String user, String password, String auxiliarUser,
                                             String company, String branch, String country) {
        if (!formatAmount(amount)) {
            return MPosErrorMessage.MPOS_E012;
        }
        if (!formatFolio(folio)) {
            return MPosErrorMessage.MPOS_E021;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatPassword(password)) {
            return MPosErrorMessage.MPOS_E011;
        }
        if (!formatUser(auxiliarUser)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        if (!formatBranch(branch)) {
            return MPosErrorMessage.MPOS_E022;
        }
        return !formatCountry(country) ? MPosErrorMessage.MPOS_E023 : null;
    }

    public MPosErrorMessage validateCodiTransaction(String amount, String reference, String phone, boolean phoneRequired) {
        if (!formatAmount(amount)) {
            return MPosErrorMessage.MPOS_E012;
        }
        if (!formatReference(reference)) {
            return MPosErrorMessage.MPOS_E013;
        }
        // The phone is checked only when phoneRequired is true; otherwise any phone, including
        // null, is ignored.
        if (phoneRequired && !formatPhone(phone)) {
            return MPosErrorMessage.MPOS_E142;
        }
        return null;
    }

    public MPosErrorMessage validateCodiTransactionStatus(String folio) {
        // Only null or empty is refused; the folio pattern is not applied here.
        return (folio == null || folio.isEmpty()) ? MPosErrorMessage.MPOS_E145 : null;
    }

    /**
     * Both dates are checked strictly before compareDates runs, so E134 means a bad format and
     * E141 means a final date earlier than the initial one.
     */
    public MPosErrorMessage validateCodiTransactions(String initialDate, String finalDate) {
        if (!formatDate(initialDate)) {
            return MPosErrorMessage.MPOS_E134;
        }
        if (!formatDate(finalDate)) {
            return MPosErrorMessage.MPOS_E134;
        }
        return !compareDates(initialDate, finalDate) ? MPosErrorMessage.MPOS_E141 : null;
    }

    public MPosErrorMessage validateCvvAmex(String cvv) {
        return !formatCvvAmex(cvv) ? MPosErrorMessage.MPOS_E017 : null;
    }

    public MPosErrorMessage validateGenerateUrlPayment(String amount, String reference, MPosCurrency currency,
                                                       String user, String password, String company, String branch) {
        if (!formatAmount(amount)) {
            return MPosErrorMessage.MPOS_E012;
        }
        if (!formatReference(reference)) {
            return MPosErrorMessage.MPOS_E013;
        }
        if (currency == null) {
            return MPosErrorMessage.MPOS_E014;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatPassword(password)) {
            return MPosErrorMessage.MPOS_E011;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        return !formatBranch(branch) ? MPosErrorMessage.MPOS_E022 : null;
    }

    public MPosErrorMessage validateGetCheckinTransactions(String company, String branch, String user, String reference,
                                                           MPosCheckinOption option, MPosSearchCheckinType type) {
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        if (!formatBranch(branch)) {
            return MPosErrorMessage.MPOS_E022;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatReference(reference)) {
            return MPosErrorMessage.MPOS_E013;
        }
        if (option == null) {
            return MPosErrorMessage.MPOS_E130;
        }
        return type == null ? MPosErrorMessage.MPOS_E131 : null;
    }

    public MPosErrorMessage validateLogin(String user, String password) {
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        return !formatPassword(password) ? MPosErrorMessage.MPOS_E011 : null;
    }

    public MPosErrorMessage validateMerchat(String merchant) {
        return !formatMerchant(merchant) ? MPosErrorMessage.MPOS_E020 : null;
    }

    /**
     * One or two digits, so "0", "00" and "99" all pass.
     */
    public MPosErrorMessage validateMonthsToPay(String month) {
        return !formatMonth(month) ? MPosErrorMessage.MPOS_E018 : null;
    }

    /**
     * The tip amount gets only the numeric pattern, without the zero or length limits applied to
     * the main amount.
     */
    public MPosErrorMessage validateRestaurant(String amount, String reference, MPosCurrency currency, String user,
                                              String password, String auxiliarUser, String company, String branch,
                                              String country, String waiter, String turn, String table, String tipAmount) {
        if (!formatAmount(amount)) {
            return MPosErrorMessage.MPOS_E012;
        }
        if (!formatReference(reference)) {
            return MPosErrorMessage.MPOS_E013;
        }
        if (currency == null) {
            return MPosErrorMessage.MPOS_E014;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatPassword(password)) {
            return MPosErrorMessage.MPOS_E011;
        }
        if (!formatUser(auxiliarUser)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        if (!formatBranch(branch)) {
            return MPosErrorMessage.MPOS_E022;
        }
        if (!formatCountry(country)) {
            return MPosErrorMessage.MPOS_E023;
        }
        if (!formatWaiter(waiter)) {
            return MPosErrorMessage.MPOS_E025;
        }
        if (!formatTurn(turn)) {
            return MPosErrorMessage.MPOS_E026;
        }
        if (!formatTable(table)) {
            return MPosErrorMessage.MPOS_E027;
        }
        return !formatTipAmount(tipAmount) ? MPosErrorMessage.MPOS_E028 : null;
    }

    public MPosErrorMessage validateRetail(String amount, String reference, MPosCurrency currency, String user,
                                          String password, String auxiliarUser, String company, String branch,
                                          String country) {
        if (!formatAmount(amount)) {
            return MPosErrorMessage.MPOS_E012;
        }
        if (!formatReference(reference)) {
            return MPosErrorMessage.MPOS_E013;
        }
        if (currency == null) {
            return MPosErrorMessage.MPOS_E014;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatPassword(password)) {
            return MPosErrorMessage.MPOS_E011;
        }
        if (!formatUser(auxiliarUser)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        if (!formatBranch(branch)) {
            return MPosErrorMessage.MPOS_E022;
        }
        return !formatCountry(country) ? MPosErrorMessage.MPOS_E023 : null;
    }

    public MPosErrorMessage validateSMS(String phone, MPosCarrier carrier, String folio) {
        if (!formatPhone(phone)) {
            return MPosErrorMessage.MPOS_E142;
        }
        if (carrier == null) {
            // The carrier is only null-checked.
            return MPosErrorMessage.MPOS_E143;
        }
        return !formatFolio(folio) ? MPosErrorMessage.MPOS_E021 : null;
    }

    public MPosErrorMessage validateSignVoucher(String signature, String folio) {
        // The signature is only checked for being non-empty; its content is not inspected.
        if (signature == null || signature.isEmpty()) {
            return MPosErrorMessage.MPOS_E019;
        }
        return !formatFolio(folio) ? MPosErrorMessage.MPOS_E021 : null;
    }

    public MPosErrorMessage validateUpdatePassword(String user, String password, String newPassword) {
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatPassword(password)) {
            return MPosErrorMessage.MPOS_E011;
        }
        // The new password follows the same rules as the current one and failure yields the same
        // E011.
        return !formatPassword(newPassword) ? MPosErrorMessage.MPOS_E011 : null;
    }

    public MPosErrorMessage validateUpdateTimeQPOS(int time) {
        // Accepts 1 to 16 inclusive; 0 or 17 yields E136.
        return time < 1 || time > 16 ? MPosErrorMessage.MPOS_E136 : null;
    }

    public MPosErrorMessage validateVoucher(String email, String folio, String user, String password, String company,
                                           String branch, String country) {
        // Email format is decided entirely by MposHelper.isValidEmail.
        if (!MposHelper.isValidEmail(email)) {
            return MPosErrorMessage.MPOS_E024;
        }
        if (!formatFolio(folio)) {
            return MPosErrorMessage.MPOS_E021;
        }
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatPassword(password)) {
            return MPosErrorMessage.MPOS_E011;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        if (!formatBranch(branch)) {
            return MPosErrorMessage.MPOS_E022;
        }
        return !formatCountry(country) ? MPosErrorMessage.MPOS_E023 : null;
    }

    public MPosErrorMessage validateWebOnlineQuery(String reference, String beginDate) {
        if (!formatDate(beginDate)) {
            return MPosErrorMessage.MPOS_E134;
        }
        // Runs only after the strict format check; a date later than today yields E147.
        if (!compareOneDate(beginDate)) {
            return MPosErrorMessage.MPOS_E147;
        }
        // A null reference skips the reference check, but an empty or all-space string still fails
        // with E013.
        if (reference == null) {
            return null;
        }
        return !formatReference(reference) ? MPosErrorMessage.MPOS_E013 : null;
    }

    /**
     * Same date-range rules as validateCodiTransactions, preceded by user, company and branch
     * checks.
     */
    public MPosErrorMessage validategetUrlPaymentTransactions(String user, String company, String branch, String initialDate,
                                                              String finalDate) {
        if (!formatUser(user)) {
            return MPosErrorMessage.MPOS_E010;
        }
        if (!formatCompany(company)) {
            return MPosErrorMessage.MPOS_E015;
        }
        if (!formatBranch(branch)) {
            return MPosErrorMessage.MPOS_E022;
        }
        if (!formatDate(initialDate)) {
            return MPosErrorMessage.MPOS_E134;
        }
        if (!formatDate(finalDate)) {
            return MPosErrorMessage.MPOS_E134;
        }
        return !compareDates(initialDate, finalDate) ? MPosErrorMessage.MPOS_E141 : null;
    }

    /**
     * Pairs the CVV length with the card shape: 15-character numbers starting with "3" need 4
     * characters, 14- or 16-character ones starting with "3" need 3, and numbers starting with
     * "2", "4" or "5" need 3. All-zero values are refused. A 15-character "3" number with CVV
     * "123" fails every branch and returns false, as does any other leading digit.
     */
    private boolean formatCvv(String card, String cvv) {
        if (cvv == null) {
            return false;
        }
        if (card.startsWith("3") && card.length() == 15 && cvv.length() == 4 && !cvv.equals("0000")) {
            return true;
        }
        if (card.startsWith("3") && (card.length() == 14 || card.length() == 16) && cvv.length() == 3 && !cvv.equals("000")) {
            return true;
        }
        return (card.startsWith("2") || card.startsWith("4") || card.startsWith("5")) && cvv.length() == 3 && !cvv.equals("000");
    }

}
