/*
 * Pairs one MPosCodiStatusValue with a description text, both set through setters and printed by
 * toString with the description first. Unlike MPosCodiRequestTransaction, which carries the same
 * enum as its response, this class is not Serializable.
 */
package mx.com.telvinix.mposintegration.beans;

import mx.com.telvinix.mposintegration.enums.MPosCodiStatusValue;

public class MPosCodiTransactionStatus {

    private MPosCodiStatusValue value;
    private String description;

    public String getDescription() {
        return description;
    }

    public MPosCodiStatusValue getValue() {
        return value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setValue(MPosCodiStatusValue value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "MPosCodiTransactionStatus{" +
                "description='" + description + '\'' +
                ", value=" + value +
                '}';
    }
}
