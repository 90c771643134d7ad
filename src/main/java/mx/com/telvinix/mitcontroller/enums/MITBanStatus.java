package mx.com.telvinix.mitcontroller.enums;

/** Enum that defines a ban transaction status.
 *
 */
public enum MITBanStatus {
    PENDING,
    APPROVED,
    DECLINED,
    ERROR
}
