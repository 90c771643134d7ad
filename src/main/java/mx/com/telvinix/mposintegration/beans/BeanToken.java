/*
 * Holds a token reply. The message constructor pulls nbResponse and tkn_reference out of XML text
 * through MposHelper.extractXmlValue, and reads the token element only when nbResponse equals
 * success. The no-argument constructor leaves every field to the setters.
 */
package mx.com.telvinix.mposintegration.beans;

import app.util.MposHelper;

import java.io.Serializable;

public class BeanToken implements Serializable {

    private String nbResponse;
    private String token;
    private String tokenReference;
    private String date;


    /**
     * When nbResponse is anything other than success, token stays null, so callers should check
     * getNbResponse before relying on getToken; date is never taken from the message and stays
     * null until setDate.
     */
    public BeanToken(String message){
        MposHelper mposHelper=new MposHelper();
        nbResponse=mposHelper.extractXmlValue("nbResponse", message);
        tokenReference = mposHelper.extractXmlValue("tkn_reference", message);
        if(nbResponse.equals("success")){
            token = mposHelper.extractXmlValue("token", message);
        }
    }

    public BeanToken() {
    }

    public String getDate() {
        return date;
    }

    public String getNbResponse() {
        return nbResponse;
    }

    public String getToken() {
        return token;
    }

    public String getTokenReference() {
        return tokenReference;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNbResponse(String nbResponse) {
        this.nbResponse = nbResponse;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenReference(String tokenReference) {
        this.tokenReference = tokenReference;
    }

    @Override
    public String toString() {
        return "BeanToken{" +
                "nbResponse='" + nbResponse + '\'' +
                ", token='" + token + '\'' +
                ", tokenReference='" + tokenReference + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
