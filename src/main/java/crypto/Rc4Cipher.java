/*
 * Runs the RC4 stream cipher over strings, treating each char as one byte, and carries ciphertext
 * as uppercase hex. Because the key schedule is rebuilt from the key at the start of every call,
 * decrypt replays the same keystream that encrypt used and undoes its XOR.
 */
package crypto;

public class Rc4Cipher
{
    private int[] sbox = new int[256];
    private int[] keyBytes = new int[256];
    
    /**
     * Key chars repeat cyclically to fill all 256 slots; for example, key "ab" gives 97, 98, 97,
     * 98 and so on. An empty key throws ArithmeticException from i % length.
     */
    private void initKeySchedule(String key) {
	   int length = key.length();
	   int i =0;
	   int j =0;
	   for(i = 0; i <= 255; i++) {
	       keyBytes[i] = (int)key.charAt( i % length);
	       sbox[i] = i;
	   }
	   int t = 0;
	   for(i=0; i <= 255; i++) {
		 t = sbox[i];
		 j = (j+t+ keyBytes[i]) % 256;
		 sbox[i] = sbox[j];
		 sbox[j] = t;
	   }
     }
     
     private String rc4XorKeyed(String message, String key) {
		initKeySchedule(key);
		int i = 0;
		int j = 0;
		int t = 0;
		int x = 0;
		String enc = "";
		for(x=0; x < message.length(); x++) {
		    // i advances before it is used, so the first output char draws on sbox[1].
		    i++;
		    i = i % 256;
		    j = (sbox[i] +j) % 256;
		    t = sbox[i];
		    sbox[i] = sbox[j];
		    sbox[j] = t;
		    int k = (t + sbox[i]) %256;
		    enc += (char)((int)message.charAt(x) ^ sbox[k]);
	      }
          return enc;
     }
    
    // Input is the uppercase hex form produced by encrypt
    public String decrypt(String encHex, String key) {
 	   return rc4Xor(fromHex(encHex), key);
    }

    public String encrypt(String message, String key) {
 	   return toHex( rc4XorKeyed( message, key) );
    }

    private String fromHex(String encrypted) {
	   String rtn = "";
	   // Two hex digits make one char, for example "0A41" gives chars 10 and 65. With an odd
	   // length, the last digit is dropped.
	   for(int i = 0; i < encrypted.length() / 2; i++) {
		  rtn += (char)Integer.parseInt(encrypted.substring(i*2,i*2+2),16);
	   }
	   return rtn;
    }
     
     private String rc4Xor(String message, String key) {
		initKeySchedule(key);
		int i = 0;
		int j = 0;
		int t = 0;
		int x = 0;
		String enc = "";
		for(x=0; x < message.length(); x++) {
		    i++;
		    i = i % 256;
		    j = (sbox[i] +j) % 256;
		    t = sbox[i];
		    sbox[i] = sbox[j];
		    sbox[j] = t;
		    int k = (t + sbox[i]) %256;
		    enc += (char)((int)message.charAt(x) ^ sbox[k]);
	      }
          return enc;
     }
    
    private synchronized String toHex(String in) {
	    StringBuffer hex = new StringBuffer(in.length() * 2);
	    for(int i = 0; i < in.length(); i++) {
	    	int value = (0xFF & (int)in.charAt(i));
	    	// Pads each value to two digits; for example, 10 becomes "0a", then "0A" after
	    	// upper-casing.
	    	if(value < 16) {
	    	   hex.append('0');
	    	}
	    	hex.append(Integer.toHexString(value));
	    }
	    return hex.toString().toUpperCase();
	 }


}
