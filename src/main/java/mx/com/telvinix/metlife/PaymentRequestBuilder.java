package mx.com.telvinix.metlife;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import mx.com.telvinix.mitcontroller.beans.BeanPaymentRequest;
import mx.com.telvinix.mitcontroller.crypto.AES;
import mx.com.telvinix.mitcontroller.enums.MitResetPasswordType;

/**
 * Builds the body of one request for the payment request it is given; requestBody holds the body
 * being built.
 */
public final class PaymentRequestBuilder {

    public String requestBody;
    public final XmlBuilder xmlBuilder;
    private final Context context;

    public PaymentRequestBuilder(BeanPaymentRequest paymentRequest, Context context) {
        this.xmlBuilder = new XmlBuilder(paymentRequest);
        this.context = context;
    }

    /**
     * The envelope of an "mpgs" action: {@code xml=<mpgs><action>..</action><datas>..</datas></mpgs>},
     * with the data already encrypted (AES.encrypt_AES).
     */
    public String buildXmlRequest(String encryptedData, String action) {
        return "xml=" + XmlBuilder.openTag("mpgs") + XmlBuilder.element("action", action)
                + XmlBuilder.element("datas", encryptedData) + XmlBuilder.closeTag("mpgs");
    }

    /**
     * Action 934: the user, the e-mail, the reset option (tpSubmit) and, for the branch option,
     * the references, as JSON in the encrypted data.
     */
    public String buildPasswordResetRequest(String user, String email, MitResetPasswordType resetType,
                                            String references) throws JSONException {
        JSONObject reset = new JSONObject()
                .put("usuario", user)
                .put("email", email)
                .put("tpSubmit", resetType.getTpSubmit())
                .put("referencias", references);

        return buildXmlRequest(AES.encrypt_AES(reset.toString(), context), "934");
    }
}
