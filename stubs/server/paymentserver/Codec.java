/*
 * Stand-in for the payment servers (not the real service): the encodings both ends share.
 * Written from the SDKs' own ciphers (crypto.Rc4Cipher, the two crypto.AES classes, the RSA
 * helpers) so the server can read what they send and answer in the form they read back. The keys
 * come from the app's res/values (see Keys).
 */
package paymentserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Codec {

    private Codec() {
    }

    /** RC4 over the characters of the text, as crypto.Rc4Cipher does it; encrypt gives upper hex. */
    static String rc4Encrypt(String text, String key) {
        return toHex(rc4(text, key));
    }

    static String rc4Decrypt(String hex, String key) {
        return rc4(fromHex(hex), key);
    }

    private static String rc4(String text, String key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + key.charAt(i % key.length())) % 256;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int x = 0, i = 0, j = 0; x < text.length(); x++) {
            i = (i + 1) % 256;
            j = (j + s[i]) % 256;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out.append((char) (text.charAt(x) ^ s[(t + s[i]) % 256]));
        }
        return out.toString();
    }

    /** Each character's low byte as two upper-case hex digits (the SDKs' toHex). */
    static String toHex(String text) {
        StringBuilder hex = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            hex.append(String.format("%02X", text.charAt(i) & 0xFF));
        }
        return hex.toString();
    }

    static String fromHex(String hex) {
        StringBuilder out = new StringBuilder(hex.length() / 2);
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            out.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return out.toString();
    }

    /** AES as the SDKs' AES classes do it: cipher bytes -> Base64 -> hex of that text. */
    static String aesEncrypt(String plain, String key, String algorithm, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return toHex(Base64.getEncoder().encodeToString(encrypted));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverse of aesEncrypt; null when the text was not made with this key. */
    static String aesDecrypt(String hex, String key, String algorithm, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(fromHex(hex.trim())));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The MIT REST/PGS encoding (metlife.AesCipher): Base64(IV + AES/CBC) under a Base64 key. */
    static String cbcEncrypt(String plain, String base64Key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[16 + encrypted.length];
            System.arraycopy(iv, 0, data, 0, 16);
            System.arraycopy(encrypted, 0, data, 16, encrypted.length);
            return Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverse of cbcEncrypt; null when the text was not made with this key. */
    static String cbcDecrypt(String text, String base64Key) {
        try {
            byte[] data = Base64.getDecoder().decode(text.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES"),
                    new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text of the first element named tag, as the SDKs' extractXmlValue reads it ("" if absent). */
    static String tag(String xml, String tag) {
        if (xml == null) {
            return "";
        }
        String open = "<" + tag + ">";
        String close = "</" + tag + ">";
        int start = xml.indexOf(open);
        if (start < 0) {
            return "";
        }
        start += open.length();
        int end = xml.indexOf(close, start);
        return end < 0 ? "" : xml.substring(start, end);
    }

    /** Texts of every element named tag, in order. */
    static List<String> tags(String xml, String tag) {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + ">(.*?)</" + Pattern.quote(tag) + ">",
                Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    /** An element with its text as it is: the SDKs read the texts raw, without unescaping. */
    static String el(String tag, Object value) {
        return "<" + tag + ">" + (value == null ? "" : value) + "</" + tag + ">";
    }

    /** "&a=1&b=2" or "a=1&b=2" into a map (values as they are, no URL decoding). */
    static Map<String, String> params(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** Luhn check of a card number. */
    static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** Simple BER-TLV walk: the hex value of the first element with this tag, "" if absent. */
    static String tlv(String hex, String wanted) {
        if (hex == null) {
            return "";
        }
        hex = hex.replaceAll("\\s", "").toUpperCase();
        int i = 0;
        try {
            while (i + 4 <= hex.length()) {
                int first = Integer.parseInt(hex.substring(i, i + 2), 16);
                int tagLength = 2;
                if ((first & 0x1F) == 0x1F) {
                    tagLength = 4;
                    while (tagLength < 8 && (Integer.parseInt(hex.substring(i + tagLength - 2, i + tagLength), 16) & 0x80) != 0) {
                        tagLength += 2;
                    }
                }
                String tag = hex.substring(i, i + tagLength);
                i += tagLength;
                int length = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if (length > 0x80) {
                    int bytes = length - 0x80;
                    length = Integer.parseInt(hex.substring(i, i + 2 * bytes), 16);
                    i += 2 * bytes;
                }
                String value = hex.substring(i, Math.min(hex.length(), i + 2 * length));
                if (tag.equals(wanted)) {
                    return value;
                }
                if ((first & 0x20) != 0) {
                    String inner = tlv(value, wanted);
                    if (!inner.isEmpty()) {
                        return inner;
                    }
                }
                i += 2 * length;
            }
        } catch (RuntimeException e) {
            // malformed TLV: nothing more to read
        }
        return "";
    }
}
