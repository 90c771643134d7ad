/*
 * Five environment values; ordinal() follows declaration order, with DEV at 0 and PROD at 4.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MposEnvironment {
    DEV,
    QA,
    UAT,
    ALT,
    PROD
}
