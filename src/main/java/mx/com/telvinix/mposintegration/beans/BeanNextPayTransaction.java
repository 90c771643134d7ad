/*
 * Mutable holder for one transaction record with eight fields, all kept as strings, including
 * amount, date, intents and stOffline, so no parsing or validation happens here. Getters and
 * setters pass references straight through, and any field never set stays null. toString lists the
 * fields starting with id as a readable dump.
 */
package mx.com.telvinix.mposintegration.beans;

public class BeanNextPayTransaction {
    /**
     * Fields are package-private, so other classes in this package can read or write them without
     * going through the setters.
     */
    String amount;
    String card;
    String date;
    String id;
    String intents;
    String reference;
    String stOffline;
    String status;

    public String getAmount() {
        return amount;
    }

    public String getCard() {
        return card;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getIntents() {
        return intents;
    }

    public String getReference() {
        return reference;
    }

    public String getStOffline() {
        return stOffline;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntents(String intents) {
        this.intents = intents;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStOffline(String stOffline) {
        this.stOffline = stOffline;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The order here differs from the declaration order, with id first; a null field prints as
        // null.
        return "BeanNextPayTransaction{" +
                "id='" + id + "'" +
                ", card='" + card + '\'' +
                ", amount='" + amount + '\'' +
                ", reference='" + reference + '\'' +
                ", date='" + date + '\'' +
                ", status='" + status + '\'' +
                ", intents='" + intents + '\'' +
                ", stOffline='" + stOffline + '\'' +
                '}';
    }
}
