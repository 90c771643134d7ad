/*
 * Delivers the RSA public key text from the reply's nbResponse tag to the holder's listener when
 * the response tag is true. Otherwise the listener gets a null key and an MITError. That error is
 * built from the nbError text, or, on transport failure, from the MITErrorMessage mapped with the
 * holder's context.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

public final class RsaPublicKeyCallback implements ResultCallback
{
    /*
     * Atributos
     */
    public final MPosIntegration holder;
    
    /*
     * Constructor
     */
    public RsaPublicKeyCallback(MPosIntegration holder)
    {
        this.holder = holder;
    }
    
    /*
     * Result Callback Implementation
     */
    @Override
    public final void onSuccess(String result)
    {
        if (holder.validator.extractTagValue("response", result).equals("true"))
        {
            String publicKey = holder.validator.extractTagValue("nbResponse", result);
            // The key is passed on as the extracted string, with no decoding or validation here.
            holder.listener.onRSAPublicKeyResult(publicKey, null);
        }
        else
        {
            String errorTxt = holder.validator.extractTagValue("nbError", result);
            MITError error = new MITError();
            error.setId("");
            error.setDescription(errorTxt);
            holder.listener.onRSAPublicKeyResult(null, error);
        }
    }

    @Override
    public final void onError(MITErrorMessage error)
    {
        holder.listener.onRSAPublicKeyResult(null, MITErrorMessage.getError(holder.context, error));
    }
}
