/*
 * Holds a bank transaction request: the constructor takes plain values plus two enums, and those
 * enums are turned into the string codes that are actually written out. Gson writes the fields
 * under the keys named in @SerializedName. The two enum fields are transient, so both Gson and
 * Java serialization leave them out. Before serializing, call setPaymentMode and setRefType so
 * paymentMode and refType hold their codes; otherwise those fields stay null.
 */
package mx.com.telvinix.mitcontroller.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import mx.com.telvinix.mitcontroller.enums.NpPaymentMode;
import mx.com.telvinix.mitcontroller.enums.NpReferenceType;

public class BeanBanTransactionRequest implements Serializable {

    @SerializedName("nbUsuario")
    String userName;

    @SerializedName("nbNombre")
    String name;

    @SerializedName("nbCuenta")
    String bankAccountNumber;

    @SerializedName("nbImporte")
    String amount;

    @SerializedName("nbEmail")
    String email;

    @SerializedName("nbPromotoria")
    String promoter;

    @SerializedName("nbReferencia")
    String reference;

    @SerializedName("nbLob")
    String businessLine;

    @SerializedName("nbModalidadCobro")
    String paymentMode;

    @SerializedName("nbTipoRef")
    String refType;

    /**
     * This enum is kept only to choose refType; because it is transient it is not written out, so
     * only the code is carried.
     */
    transient NpReferenceType referenceType;

    transient NpPaymentMode npPaymentMode;

    /**
     * location is not a constructor argument; it stays null until setLocation is called.
     */
    @SerializedName("location")
    BeanLocation location;

    /**
     * Stores the values as given and checks nothing. paymentMode, refType and location are left
     * null, and the enum arguments are not yet translated into codes.
     */
    public BeanBanTransactionRequest(String userName, String name, String bankAccountNumber, String amount,
                                     String email, String promoter, String reference, String businessLine,
                                     NpReferenceType referenceType, NpPaymentMode npPaymentMode) {

        this.userName = userName;
        this.name = name;
        this.bankAccountNumber = bankAccountNumber;
        this.amount = amount;
        this.email = email;
        this.promoter = promoter;
        this.reference = reference;
        this.businessLine = businessLine;
        this.referenceType = referenceType;
        this.npPaymentMode = npPaymentMode;

    }

    public String getAmount() {
        return amount;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBusinessLine() {
        return businessLine;
    }

    public String getEmail() {
        return email;
    }

    public BeanLocation getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public NpPaymentMode getNpPaymentMode() {
        return npPaymentMode;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPromoter() {
        return promoter;
    }

    public String getRefType() {
        return refType;
    }

    public String getReference() {
        return reference;
    }

    public NpReferenceType getReferenceType() {
        return referenceType;
    }

    public String getUserName() {
        return userName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public void setBusinessLine(String businessLine) {
        this.businessLine = businessLine;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLocation(BeanLocation location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Changes only the enum; paymentMode keeps its old code until setPaymentMode runs again.
     */
    public void setNpPaymentMode(NpPaymentMode npPaymentMode) {
        this.npPaymentMode = npPaymentMode;
    }

    /**
     * Derives paymentMode from npPaymentMode; for example, OFFLINE gives 002-OffLine.
     * npPaymentMode must be set first, because switching on a null enum throws
     * NullPointerException. Any constant not listed leaves paymentMode unchanged.
     */
    public void setPaymentMode() {
        switch (npPaymentMode) {

            case ONLINE:

                paymentMode = "001-OnLine";
                break;

            case OFFLINE:

                paymentMode = "002-OffLine";
                break;

            case PROGRAMMED:

                paymentMode = "003-Programado";
                break;

        }
    }

    public void setPromoter(String promoter) {
        this.promoter = promoter;
    }

    /**
     * Derives refType from referenceType: AUTOMATIC gives 01, while REFERENCED falls through to
     * MANUAL, so both give 02. A null referenceType throws NullPointerException.
     */
    public void setRefType() {
        switch (referenceType) {

            case AUTOMATIC:
                refType = "01";
                break;
            case REFERENCED:
            case MANUAL:
                refType = "02";
                break;

        }
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Like setNpPaymentMode, this does not refresh the derived code; call setRefType afterwards.
     */
    public void setReferenceType(NpReferenceType referenceType) {
        this.referenceType = referenceType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Prints both the enums and the derived codes. A pairing such as paymentMode=null beside
        // npPaymentMode=ONLINE shows that setPaymentMode has not run since the enum was set.
        return "BeanBanTransactionRequest{" +
                "userName='" + userName + '\'' +
                ", name='" + name + '\'' +
                ", bankAccountNumber='" + bankAccountNumber + '\'' +
                ", amount='" + amount + '\'' +
                ", email='" + email + '\'' +
                ", promoter='" + promoter + '\'' +
                ", reference='" + reference + '\'' +
                ", businessLine='" + businessLine + '\'' +
                ", paymentMode='" + paymentMode + '\'' +
                ", refType='" + refType + '\'' +
                ", referenceType=" + referenceType +
                ", npPaymentMode=" + npPaymentMode +
                ", location=" + location +
                '}';
    }

}
