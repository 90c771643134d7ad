/*
 * Resolves a BIN to a card type in two requests. This object is the callback of a token request,
 * and its onSuccess sends a second RequestTask to VALIDATE_BIN whose answer is mapped to an
 * MITCardType. Outcomes reach controller.listener.onReturnCardType either as a type with a null
 * error or, through onError, as NONE with an MITError. Errors of the inner request and JSON
 * failures are routed through the outer onError, so the conversion from error code to MITError is
 * done in one place.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.enums.MITCardType;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token step of the card type lookup. With the access_token it posts the BIN to VALIDATE_BIN; the
 * answer's "tipoTarjeta" ("CREDITO" or "DEBITO", any case) gives the card type, anything else NONE.
 */
public final class BinValidationStep implements ResultCallback {
    public final MPosIntegration controller;
    public final String bin;

    public BinValidationStep(MPosIntegration controller, String bin) {
        this.controller = controller;
        this.bin = bin;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            // A token answer without an access_token counts as malformed (MIT_E003), and no BIN
            // request is sent.
            if (json.has("access_token")) {
                JSONObject binJson = new JSONObject();
                binJson.put("bin", bin);
                // The token from the first answer authorises the second request, whose host
                // follows the controller's environment through IntegrationHelpers.getBaseUrl.
                RequestTask task = new RequestTask(binJson.toString(),
                        IntegrationHelpers.getBaseUrl(controller.environment),
                        MITFunctionName.VALIDATE_BIN,
                        controller.environment,
                        json.getString("access_token"),
                        new ResultCallback() {
                            @Override
                            public void onSuccess(String binResult) {
                                try {
                                    String cardType = new JSONObject(binResult).optString("tipoTarjeta");

                                    // optString gives "" when tipoTarjeta is missing, which falls
                                    // through to NONE with a null error, so an unknown type is not
                                    // reported as a failure.
                                    if (cardType.equalsIgnoreCase("DEBITO"))
                                        controller.listener.onReturnCardType(MITCardType.DEBIT, null);
                                    else if (cardType.equalsIgnoreCase("CREDITO"))
                                        controller.listener.onReturnCardType(MITCardType.CREDIT, null);
                                    else
                                        controller.listener.onReturnCardType(MITCardType.NONE, null);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    BinValidationStep.this.onError(MITErrorMessage.MIT_E003);
                                }
                            }

                            @Override
                            public void onError(MITErrorMessage error) {
                                // Server or network errors of the BIN request reach the listener
                                // the same way as errors of the token request.
                                BinValidationStep.this.onError(error);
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
        // Converts the code to an MITError with the controller's context; on every failure the
        // card type is NONE.
        controller.listener.onReturnCardType(MITCardType.NONE, MITErrorMessage.getError(controller.context, error));
    }
}
