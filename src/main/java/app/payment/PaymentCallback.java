package app.payment;

import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;

/**
 * Returns the response or the error of a payment request
 */
public interface PaymentCallback {
    void onResponse(String response);

    void onError(MPosErrorMessage error);
}
