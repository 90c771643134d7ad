package mx.com.telvinix.mitcontroller.enums;

/**
 * Enumeracion que define el modo de operacion de los pagos con referencia
 */
public enum NpPaymentMode {
    ONLINE,
    OFFLINE,
    PROGRAMMED
}
