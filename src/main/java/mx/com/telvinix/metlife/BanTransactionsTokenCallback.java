/*
 * Token stage of the transaction-list query. With an "access_token" in the reply, it sends the
 * user name under "nbUsuario" to GET_BAN_TRANSACTIONS, storing that body in the controller's
 * shared requestData. A BanTransactionsResultCallback built on this object then handles the list.
 * Failures at this stage go to the listener's onMITError.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONObject;

public final class BanTransactionsTokenCallback implements ResultCallback {
    /* Post related objects */
    public final MPosIntegration controller;
    public final String username;

    public BanTransactionsTokenCallback(MPosIntegration controller, String username) {
        this.controller = controller;
        this.username = username;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("access_token")) {
                JSONObject userJson = new JSONObject();
                // A null user name is not defaulted; JSONObject.put with a null value leaves the
                // key out of the body.
                userJson.put("nbUsuario", username);
                // Overwrites any body previously kept on the controller.
                controller.requestData = userJson.toString();
                RequestTask task = new RequestTask(controller.requestData,
                        IntegrationHelpers.getBaseUrl(controller.environment),
                        MITFunctionName.GET_BAN_TRANSACTIONS,
                        controller.environment,
                        json.getString("access_token"),
                        new BanTransactionsResultCallback(this));
                task.execute();
            } else {
                controller.listener.onMITError(MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
            }
        } catch (Exception ex) {
            // Catches any exception, not only JSON errors, and reports MIT_E003.
            ex.printStackTrace();
            controller.listener.onMITError(MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        Objects.toString(MITErrorMessage.getError(controller.context, error));
        controller.listener.onMITError(MITErrorMessage.getError(controller.context, error));
    }
}
