/*
 * Runs the first step of password recovery. onSuccess expects a JSON reply with an access_token.
 * It sends the email and phone as a JSON body to VALIDATE_PASSWORD_RECOVERY with that token and
 * hands the second reply to ValidatePasswordRecoveryCallback. That callback reads session and
 * verification back from this object through its request field. If no second request is sent, the
 * listener gets onValidatePasswordRecoveryResponse with the verification as passed in and an
 * error.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.beans.MitVerification;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordRecoveryCallback implements ResultCallback {
    public final MPosIntegration session;
    public final String email;
    public final String phone;
    /**
     * The verification passed in here is the object the second step fills in and returns; this
     * class only passes it along.
     */
    public final MitVerification verification;

    public PasswordRecoveryCallback(MPosIntegration session, String email, String phone, MitVerification verification) {
        this.session = session;
        this.email = email;
        this.phone = phone;
        this.verification = verification;
    }

    @Override
    public void onSuccess(String response) {
        try {
            final JSONObject json = new JSONObject(response);
            // The body is built before the token check, so it is prepared even on the path where
            // no request is sent.
            final String requestBody = new JSONObject().put("email", email).put("phone", phone).toString();

            // Without an access_token no request is sent and MIT_E002 is reported to the listener.
            if (json.has("access_token")) {
                final RequestTask task = new RequestTask(
                        requestBody,
                        session.validator.getBaseUrl(session.environment),
                        MITFunctionName.VALIDATE_PASSWORD_RECOVERY,
                        session.environment,
                        json.getString("access_token"),
                        new ValidatePasswordRecoveryCallback(this));

                task.execute();
            } else {
                final MITError error = MITErrorMessage.getError(session.context, MITErrorMessage.MIT_E002);
                session.listener.onValidatePasswordRecoveryResponse(verification, error);
            }
        } catch (JSONException e) {
            // A reply that is not a JSON object ends here and is reported with the same MIT_E002
            // error as a missing token.
            e.printStackTrace();

            final MITError error = MITErrorMessage.getError(session.context, MITErrorMessage.MIT_E002);
            session.listener.onValidatePasswordRecoveryResponse(verification, error);
        }
    }

    @Override
    public void onError(MITErrorMessage errorCode) {
        Objects.toString(MITErrorMessage.getError(session.context, errorCode));

        // On transport failure errorCode is mapped to an MITError, and the verification goes back
        // unchanged.
        final MITError error = MITErrorMessage.getError(session.context, errorCode);

        session.listener.onValidatePasswordRecoveryResponse(verification, error);
    }
}
