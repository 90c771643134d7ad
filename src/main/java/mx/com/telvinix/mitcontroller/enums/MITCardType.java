package mx.com.telvinix.mitcontroller.enums;

/**
 * Enumeracion que defines algunos tipos de tarjetas recibidos por el lector
 * 
 *
 */
public enum MITCardType {
	NONE,
	CREDIT,
	DEBIT
}
