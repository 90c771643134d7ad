/*
 * Parses a JSON response string into a policy ID, a reference and a found flag; setters let
 * callers change each value afterwards.
 */
package mx.com.telvinix.mitcontroller.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanPolicyStatus implements Serializable {

    private boolean policyFound;
    private String policyId;
    private String reference;



    public BeanPolicyStatus(String response) throws JSONException {

        JSONObject jsonResponse = new JSONObject(response);

        // Each key must be present, since getString throws JSONException otherwise and no object
        // is built.
        this.policyId = jsonResponse.getString("poliza");
        this.reference = jsonResponse.getString("referencia");
        // Found is true only when "message" is exactly "OK", case included.
        this.policyFound = jsonResponse.getString("message").equals("OK");

    }

    public String getPolicyId() {
        return policyId;
    }

    public String getReference() {
        return reference;
    }

    public boolean isPolicyFound() {
        return policyFound;
    }

    public void setPolicyFound(boolean policyFound) {
        this.policyFound = policyFound;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
