package app.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mx.com.telvinix.mposintegration.beans.BeanTLV;

public abstract class TlvParser {

    /**
     * Two hex characters per byte; null reads as empty, and an odd last character is ignored.
     */
    protected static byte[] hexToBytes(String hex) {

        byte[] buffer;

        if (hex == null) {
            hex = "";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length() - 1; i += 2) {
            String output = hex.substring(i, (i + 2));
            // A non-hex pair throws NumberFormatException, which parseTlv turns into null.
            int decimal = Integer.parseInt(output, 16);
            baos.write(decimal);
        }

        buffer = baos.toByteArray();

        return buffer;
    }

    /**
     * A null or empty string gives an empty list.
     */
    public static List parseTlv(String value) {

        List tlvList = null;

        try {
            tlvList = parseTlvList(hexToBytes(value));
        } catch (Exception e) {
            // Malformed input yields null
        }

        return tlvList;
    }

    protected static String bytesToHex(byte[] bytes) {

        // Null becomes the literal text "null", not an empty string.
        if (bytes == null) {
            return "null";
        }

        String hex = "";

        for (int i = 0; i < bytes.length; i++) {

            int decimal = bytes[i] & 0xFF;

            /* This makes a fix in order to obtain a hexadecimal
             * number even if the byte representation is 1 or 2
             * characters, the number 256 represents 100 (3 digits) */
            decimal = decimal + 256;
            // Example: 0x0A becomes 266, hex "10a", trimmed to "0a"; output is lowercase.
            String hexString = Integer.toString(decimal, 16);
            hexString = hexString.substring(1);

            hex = hex + hexString;
        }

        return hex;
    }

    private static List parseTlvList(byte[] buffer) {

        byte[] temp;
        boolean isNested;
        int index = 0;
        BeanTLV beanTLV;
        List tlvList = new ArrayList();

        while (index < buffer.length) {

            // Bit 0x20 of the first tag byte marks a constructed tag whose value is parsed
            // recursively below.
            if ((buffer[index] & 0x20) == 0x20) {
                isNested = true;
            } else {
                isNested = false;
            }

            int tagLength;

            byte[] tagBytes;

            // Low five bits all set mean the tag continues in further bytes.
            if ((buffer[index] & 0x1F) == 0x1F) {

                // Subsequent tag bytes follow while their high-order bit is set.
                tagLength = 1;
                while ((buffer[index + tagLength] & 0x80) == 0x80) {
                    tagLength++;
                }

                // Adds the first byte back: for 9F 02 the loop stops at once and tagLength becomes
                // 2. Running past the buffer throws, giving null from parseTlv.
                tagLength = (index + tagLength) - index + 1;
                tagBytes = new byte[tagLength];
                System.arraycopy(buffer, index, tagBytes, 0, tagLength);
                index += tagLength;
            } else {
                //The tag doesn't have an extra byte
                tagLength = 1;
                tagBytes = new byte[tagLength];
                tagBytes[0] = buffer[index];
                index += tagLength;

                // If there is no next tlv to get the tag from,
                // break the loop
                if (tagBytes[0] == 0x0) {
                    break;
                }
            }

            int lengthByteLen;
            byte[] lengthBytes;

            // If the first bit of the first byte is one, return the number
            // of bytes that contain the length value; if is zero, return 1.
            if ((buffer[index] & 0x80) == 0x80) {
                // Example: 81 C8 gives two length bytes and a length of 200; the stored length hex
                // keeps the 81.
                lengthByteLen = (buffer[index] & 0x7F) + 1;
                lengthBytes = new byte[lengthByteLen];
                System.arraycopy(buffer, index, lengthBytes, 0, lengthByteLen);
                index += lengthByteLen;
            } else {
                lengthByteLen = 1;
                lengthBytes = new byte[lengthByteLen];
                lengthBytes[0] = buffer[index];
                index += lengthByteLen;
            }

            int length = decodeLength(lengthBytes);
            // Also rejects negative values from four-byte lengths that overflow int.
            if (length < 0 || length > buffer.length - index) {
                throw new IllegalArgumentException("TLV length exceeds available data");
            }
            temp = new byte[length];

            System.arraycopy(buffer, index, temp, 0, temp.length);
            index += length;

            beanTLV = new BeanTLV();
            beanTLV.tag = bytesToHex(tagBytes);
            beanTLV.length = bytesToHex(lengthBytes);
            beanTLV.value = bytesToHex(temp);
            beanTLV.isNested = isNested;

            if (beanTLV.isNested) {
                beanTLV.tlvList = parseTlvList(temp);
            }

            tlvList.add(beanTLV);
        }

        // Every level, nested ones included, is returned in sort order rather than input order;
        // BeanTLV must be Comparable or this throws.
        Collections.sort(tlvList);

        return tlvList;
    }

    private static int decodeLength(byte[] lengthBytes) {

        if ((lengthBytes[0] & 0x80) == 0x80) {

            // The low seven bits of the first byte give the number of
            // bytes that contain the length
            int value = 0;
            int numberOfBytes = (lengthBytes[0] & 0x7F) + 1;

            // Start from the second byte
            for (int i = 1; i < numberOfBytes; i++) {
                // Mask to an unsigned value (Java doesn't have unsigned data types)
                value = value << 8 | lengthBytes[i] & 0xFF;
            }

            return value;
        } else {
            // Short form: a single byte up to 0x7F is the length itself.
            return lengthBytes[0] & 0xFF;
        }
    }

    /**
     * Depth-first; returns the first match in list order, or null. Tags compare
     * case-insensitively, and a null list throws.
     */
    public static BeanTLV findTlv(List tlvList, String tag) {

        BeanTLV beanTLV = null;

        for (int i = 0; i < tlvList.size(); ++i) {

            BeanTLV tempTlv = (BeanTLV) tlvList.get(i);

            if (tempTlv.tag.equalsIgnoreCase(tag)) {

                beanTLV = tempTlv;
                break;

            } else if (tempTlv.isNested) {

                beanTLV = findTlv(tempTlv.tlvList, tag);

                if (beanTLV != null) {
                    break;
                }
            }
        }

        return beanTLV;
    }
}
