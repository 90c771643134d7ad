/*
 * Third link of the account validation chain: CreditPositionStep reports into onAccountValidated,
 * and a pass goes on to the corporate check with only the controller, as AccountValidationStep3
 * takes no account.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.controller.MITController;

/**
 * Credit position checked (VALIDATE_CREDIT_POSITION): on to the corporate account check.
 */
public final class AccountValidationStep2 {
    public final MITController controller;
    public final String accountNumber;

    public AccountValidationStep2(MITController controller, String accountNumber) {
        this.controller = controller;
        this.accountNumber = accountNumber;
    }

    /**
     * On failure the given error goes to the listener unchanged, and the corporate check never
     * runs.
     */
    public void onAccountValidated(boolean valid, MITError error) {
        if (valid)
            controller.helper.validateCorpAccount(accountNumber, new AccountValidationStep3(controller));
        else
            controller.listener.onReturnValidatedAccount(false, error);
    }
}
