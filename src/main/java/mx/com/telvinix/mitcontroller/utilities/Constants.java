package mx.com.telvinix.mitcontroller.utilities;

/**
 * Interface fields are implicitly public static final, so implementers read this directly.
 */
public interface Constants {
    /**
     * String version of the MitController library
     */
    String libraryVersion = "6.0.0";
}
