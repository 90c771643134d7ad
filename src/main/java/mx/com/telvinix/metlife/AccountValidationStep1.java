/*
 * Second link of the account validation chain: it receives the account number check result and
 * either passes the same controller and account on to the credit position check or ends the chain
 * with a failure.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.controller.MITController;

/**
 * Account number checked (VALIDATE_ACCOUNT_NUMBER): on to the credit position.
 */
public final class AccountValidationStep1 {
    public final MITController controller;
    public final String accountNumber;

    public AccountValidationStep1(MITController controller, String accountNumber) {
        this.controller = controller;
        this.accountNumber = accountNumber;
    }

    /**
     * A false result stops here, giving the check's error to onReturnValidatedAccount unchanged,
     * so the later checks never run.
     */
    public void onAccountValidated(boolean valid, MITError error) {
        if (valid)
            controller.helper.validateCreditPosition(accountNumber, new AccountValidationStep2(controller, accountNumber));
        else
            controller.listener.onReturnValidatedAccount(false, error);
    }
}
