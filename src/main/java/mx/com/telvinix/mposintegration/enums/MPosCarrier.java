/*
 * Four plain constants; ordinal values follow declaration order, from zero.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosCarrier {
    TELCEL,
    MOVISTAR,
    IUSACELL,
    UNEFON
}
