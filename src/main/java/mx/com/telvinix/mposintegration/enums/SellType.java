/*
 * Five plain constants; ordinals run zero to four in declaration order.
 */
package mx.com.telvinix.mposintegration.enums;

public enum SellType {
    RETAIL,
    RESTAURANT,
    CHECKIN,
    CHECKOUT,
    MOTO
}
