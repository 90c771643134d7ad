package mx.com.telvinix.mitcontroller.enums;

/**
 * Enumeracion que define el tipo de referencia de pago que se leera con el lector
 */
public enum NpReferenceType {
    MANUAL,
    AUTOMATIC,
    REFERENCED
}
