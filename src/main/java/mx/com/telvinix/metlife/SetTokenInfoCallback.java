/*
 * Runs the first step of storing card token data. onSuccess expects a JSON reply with access_token
 * and bodyKey. It builds a JSON object from pan, reference and the expiration fields, keeps the
 * plain text on session.requestData and encrypts it with bodyKey through AesCipher. It then sends
 * the result to SET_TOKEN_INFO with the token, and TokenInfoCallback handles that reply with this
 * object and the same key. On the failure paths the listener gets onReturnSetTokenInfo with false.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetTokenInfoCallback implements ResultCallback {
    public final MPosIntegration session;
    public final String pan;
    public final String reference;
    public final String expirationMonth;
    public final String expirationYear;

    public SetTokenInfoCallback(MPosIntegration session, String pan, String reference, String expirationMonth, String expirationYear) {
        this.session = session;
        this.pan = pan;
        this.reference = reference;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }

    @Override
    public void onSuccess(String response) {
        try {
            final JSONObject jsonResponse = new JSONObject(response);

            // Without an access_token nothing is sent and the listener gets false.
            if (jsonResponse.has("access_token")) {
                // Once access_token is present, bodyKey is required; if it is missing, getString
                // throws and the catch reports false.
                final String keyString = jsonResponse.getString("bodyKey");

                final JSONObject tokenInfo = new JSONObject();
                tokenInfo.put("pan", pan);
                tokenInfo.put("reference", reference);
                tokenInfo.put("expirationMonth", expirationMonth);
                tokenInfo.put("expirationYear", expirationYear);
                // The plain JSON is left on the shared session before encryption, while only the
                // encrypted text goes into the request body.
                session.requestData = tokenInfo.toString();
                final String requestBody = AesCipher.encryptWithBase64Key(session.requestData, keyString);

                final RequestTask requestTask = new RequestTask(
                        requestBody,
                        session.validator.getBaseUrl(session.environment),
                        MITFunctionName.SET_TOKEN_INFO,
                        session.environment,
                        jsonResponse.getString("access_token"),
                        new TokenInfoCallback(this, keyString));

                requestTask.execute();
            } else {
                // Both failure paths in onSuccess pass null as the error, so only onError gives
                // the listener an MITError.
                session.listener.onReturnSetTokenInfo(false, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            session.listener.onReturnSetTokenInfo(false, null, null);
        }
    }

    @Override
    public void onError(MITErrorMessage errorCode) {
        Objects.toString(MITErrorMessage.getError(session.context, errorCode));

        MITError error = MITErrorMessage.getError(session.context, errorCode);

        // Transport failures report false, no result, and the error mapped from errorCode.
        session.listener.onReturnSetTokenInfo(false, null, error);
    }
}
