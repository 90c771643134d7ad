/*
 * Handles the reply of a set-token-info request. Its "data" field holds an encrypted payload,
 * which is decrypted with the key given at construction and parsed as JSON so that "token" and
 * "message" can be read. Results go to the listener of the session reached through the requesting
 * SetTokenInfoCallback. The first argument is true when the payload was decrypted and read, and
 * false when "data" is missing, the JSON cannot be parsed, or the request fails.
 */
package mx.com.telvinix.metlife;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenInfoCallback implements ResultCallback {
    public final SetTokenInfoCallback tokenRequester;
    /**
     * Base64 key passed to AesCipher.decryptWithBase64Key to open the "data" payload.
     */
    public final String decryptKey;

    public TokenInfoCallback(SetTokenInfoCallback requester, String key) {
        tokenRequester = requester;
        decryptKey = key;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.has("data")) {
                String encryptedResult = json.getString("data");
                String jsonResult = AesCipher.decryptWithBase64Key(encryptedResult, decryptKey);
                JSONObject __json = new JSONObject(jsonResult);
                // optString returns an empty string for an absent key, so the token may be empty
                // even when the message is "OK".
                String token = __json.optString("token");
                String message = __json.optString("message");
                // Throws when the decrypted payload has no "message" entry
                Objects.toString(__json.get("message"));

                // Only an exact "OK" yields the token. Any other message becomes the description
                // of an MIT_E002 error, delivered with a null token and true as the first
                // argument.
                if (message.equals("OK"))
                    tokenRequester.session.listener.onReturnSetTokenInfo(true, token, null);
                else {
                    MITError error = MITErrorMessage.getError(tokenRequester.session.context, MITErrorMessage.MIT_E002);
                    error.setDescription(message);
                    tokenRequester.session.listener.onReturnSetTokenInfo(true, null, error);
                }
            } else
                tokenRequester.session.listener.onReturnSetTokenInfo(false, null, null);
        } catch (JSONException ex) {
            // Unparseable outer or decrypted JSON, or a payload without "message", reports false
            // with no token and no error.
            ex.printStackTrace();
            tokenRequester.session.listener.onReturnSetTokenInfo(false, null, null);
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        Objects.toString(MITErrorMessage.getError(tokenRequester.session.context, error));
        // Transport failures report false, no token, and the expanded error.
        tokenRequester.session.listener.onReturnSetTokenInfo(false, null,
                MITErrorMessage.getError(tokenRequester.session.context, error));
    }
}
