/*
 * Token stage of the account-number check. Once a reply with "access_token" arrives, it sends the
 * account number under "paramCuentaClabe" to VALIDATE_ACCOUNT_NUMBER using that token. It passes
 * itself to an AccountNumberResultCallback, which reads this object's public controller and
 * listener fields. A missing token, an unparseable reply or a transport error ends the flow here
 * with a false verdict.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountNumberTokenCallback implements ResultCallback {
    //<editor-fold defaultstate="collapsed" desc="Initial configuration">
    public final MPosIntegration controller;
    public final String accountNumber;
    /**
     * Shared with the result step; receives onAccountValidated when this step or the result step
     * settles the check.
     */
    public final AccountValidationStep1 listener;
    //</editor-fold>

    public AccountNumberTokenCallback(MPosIntegration _controller, String _accountNumber, AccountValidationStep1 _listener) {
        controller = _controller;
        accountNumber = _accountNumber;
        listener = _listener;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("access_token")) {
                JSONObject accountJson = new JSONObject();
                // A null account number is sent as an empty string, so the key is always present
                // in the body.
                accountJson.put("paramCuentaClabe", accountNumber == null ? "" : accountNumber);
                String corpParameter = accountJson.toString();
                // The new request's callback holds this object, which keeps controller and
                // listener reachable when the reply arrives.
                RequestTask task = new RequestTask(corpParameter,
                        IntegrationHelpers.getBaseUrl(controller.environment),
                        MITFunctionName.VALIDATE_ACCOUNT_NUMBER,
                        controller.environment,
                        json.getString("access_token"),
                        new AccountNumberResultCallback(this));
                task.execute();
            } else {
                listener.onAccountValidated(false, MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
            }
        } catch (JSONException ex) {
            if (ex.getMessage() != null)
                ex.getMessage();

            // Covers a token reply that is not a JSON object; the error is MIT_E003, the same as
            // for a missing token.
            listener.onAccountValidated(false, MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
            return;
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        MITError mistakeError = MITErrorMessage.getError(controller.context, error);
        Objects.toString(mistakeError);
        listener.onAccountValidated(false, mistakeError);
    }
}
