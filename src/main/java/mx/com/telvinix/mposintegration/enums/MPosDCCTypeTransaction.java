/*
 * Two plain constants; ordinal zero for local, one for foreign.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosDCCTypeTransaction {
    CURRENCY_LOCAL,
    CURRENCY_FOREIGN
}
