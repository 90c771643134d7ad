/*
 * Holds the library's version string as an interface constant.
 */
package mx.com.telvinix.mposintegration.utilities;

public interface Constants {
	/*Library version*/
	String libraryVersion = "6.2.1";
}
