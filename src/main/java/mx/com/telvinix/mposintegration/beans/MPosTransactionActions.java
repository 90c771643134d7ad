/*
 * Reads four yes/no permissions for a transaction out of an XML string at construction and exposes
 * them through getters; with no setters, the flags are fixed once built.
 */
package mx.com.telvinix.mposintegration.beans;

import app.util.MposHelper;

public class MPosTransactionActions {

    private boolean isCancelable;

    private boolean isEmail;

    private boolean isReauthoziable;

    private boolean isCheckout;

    public boolean isCancelable() {
        return isCancelable;
    }

    public boolean isCheckout() {
        return isCheckout;
    }

    public boolean isEmail() {
        return isEmail;
    }

    public boolean isReauthoziable() {
        return isReauthoziable;
    }

    /**
     * Each flag becomes true only when its tag (cancelation, sendMail, reauthorization, checkout)
     * is exactly lowercase true; True, 1 or anything else leaves it false.
     */
    public MPosTransactionActions(String xml) {
        MposHelper mposHelper = new MposHelper();

        if (mposHelper.extractXmlValue("cancelation", xml).equals("true")){
            this.isCancelable = true;
        }

        if (mposHelper.extractXmlValue("sendMail", xml).equals("true")){
            this.isEmail = true;
        }

        if (mposHelper.extractXmlValue("reauthorization", xml).equals("true")){
            this.isReauthoziable = true;
        }
        if (mposHelper.extractXmlValue("checkout", xml).equals("true")){
            this.isCheckout = true;
        }
    }
}
