/*
 * Encrypts a fixed string with AES.encrypt_AES under the Robolectric application context, then
 * checks that the result differs from the input and that AES.decrypt_AES3 turns it back into the
 * same string.
 */
package mx.com.telvinix.mitcontroller.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AESTest {

    @Test
    public void encryptsWithTheKeyOfThePinnedResourcesAndDecryptsBack() {
        Context context = RuntimeEnvironment.getApplication();
        String encrypted = AES.encrypt_AES("4111111111111111|12/30", context);
        // This only shows that the output is not the input; the equality below is what shows the
        // two methods use the same key.
        assertNotEquals("4111111111111111|12/30", encrypted);
        assertEquals("4111111111111111|12/30", AES.decrypt_AES3(encrypted, context));
    }
}
