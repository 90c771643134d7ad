/*
 * Handles the second reply of password recovery and fills in the MitVerification carried by the
 * PasswordRecoveryCallback it wraps. That verification object is changed in place and then passed
 * to onValidatePasswordRecoveryResponse on every path. The error argument depends on the branch
 * taken, and a reply that does not parse reports MIT_E002.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValidatePasswordRecoveryCallback implements ResultCallback {
    public final PasswordRecoveryCallback request;

    public ValidatePasswordRecoveryCallback(PasswordRecoveryCallback request) {
        this.request = request;
    }

    @Override
    public void onSuccess(String response) {
        MITError error;

        try {
            final JSONObject json = new JSONObject(response);
            // A missing expiresIn gives 0; usuario and message default to empty text when absent.
            final Integer expirationTime = json.optInt("expiresIn", 0);
            final String user = json.optString("usuario");
            final String message = json.optString("message");

            // The description is set before branching, so even a successful result carries the
            // server message.
            request.verification.setVerificationDescription(message);

            // Success needs both a true success flag and a non-empty usuario; only then is the
            // verification marked valid with user and expiration time.
            if (json.optBoolean("success") && !user.isEmpty()) {
                request.verification.setValid(true);
                request.verification.setUser(user);
                request.verification.setExpirationTime(expirationTime);
                request.session.listener.onValidatePasswordRecoveryResponse(request.verification, null);
            } else if (message != null && !message.isEmpty()) {
                // A failure with server text keeps the MIT_E002 id but replaces its description
                // with that text, e.g. message "Expired" gives an MIT_E002 error described as
                // "Expired".
                error = MITErrorMessage.getError(request.session.context, MITErrorMessage.MIT_E002);
                error.setDescription(message);
                request.session.listener.onValidatePasswordRecoveryResponse(request.verification, error);
            } else {
                // A failure with no message reports a null error, so the caller sees only that the
                // verification was not marked valid.
                request.session.listener.onValidatePasswordRecoveryResponse(request.verification, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            error = MITErrorMessage.getError(request.session.context, MITErrorMessage.MIT_E002);
            request.session.listener.onValidatePasswordRecoveryResponse(request.verification, error);
        }
    }

    @Override
    public void onError(MITErrorMessage errorCode) {
        Objects.toString(MITErrorMessage.getError(request.session.context, errorCode));

        // Transport failures keep the verification as it was and attach the error mapped from
        // errorCode.
        MITError error = MITErrorMessage.getError(request.session.context, errorCode);

        request.session.listener.onValidatePasswordRecoveryResponse(request.verification, error);
    }
}
