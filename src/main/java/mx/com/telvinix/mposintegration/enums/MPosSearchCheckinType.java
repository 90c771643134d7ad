/*
 * Two plain constants; name() returns exactly CHECKIN or REAUTHORIZATION.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosSearchCheckinType {
    CHECKIN,
    REAUTHORIZATION
}
