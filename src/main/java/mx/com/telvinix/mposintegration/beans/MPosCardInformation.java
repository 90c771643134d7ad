/*
 * Carries what was read from a card: holder name, masked number, expiration, the ReadingType used,
 * the isEMV, isAmexSwipe and isRewards flags, and the binRewards list of Strings. It is a getter
 * and setter holder with no logic of its own; toString prints every field.
 */
package mx.com.telvinix.mposintegration.beans;

import java.util.ArrayList;

import mx.com.telvinix.mposintegration.enums.ReadingType;

public class MPosCardInformation {

    private String cardHolderName;
    private String maskedPan;
    private String cardExpiration;
    /**
     * The three flags default to false and are set independently; nothing here links isRewards to
     * whether binRewards holds any entries.
     */
    private boolean isEMV;
    private boolean isAmexSwipe;
    private boolean isRewards;
    private ReadingType readingType;
    /**
     * setBinRewards stores the caller's list by reference and getBinRewards returns that same
     * list, so changes on either side are shared. It is null until set, and toString prints it
     * through the list's own toString.
     */
    private ArrayList<String> binRewards;

    public ArrayList<String> getBinRewards() {
        return binRewards;
    }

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

    public boolean isAmexSwipe() {
        return isAmexSwipe;
    }

    public boolean isEMV() {
        return isEMV;
    }

    public boolean isRewards() {
        return isRewards;
    }

    public void setAmexSwipe(boolean amexSwipe) {
        isAmexSwipe = amexSwipe;
    }

    public void setBinRewards(ArrayList<String> binRewards) {
        this.binRewards = binRewards;
    }

    public void setCardExpiration(String cardExpiration) {
        this.cardExpiration = cardExpiration;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setEMV(boolean EMV) {
        isEMV = EMV;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setReadingType(ReadingType readingType) {
        this.readingType = readingType;
    }

    public void setRewards(boolean rewards) {
        isRewards = rewards;
    }

    @Override
    public String toString() {
        return "MPosCardInformation{" +
                "cardHolderName='" + cardHolderName + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", cardExpiration='" + cardExpiration + '\'' +
                ", readingType=" + readingType +
                ", isAmexSwipe=" + isAmexSwipe +
                ", isEMV=" + isEMV +
                ", isRewards=" +isRewards +
                ", binRewards=" + binRewards +
                '}';
    }
}
