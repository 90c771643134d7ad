package mx.com.telvinix.metlife;

import android.app.AppGlobals;
import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mx.com.telvinix.mitcontroller.enums.MITEnvironment;

/**
 * AES encoding of the REST bodies and of the tokenization answers: AES/CBC/PKCS5Padding under a
 * base64 AES key, the text in UTF-8, the result base64 (NO_WRAP) of the 16-byte IV followed by the
 * cipher text. The key is either the "bodyKey" of an OAuth token answer or the environment's key
 * (string resources mt_key_dev, mt_key_qa, mt_key_prod, chosen like the data0 id of tokenizeCard).
 * Encryption returns null and decryption "" when they fail.
 */
public final class AesCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encryptWithBase64Key(String clearText, String base64Key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(base64Key, Base64.NO_WRAP), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(clearText.getBytes("UTF-8"));

            byte[] data = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);

            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptWithBase64Key(String encryptedText, String base64Key) {
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(base64Key, Base64.NO_WRAP), "AES"),
                    new IvParameterSpec(data, 0, 16));

            return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decryptWithEnvironmentKey(String encryptedText, MITEnvironment environment) {
        return decryptWithBase64Key(encryptedText, getEnvironmentKey(environment));
    }

    /**
     * The environment's key from the application's resources: DEV, then QA for QA, UAT and ALT, and
     * PROD for the rest.
     */
    static String getEnvironmentKey(MITEnvironment environment) {
        final Context context = AppGlobals.getInitialApplication();
        final String name;

        if (environment == MITEnvironment.DEV) {
            name = "mt_key_dev";
        } else if (environment != MITEnvironment.QA && environment != MITEnvironment.UAT
                && environment != MITEnvironment.ALT) {
            name = "mt_key_prod";
        } else {
            name = "mt_key_qa";
        }

        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
