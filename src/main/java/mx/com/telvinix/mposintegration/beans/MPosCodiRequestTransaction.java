/*
 * Holds a reply with an nbResponse text, a request id, a QR string and a status as
 * MPosCodiStatusValue, each set through its own setter. The class is Serializable, and toString
 * prints all four fields.
 */
package mx.com.telvinix.mposintegration.beans;

import java.io.Serializable;

import mx.com.telvinix.mposintegration.enums.MPosCodiStatusValue;

public class MPosCodiRequestTransaction implements Serializable {

    private String nbResponse;
    private String idRequest;
    /**
     * The field name is all uppercase, so its accessors are getQR and setQR rather than the usual
     * camel-case form.
     */
    private String QR;
    private MPosCodiStatusValue response;

    public String getIdRequest() {
        return idRequest;
    }

    public String getNbResponse() {
        return nbResponse;
    }

    public String getQR() {
        return QR;
    }

    public MPosCodiStatusValue getResponse() {
        return response;
    }

    public void setIdRequest(String idRequest) {
        this.idRequest = idRequest;
    }

    public void setNbResponse(String nbResponse) {
        this.nbResponse = nbResponse;
    }

    public void setQR(String QR) {
        this.QR = QR;
    }

    public void setResponse(MPosCodiStatusValue response) {
        this.response = response;
    }

    /**
     * The log label reads MposCodiTransaction, not the class name, so searches in logs must use
     * that text.
     */
    @Override
    public String toString() {
        return "MposCodiTransaction{" +
                "nbResponse='" + nbResponse + '\'' +
                ", idRequest='" + idRequest + '\'' +
                ", QR='" + QR + '\'' +
                ", response="+response+
                '}';
    }
}
