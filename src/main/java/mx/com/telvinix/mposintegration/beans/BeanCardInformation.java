/*
 * Mutable holder for one card's data: expiration, holder name, masked PAN, reading type, a TLV
 * string and a chip-and-PIN flag. Each field has a plain getter and setter with no checks, so any
 * String or ReadingType field stays null until it is set. toString prints all six fields, TLV
 * first, as a readable dump.
 */
package mx.com.telvinix.mposintegration.beans;

import mx.com.telvinix.mposintegration.enums.ReadingType;

public class BeanCardInformation {
    private String cardExpiration;
    private String cardHolderName;
    /**
     * Read through isChipAndPin() and written through setChipAndPin(); defaults to false when
     * never set.
     */
    private boolean isChipAndPin;
    private String maskedPan;
    private ReadingType readingType;
    private String tlv;

    public String getCardExpiration() {
        return cardExpiration;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public ReadingType getReadingType() {
        return readingType;
    }

    public String getTlv() {
        return tlv;
    }

    public boolean isChipAndPin() {
        return isChipAndPin;
    }

    public void setCardExpiration(String cardExpiration) {
        this.cardExpiration = cardExpiration;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setChipAndPin(boolean chipAndPin) {
        isChipAndPin = chipAndPin;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setReadingType(ReadingType readingType) {
        this.readingType = readingType;
    }

    public void setTlv(String tlv) {
        this.tlv = tlv;
    }

    @Override
    public String toString() {
        // A null field prints as the text null instead of throwing.
        return "BeanCardInformation{" +
                "tlv='" + tlv + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", cardExpiration='" + cardExpiration + '\'' +
                ", readingType=" + readingType +
                ", isChipAndPin=" + isChipAndPin +
                '}';
    }
}
