/*
 * Checks how a request is validated and built before it is sent. InputValidator checks the phone
 * before the code. PaymentRequestBuilder wraps a payload and an action code in the mpgs XML form
 * body. The password-reset request is then taken apart with IntegrationHelpers.extractTagValue and
 * AES.decrypt_AES3, so the JSON the builder encrypted into datas can be read field by field.
 */
package mx.com.telvinix.metlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mx.com.telvinix.mitcontroller.beans.BeanPaymentRequest;
import mx.com.telvinix.mitcontroller.crypto.AES;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MitResetPasswordType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestBuildingTest {

    @Test
    public void otpInputIsCheckedPhoneFirst() {
        assertNull(InputValidator.validateAccountInput("5512345678", "123456"));
        // Dashes make the phone invalid, so only the plain digit form is accepted.
        assertEquals(MITErrorMessage.MIT_E142, InputValidator.validateAccountInput("55-1234-5678", "123456"));
        // With both inputs null the phone error comes back, not the code error, because the phone
        // is checked first.
        assertEquals(MITErrorMessage.MIT_E142, InputValidator.validateAccountInput(null, null));
        // A code of only spaces counts as empty once the phone is valid.
        assertEquals(MITErrorMessage.MIT_E149, InputValidator.validateAccountInput("5512345678", "  "));
        assertFalse(InputValidator.hasText(null));
    }

    @Test
    public void actionEnvelopeCarriesTheEncryptedPasswordReset() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        PaymentRequestBuilder builder = new PaymentRequestBuilder(new BeanPaymentRequest(), context);

        assertEquals("xml=<mpgs><action>915</action><datas>0A1B</datas></mpgs>",
                builder.buildXmlRequest("0A1B", "915"));

        String request = builder.buildPasswordResetRequest("USER0001", "ana@example.com",
                MitResetPasswordType.EMAIL_OPTION, null);
        assertEquals("934", IntegrationHelpers.extractTagValue("action", request));
        // The datas value is encrypted with the application context's key, so it must be decrypted
        // with the same context before it parses as JSON.
        JSONObject reset = new JSONObject(AES.decrypt_AES3(IntegrationHelpers.extractTagValue("datas", request), context));
        assertEquals("USER0001", reset.getString("usuario"));
        assertEquals("ana@example.com", reset.getString("email"));
        assertEquals("byCorreo", reset.getString("tpSubmit"));
        // With null as the last argument, the JSON has no referencias key at all, rather than a
        // key holding null.
        assertFalse(reset.has("referencias"));
    }
}
