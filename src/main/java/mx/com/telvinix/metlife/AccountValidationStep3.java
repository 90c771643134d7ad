package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.controller.MITController;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

/**
 * Corporate account checked (VALIDATE_CORP_ACCOUNT): valid means the account is not a corporate
 * one, and the validation ends there. A corporate account, reported without an error, fails with
 * MIT_E153.
 */
public final class AccountValidationStep3 {
    public final MITController controller;

    public AccountValidationStep3(MITController controller) {
        this.controller = controller;
    }

    public void onAccountValidated(boolean valid, MITError error) {
        if (!valid && error == null)
            error = MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E153);

        controller.listener.onReturnValidatedAccount(valid, error);
    }
}
