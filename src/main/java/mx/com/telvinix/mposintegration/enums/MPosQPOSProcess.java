/*
 * Two plain constants with no attached durations or other fields.
 */
package mx.com.telvinix.mposintegration.enums;

public enum MPosQPOSProcess {
    PROCESS_SHUTDOWN_TIME,
    PROCESS_SLEEP_TIME
}
