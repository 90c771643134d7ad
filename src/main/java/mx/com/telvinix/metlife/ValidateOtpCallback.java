/*
 * Runs the first step of OTP validation. onSuccess expects a JSON reply with an access_token. It
 * sends the phone and otp as a JSON body to VALIDATE_OTP_CODE with that token and hands the second
 * reply to ValidateVerificationCodeCallback, which reaches the session through this object. On the
 * failure paths the listener gets onValidateVerificationCodeResponse with false and an error.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValidateOtpCallback implements ResultCallback {
    public final MPosIntegration session;
    public final String phone;
    public final String otp;

    public ValidateOtpCallback(MPosIntegration session, String phone, String otp) {
        this.session = session;
        this.phone = phone;
        this.otp = otp;
    }

    @Override
    public void onSuccess(String response) {
        try {
            final JSONObject jsonResponse = new JSONObject(response);
            // The body is built before the token check, so it exists even on the path where no
            // request is sent.
            final String requestBody = new JSONObject().put("phone", phone).put("otp", otp).toString();

            // Without an access_token no request is sent and MIT_E002 is reported to the listener.
            if (jsonResponse.has("access_token")) {
                final RequestTask requestTask = new RequestTask(
                        requestBody,
                        session.validator.getBaseUrl(session.environment),
                        MITFunctionName.VALIDATE_OTP_CODE,
                        session.environment,
                        jsonResponse.getString("access_token"),
                        new ValidateVerificationCodeCallback(this));

                requestTask.execute();
            } else {
                session.listener.onValidateVerificationCodeResponse(false, MITErrorMessage.getError(session.context, MITErrorMessage.MIT_E002));
            }
        } catch (JSONException e) {
            // A reply that is not a JSON object is reported with the same MIT_E002 error as a
            // missing token.
            e.printStackTrace();

            session.listener.onValidateVerificationCodeResponse(false, MITErrorMessage.getError(session.context, MITErrorMessage.MIT_E002));
        }
    }

    @Override
    public void onError(MITErrorMessage errorCode) {
        Objects.toString(MITErrorMessage.getError(session.context, errorCode));

        // On transport failure errorCode is mapped to an MITError and the result is false.
        MITError error = MITErrorMessage.getError(session.context, errorCode);

        session.listener.onValidateVerificationCodeResponse(false, error);
    }
}
