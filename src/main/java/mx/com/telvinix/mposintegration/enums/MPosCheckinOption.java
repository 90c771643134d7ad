/*
 * Two plain constants; valueOf accepts only these two exact names.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosCheckinOption {
    REFERENCE,
    ROOM
}
