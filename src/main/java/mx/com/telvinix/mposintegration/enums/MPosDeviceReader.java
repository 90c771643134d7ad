/*
 * Two plain constants; valueOf throws IllegalArgumentException for any other name.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosDeviceReader {
    QPOS,
    WALKER_BT
}
