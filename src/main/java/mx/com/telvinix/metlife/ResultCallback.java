package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

/**
 * Result of a RequestTask or SendEmailTask: the response body, or the error that stopped it.
 */
public interface ResultCallback {

    void onSuccess(String result);

    void onError(MITErrorMessage error);
}
