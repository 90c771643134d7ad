/*
 * Token stage of the corporate-account check. When the token reply contains "access_token", it
 * sends the account under "cuentaCorporativa" to VALIDATE_CORP_ACCOUNT with that token. A
 * CorpAccountResultCallback built on this object then reads its controller and listener. A reply
 * without a token, one that is not a JSON object, or a transport error ends the flow here with
 * false and an error.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONException;
import org.json.JSONObject;

public final class CorpAccountTokenCallback implements ResultCallback {
    //<editor-fold defaultstate="collapsed" desc="Initial configuration">
    //Corporate business
    public final MPosIntegration controller;
    public final String corpAccount;
    /**
     * Called with the outcome: from this step on failure, or from the result step otherwise.
     */
    public final AccountValidationStep3 listener;
    //</editor-fold>

    public CorpAccountTokenCallback(MPosIntegration _controller, String _corpAccount, AccountValidationStep3 _listener) {
        controller = _controller;
        corpAccount = _corpAccount;
        listener = _listener;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("access_token")) {
                JSONObject corpJson = new JSONObject();
                // A null account is sent as an empty string, so the key is always present.
                corpJson.put("cuentaCorporativa", corpAccount == null ? "" : corpAccount);
                String corpParameter = corpJson.toString();
                RequestTask task = new RequestTask(corpParameter,
                        IntegrationHelpers.getBaseUrl(controller.environment),
                        MITFunctionName.VALIDATE_CORP_ACCOUNT,
                        controller.environment,
                        json.getString("access_token"),
                        new CorpAccountResultCallback(this));
                task.execute();
            } else {
                // Without a token no lookup is attempted, and the listener gets MIT_E003.
                listener.onAccountValidated(false, MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
            }
        } catch (JSONException ex) {
            if (ex.getMessage() != null)
                ex.getMessage();

            listener.onAccountValidated(false, MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
            return;
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        Objects.toString(MITErrorMessage.getError(controller.context, error));
        // The transport error code is expanded with the controller context before false is
        // reported.
        listener.onAccountValidated(false, MITErrorMessage.getError(controller.context, error));
    }
}
