package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.enums.MITEnvironment;

/**
 * Encodes the tokenization request for the "pgs" envelope: AesCipher's encoding under the key of
 * the environment, the one named by the envelope's data0 id.
 */
public final class PgsCipher {

    public static String encrypt(String clearText, MITEnvironment environment) {
        return AesCipher.encryptWithBase64Key(clearText, AesCipher.getEnvironmentKey(environment));
    }
}
