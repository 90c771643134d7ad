/*
 * Ties each reset option to a fixed tpSubmit string, set once in the constructor and returned
 * unchanged by getTpSubmit.
 */
package mx.com.telvinix.mitcontroller.enums;

public enum MitResetPasswordType {
    BRANCH_OPTION("bySucursal"),
    EMAIL_OPTION("byCorreo");

    private String tpSubmit;

    MitResetPasswordType(String tpSubmit){
        this.tpSubmit = tpSubmit;
    }

    public String getTpSubmit(){
        return tpSubmit;
    }
}
