/*
 * Turns text into uppercase hex of its Base64 ciphertext and back again, reading the key bytes,
 * key algorithm and cipher transformation from the context's string resources on every call.
 * encrypt_AES takes the UTF-8 bytes through the cipher, Base64-encodes them without line breaks
 * and hands the result to toHex. decrypt_AES3 undoes those steps in reverse order. No state is
 * kept between calls, and both methods return null when any step throws.
 */
package mx.com.telvinix.mitcontroller.crypto;

import android.content.Context;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mx.com.telvinix.mitcontroller.R;

public class AES {
       
  /**
   * Writes each char as two hex digits from its low 8 bits and pads values under 16 with a leading
   * zero; for example "A\n" gives 65 and 10, so "41" and "0a", uppercased to "410A".
   */
  public static synchronized String toHex(String arg) {  
	    StringBuffer res = new StringBuffer(arg.length() * 2);  
	    for (int i = 0; i < arg.length(); i++) {  
	        int ch = arg.charAt(i) & 0xff;  
	        if (ch < 16)  
	            res.append('0');  
	        res.append(Integer.toHexString(ch));  
	    }  
	    return res.toString().toUpperCase();  
	} 

    public static String decrypt_AES3(String encryptedValue,Context applicationContext){
        String decryptedString = "";
        try {
            Key key = new SecretKeySpec(applicationContext.getString(R.string.mt_x).getBytes("UTF-8"), applicationContext.getString(R.string.mt_al));
            Cipher cipher = Cipher.getInstance(applicationContext.getString(R.string.mt_instance));
            cipher.init(Cipher.DECRYPT_MODE, key);

            // Hex is read in pairs, and len / 2 rounds down, so an odd trailing digit is ignored;
            // a non-hex pair makes parseInt throw, so the method returns null.
            int len = encryptedValue.length();
            byte[] data = new byte[len / 2];
            String value_bytes = "";

            for (int i = 0; i < data.length; i++) {
                int index = i * 2;
                String component = encryptedValue.substring(index, index + 2);

                int currentValue = Integer.parseInt(component, 16);

                // Each pair becomes one char, e.g. "5A" gives 90, 'Z', which rebuilds the Base64
                // text that encrypt_AES produced before toHex.
                value_bytes += (char) currentValue;
            }

            byte[] b =  cipher.doFinal(android.util.Base64.decode(value_bytes, Base64.NO_WRAP));

            // The plaintext bytes are decoded with the platform default charset.
            decryptedString = new String(b);

            return decryptedString ;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    public static String encrypt_AES(String stringToEncrypt,Context applicationContext) {

        String encryptedStringAux = "";

        try {
            Key key = new SecretKeySpec(applicationContext.getString(R.string.mt_x).getBytes("UTF-8"), applicationContext.getString(R.string.mt_al));
            Cipher cipher = Cipher.getInstance(applicationContext.getString(R.string.mt_instance));
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] stringBytes = stringToEncrypt.getBytes("UTF-8");
            byte[] encryptedBytes = cipher.doFinal(stringBytes);

            encryptedStringAux = new String(Base64.encode(encryptedBytes, Base64.NO_WRAP));
            encryptedStringAux = toHex(encryptedStringAux);


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return encryptedStringAux;
    }
    
    
}
