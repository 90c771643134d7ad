package mx.com.telvinix.mposintegration.crypto;

import android.content.Context;
import android.util.Base64;

import app.util.MposHelper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mx.com.telvinix.mposintegration.R;

public class AES {


    /**
     * Converts a String to Hex
     *
     * @param arg the String to convert
     * @return a hex String with twice the characters
     */
    private static synchronized String toHex(String arg) {
        StringBuffer str = new StringBuffer(arg.length() * 2);
        for (int i = 0; i < arg.length(); i++) {
            int ch = (int) arg.charAt(i) & 0x00FF;
            if (ch < 16)
                str.append('0'); // prepend ZERO to output hex string to overcome drop when ZERO appears as first nibble
            str.append(Integer.toHexString(ch));
        }
        return str.toString().toUpperCase();
    }


    /**
     * Encode to Base64
     *
     * @param input the array of bytes to encode
     * @return base64 encoded array of characters
     */
    public static String base64Encode(byte[] input) {
        return new String(android.util.Base64.encode(input, android.util.Base64.NO_WRAP));
    }

    /**
     * Decodification of base64
     *
     * @param input the encoded String to decode in base64
     * @return the String decoded of base64
     */
    public static byte[] base64Decode(String input) {
        return android.util.Base64.decode(input, android.util.Base64.NO_WRAP);
    }

    /**
     * Encrypt with AES algorithm, using a string
     *
     * @param plainText the String plain text to encrypt
     * @param context   a context of the activity that is calling
     * @return the encrypted cipher String
     */
    public static String encrypt_AES(String plainText, Context context) {

        try {
            SecretKeySpec skeyspec = new SecretKeySpec(context.getString(R.string.x).getBytes("UTF-8"), context.getString(R.string.al));
            Cipher cipher = Cipher.getInstance(context.getString(R.string.instance));
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
            byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            return toHex(base64Encode(encrypted));
        } catch (Exception exception) {
            MposHelper.logException(exception);
        }
        return null;
    }


    /**
     * Converts a hex String back to its characters, two hex digits per character
     */
    private static String hexToString(String txtInHex) {
        int length = txtInHex.length() / 2;
        byte[] txtInByte = new byte[length];
        String result = "";
        for (int i = 0; i < length; i++) {
            int start = i * 2;
            result = result + (char) Integer.parseInt(txtInHex.substring(start, start + 2), 16);
        }
        return result;
    }

    /**
     * Decrypt in AES
     *
     * @param encrypted the String to decrypt in AES method
     * @param context   a context of the activity that is calling
     * @return the String in claro, result of the decrypt in AES
     */
    public static String decrypt_AES3(String encrypted, Context context) {
        String result = "";
        try {
            SecretKeySpec skeyspec = new SecretKeySpec(context.getString(R.string.x).getBytes("UTF-8"), context.getString(R.string.al));
            Cipher cipher = Cipher.getInstance(context.getString(R.string.instance));
            cipher.init(Cipher.DECRYPT_MODE, skeyspec);
            byte[] decrypted = cipher.doFinal(base64Decode(hexToString(encrypted)));
            result = new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            MposHelper.logException(exception);
        }
        return result;
    }

}
