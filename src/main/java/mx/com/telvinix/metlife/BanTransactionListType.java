package mx.com.telvinix.metlife;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionData;

/**
 * Class auxiliar for list of Ban transactions
 */
class BanTransactionListType extends TypeToken<ArrayList<BeanBanTransactionData>> {
    /**
     * The subclass keeps the generic list type for Gson despite erasure.
     */
    public BanTransactionListType() {}
}
