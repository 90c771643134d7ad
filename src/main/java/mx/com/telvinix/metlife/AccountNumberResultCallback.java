/*
 * Interprets the reply of the account-number check and turns it into a true/false verdict for the
 * listener held by its token step. An "ok" message, in any case, passes. Other messages become an
 * MIT_E031 error whose description is picked from string resources according to the reply's
 * "code". A reply with no message uses the stock MIT_E031 error, and a body that is not JSON uses
 * MIT_E003.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.R;
import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountNumberResultCallback implements ResultCallback {
    public final AccountNumberTokenCallback tokenStep;

    public AccountNumberResultCallback(AccountNumberTokenCallback tokenStep) {
        this.tokenStep = tokenStep;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("message")) {
                if (json.getString("message").equalsIgnoreCase("ok"))
                    tokenStep.listener.onAccountValidated(true, null);
                else {
                    // Both start empty, so a reply without "code" falls into the
                    // general-description branch below.
                    String errorDescription = "";
                    String code = "";

                    if (json.has("code"))
                        code = json.getString("code");

                    // Code "00" selects the bank-specific text. Any other code, e.g. "05", gives
                    // the general text with " (05)" appended, and a missing code gives the general
                    // text alone.
                    if (code.equalsIgnoreCase("00"))
                        errorDescription = tokenStep.controller.context.getString(R.string.mt_error_bank_account_number_bank);
                    else {
                        errorDescription = tokenStep.controller.context.getString(R.string.mt_error_bank_account_number);

                        if (!code.isEmpty())
                            errorDescription += " (" + code + ")";
                    }

                    // Built by hand so the id stays MIT_E031 while the description is the resource
                    // text chosen above.
                    MITError mistakeError = new MITError();
                    mistakeError.setId(MITErrorMessage.MIT_E031.name());
                    mistakeError.setDescription(errorDescription);
                    tokenStep.listener.onAccountValidated(false, mistakeError);
                }
            } else {
                tokenStep.listener.onAccountValidated(false, MITErrorMessage.getError(tokenStep.controller.context, MITErrorMessage.MIT_E031));
            }
        } catch (JSONException ex) {
            if (ex.getMessage() != null)
                ex.getMessage();

            tokenStep.listener.onAccountValidated(false, MITErrorMessage.getError(tokenStep.controller.context, MITErrorMessage.MIT_E003));
            return;
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        // Transport failures are expanded into a full MITError and reported as not validated.
        MITError mistakeError = MITErrorMessage.getError(tokenStep.controller.context, error);
        Objects.toString(mistakeError);
        tokenStep.listener.onAccountValidated(false, mistakeError);
    }
}
