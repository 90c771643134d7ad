package mx.com.telvinix.mitcontroller.beans;

import java.io.Serializable;

import mx.com.telvinix.metlife.IntegrationHelpers;

/**
 * Clase que representa el token resultante de una consulta
 */

public class BeanToken implements Serializable {

    private String nbResponse;      // respuesta de la consulta
    private String token;           // Token obtenido
    private String tokenReference;  // referencia del token
    /**
     * Not read from the response; it changes only through setDate.
     */
    private String date;
    /**
     * Constructor
     * @param response
     */
    public BeanToken(String response){

        // The reference is read whatever the result, but the token only when nbResponse is exactly
        // "success". For any other result getToken returns null.
        this.nbResponse = IntegrationHelpers.extractTagValue("nbResponse", response);
        this.tokenReference = IntegrationHelpers.extractTagValue("tkn_reference", response);
        if ( this.nbResponse.equals("success") )
            this.token = IntegrationHelpers.extractTagValue("token", response);
    }
    /**
     * Constructor por default
     */
    public BeanToken(){

    }
    /**
     * Obtiene la fecha
     * @return
     */
    public String getDate() {
        return date;
    }
    /**
     * Obtiene la respuesta
     * @return
     */
    public String getNbResponse() {
        return nbResponse;
    }
    /**
     * Obtiene el token
     * @return
     */
    public String getToken() {
        return token;
    }
    /**
     * Obtiene la referencia del token
     * @return
     */
    public String getTokenReference() {
        return tokenReference;
    }
    /**
     * Establece la fecha
     * @param date
     */
    public void setDate(String date) {
        this.date = date;
    }
    /**
     * Establece el response
     * @param nbResponse
     */
    public void setNbResponse(String nbResponse) {
        this.nbResponse = nbResponse;
    }
    /**
     * Establece el token
     * @param token
     */
    public void setToken(String token) {
        this.token = token;
    }
    /**
     * Establece la referencia del token
     * @param tokenReference
     */
    public void setTokenReference(String tokenReference) {
        this.tokenReference = tokenReference;
    }
    /**
     * Convierte la clase a cadena
     * @return
     */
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
