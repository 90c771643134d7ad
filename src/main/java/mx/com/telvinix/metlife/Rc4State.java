package mx.com.telvinix.metlife;

public final class Rc4State {

    /**
     * S-box array
     * alias S
     */
    public final int[] sBox;
    /**
     * key, repeated to fill 256 entries
     * alias T
     */
    public final int[] keyBytes;

    /**
     * Creates the state arrays.
     */
    public Rc4State() {
        sBox = new int[256];
        keyBytes = new int[256];
    }
}
