/*
 * Second stage of the maximum-amount check. It reads the reply of the VALIDATE_ACCOUNT_AMOUNT
 * request that its token step started, and reports a yes/no verdict plus an optional error to the
 * listener held by that token step. It reaches both the listener and the context used for error
 * lookup only through the token step it was built with.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountAmountResultCallback implements ResultCallback {
    /**
     * Token step that launched the request. It supplies both the listener and the controller
     * context, so every branch below depends on it.
     */
    public final AccountAmountTokenCallback tokenStep;

    public AccountAmountResultCallback(AccountAmountTokenCallback tokenStep) {
        this.tokenStep = tokenStep;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            // A "message" of "ok", in any case, means the amount passed. Any other message maps to
            // MIT_E159, and a reply with no "message" key maps to MIT_E160.
            if (json.has("message")) {
                if (json.getString("message").equalsIgnoreCase("ok"))
                    tokenStep.listener.onBanMaxAmountValidated(true, null);
                else
                    tokenStep.listener.onBanMaxAmountValidated(false, MITErrorMessage.getError(tokenStep.controller.context,
                            MITErrorMessage.MIT_E159));
            } else
                tokenStep.listener.onBanMaxAmountValidated(false, MITErrorMessage.getError(tokenStep.controller.context,
                        MITErrorMessage.MIT_E160));
        } catch (JSONException ex) {
            if (ex.getMessage() != null)
                ex.getMessage();

            // A body that is not a JSON object ends up here and is reported as MIT_E003.
            tokenStep.listener.onBanMaxAmountValidated(false, MITErrorMessage.getError(tokenStep.controller.context, MITErrorMessage.MIT_E003));
            return;
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        // Transport failures arrive as a bare error code, which is expanded to a full MITError
        // with the controller context and passed on with false.
        MITError mistakeError = MITErrorMessage.getError(tokenStep.controller.context, error);
        Objects.toString(mistakeError);
        tokenStep.listener.onBanMaxAmountValidated(false, mistakeError);
    }
}
