/*
 * Four plain constants; ALL_NFC_UP is a separate value, not a combination.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosReadingType {
    CHIP,
    SWIPE,
    NFC,
    ALL_NFC_UP
}
