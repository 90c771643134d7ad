/*
 * Three plain constants; ELSE is declared last, with ordinal two.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosCodiStatusValue {
    OK,
    PENDING,
    ELSE
}
