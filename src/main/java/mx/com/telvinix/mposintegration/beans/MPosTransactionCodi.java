/*
 * Mutable holder for a request's status fields, filled only through setters; every field starts
 * null and values are stored exactly as given.
 */
package mx.com.telvinix.mposintegration.beans;

import mx.com.telvinix.mposintegration.enums.MPosCodiStatusValue;

public class MPosTransactionCodi {

    private String reference;

    private String auth;

    private String status;

    private String date;

    private String nbResponse;

    private String idRequest;

    /**
     * Holds an MPosCodiStatusValue enum while status keeps a plain string. Nothing here derives
     * one from the other, so a caller that sets one must set the other itself if they need to
     * agree.
     */
    private MPosCodiStatusValue value;

    public String getAuth() {
        return auth;
    }

    public String getDate() {
        return date;
    }

    public String getIdRequest() {
        return idRequest;
    }

    public String getNbResponse() {
        return nbResponse;
    }

    public String getReference() {
        return reference;
    }

    public String getStatus() {
        return status;
    }

    public MPosCodiStatusValue getValue() {
        return value;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIdRequest(String idRequest) {
        this.idRequest = idRequest;
    }

    public void setNbResponse(String nbResponse) {
        this.nbResponse = nbResponse;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValue(MPosCodiStatusValue value) {
        this.value = value;
    }
}
