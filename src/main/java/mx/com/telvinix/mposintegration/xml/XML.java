/*
 * Empty interface that declares no methods and no constants.
 */
package mx.com.telvinix.mposintegration.xml;

public interface XML {

}
