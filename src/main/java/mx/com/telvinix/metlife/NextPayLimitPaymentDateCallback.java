/*
 * Passes the limit payment date from the reply's nbResponse tag to the holder's listener as an
 * unparsed string when the response tag is true. Otherwise the listener gets a null date and an
 * error built from the nbError text, or from the mapped MITErrorMessage when the call comes
 * through onError.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

public final class NextPayLimitPaymentDateCallback implements ResultCallback
{
    /*
     * Atributos
     */
    public final MPosIntegration holder;
    
    /*
     * Constructor
     */
    public NextPayLimitPaymentDateCallback(MPosIntegration holder)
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
            // The date is handed over exactly as extracted, and no format is checked here.
            holder.listener.onReturnNextPayLimitPaymentDate(holder.validator.extractTagValue("nbResponse", result), null);
        }
        else
        {
            String errorTxt = holder.validator.extractTagValue("nbError", result);
            MITError error = new MITError();
            error.setId("");
            error.setDescription(errorTxt);
            holder.listener.onReturnNextPayLimitPaymentDate(null, error);
        }
    }

    @Override
    public final void onError(MITErrorMessage error)
    {
        holder.listener.onReturnNextPayLimitPaymentDate(null, MITErrorMessage.getError(holder.context, error));
    }
}
