/*
 * Handles the second reply of OTP validation and reports it through
 * onValidateVerificationCodeResponse. A true success flag reports true. Any other result reports
 * false, with an error only when the server sent a message or the reply did not parse.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValidateVerificationCodeCallback implements ResultCallback {
    public final ValidateOtpCallback request;

    public ValidateVerificationCodeCallback(ValidateOtpCallback request) {
        this.request = request;
    }

    @Override
    public void onSuccess(String response) {
        MITError error;

        try {
            final JSONObject json = new JSONObject(response);
            // A missing message field gives empty text, which leads to the last branch.
            final String message = json.optString("message");

            // An absent success field counts as false.
            if (json.optBoolean("success")) {
                request.session.listener.onValidateVerificationCodeResponse(true, null);
            } else if (message != null && !message.isEmpty()) {
                // The MIT_E002 id is kept while its description is replaced by the server text;
                // e.g. message "Wrong code" reports false with that description.
                error = MITErrorMessage.getError(request.session.context, MITErrorMessage.MIT_E002);
                error.setDescription(message);

                request.session.listener.onValidateVerificationCodeResponse(false, error);
            } else {
                // A failure without text reports false with a null error.
                request.session.listener.onValidateVerificationCodeResponse(false, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            error = MITErrorMessage.getError(request.session.context, MITErrorMessage.MIT_E002);
            request.session.listener.onValidateVerificationCodeResponse(false, error);
        }
    }

    @Override
    public void onError(MITErrorMessage errorCode) {
        Objects.toString(MITErrorMessage.getError(request.session.context, errorCode));

        final MITError error = MITErrorMessage.getError(request.session.context, errorCode);

        // Transport failures report false with the error mapped from errorCode.
        request.session.listener.onValidateVerificationCodeResponse(false, error);
    }
}
