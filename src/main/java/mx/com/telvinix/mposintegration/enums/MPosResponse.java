/*
 * Three plain constants, ordinals zero to two in declaration order.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosResponse {
    APPROVED,
    DENIED,
    ERROR
}
