package app.payment;

import com.telvinix.mitpv.nextpay.client.ServiceResponse;

import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;

/**
 * The SDK's name for the app's ServiceResponse: returns the response or the error of a payment request
 */
public interface PaymentCallback extends ServiceResponse {
    void onResponse(String response);

    void onError(MPosErrorMessage error);

    @Override
    default void onServerResponse(String response) {
        onResponse(response);
    }

    @Override
    default void onServerError(MPosErrorMessage mposErrorMessage) {
        onError(mposErrorMessage);
    }
}
