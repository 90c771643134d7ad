/*
 * Six status values; ordinal() follows declaration order, with UPDATING at 0 and NO_CONNECTED at
 * 5.
 */
package mx.com.telvinix.mposintegration.enums;

public enum ProcessStatus {

    UPDATING,
    UPDATE_FAIL,
    UPDATE_LOWPOWER,
    UPDATE_ERROR,
    UPDATE_SUCCESS,
    NO_CONNECTED
}
