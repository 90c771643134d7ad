/*
 * Reports the outcome of a delete-next-pay-transaction request to the holder's listener as a
 * boolean plus an error. A reply whose response tag is exactly the text true counts as success.
 * Any other reply, or a transport failure arriving through onError, is passed on as false with an
 * MITError.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

public final class DeleteNextPayTransactionCallback implements ResultCallback
{
    /*
     * Atributos
     */
    public final MPosIntegration holder;
    
    /*
     * Constructor
     */
    public DeleteNextPayTransactionCallback(MPosIntegration holder)
    {
        this.holder = holder;
    }
    
    /*
     * Result Callback Implementation
     */
    @Override
    public final void onSuccess(String result)
    {
        // The comparison is case-sensitive, so a value such as TRUE takes the failure branch.
        if (holder.validator.extractTagValue("response", result).equals("true"))
        {
            holder.listener.onDeleteNextPayTransaction(true, null);
        }
        else
        {
            String errorTxt = holder.validator.extractTagValue("nbError", result);
            MITError error = new MITError();
            error.setId("");
            error.setDescription(errorTxt);
            holder.listener.onDeleteNextPayTransaction(false, error);
        }
    }

    @Override
    public final void onError(MITErrorMessage error)
    {
        holder.listener.onDeleteNextPayTransaction(false, MITErrorMessage.getError(holder.context, error));
    }
}
