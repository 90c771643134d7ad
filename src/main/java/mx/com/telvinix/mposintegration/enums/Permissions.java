/*
 * Two plain constants; neither carries an Android permission string itself.
 */
package mx.com.telvinix.mposintegration.enums;

public enum Permissions {
    GENERAL,
    AUDIO
}
