/*
 * Seven constants with three-letter names and no attached symbol or decimals.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosCurrency {
    MXN,
    USD,
    EUR,
    CAD,
    AUD,
    JPY,
    GBP
}
