/*
 * Checks that the app's AES helpers round-trip text. A payload encrypted with a Base64 key
 * decrypts back with the same key but not with another. A payload that PgsCipher encrypts for one
 * environment opens under a second environment that shares its key, but not under a third.
 */
package mx.com.telvinix.metlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mx.com.telvinix.mitcontroller.enums.MITEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CipherTest {

    @Test
    public void bodyKeyAndEnvironmentKeyEncodingsRoundTrip() {
        String key = "q83vEjRWeJq83vEjRWeJqw==";
        String encrypted = AesCipher.encryptWithBase64Key("{\"pan\":\"4111111111111111\"}", key);
        // Two encryptions of the same text under the same key must differ, so each call puts a
        // varying part into its output. An assert against one fixed ciphertext would therefore
        // fail.
        assertNotEquals(encrypted, AesCipher.encryptWithBase64Key("{\"pan\":\"4111111111111111\"}", key));
        assertEquals("{\"pan\":\"4111111111111111\"}", AesCipher.decryptWithBase64Key(encrypted, key));
        // Decrypting with a different key must not give back the plaintext. The assert only checks
        // inequality, so it passes whatever other value the decryption returns.
        assertNotEquals("{\"pan\":\"4111111111111111\"}", AesCipher.decryptWithBase64Key(encrypted, "AAAAAAAAAAAAAAAAAAAAAA=="));

        // UAT shares QA's key (data0 QA_DATA0_ID); DEV's key does not open it
        String pgs = PgsCipher.encrypt("<TOKENIZATION><cc_number>4111111111111111</cc_number></TOKENIZATION>",
                MITEnvironment.QA);
        assertEquals("<TOKENIZATION><cc_number>4111111111111111</cc_number></TOKENIZATION>",
                AesCipher.decryptWithEnvironmentKey(pgs, MITEnvironment.UAT));
        assertNotEquals("<TOKENIZATION><cc_number>4111111111111111</cc_number></TOKENIZATION>",
                AesCipher.decryptWithEnvironmentKey(pgs, MITEnvironment.DEV));
    }
}
