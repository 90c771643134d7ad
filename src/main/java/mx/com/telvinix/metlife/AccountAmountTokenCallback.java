/*
 * First stage of the maximum-amount check. It receives the token reply and, when the reply holds
 * an "access_token", posts the amount and account number as JSON to VALIDATE_ACCOUNT_AMOUNT with
 * that token. It hands itself to an AccountAmountResultCallback, which finishes the check by
 * reading this object's public fields. A missing token, an unparseable reply or a transport error
 * ends the flow here with a false verdict, so the second request is started only after a token is
 * found.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountAmountTokenCallback implements ResultCallback {
    //<editor-fold defaultstate="collapsed" desc="Initial configuration">
    public final MPosIntegration controller;
    public final String amount;
    public final String accountNumber;
    /**
     * Notified with the verdict: from this step on failure, or from the result step, which reads
     * this public field.
     */
    public final BanMaxAmountHandler listener;
    //</editor-fold>

    public AccountAmountTokenCallback(MPosIntegration _controller, String _amount, String _accountNumber,
                               BanMaxAmountHandler _listener) {
        controller = _controller;
        amount = _amount;
        accountNumber = _accountNumber;
        listener = _listener;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("access_token")) {
                JSONObject amountJson = new JSONObject();
                // A null amount or account becomes an empty string, so the body always has both
                // keys. For example, amount "150.00" with a null account gives monto "150.00" and
                // cuentaClabe "".
                amountJson.put("monto", amount == null ? "" : amount);
                amountJson.put("cuentaClabe", accountNumber == null ? "" : accountNumber);
                String corpParameter = amountJson.toString();
                // The token travels separately from the body, and the base URL is chosen from the
                // controller's environment.
                RequestTask task = new RequestTask(corpParameter,
                        IntegrationHelpers.getBaseUrl(controller.environment),
                        MITFunctionName.VALIDATE_ACCOUNT_AMOUNT,
                        controller.environment,
                        json.getString("access_token"),
                        new AccountAmountResultCallback(this));
                task.execute();
            } else {
                // A reply without a token is reported as the generic MIT_E003 failure rather than
                // as a validation result.
                listener.onBanMaxAmountValidated(false, MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
            }
        } catch (JSONException ex) {
            if (ex.getMessage() != null)
                ex.getMessage();

            // Also covers a token reply that is not a JSON object, with the same MIT_E003 error.
            listener.onBanMaxAmountValidated(false, MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
            return;
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        MITError mistakeError = MITErrorMessage.getError(controller.context, error);
        Objects.toString(mistakeError);
        listener.onBanMaxAmountValidated(false, mistakeError);
    }
}
