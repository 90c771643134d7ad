/*
 * Token stage of a payment insert. When the token reply holds "access_token", it completes the
 * request bean with reference type, payment mode and the device's current latitude and longitude.
 * It then serializes the bean with Gson into the controller's shared requestData and posts it to
 * INSERT_BAN_PAYMENT with that token. The reply goes to a BanPaymentResultCallback built on this
 * object. Every failure at this stage reports a null transaction with an error to the controller's
 * listener.
 */
package mx.com.telvinix.metlife;

import com.google.gson.Gson;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionRequest;
import mx.com.telvinix.mitcontroller.beans.BeanLocation;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONObject;

public final class BanPaymentTokenCallback implements ResultCallback {
    /* Post related objects */
    public final MPosIntegration controller;
    /**
     * Mutated in place before sending, so the caller's bean ends up carrying the filled-in fields.
     */
    public final BeanBanTransactionRequest request;

    public BanPaymentTokenCallback(MPosIntegration controller, BeanBanTransactionRequest request) {
        this.controller = controller;
        this.request = request;
    }

    // If we got the token successfully to product the post payment
    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("access_token")) {
                // These setters take no arguments and must run before serialization for their
                // values to reach the body.
                request.setRefType();
                request.setPaymentMode();
                request.setLocation(new BeanLocation(controller.phoneDevice.getLatitude(), controller.phoneDevice.getLongitude()));
                // Stored on the controller, replacing any body it held, and then sent as the
                // request body.
                controller.requestData = new Gson().toJson(request);
                RequestTask task = new RequestTask(controller.requestData,
                        IntegrationHelpers.getBaseUrl(controller.environment),
                        MITFunctionName.INSERT_BAN_PAYMENT,
                        controller.environment,
                        json.getString("access_token"),
                        new BanPaymentResultCallback(this));
                task.execute();
            } else {
                controller.listener.onReturnBanPayment(null, MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
            }
        } catch (Exception ex) {
            // Any exception in the steps above, not only a JSON error, ends here with MIT_E003 and
            // no transaction.
            ex.printStackTrace();
            controller.listener.onReturnBanPayment(null, MITErrorMessage.getError(controller.context, MITErrorMessage.MIT_E003));
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        Objects.toString(MITErrorMessage.getError(controller.context, error));
        // Transport failures report no transaction, only the expanded error.
        controller.listener.onReturnBanPayment(null, MITErrorMessage.getError(controller.context, error));
    }
}
