/*
 * Builds a list of BeanPromotions from a promotions reply and hands it, or an error, to the
 * holder's listener. A true response tag means nbResponse holds a JSON array, and each object's
 * idPromotoria, clave and descPromotoria fill a bean's id, key and description. A false tag
 * delivers the nbError text, and transport failures arrive through onError.
 */
package mx.com.telvinix.metlife;

import java.util.ArrayList;

import mx.com.telvinix.mitcontroller.beans.BeanPromotions;
import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NextPayPromotionsCallback implements ResultCallback
{
    /*
     * Atributos
     */
    public final MPosIntegration holder;
    
    /*
     * Constructor
     */
    public NextPayPromotionsCallback(MPosIntegration holder)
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
            
            ArrayList<BeanPromotions> promotionsArray = new ArrayList<>();

            try
            {
                JSONArray jsonArray = new JSONArray(data);

                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    BeanPromotions bean = new BeanPromotions();
                    // getString throws if a key is absent, so one incomplete object fails the
                    // whole list rather than producing a partly filled bean.
                    bean.setIdPromotion(jsonObject.getString("idPromotoria"));
                    bean.setKey(jsonObject.getString("clave"));
                    bean.setDescPromotion(jsonObject.getString("descPromotoria"));

                    promotionsArray.add(bean);
                }
    
                holder.listener.onReturnNextPayPromotions(promotionsArray, null);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Reusing onError sends a parse failure to the listener the same way as a
                // transport error: MIT_E002 with a null list.
                onError(MITErrorMessage.MIT_E002);
            }
        }
        else
        {
            String errorTxt = holder.validator.extractTagValue("nbError", result);
            MITError error = new MITError();
            error.setId("");
            error.setDescription(errorTxt);
            holder.listener.onReturnNextPayPromotions(null, error);
        }
    }

    @Override
    public final void onError(MITErrorMessage error)
    {
        holder.listener.onReturnNextPayPromotions(null, MITErrorMessage.getError(holder.context, error));
    }
}
