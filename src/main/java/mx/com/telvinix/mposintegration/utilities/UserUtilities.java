/*
 * Offers a static card-number check with the same rules as the private one in InputsValidator.
 * Numbers starting with "30" and 16 long pass outright, other "3" numbers are checked as American
 * Express or Diners, and the rest as Visa or Mastercard.
 */
package mx.com.telvinix.mposintegration.utilities;

import org.apache.commons.validator.routines.CreditCardValidator;

public class UserUtilities {

    public static boolean formatCard(String card) {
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
}
