/*
 * Reads the reply of the corporate-account lookup and reports a boolean plus an optional error to
 * the listener of its token step. A reply with both "cuentaCorporativa" and "message" is treated
 * as a lookup answer. Otherwise, an "error" and "error_description" pair, or a "descripcion",
 * becomes an MIT_E002 error, and anything else becomes MIT_E003.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class CorpAccountResultCallback implements ResultCallback {
    public final CorpAccountTokenCallback corpStep;

    public CorpAccountResultCallback(CorpAccountTokenCallback tokenStep) {
        this.corpStep = tokenStep;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("cuentaCorporativa") && json.has("message")) {
                String resultMessage = json.getString("message");
                // The flag passed on is true only when the message is exactly "NOT FOUND"
                // (case-sensitive). Any other message passes false, and both cases carry no error.
                boolean isExist = resultMessage.equals("NOT FOUND");

                corpStep.listener.onAccountValidated(isExist, null);
                return;
            } else {
                String description = "";

                // The pair takes precedence over "descripcion". For example, error "invalid_token"
                // with description "Token expired" gives "Token expired - invalid_token".
                if (json.has("error") && json.has("error_description")) {
                    description = json.getString("error_description") + " - " + json.getString("error");
                } else if (json.has("descripcion")) {
                    description = json.getString("descripcion");
                }

                // An empty description, whether from missing keys or empty values, falls through
                // to the generic MIT_E003 error.
                if (!description.isEmpty()) {
                    MITError mistakeError = MITErrorMessage.getError(corpStep.controller.context, MITErrorMessage.MIT_E002);
                    mistakeError.setDescription(description);
                    corpStep.listener.onAccountValidated(false, mistakeError);
                    return;
                }

                corpStep.listener.onAccountValidated(false, MITErrorMessage.getError(corpStep.controller.context, MITErrorMessage.MIT_E003));
            }
        } catch (JSONException ex) {
            if (ex.getMessage() != null)
                ex.getMessage();

            // A body that is not a JSON object is reported as MIT_E003.
            corpStep.listener.onAccountValidated(false, MITErrorMessage.getError(corpStep.controller.context, MITErrorMessage.MIT_E003));
            return;
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        Objects.toString(MITErrorMessage.getError(corpStep.controller.context, error));
        // Transport failures report false with the expanded error.
        corpStep.listener.onAccountValidated(false, MITErrorMessage.getError(corpStep.controller.context, error));
    }
}
