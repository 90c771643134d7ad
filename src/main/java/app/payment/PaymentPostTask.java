package app.payment;

import com.telvinix.mitpv.nextpay.client.ServiceHelper;

/**
 * The SDK's name for the app's ServiceHelper: posts an XML payment request to the host and returns
 * the result on the callback
 */
public class PaymentPostTask extends ServiceHelper {

    public PaymentPostTask(String xml, String server, PaymentCallback callback) {
        super(xml, server, callback);
    }
}
