/*
 * Declares two constants, GENERAL and AUDIO, carrying no data or behaviour.
 */
package mx.com.telvinix.mitcontroller.enums;

public enum Permissions {
    GENERAL ,
    AUDIO;
}
