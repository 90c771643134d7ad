/*
 * Runs the credit position check as a pair of callbacks. The token answer arrives in onSuccess,
 * which posts the account to VALIDATE_CREDIT_POSITION, and the result is handed to the
 * AccountValidationStep2 given at construction. A pass reports onAccountValidated(true, null). A
 * malformed token or result answer (MIT_E003), a message other than ok (MIT_E152) or a failed
 * request reports false with the MITError built in onError. Step2 then either goes on to the
 * corporate check or ends the chain.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token step of the credit position check of an account. With the access_token it posts the
 * account to VALIDATE_CREDIT_POSITION; a message of "ok", in any case, passes, any other answer
 * fails with MIT_E152.
 */
public final class CreditPositionStep implements ResultCallback {
    public final MPosIntegration controller;
    public final String accountNumber;
    public final AccountValidationStep2 listener;

    public CreditPositionStep(MPosIntegration controller, String accountNumber, AccountValidationStep2 listener) {
        this.controller = controller;
        this.accountNumber = accountNumber;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("access_token")) {
                JSONObject accountJson = new JSONObject();
                // A null account is sent as an empty cuentaClabe, since JSONObject.put with a null
                // value would remove the key instead of sending it.
                accountJson.put("cuentaClabe", accountNumber == null ? "" : accountNumber);
                RequestTask task = new RequestTask(accountJson.toString(),
                        IntegrationHelpers.getBaseUrl(controller.environment),
                        MITFunctionName.VALIDATE_CREDIT_POSITION,
                        controller.environment,
                        json.getString("access_token"),
                        new ResultCallback() {
                            @Override
                            public void onSuccess(String creditResult) {
                                try {
                                    // optString yields "" for a missing message, so such an answer
                                    // fails with MIT_E152 rather than as a parse error; "OK" and
                                    // "Ok" both pass.
                                    if (new JSONObject(creditResult).optString("message").equalsIgnoreCase("ok"))
                                        listener.onAccountValidated(true, null);
                                    else
                                        CreditPositionStep.this.onError(MITErrorMessage.MIT_E152);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    CreditPositionStep.this.onError(MITErrorMessage.MIT_E003);
                                }
                            }

                            @Override
                            public void onError(MITErrorMessage error) {
                                // Errors of the credit position request are converted the same way
                                // as those of the token request.
                                CreditPositionStep.this.onError(error);
                            }
                        });
                task.execute();
            } else {
                onError(MITErrorMessage.MIT_E003);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            onError(MITErrorMessage.MIT_E003);
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        // Every failure reaches Step2 as false with the converted error, which Step2 hands on to
        // the listener.
        listener.onAccountValidated(false, MITErrorMessage.getError(controller.context, error));
    }
}
