package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.beans.BeanPaymentRequest;

/**
 * Builds the XML of the MIT requests, tag by tag, for the request it holds.
 */
public final class XmlBuilder {

    public final BeanPaymentRequest paymentRequest;

    public XmlBuilder(BeanPaymentRequest paymentRequest) {
        this.paymentRequest = paymentRequest;
    }

    public static String openTag(String tag) {
        return "<" + tag + ">";
    }

    public static String closeTag(String tag) {
        return "</" + tag + ">";
    }

    public static String element(String tag, String value) {
        return openTag(tag) + value + closeTag(tag);
    }
}
