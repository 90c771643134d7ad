/*
 * Forwards the outcome of the email-token request to the holder's listener. Unlike the tag-based
 * callbacks, success here means the whole raw reply equals OK, and anything else becomes the error
 * description.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

public final class EmailTokenCallback implements ResultCallback
{
    /*
     * Atributos
     */
    public final MPosIntegration holder;
    
    /*
     * Constructor
     */
    public EmailTokenCallback(MPosIntegration holder)
    {
        this.holder = holder;
    }
    
    /*
     * Result Callback Implementation
     */
    @Override
    public final void onSuccess(String result)
    {
        if (result.equals("OK"))
        {
            holder.listener.onEmailTokenResult(true, null);
        }
        else
        {
            MITError error = new MITError();
            error.setId("");
            // The full reply text becomes the description, because no nbError tag is read here;
            // the id is left empty.
            error.setDescription(result);
            holder.listener.onEmailTokenResult(false, error);
        }
    }

    @Override
    public final void onError(MITErrorMessage error)
    {
        holder.listener.onEmailTokenResult(false, MITErrorMessage.getError(holder.context, error));
    }
}
