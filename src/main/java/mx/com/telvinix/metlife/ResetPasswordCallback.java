/*
 * Interprets the reply to a password reset and reports it through onResetPasswordResponse as a
 * success flag plus an error that is null on success. The literal reply "ERROR" and unparsable
 * JSON both become MIT_E030. A JSON reply is judged by its status field, and a transport failure
 * maps errorCode directly.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResetPasswordCallback implements ResultCallback {
    public final MPosIntegration session;

    public ResetPasswordCallback(MPosIntegration session) {
        this.session = session;
    }

    @Override
    public void onSuccess(String response) {
        // The flag and error start as failure with no error; only the status branch below changes
        // them.
        boolean resetSuccessful = false;
        MITError error = null;

        // This check runs before parsing because the plain text "ERROR" is not JSON.
        if(response.equals("ERROR")){
            error = MITErrorMessage.getError(session.context, MITErrorMessage.MIT_E030);
            session.listener.onResetPasswordResponse(resetSuccessful, error);
            return;
        }

        try {
            final JSONObject jsonResponse = new JSONObject(response);

            // A status of "1" means success. Any other status reports mensaje with an empty id. If
            // status is missing, the listener is not called; invalid JSON is reported as MIT_E030.
            if (jsonResponse.has("status")) {
                if (jsonResponse.getString("status").equals("1")) {
                    resetSuccessful = true;
                } else {
                    // Example: {"status":"0","mensaje":"Invalid"} reports false with an error
                    // whose id is empty and whose description is "Invalid".
                    error = new MITError();
                    error.setId("");
                    // If mensaje is absent, getString throws and the catch reports MIT_E030
                    // instead of a server message.
                    error.setDescription(jsonResponse.getString("mensaje"));
                }

                session.listener.onResetPasswordResponse(resetSuccessful, error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            session.listener.onResetPasswordResponse(false, MITErrorMessage.getError(session.context, MITErrorMessage.MIT_E030));
        }
    }

    @Override
    public void onError(MITErrorMessage errorCode) {
        // Transport failures always report false with the error mapped from errorCode.
        session.listener.onResetPasswordResponse(false, MITErrorMessage.getError(session.context, errorCode));
    }
}
