/*
 * Plain mutable holder for five string parameters that a caller sets one by one and reads back.
 * Setters store values as given with no checks, so every field is null until set and empty strings
 * are kept.
 */
package mx.com.telvinix.mposintegration.beans;

public class NextPayParameters {

    private String email;

    private String lob;

    private String promotory;

    private String referenceType;

    private String transactionType;

    public String getEmail() {
        return email;
    }

    public String getLob() {
        return lob;
    }

    public String getPromotory() {
        return promotory;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLob(String lob) {
        this.lob = lob;
    }

    public void setPromotory(String promotory) {
        this.promotory = promotory;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
