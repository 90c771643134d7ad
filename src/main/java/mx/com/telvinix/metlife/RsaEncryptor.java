/*
 * Encrypts text with an RSA public key. Its only method is static, and the abstract class is never
 * instantiated here.
 */
package mx.com.telvinix.metlife;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class RsaEncryptor {

    public static String encrypt(String clearData, String base64PublicKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The key must be Base64 of an X.509 SubjectPublicKeyInfo, which X509EncodedKeySpec
        // expects. Bad Base64 throws IllegalArgumentException, and a bad key spec throws
        // InvalidKeySpecException.
        byte[] bytesPublicKey = Base64.decode(base64PublicKey, Base64.NO_WRAP);

        // A null clearData throws NullPointerException here.
        byte[] bytesClearData = clearData.getBytes("UTF-8");
        String encodedData;

        if (bytesClearData != null) {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(bytesPublicKey);
            PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // PKCS#1 v1.5 padding limits input to the key size in bytes minus 11, so a 2048-bit
            // key accepts at most 245 UTF-8 bytes. Longer input throws IllegalBlockSizeException.
            byte[] bytesEncodedData = cipher.doFinal(bytesClearData);

            // The ciphertext is returned as single-line Base64 because NO_WRAP adds no line
            // breaks.
            encodedData = Base64.encodeToString(bytesEncodedData, Base64.NO_WRAP);
        } else {
            throw new IllegalArgumentException("clearText es nulo");
        }
        return encodedData;
    }
}
