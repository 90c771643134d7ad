/*
 * Plain mutable holder of three strings filled field by field: setters store any value, null
 * included, without checks, and a getter returns null until its setter has run, so readers must
 * allow part-filled beans.
 */
package mx.com.telvinix.mposintegration.beans;

/**
 * A currency the user can charge in, as sent in the login parameters.
 */
public class MPosCurrencyBean {

    private String countryCode;
    private String currencyCode;
    private String description;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
