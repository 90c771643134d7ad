/*
 * Handles the reply to a login request and always reports it through onDoLoginResult. A reply
 * whose response tag is "true" becomes an MITHelperLogin built from the reply and the request's
 * user and password. Any other reply, and any transport error, uses null. On every path the chosen
 * value is serialized with Gson, encrypted with AES and committed under "configuration" before
 * session.loadConfiguration runs, so a failed login replaces any earlier stored configuration.
 */
package mx.com.telvinix.metlife;

import com.google.gson.Gson;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.beans.MITHelperLogin;
import mx.com.telvinix.mitcontroller.crypto.AES;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

public final class LoginCallback implements ResultCallback {
    public final MPosIntegration session;

    public LoginCallback(MPosIntegration session) {
        this.session = session;
    }

    @Override
    public void onSuccess(String response) {
        final MITHelperLogin login;

        // Only the exact text "true" counts as success; "TRUE", an empty tag or any other value
        // takes the failure path.
        if (session.validator.extractTagValue("response", response).equals("true")) {
            login = new MITHelperLogin(response, session.paymentRequest.getUser(), session.paymentRequest.getPassword(), session.context);
            // The editor is stored on the session and committed before loadConfiguration is
            // called, so the reload comes after the new value is written.
            session.editor = session.preferences.edit();
            session.editor.putString("configuration", AES.encrypt_AES(new Gson().toJson(login), session.context));
            session.editor.commit();
            session.loadConfiguration();
            session.listener.onDoLoginResult(login, null);
        } else {
            login = null;
            session.editor = session.preferences.edit();
            // Gson turns a null reference into the text "null", so on failure the stored
            // configuration is the encrypted form of "null".
            session.editor.putString("configuration", AES.encrypt_AES(new Gson().toJson(login), session.context));
            session.editor.commit();
            session.loadConfiguration();

            MITError error = new MITError();
            // The error id and description are read from the cd_error and error tags of the same
            // reply that carried the non-true response tag.
            error.setId(session.validator.extractTagValue("cd_error", response));
            error.setDescription(session.validator.extractTagValue("error", response));

            session.listener.onDoLoginResult(login, error);
        }
    }

    @Override
    public void onError(MITErrorMessage errorCode) {
        final MITHelperLogin login;

        login = null;
        session.editor = session.preferences.edit();
        session.editor.putString("configuration", AES.encrypt_AES(new Gson().toJson(login), session.context));
        session.editor.commit();
        session.loadConfiguration();

        // A transport failure carries no server text, so the error comes from mapping errorCode
        // through MITErrorMessage.
        MITError error = MITErrorMessage.getError(session.context, errorCode);

        session.listener.onDoLoginResult(login, error);
    }
}
