/*
 * Holds one bank transaction record as a plain mutable bean, with a no-argument constructor and a
 * getter and setter for each field, and no validation or conversion. Most fields carry
 * @SerializedName, so Gson reads and writes them under the JSON keys given there, such as
 * nbImporte for amount. Every value except mitStatus is kept as text, so dates, amounts and
 * statuses come back exactly as they were stored. toString renders the fields as a single line.
 */
package mx.com.telvinix.mitcontroller.beans;

import com.google.gson.annotations.SerializedName;

import mx.com.telvinix.mitcontroller.enums.MITBanStatus;

public class BeanBanTransactionData {

    /**
     * requestDate comes from the fhCreacion key, while its companion requestTime has no
     * annotation. Under Gson's default naming, requestTime would only match a key spelled
     * requestTime; otherwise it stays null until setRequestTime is called.
     */
    @SerializedName("fhCreacion") private String requestDate;
    private String requestTime;
    @SerializedName("nbTipoRef") private String referenceType;
    @SerializedName("nbNombre") private String name;
    @SerializedName("nbCuenta") private String accountNumber;
    /**
     * amount is text, not a number: nothing here parses or rounds it, so a value such as 150.00 is
     * returned exactly as stored.
     */
    @SerializedName("nbImporte") private String amount;
    @SerializedName("nbLob") private String lineOfBusiness;
    @SerializedName("nbPromotoria") private String promoter;
    @SerializedName("nbEmail") private String email;
    @SerializedName("nbUsuario") private String user;
    @SerializedName("nbReferencia") private String reference;
    @SerializedName("nbModalidadCobro") private String type;
    /**
     * status holds the raw stCobro text, and mitStatus is a separate typed field. No method here
     * derives one from the other, so a caller that needs both must set both.
     */
    @SerializedName("stCobro") private String status;
    @SerializedName("respuestaCobro") private String response;
    /**
     * date is filled from fhPago, while time, like requestTime, has no key of its own.
     */
    @SerializedName("fhPago") private String date;
    private String time;
    /**
     * Like requestTime and time, mitStatus has no annotation, so it stays null unless the JSON
     * carries a key with the field's own name or a caller sets it.
     */
    private MITBanStatus mitStatus;

    public BeanBanTransactionData() {}

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getEmail() {
        return email;
    }

    public String getLineOfBusiness() {
        return lineOfBusiness;
    }

    public MITBanStatus getMitStatus() {
        return mitStatus;
    }

    public String getName() {
        return name;
    }

    public String getPromoter() {
        return promoter;
    }

    public String getReference() {
        return reference;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUser() {
        return user;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLineOfBusiness(String lineOfBusiness) {
        this.lineOfBusiness = lineOfBusiness;
    }

    public void setMitStatus(MITBanStatus mitStatus) {
        this.mitStatus = mitStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPromoter(String promoter) {
        this.promoter = promoter;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Lists every field except status. Strings appear quoted, and mitStatus appears unquoted
        // through its own toString, so an unset one prints mitStatus=null.
        return "BeanBanTransaction{" +
                "accountNumber='" + accountNumber + '\'' +
                ", requestDate='" + requestDate + '\'' +
                ", requestTime='" + requestTime + '\'' +
                ", name='" + name + '\'' +
                ", amount='" + amount + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", response='" + response + '\'' +
                ", user='" + user + '\'' +
                ", reference='" + reference + '\'' +
                ", type='" + type + '\'' +
                ", lineOfBusiness='" + lineOfBusiness + '\'' +
                ", referenceType='" + referenceType + '\'' +
                ", email='" + email + '\'' +
                ", promoter='" + promoter + '\'' +
                ", mitStatus=" + mitStatus +
                '}';
    }

}
