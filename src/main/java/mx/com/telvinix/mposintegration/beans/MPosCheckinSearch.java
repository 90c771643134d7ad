/*
 * Holds one record of eight String fields: reference, date, amount, operation, ccName, ccCard,
 * room and tpOperation, each set one at a time. It is Serializable, so instances can go through
 * Java serialization. toString lists all eight fields.
 */
package mx.com.telvinix.mposintegration.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it, and serialized copies written before such a change cannot be read back.
 */
public class MPosCheckinSearch implements Serializable {

    private String reference;
    private String date;
    /**
     * amount and date stay as text, so any number or date parsing has to happen outside this
     * class.
     */
    private String amount;
    private String operation;
    private String ccName;
    private String ccCard;
    private String room;
    private String tpOperation;

    public String getAmount() {
        return amount;
    }

    public String getCcCard() {
        return ccCard;
    }

    public String getCcName() {
        return ccName;
    }

    public String getDate() {
        return date;
    }

    public String getOperation() {
        return operation;
    }

    public String getReference() {
        return reference;
    }

    public String getRoom() {
        return room;
    }

    public String getTpOperation() {
        return tpOperation;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCcCard(String ccCard) {
        this.ccCard = ccCard;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setTpOperation(String tpOperation) {
        this.tpOperation = tpOperation;
    }

    @Override
    public String toString() {
        return "MPosCheckinSearch{" +
                "reference='" + reference + '\'' +
                ", date='" + date + '\'' +
                ", amount='" + amount + '\'' +
                ", operation='" + operation + '\'' +
                ", ccName='" + ccName + '\'' +
                ", ccCard='" + ccCard + '\'' +
                ", room='" + room + '\'' +
                ", tpOperation='" + tpOperation + '\'' +
                '}';
    }
}
