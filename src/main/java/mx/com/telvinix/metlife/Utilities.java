/*
 * Declares no members; its implicit public constructor still allows instances.
 */
package mx.com.telvinix.metlife;

public final class Utilities {
}
