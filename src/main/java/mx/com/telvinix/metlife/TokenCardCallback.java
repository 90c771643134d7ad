/*
 * Handles a card tokenization reply. The raw response is decrypted with the key tied to
 * session.environment, and a BeanToken is built from the plain text. The listener gets
 * onTokenCardResult with either the bean or an error.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.BeanToken;
import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

public final class TokenCardCallback implements ResultCallback {
    public final MPosIntegration session;

    public TokenCardCallback(MPosIntegration session) {
        this.session = session;
    }

    @Override
    public void onSuccess(String response) {
        final String responseDecripted;
        final BeanToken tokenBean;
        final MITError error;

        responseDecripted = AesCipher.decryptWithEnvironmentKey(response, session.environment);
        tokenBean = new BeanToken(responseDecripted);

        // A null token marks failure; the bean's nbResponse text becomes the error description,
        // with an empty id.
        if (tokenBean.getToken() != null) {
            session.listener.onTokenCardResult(tokenBean, null);
        } else {
            error = new MITError();
            error.setId("");
            error.setDescription(tokenBean.getNbResponse());

            session.listener.onTokenCardResult(null, error);
        }
    }

    @Override
    public void onError(MITErrorMessage errorCode) {
        // Transport failures report no bean and the error mapped from errorCode.
        session.listener.onTokenCardResult(null, MITErrorMessage.getError(session.context, errorCode));
    }
}
