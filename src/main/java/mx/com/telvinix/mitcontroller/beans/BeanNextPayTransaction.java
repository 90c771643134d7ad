/*
 * Holds one transaction record as eight text fields, each with a getter and setter and no
 * validation; toString prints them all quoted.
 */
package mx.com.telvinix.mitcontroller.beans;

public class BeanNextPayTransaction {

    /**
     * These fields have no access modifier, so classes in the same package can read and assign
     * them directly, bypassing the accessors.
     */
    String id;
    String card;
    /**
     * amount, date and intents are Strings: nothing here parses them, so an amount or a count in
     * intents is only ever compared or shown as text unless a caller converts it.
     */
    String amount;
    String reference;
    String date;
    String status;
    String intents;
    String stOffline;

    /**
     * The no-argument constructor leaves every field null, and toString then shows each one as
     * 'null'.
     */
    public BeanNextPayTransaction() {}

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
        return "BeanNextPayTransaction{" +
                "id='" + id + '\'' +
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
