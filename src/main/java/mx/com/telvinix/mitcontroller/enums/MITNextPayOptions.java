package mx.com.telvinix.mitcontroller.enums;

/**
 * Enumeracion que define los diferentes posibles tipos de cobro programado
 * 
 *
 */
public enum MITNextPayOptions {
	OFFLINE,
	PROGRAMED
}
