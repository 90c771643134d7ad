package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.controller.MITController;

/**
 * Passes the result of the maximum amount check (VALIDATE_ACCOUNT_AMOUNT) to the controller's
 * listener.
 */
public final class BanMaxAmountHandler {
    public final MITController controller;

    public BanMaxAmountHandler(MITController controller) {
        this.controller = controller;
    }

    public void onBanMaxAmountValidated(boolean valid, MITError error) {
        controller.listener.onReturnBanMaxAmount(valid, error);
    }
}
