package mx.com.telvinix.mitcontroller.beans;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.com.telvinix.metlife.IntegrationHelpers;

/**
 * Esta clase representa las caracteristicas que configuran la APP
 */

public class MITHelperLogin {

    /**
     * Holds the login credentials plus the feature flags and limits parsed from the login
     * response.
     */
    private String user;
    private String  password;
    private String  company;
    private String  branch;
    private String  country;
    private boolean isCheckin;
    private boolean isCheckout;
    private boolean isRestaurant;
    private boolean isRetail;
    private boolean isCancelable;
    private boolean isReprintable;
    private boolean isTae;
    private boolean isSMS;
    private boolean isEbill;
    private boolean isRewards;
    private boolean isMoto;
    private boolean isVIP;
    private boolean isPaymentLink;
    private boolean isReverseable;
    private boolean isAgency;
    private String  contactlessAmount;
    /**
     * Stays null unless st_recompensas_sant is "1".
     */
    private ArrayList<String> binRewards;
    private boolean isCodi;
    private boolean isToken;

    /**
     * Every flag starts false and becomes true only on an exact match of its tag. The tags do not
     * share one convention: some use "true", others "1", and profile uses "agencia". Each
     * comparison must keep its own literal.
     */
    public MITHelperLogin(String response, String user, String password, Context context){

        this.user = user;
        this.password = password;

        this.company = IntegrationHelpers.extractTagValue("id_company", response);
        this.branch =  IntegrationHelpers.extractTagValue("id_branch", response);
        // The country is fixed here, not taken from the response.
        this.country = "MEX";
        // Kept as the raw text of the tag; no number parsing happens here.
        this.contactlessAmount = IntegrationHelpers.extractTagValue("contactless_limit_amount", response);

        if ( IntegrationHelpers.extractTagValue("checkIn", response).equals("true")  )
            this.isCheckin = true;

        if ( IntegrationHelpers.extractTagValue("checkOut", response).equals("true") )
            this.isCheckout = true;

        if ( IntegrationHelpers.extractTagValue("ventaConsumo", response).equals("true") )
            this.isRestaurant = true;

        if ( IntegrationHelpers.extractTagValue("ventaBanda", response).equals("true") )
            this.isRetail = true;

        if ( IntegrationHelpers.extractTagValue("cancela", response).equals("true") )
            this.isCancelable = true;

        if ( IntegrationHelpers.extractTagValue("reimprime", response).equals("true") )
            this.isReprintable = true;

        if ( IntegrationHelpers.extractTagValue("tae", response).equals("true") )
            this.isTae = true;

        if ( IntegrationHelpers.extractTagValue("sms", response).equals("true") )
            this.isSMS = true;

        if ( IntegrationHelpers.extractTagValue("e_bill", response).equals("true") )
            this.isEbill = true;

        if ( IntegrationHelpers.extractTagValue("st_recompensas_sant", response).equals("1") )
            this.isRewards = true;

        if ( IntegrationHelpers.extractTagValue("ventaMoto", response).equals("1") )
            this.isMoto = true;

        if ( IntegrationHelpers.extractTagValue("vip", response).equals("1") )
            this.isVIP = true;

        if ( IntegrationHelpers.extractTagValue("st_paymentlink", response).equals("1") )
            this.isPaymentLink = true;

        if ( IntegrationHelpers.extractTagValue("st_reverse", response).equals("1") )
            this.isReverseable = true;

        if ( IntegrationHelpers.extractTagValue("profile", response).equals("agencia") )
            this.isAgency = true;

        // Uses the same tag as isRewards, so binRewards is set exactly when isRewards is true.
        if ( IntegrationHelpers.extractTagValue("st_recompensas_sant", response).equals("1") ){

            String bins = IntegrationHelpers.extractTagValue("bin_rewards", response);
            // The comma forms go first so each prefix is removed together with its comma; then any
            // remaining C or D anywhere is removed. For example, "C,411111|D,522222" becomes
            // "411111|522222". Running the single-letter pass first would leave ",411111|,522222".
            bins = bins.replaceAll("C,", "");
            bins = bins.replaceAll("D,", "");
            bins = bins.replace("C", "");
            bins = bins.replace("D", "");

            this.binRewards = getBinsRewards(bins);
        }
        if ( IntegrationHelpers.extractTagValue("st_codi", response).equals("1"))
            this.isCodi = true;

        if ( IntegrationHelpers.extractTagValue("st_tokenizacion", response).equals("1"))
            this.isToken = true;
    }
    /**
     * Crear un array list a partir de una cadena donde los bins de rewards están separados por |
     * @param bins
     */
    private ArrayList<String> getBinsRewards(String bins){

        // split takes a regex, so the bar must be escaped. Trailing empty pieces are dropped, so
        // "411111|522222|" gives two entries. Copying into an ArrayList makes the fixed-size
        // Arrays.asList result growable.
        List<String> binsList = Arrays.asList( bins.split("\\|") );
        ArrayList<String> binsArrayList = new ArrayList<>(binsList);

        return binsArrayList;
    }
    /**
     * Obtiene los Bins de rewards
     * @return
     */
    public ArrayList<String> getBinRewards() {
        return binRewards;
    }
    /**
     * Obtiene la Sucursal
     * @return
     */
    public String getBranch() {
        return branch;
    }
    /**
     * Obtiene la compañia
     * @return
     */
    public String getCompany() {
        return company;
    }
    /**
     * Obtiene el monto del contactless
     * @return
     */
    public String getContactlessAmount() {
        return contactlessAmount;
    }
    /**
     * Obtiene el país en ISO3
     * @return
     */
    public String getCountry() {
        return country;
    }
    /**
     * Obtiene el password del usuario
     * @return
     */
    public String getPassword() {
        return password;
    }
    /**
     * Obtiene el usuario
     * @return
     */
    public String getUser() {
        return user;
    }
    /**
     * Determina si la transacción se hará desde agencia
     * @return
     */
    public boolean isAgency() {
        return isAgency;
    }
    /**
     * Determina si se puede cancelar o no la transacción
     * @return
     */
    public boolean isCancelable() {
        return isCancelable;
    }
    /**
     * Determina si el check in está activo
     * @return
     */
    public boolean isCheckin() {
        return isCheckin;
    }
    /**
     * Determina si check Out está activo
     * @return
     */
    public boolean isCheckout() {
        return isCheckout;
    }
    /**
     * Determina si el uso de Codi está activo
     * @return
     */
    public boolean isCodi() {
        return isCodi;
    }
    /**
     * Determina si el envio de ebill está activo
     * @return
     */
    public boolean isEbill() {
        return isEbill;
    }
    /**
     * Determina si está activo el boton para indicar operaciones de motos
     * @return
     */
    public boolean isMoto() {
        return isMoto;
    }
    /**
     * Determina si está activo el payment link
     * @return
     */
    public boolean isPaymentLink() {
        return isPaymentLink;
    }
    /**
     * Determina si está activo el uso de la función de re impresion
     * @return
     */
    public boolean isReprintable() {
        return isReprintable;
    }
    /**
     * Determina si está activo el uso de venta restaurant
     * @return
     */
    public boolean isRestaurant() {
        return isRestaurant;
    }
    /**
     * Determina si está activo las ventas retail
     * @return
     */
    public boolean isRetail() {
        return isRetail;
    }
    /**
     * Determina si la transacción es reversable
     * @return
     */
    public boolean isReverseable() {
        return isReverseable;
    }
    /**
     * Determina si está activo Rewards
     * @return
     */
    public boolean isRewards() {
        return isRewards;
    }
    /**
     * Determina si está activo SMS
     * @return
     */
    public boolean isSMS() {
        return isSMS;
    }
    /**
     * Determina si está activo TAE
     * @return
     */
    public boolean isTae() {
        return isTae;
    }
    /**
     * Determina si está activo token
     * @return
     */
    public boolean isToken() {
        return isToken;
    }
    /**
     * Determina si está activo VIP
     * @return
     */
    public boolean isVIP() {
        return isVIP;
    }
    /**
     * Establece el password
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * Convierte la clase a cadena
     * @return
     */
    @Override
    public String toString() {
        return "MPosHelperLogin{" +
                "user='" + user + '\'' +
                ", password='****'" +
                ", company='" + company + '\'' +
                ", branch='" + branch + '\'' +
                ", country='" + country + '\'' +
                ", isCheckin=" + isCheckin +
                ", isCheckout=" + isCheckout +
                ", isRestaurant=" + isRestaurant +
                ", isRetail=" + isRetail +
                ", isCancelable=" + isCancelable +
                ", isReprintable=" + isReprintable +
                ", isTae=" + isTae +
                ", isSMS=" + isSMS +
                ", isEbill=" + isEbill +
                ", isRewards=" + isRewards +
                ", isMoto=" + isMoto +
                ", isVIP=" + isVIP +
                ", isPaymentLink=" + isPaymentLink +
                ", isReverseable=" + isReverseable +
                ", isAgency=" + isAgency +
                ", contactlessAmount='" + contactlessAmount + '\'' +
                ", binRewards=" + binRewards +
                ", isCodi=" + isCodi +
                ", isToken=" + isToken +
                '}';
    }
}
