package mx.com.telvinix.mitcontroller.enums;

/**
 * Enumeracion que define los diferentes posibles ambientes para realizar una transaccion con el lector
 * 
 *
 */
public enum MITEnvironment {
	DEV,
	QA,
	UAT,
	ALT,
	PROD
}
