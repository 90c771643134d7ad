/*
 * Converts enum values and card-data records between the public listener types and the device
 * controller types, checks and hashes hex-encoded card and key parameters, and splits runs of tag
 * bytes. Each enum converter returns null for null input and for any constant its switch does not
 * list, so callers must handle null. The hex helpers underlie the rest: isHexString,
 * hashTransactionParams and splitTlv all decode through hexToBytes, while byteToHex and bytesToHex
 * produce two lowercase digits per byte. The static initializer fills the codeGroups table once,
 * when the class is initialized, and no shown method changes it afterwards.
 */
package com.bbpos.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Internal conversion and parsing helpers that map between the public listener types and the
 * device controller types.
 */
final class CodecUtils {

    /**
     * Only ZERO_PADDING and PKCS7 have counterparts, each mapped to the controller constant of the
     * same name; any other constant gives null.
     */
    static com.bbpos.bbdevice001.DeviceController.PaddingMode toSdkPaddingMode(DeviceEventListener.PaddingMode paddingMode) {
        if (paddingMode == null) return null;
        switch (paddingMode) {
            case ZERO_PADDING: return com.bbpos.bbdevice001.DeviceController.PaddingMode.ZERO_PADDING;
            case PKCS7: return com.bbpos.bbdevice001.DeviceController.PaddingMode.PKCS7;
            default: return null;
        }
    }

    /**
     * Each of the eight listed cipher modes maps to the controller constant of the same name; null
     * or an unlisted constant gives null, so a caller passing the result to the controller must
     * handle a missing mode.
     */
    static com.bbpos.bbdevice001.DeviceController.CipherMode toSdkCipherMode(DeviceEventListener.CipherMode cipherMode) {
        if (cipherMode == null) return null;
        switch (cipherMode) {
            case TDES_ECB: return com.bbpos.bbdevice001.DeviceController.CipherMode.TDES_ECB;
            case TDES_CBC: return com.bbpos.bbdevice001.DeviceController.CipherMode.TDES_CBC;
            case MAC_ANSI_X9_19: return com.bbpos.bbdevice001.DeviceController.CipherMode.MAC_ANSI_X9_19;
            case MAC_ANSI_X9_9: return com.bbpos.bbdevice001.DeviceController.CipherMode.MAC_ANSI_X9_9;
            case MAC_METHOD_1: return com.bbpos.bbdevice001.DeviceController.CipherMode.MAC_METHOD_1;
            case MAC_METHOD_2: return com.bbpos.bbdevice001.DeviceController.CipherMode.MAC_METHOD_2;
            case AES_ECB: return com.bbpos.bbdevice001.DeviceController.CipherMode.AES_ECB;
            case AES_CBC: return com.bbpos.bbdevice001.DeviceController.CipherMode.AES_CBC;
            default: return null;
        }
    }

    /**
     * TEK, TAK and TPK map by name; null or any other constant gives null.
     */
    static com.bbpos.bbdevice001.DeviceController.KeyType toSdkKeyType(DeviceEventListener.KeyType keyType) {
        if (keyType == null) return null;
        switch (keyType) {
            case TEK: return com.bbpos.bbdevice001.DeviceController.KeyType.TEK;
            case TAK: return com.bbpos.bbdevice001.DeviceController.KeyType.TAK;
            case TPK: return com.bbpos.bbdevice001.DeviceController.KeyType.TPK;
            default: return null;
        }
    }

    /**
     * Six derivation modes map by name; null or an unlisted constant gives null.
     */
    static com.bbpos.bbdevice001.DeviceController.KeyDerivationMode toSdkKeyDerivationMode(DeviceEventListener.KeyDerivationMode derivationMode) {
        if (derivationMode == null) return null;
        switch (derivationMode) {
            case BOTH: return com.bbpos.bbdevice001.DeviceController.KeyDerivationMode.BOTH;
            case BY_DEVICE_8_BYTES_RANDOM_NUMBER: return com.bbpos.bbdevice001.DeviceController.KeyDerivationMode.BY_DEVICE_8_BYTES_RANDOM_NUMBER;
            case BY_DEVICE_16_BYTES_RANDOM_NUMBER: return com.bbpos.bbdevice001.DeviceController.KeyDerivationMode.BY_DEVICE_16_BYTES_RANDOM_NUMBER;
            case BY_SERVER_8_BYTES_WORKING_KEY: return com.bbpos.bbdevice001.DeviceController.KeyDerivationMode.BY_SERVER_8_BYTES_WORKING_KEY;
            case BY_SERVER_16_BYTES_WORKING_KEY: return com.bbpos.bbdevice001.DeviceController.KeyDerivationMode.BY_SERVER_16_BYTES_WORKING_KEY;
            case STORED_IN_DEVICE_16_BYTES_KEY: return com.bbpos.bbdevice001.DeviceController.KeyDerivationMode.STORED_IN_DEVICE_16_BYTES_KEY;
            default: return null;
        }
    }

    /**
     * Only START and START_WITH_FORCE_ONLINE are carried over to the controller.
     */
    static com.bbpos.bbdevice001.DeviceController.StartMode toSdkStartMode(DeviceEventListener.LegacyStartMode startMode) {
        if (startMode == null) return null;
        switch (startMode) {
            case START: return com.bbpos.bbdevice001.DeviceController.StartMode.START;
            case START_WITH_FORCE_ONLINE: return com.bbpos.bbdevice001.DeviceController.StartMode.START_WITH_FORCE_ONLINE;
            default: return null;
        }
    }

    /**
     * Eight legacy transaction types map by name to the controller enum; null or any other
     * constant gives null.
     */
    static com.bbpos.bbdevice001.DeviceController.TransactionType toSdkTransactionType(DeviceEventListener.LegacyTransactionType transactionType) {
        if (transactionType == null) return null;
        switch (transactionType) {
            case GOODS: return com.bbpos.bbdevice001.DeviceController.TransactionType.GOODS;
            case SERVICES: return com.bbpos.bbdevice001.DeviceController.TransactionType.SERVICES;
            case CASH: return com.bbpos.bbdevice001.DeviceController.TransactionType.CASH;
            case CASHBACK: return com.bbpos.bbdevice001.DeviceController.TransactionType.CASHBACK;
            case INQUIRY: return com.bbpos.bbdevice001.DeviceController.TransactionType.INQUIRY;
            case TRANSFER: return com.bbpos.bbdevice001.DeviceController.TransactionType.TRANSFER;
            case PAYMENT: return com.bbpos.bbdevice001.DeviceController.TransactionType.PAYMENT;
            case REFUND: return com.bbpos.bbdevice001.DeviceController.TransactionType.REFUND;
            default: return null;
        }
    }

    /**
     * Returns the argument as a legacy transaction type when it is one, and null for null or an
     * object of any other type.
     */
    static DeviceEventListener.LegacyTransactionType castToTransactionTypeOrNull(Object o) {
        try {
            if (o != null && o instanceof DeviceEventListener.LegacyTransactionType) return (DeviceEventListener.LegacyTransactionType) o;
        } catch (Exception e) {}
        return null;
    }

    /**
     * Converts in the public-to-controller direction, mapping nine legacy entry modes by name;
     * toSdkCardEntryMode below is its inverse.
     */
    static com.bbpos.bbdevice001.DeviceController.CardEntryMode toPosEntryMode(DeviceEventListener.LegacyCardEntryMode entryMode) {
        if (entryMode == null) return null;
        switch (entryMode) {
            case MANUAL_PAN_ENTRY: return com.bbpos.bbdevice001.DeviceController.CardEntryMode.MANUAL_PAN_ENTRY;
            case INSERT: return com.bbpos.bbdevice001.DeviceController.CardEntryMode.INSERT;
            case SWIPE: return com.bbpos.bbdevice001.DeviceController.CardEntryMode.SWIPE;
            case TAP: return com.bbpos.bbdevice001.DeviceController.CardEntryMode.TAP;
            case INSERT_OR_TAP: return com.bbpos.bbdevice001.DeviceController.CardEntryMode.INSERT_OR_TAP;
            case SWIPE_OR_INSERT: return com.bbpos.bbdevice001.DeviceController.CardEntryMode.SWIPE_OR_INSERT;
            case SWIPE_OR_TAP: return com.bbpos.bbdevice001.DeviceController.CardEntryMode.SWIPE_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP: return com.bbpos.bbdevice001.DeviceController.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
            case QR_CODE: return com.bbpos.bbdevice001.DeviceController.CardEntryMode.QR_CODE;
            default: return null;
        }
    }

    /**
     * Converts in the controller-to-public direction, so each of the nine listed modes round-trips
     * unchanged through toPosEntryMode and this method.
     */
    static DeviceEventListener.LegacyCardEntryMode toSdkCardEntryMode(com.bbpos.bbdevice001.DeviceController.CardEntryMode ctl) {
        if (ctl == null) return null;
        switch (ctl) {
            case MANUAL_PAN_ENTRY: return DeviceEventListener.LegacyCardEntryMode.MANUAL_PAN_ENTRY;
            case SWIPE: return DeviceEventListener.LegacyCardEntryMode.SWIPE;
            case INSERT: return DeviceEventListener.LegacyCardEntryMode.INSERT;
            case TAP: return DeviceEventListener.LegacyCardEntryMode.TAP;
            case QR_CODE: return DeviceEventListener.LegacyCardEntryMode.QR_CODE;
            case INSERT_OR_TAP: return DeviceEventListener.LegacyCardEntryMode.INSERT_OR_TAP;
            case SWIPE_OR_INSERT: return DeviceEventListener.LegacyCardEntryMode.SWIPE_OR_INSERT;
            case SWIPE_OR_TAP: return DeviceEventListener.LegacyCardEntryMode.SWIPE_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP: return DeviceEventListener.LegacyCardEntryMode.SWIPE_OR_INSERT_OR_TAP;
            default: return null;
        }
    }

    /**
     * Builds a new controller record and copies the seven card fields into it by assignment, so
     * both records refer to the same field objects; null input gives null.
     */
    static com.bbpos.device.DeviceCardInfo toTransactionParams(CardInfo cardInfo) {
        if (cardInfo == null) return null;
        com.bbpos.device.DeviceCardInfo sdk = new com.bbpos.device.DeviceCardInfo();
        sdk.encryptedData = cardInfo.encryptedData;
        sdk.pinKsn = cardInfo.pinKsn;
        sdk.cardEncryptionType = cardInfo.cardEncryptionType;
        sdk.deviceType = cardInfo.deviceType;
        sdk.checksum = cardInfo.checksum;
        sdk.deviceSerial = cardInfo.deviceSerial;
        sdk.sdkVersion = cardInfo.sdkVersion;
        return sdk;
    }

    /**
     * Reverse of the overload above; converting a record there and back gives a CardInfo with the
     * same seven field values.
     */
    static CardInfo toTransactionParams(com.bbpos.device.DeviceCardInfo sdk) {
        if (sdk == null) return null;
        CardInfo cardInfo = new CardInfo();
        cardInfo.encryptedData = sdk.encryptedData;
        cardInfo.pinKsn = sdk.pinKsn;
        cardInfo.cardEncryptionType = sdk.cardEncryptionType;
        cardInfo.deviceType = sdk.deviceType;
        cardInfo.checksum = sdk.checksum;
        cardInfo.deviceSerial = sdk.deviceSerial;
        cardInfo.sdkVersion = sdk.sdkVersion;
        return cardInfo;
    }

    /** Copies String values and converts TLV results to the public type; other values are dropped. */
    static Hashtable<String, Object> normalizeParamMap(Hashtable<String, Object> in) {
        // Results go into a new table, and the input table is not modified.
        Hashtable<String, Object> out = new Hashtable<>();
        // The keys are sorted first, so they are visited in ascending string order.
        Object[] keys = in.keySet().toArray();
        Arrays.sort(keys);
        for (Object key : keys) {
            if (in.get(key) instanceof String) {
                out.put((String) key, (String) in.get(key));
            } else if (in.get(key) instanceof com.bbpos.bbdevice001.DeviceController.TlvResult) {
                // Hashtable rejects null values, so every TlvResult in the input must be one that
                // toTlvResult maps; an unlisted one returns null and put throws
                // NullPointerException.
                out.put((String) key, toTlvResult((com.bbpos.bbdevice001.DeviceController.TlvResult) in.get(key)));
            }
        }
        // A value of any other type is skipped, so its key is missing from the result; an empty
        // input gives an empty table.
        return out;
    }

    /**
     * Checks each card field for an exact length in hex characters, then for hex content. For
     * example, 40 characters of encryptedData hold 20 bytes, and pinKsn may be 2 or 6 characters
     * (1 or 3 bytes). Every field except checksum must be non-null, because length() is called on
     * it; a null checksum only makes isHexString return false.
     */
    static boolean isValidTransactionParams(CardInfo cardInfo) {
        if (cardInfo.deviceType.length() != 2) return false;
        if (cardInfo.deviceSerial.length() != 10) return false;
        if (cardInfo.pinKsn.length() != 2 && cardInfo.pinKsn.length() != 6) return false;
        if (cardInfo.encryptedData.length() != 40) return false;
        if (cardInfo.sdkVersion.length() != 4) return false;
        if (cardInfo.cardEncryptionType.length() != 2) return false;
        // isHexString also rejects empty and odd-length strings, so checksum, which has no fixed
        // length here, must still be a non-empty, even-length hex string.
        if (!isHexString(cardInfo.deviceType)) return false;
        if (!isHexString(cardInfo.deviceSerial)) return false;
        if (!isHexString(cardInfo.pinKsn)) return false;
        if (!isHexString(cardInfo.encryptedData)) return false;
        if (!isHexString(cardInfo.sdkVersion)) return false;
        if (!isHexString(cardInfo.cardEncryptionType)) return false;
        if (!isHexString(cardInfo.checksum)) return false;
        return true;
    }

    /**
     * Visits the keys in sorted order and matches them case-insensitively, so "RID" and "rid"
     * follow the same rule. Keys not listed here are accepted without a check, and an empty table
     * passes.
     */
    static boolean isValidKeyParams(Hashtable<String, String> params) {
        Object[] keys = params.keySet().toArray();
        Arrays.sort(keys);
        for (Object key : keys) {
            String k = (String) key;
            String v = params.get(k);
            // expectedLen defaults to one byte, and check stays true only for fixed-length keys,
            // so modulus and unknown keys skip the length test below.
            int expectedLen = 1;
            boolean check = true;
            if (k.equalsIgnoreCase("location")) { expectedLen = 1; }
            else if (k.equalsIgnoreCase("rid")) { expectedLen = 5; }
            else if (k.equalsIgnoreCase("exponent")) { expectedLen = 1; }
            else if (k.equalsIgnoreCase("checksum")) { expectedLen = 20; }
            else if (k.equalsIgnoreCase("size")) { expectedLen = 2; }
            else if (k.equalsIgnoreCase("index")) { expectedLen = 1; }
            else if (k.equalsIgnoreCase("modulus")) {
                // Modulus may be any length, but it must still be a non-empty, even-length hex
                // string.
                if (!isHexString(v)) return false;
                check = false;
            } else { check = false; }
            // expectedLen is in bytes, so the hex string holds two characters per byte
            if (check && (v.length() != expectedLen * 2 || !isHexString(v))) {
                // For rid, expectedLen 5 requires exactly 10 hex characters: "0102030405" passes,
                // while "01020304" (8 characters) fails here.
                return false;
            }
        }
        // Reached only when every checked key has passed.
        return true;
    }

    static boolean isHexString(String s) {
        // Null, empty and odd-length strings are rejected up front, so the decode below can fail
        // only on a character outside 0-9, A-F and a-f.
        if (s == null || s.length() == 0 || s.length() % 2 != 0) return false;
        try {
            // The decoded bytes are discarded, because decoding serves only as a character test.
            hexToBytes(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes two hex characters per byte, in either case. An odd length throws
     * StringIndexOutOfBoundsException when charAt reads past the end, a bad character throws
     * IllegalArgumentException, null throws NullPointerException, and an empty string gives an
     * empty array.
     */
    static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Characters are compared by code: 48-57 are '0'-'9', 65-70 are 'A'-'F' and 97-102 are
            // 'a'-'f'.
            int hi = (int) hex.charAt(i);
            int lo = (int) hex.charAt(i + 1);
            if ((hi < 48 || hi > 57) && (hi < 65 || hi > 70) && (hi < 97 || hi > 102)) throw new IllegalArgumentException();
            // Subtracting 48, 55 or 87 turns a character into its digit value: '7' (55) becomes 7,
            // 'C' (67) becomes 12 and 'c' (99) also becomes 12.
            if (hi >= 48 && hi <= 57) hi -= 48;
            else if (hi >= 65 && hi <= 70) hi -= 55;
            else if (hi >= 97 && hi <= 102) hi -= 87;
            if ((lo < 48 || lo > 57) && (lo < 65 || lo > 70) && (lo < 97 || lo > 102)) throw new IllegalArgumentException();
            if (lo >= 48 && lo <= 57) lo -= 48;
            else if (lo >= 65 && lo <= 70) lo -= 55;
            else if (lo >= 97 && lo <= 102) lo -= 87;
            // The high nibble is shifted left four bits and ORed with the low nibble, so "3F"
            // gives (3 << 4) | 15 = 63.
            data[i / 2] = (byte) ((hi << 4) | lo);
        }
        return data;
    }

    /** Converts a device controller TLV result to the public TLV result. */
    static DeviceEventListener.LegacyTlvResult toTlvResult(com.bbpos.bbdevice001.DeviceController.TlvResult sdk) {
        // Several names differ between the two enums, for example INVALID_LENGTH becomes
        // LENGTH_INCORRECT and INVALID_TLV_FORMAT becomes TLV_INCORRECT; null or an unlisted
        // constant gives null.
        if (sdk == null) return null;
        switch (sdk) {
            case SUCCESS: return DeviceEventListener.LegacyTlvResult.SUCCESS;
            case TAG_NOT_FOUND: return DeviceEventListener.LegacyTlvResult.TAG_NOT_FOUND;
            case INVALID_LENGTH: return DeviceEventListener.LegacyTlvResult.LENGTH_INCORRECT;
            case INVALID_TLV_FORMAT: return DeviceEventListener.LegacyTlvResult.TLV_INCORRECT;
            case BOOTLOADER_NOT_SUPPORTED: return DeviceEventListener.LegacyTlvResult.BOOTLOADER_NOT_SUPPORT;
            case TAG_NOT_ALLOWED_TO_ACCESS: return DeviceEventListener.LegacyTlvResult.TAG_NOT_ALLOWED_TO_ACCESS;
            case USER_DEFINED_DATA_NOT_ENALBLED: return DeviceEventListener.LegacyTlvResult.USER_DEFINED_DATA_NOT_ENALBLED;
            case TAG_NOT_WRITTEN_CORRECTLY: return DeviceEventListener.LegacyTlvResult.TAG_NOT_WRITTEN_CORRECTLY;
            case INVALID_VALUE: return DeviceEventListener.LegacyTlvResult.INVALID_VALUE;
            default: return null;
        }
    }

    /**
     * Converts each value through toTlvResult into a new table under the same key, visiting keys
     * in sorted order. As in normalizeParamMap, a value with no mapping gives null, and
     * Hashtable.put rejects that with NullPointerException.
     */
    static Hashtable<String, DeviceEventListener.LegacyTlvResult> toTlvResultMap(Hashtable<String, com.bbpos.bbdevice001.DeviceController.TlvResult> sdkMap) {
        Hashtable<String, DeviceEventListener.LegacyTlvResult> out = new Hashtable<>();
        Object[] keys = sdkMap.keySet().toArray();
        Arrays.sort(keys);
        for (Object key : keys) {
            out.put((String) key, toTlvResult(sdkMap.get(key)));
        }
        return out;
    }

    /**
     * Only READ_1ST and READ_NEXT map across; anything else gives null.
     */
    static com.bbpos.bbdevice001.DeviceController.ReadMode toSdkReadMode(DeviceEventListener.ReadMode readMode) {
        if (readMode == null) return null;
        switch (readMode) {
            case READ_1ST: return com.bbpos.bbdevice001.DeviceController.ReadMode.READ_1ST;
            case READ_NEXT: return com.bbpos.bbdevice001.DeviceController.ReadMode.READ_NEXT;
            default: return null;
        }
    }

    /**
     * Seven card states map by name from the controller enum to the public one; null or an
     * unlisted state gives null.
     */
    static DeviceEventListener.CardStatus toCardStatus(com.bbpos.bbdevice001.DeviceController.CardStatus sdk) {
        if (sdk == null) return null;
        switch (sdk) {
            case WAITING_FOR_CARD: return DeviceEventListener.CardStatus.WAITING_FOR_CARD;
            case CARD_DETECTED: return DeviceEventListener.CardStatus.CARD_DETECTED;
            case WAITING_CARD_REMOVAL: return DeviceEventListener.CardStatus.WAITING_CARD_REMOVAL;
            case CARD_REMOVED: return DeviceEventListener.CardStatus.CARD_REMOVED;
            case TIMEOUT: return DeviceEventListener.CardStatus.TIMEOUT;
            case CARD_NOT_SUPPORTED: return DeviceEventListener.CardStatus.CARD_NOT_SUPPORTED;
            case MULTIPLE_CARD_DETECTED: return DeviceEventListener.CardStatus.MULTIPLE_CARD_DETECTED;
            default: return null;
        }
    }

    /**
     * Returns the argument when it is a String, and null otherwise; unlike stringValueOrNull, it
     * does not convert numbers.
     */
    static String castToStringOrNull(Object o) {
        try {
            if (o != null && o instanceof String) return (String) o;
        } catch (Exception e) {}
        return null;
    }

    /**
     * Drops the SessionError_ prefix and switches to upper-case names, so
     * SessionError_InvalidSession becomes INVALID_SESSION; null or an unlisted constant gives
     * null.
     */
    static DeviceEventListener.SessionError toSessionError(com.bbpos.bbdevice001.DeviceController.SessionError sdk) {
        if (sdk == null) return null;
        switch (sdk) {
            case SessionError_SessionNotInitialized: return DeviceEventListener.SessionError.SESSION_NOT_INITIALIZED;
            case SessionError_InvalidSession: return DeviceEventListener.SessionError.INVALID_SESSION;
            case SessionError_InvalidVendorToken: return DeviceEventListener.SessionError.INVALID_VENDOR_TOKEN;
            case SessionError_FirmwareNotSupported: return DeviceEventListener.SessionError.FIRMWARE_NOT_SUPPORTED;
            default: return null;
        }
    }

    /**
     * SINGLE, DUAL, VAS and PAYMENT map by name; null or any other constant gives null.
     */
    static com.bbpos.bbdevice001.DeviceController.AppType toSdkAppType(DeviceEventListener.AppType appType) {
        if (appType == null) return null;
        switch (appType) {
            case SINGLE: return com.bbpos.bbdevice001.DeviceController.AppType.SINGLE;
            case DUAL: return com.bbpos.bbdevice001.DeviceController.AppType.DUAL;
            case VAS: return com.bbpos.bbdevice001.DeviceController.AppType.VAS;
            case PAYMENT: return com.bbpos.bbdevice001.DeviceController.AppType.PAYMENT;
            default: return null;
        }
    }

    /**
     * Seven VAS results map by name from the controller enum to the public one; null or an
     * unlisted result gives null.
     */
    static DeviceEventListener.VasResult toVasResult(com.bbpos.bbdevice001.DeviceController.VasResult sdk) {
        if (sdk == null) return null;
        switch (sdk) {
            case SUCCESS: return DeviceEventListener.VasResult.SUCCESS;
            case VAS_DATA_NOT_FOUND: return DeviceEventListener.VasResult.VAS_DATA_NOT_FOUND;
            case VAS_DATA_NOT_ACTIVATED: return DeviceEventListener.VasResult.VAS_DATA_NOT_ACTIVATED;
            case USER_INTERVENTION_REQUIRED: return DeviceEventListener.VasResult.USER_INTERVENTION_REQUIRED;
            case INCORRECT_COMMAND_DATA: return DeviceEventListener.VasResult.INCORRECT_COMMAND_DATA;
            case UNSUPPORTED_APP_VERSION: return DeviceEventListener.VasResult.UNSUPPORTED_APP_VERSION;
            case NON_VAS_CARD_DETECTED: return DeviceEventListener.VasResult.NON_VAS_CARD_DETECTED;
            default: return null;
        }
    }

    /**
     * Joins the serial, encryption type, checksum and KSN, decodes the result as hex, and returns
     * its SHA-1 digest as 40 lowercase hex characters. The joined text must be even-length hex,
     * because an odd length or a non-hex character makes hexToBytes throw, and only
     * NoSuchAlgorithmException is caught here.
     */
    static String hashTransactionParams(CardInfo cardInfo) {
        // Field order is part of the result: swapping two fields changes the decoded bytes and so
        // the digest, and a null field appears as the text "null", which fails decoding.
        String hashStr = cardInfo.deviceSerial + cardInfo.cardEncryptionType + cardInfo.checksum + cardInfo.pinKsn;
        try {
            // SHA-1 is one of the digests every Java platform must provide.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] hashByte = messageDigest.digest(hexToBytes(hashStr));
            return bytesToHex(hashByte);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If the digest is unavailable, the method returns the raw joined hex in place of a
            // digest.
            return hashStr;
        }
    }

    /**
     * Renders a String, Integer or Long as text, so Integer 42 becomes "42"; null and any other
     * type, Double included, give null.
     */
    static String stringValueOrNull(Object o) {
        try {
            if (o != null && o instanceof String) return (String) o;
            if (o != null && o instanceof Integer) return Integer.toString((Integer) o);
            if (o != null && o instanceof Long) return Long.toString((Long) o);
        } catch (Exception e) {}
        return null;
    }

    /**
     * Works like stringValueOrNull but also renders Double and Float through their toString forms,
     * so 1.5 becomes "1.5" and 2.0 becomes "2.0"; other types give null.
     */
    static String toStringValue(Object o) {
        try {
            if (o != null && o instanceof String) return (String) o;
            if (o != null && o instanceof Integer) return Integer.toString((Integer) o);
            if (o != null && o instanceof Long) return Long.toString((Long) o);
            if (o != null && o instanceof Double) return Double.toString((Double) o);
            if (o != null && o instanceof Float) return Float.toString((Float) o);
        } catch (Exception e) {}
        return null;
    }

    static String byteToHex(byte b) {
        // Adding 0x100 to the unsigned byte forces three hex digits, and substring drops the
        // leading 1: 0x0A gives 266, then "10a", then "0a", while -1 gives 255 + 256 = 511, then
        // "1ff", then "ff".
        return Integer.toString((b & 0xFF) + 0x100, 16).substring(1);
    }

    /**
     * Applies the same two-digit encoding as byteToHex to each byte in array order; an empty array
     * gives an empty string and a null array throws NullPointerException.
     */
    static String bytesToHex(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result += Integer.toString((b[i] & 0xFF) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Treats every decoded byte as a tag byte and splits the run into separate tags, each returned
     * as lowercase hex. For "9F025A9F1A", 0x9F has all low five bits set so the tag continues, and
     * 0x02 lacks the high bit so "9f02" closes; 0x5A closes at once as "5a"; then "9f1a" follows.
     * A tag still open when the input ends is not added, so "9F" alone gives an empty list.
     */
    static List<String> splitTlv(String tlv) {
        List<String> result = new ArrayList<String>();
        byte[] tlvBytes = hexToBytes(tlv);
        // index counts the bytes already taken into the current tag, and 0 means the next byte
        // starts a new tag.
        int index = 0;
        String tag = "";
        for (int i = 0; i < tlvBytes.length; i++) {
            tag += byteToHex(tlvBytes[i]);
            // A tag continues while its first byte has all low five bits set or a following byte has the high bit set
            if ((index == 0 && (tlvBytes[i] & 0x1F) == 0x1F) || (index > 0 && (tlvBytes[i] & 0x80) == 0x80)) {
                index++;
            } else {
                // The tag is complete, so it is stored and the state is reset for the next one.
                result.add(tag);
                tag = "";
                index = 0;
            }
        }
        return result;
    }

    // Four-digit numeric codes mapped to their group value (0, 2 or 3).
    static final Hashtable<String, Integer> codeGroups = new Hashtable<String, Integer>();

    static {
        // Keys are four-character, zero-padded strings, so a lookup must use the same form
        // ("0840", not "840"), and get returns null for any code not listed. Values are Integer
        // objects, so comparing them needs equals or unboxing.
        codeGroups.put("0108", 0);
        codeGroups.put("0152", 0);
        codeGroups.put("0174", 0);
        codeGroups.put("0218", 0);
        codeGroups.put("0262", 0);
        codeGroups.put("0324", 0);
        codeGroups.put("0352", 0);
        codeGroups.put("0392", 0);
        codeGroups.put("0410", 0);
        codeGroups.put("0548", 0);
        codeGroups.put("0600", 0);
        codeGroups.put("0646", 0);
        codeGroups.put("0704", 0);
        codeGroups.put("0800", 0);
        codeGroups.put("0940", 0);
        codeGroups.put("0950", 0);
        codeGroups.put("0952", 0);
        codeGroups.put("0953", 0);
        codeGroups.put("0974", 0);
        codeGroups.put("0990", 0);

        // Most entries carry group value 2.
        codeGroups.put("0008", 2);
        codeGroups.put("0012", 2);
        codeGroups.put("0032", 2);
        codeGroups.put("0036", 2);
        codeGroups.put("0044", 2);
        codeGroups.put("0050", 2);
        codeGroups.put("0051", 2);
        codeGroups.put("0052", 2);
        codeGroups.put("0060", 2);
        codeGroups.put("0064", 2);
        codeGroups.put("0068", 2);
        codeGroups.put("0072", 2);
        codeGroups.put("0084", 2);
        codeGroups.put("0090", 2);
        codeGroups.put("0096", 2);
        codeGroups.put("0104", 2);
        codeGroups.put("0116", 2);
        codeGroups.put("0124", 2);
        codeGroups.put("0132", 2);
        codeGroups.put("0136", 2);
        codeGroups.put("0144", 2);
        codeGroups.put("0156", 2);
        codeGroups.put("0170", 2);
        codeGroups.put("0188", 2);
        codeGroups.put("0191", 2);
        codeGroups.put("0192", 2);
        codeGroups.put("0203", 2);
        codeGroups.put("0208", 2);
        codeGroups.put("0214", 2);
        codeGroups.put("0222", 2);
        codeGroups.put("0230", 2);
        codeGroups.put("0232", 2);
        codeGroups.put("0238", 2);
        codeGroups.put("0242", 2);
        codeGroups.put("0270", 2);
        codeGroups.put("0292", 2);
        codeGroups.put("0320", 2);
        codeGroups.put("0328", 2);
        codeGroups.put("0332", 2);
        codeGroups.put("0340", 2);
        codeGroups.put("0344", 2);
        codeGroups.put("0348", 2);
        codeGroups.put("0356", 2);
        codeGroups.put("0360", 2);
        codeGroups.put("0364", 2);
        codeGroups.put("0376", 2);
        codeGroups.put("0388", 2);
        codeGroups.put("0398", 2);
        codeGroups.put("0404", 2);
        codeGroups.put("0408", 2);
        codeGroups.put("0417", 2);
        codeGroups.put("0418", 2);
        codeGroups.put("0422", 2);
        codeGroups.put("0426", 2);
        codeGroups.put("0428", 2);
        codeGroups.put("0430", 2);
        codeGroups.put("0440", 2);
        codeGroups.put("0446", 2);
        codeGroups.put("0454", 2);
        codeGroups.put("0458", 2);
        codeGroups.put("0462", 2);
        codeGroups.put("0478", 2);
        codeGroups.put("0480", 2);
        codeGroups.put("0484", 2);
        codeGroups.put("0496", 2);
        codeGroups.put("0498", 2);
        codeGroups.put("0504", 2);
        codeGroups.put("0516", 2);
        codeGroups.put("0524", 2);
        codeGroups.put("0532", 2);
        codeGroups.put("0533", 2);
        codeGroups.put("0554", 2);
        codeGroups.put("0558", 2);
        codeGroups.put("0566", 2);
        codeGroups.put("0578", 2);
        codeGroups.put("0586", 2);
        codeGroups.put("0590", 2);
        codeGroups.put("0598", 2);
        codeGroups.put("0604", 2);
        codeGroups.put("0608", 2);
        codeGroups.put("0634", 2);
        codeGroups.put("0643", 2);
        codeGroups.put("0654", 2);
        codeGroups.put("0678", 2);
        codeGroups.put("0682", 2);
        codeGroups.put("0690", 2);
        codeGroups.put("0694", 2);
        codeGroups.put("0702", 2);
        codeGroups.put("0706", 2);
        codeGroups.put("0710", 2);
        codeGroups.put("0728", 2);
        codeGroups.put("0748", 2);
        codeGroups.put("0752", 2);
        codeGroups.put("0756", 2);
        codeGroups.put("0760", 2);
        codeGroups.put("0764", 2);
        codeGroups.put("0776", 2);
        codeGroups.put("0780", 2);
        codeGroups.put("0784", 2);
        codeGroups.put("0807", 2);
        codeGroups.put("0818", 2);
        codeGroups.put("0826", 2);
        codeGroups.put("0834", 2);
        codeGroups.put("0840", 2);
        codeGroups.put("0858", 2);
        codeGroups.put("0860", 2);
        codeGroups.put("0882", 2);
        codeGroups.put("0886", 2);
        codeGroups.put("0901", 2);
        codeGroups.put("0928", 2);
        codeGroups.put("0931", 2);
        codeGroups.put("0932", 2);
        codeGroups.put("0934", 2);
        codeGroups.put("0936", 2);
        codeGroups.put("0937", 2);
        codeGroups.put("0938", 2);
        codeGroups.put("0941", 2);
        codeGroups.put("0943", 2);
        codeGroups.put("0944", 2);
        codeGroups.put("0946", 2);
        codeGroups.put("0947", 2);
        codeGroups.put("0948", 2);
        codeGroups.put("0949", 2);
        codeGroups.put("0951", 2);
        codeGroups.put("0967", 2);
        codeGroups.put("0968", 2);
        codeGroups.put("0969", 2);
        codeGroups.put("0970", 2);
        codeGroups.put("0971", 2);
        codeGroups.put("0972", 2);
        codeGroups.put("0973", 2);
        codeGroups.put("0975", 2);
        codeGroups.put("0976", 2);
        codeGroups.put("0977", 2);
        codeGroups.put("0978", 2);
        codeGroups.put("0979", 2);
        codeGroups.put("0980", 2);
        codeGroups.put("0981", 2);
        codeGroups.put("0984", 2);
        codeGroups.put("0985", 2);
        codeGroups.put("0986", 2);
        codeGroups.put("0997", 2);
        codeGroups.put("0998", 2);
        // Position in this list has no effect because Hashtable keeps no insertion order, so
        // "0933" can follow "0998".
        codeGroups.put("0933", 2);

        // Seven codes carry group value 3.
        codeGroups.put("0048", 3);
        codeGroups.put("0368", 3);
        codeGroups.put("0400", 3);
        codeGroups.put("0414", 3);
        codeGroups.put("0434", 3);
        codeGroups.put("0512", 3);
        codeGroups.put("0788", 3);

        "0123456789ABCDEF".toCharArray();
    }

}
