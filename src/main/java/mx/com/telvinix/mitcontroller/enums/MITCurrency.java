package mx.com.telvinix.mitcontroller.enums;

/**
 * Enumeracion que define las posibles monedas para realizar una transaccion
 */
public enum MITCurrency {
	MXN,
	USD,
	EUR,
	CAD,
	AUD,
	JPY,
	GBP
	
}
