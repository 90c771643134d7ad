/*
 * Four plain constants; the contactless pair is listed after chip and swipe.
 */
package mx.com.telvinix.mposintegration.enums;

public enum ReadingType {
    CHIP,
    SWIPE,
    CONTACTLESS_CHIP,
    CONTACTLESS_SWIPE
}
