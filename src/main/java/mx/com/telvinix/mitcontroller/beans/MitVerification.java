/*
 * Holds the outcome of a user verification as plain fields filled one by one through setters, with
 * no constructor logic or checks.
 */
package mx.com.telvinix.mitcontroller.beans;

/**
 * Representa el resultado de una verificación de usuario
 */

public class MitVerification {

    private String  user;
    /**
     * Boxed Integer, so it stays null until setExpirationTime is called, unlike valid, which
     * starts false.
     */
    private Integer expirationTime;
    private boolean valid;
    private String  verificationDescription;

    public Integer getExpirationTime() {
        return expirationTime;
    }

    public String getUser() {
        return user;
    }

    public String getVerificationDescription() {
        return verificationDescription;
    }

    public boolean isValid() {
        return valid;
    }

    public void setExpirationTime(Integer expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setVerificationDescription(String verificationDescription) {
        this.verificationDescription = verificationDescription;
    }

    @Override
    public String toString() {
        // User and description are wrapped in quotes, so a null prints as user='null', while
        // expirationTime and valid print unquoted.
        return "MitVerification{" +
                "user='" + user + '\'' +
                ", expirationTime=" + expirationTime +
                ", valid=" + valid +
                ", verificationDescription='" + verificationDescription + '\'' +
                '}';
    }
}
