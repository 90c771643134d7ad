/*
 * Turns the business-line reply into a list of BeanBusinessLine for the holder's listener. When
 * the response tag is true, the nbResponse tag is read as a JSON array whose objects each give
 * idLinea and descLinea. Otherwise the nbError text is wrapped in an MITError. Each path ends in
 * one listener call that carries either a list or an error, with the other argument null.
 */
package mx.com.telvinix.metlife;

import java.util.ArrayList;

import mx.com.telvinix.mitcontroller.beans.BeanBusinessLine;
import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NextPayBusinessLineCallback implements ResultCallback
{
    /*
     * Atributos
     */
    public final MPosIntegration holder;
    
    /*
     * Constructor
     */
    public NextPayBusinessLineCallback(MPosIntegration holder)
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
            String data = holder.validator.extractTagValue("nbResponse", result);

            ArrayList<BeanBusinessLine> businessLines = new ArrayList<>();
            
            try
            {
                // A malformed array, or an element missing either key, throws JSONException and
                // discards the partly built list; the listener then gets MIT_E002 through onError
                // instead.
                JSONArray jsonArray = new JSONArray(data);

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    BeanBusinessLine bean = new BeanBusinessLine();
                    bean.setIdLinea(jsonObject.getString("idLinea"));
                    bean.setDescLinea(jsonObject.getString("descLinea"));

                    businessLines.add(bean);
                }

                // An empty JSON array such as [] still reaches this call and yields an empty,
                // non-null list.
                holder.listener.onReturnNextPayBusinessLine(businessLines, null);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                onError(MITErrorMessage.MIT_E002);
            }
        }
        else
        {
            String errorTxt = holder.validator.extractTagValue("nbError", result);
            MITError error = new MITError();
            error.setId("");
            error.setDescription(errorTxt);
            holder.listener.onReturnNextPayBusinessLine(null, error);
        }
    }

    @Override
    public final void onError(MITErrorMessage error)
    {
        holder.listener.onReturnNextPayBusinessLine(null, MITErrorMessage.getError(holder.context, error));
    }
}
