package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.controller.MITController;

/**
 * Start of the account (CLABE) validation. A well-formed account goes on to the account number
 * check (AccountValidationStep1), then the credit position (Step2) and the corporate account check
 * (Step3); a failure at any point ends in onReturnValidatedAccount(false, error).
 */
public final class AccountValidationStart {
    public final MITController controller;
    public final String accountNumber;

    public AccountValidationStart(MITController controller, String accountNumber) {
        this.controller = controller;
        this.accountNumber = accountNumber;
    }

    public void onValidationResult(boolean valid, MITError error) {
        if (valid)
            controller.helper.validateAccountNumber(accountNumber, new AccountValidationStep1(controller, accountNumber));
        else
            controller.listener.onReturnValidatedAccount(false, error);
    }
}
