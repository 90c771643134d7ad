/*
 * Carries the inputs a card payment request may need in one mutable object: login and merchant
 * identity, amount and reference, card and chip data, the room, waiter, turn, table and tip
 * fields, cash-back, and the reader and phone beans. Fields are filled one at a time through
 * setters and read back through getters. No method checks, converts or cross-validates them, so a
 * caller must set the fields its operation uses before passing the object on. toString builds a
 * log line with secrets masked by hide. The setCardBlock overload turns a card type enum into the
 * one-letter code kept in cardBlock.
 */
package mx.com.telvinix.mposintegration.beans;

import java.util.ArrayList;

import mx.com.telvinix.mposintegration.enums.MPosCardType;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.ReadingType;
import mx.com.telvinix.mposintegration.enums.SellType;

public class BeanRequestPayment {
    /**
     * Amounts, passwords and card data are all kept as Strings exactly as set; nothing here
     * parses, trims or formats them, so format rules such as decimal places are up to whoever
     * fills and reads the bean.
     */
    private String  user, password, company, merchant, branch,operationType, country, currency, cvv, userTransaction,
            amount, reference, limitMCI, newPassword, typeCard, ccType, tracks, tags, chipName, pinCC, postEntryMode, arqc,
            appID, appIDLabel, ksn, maskedPan;
    /**
     * The three chip flags are independent booleans that default to false; no setter clears the
     * others, so a caller that reuses an instance for a different kind of read must reset the
     * flags it no longer wants.
     */
    private boolean isChipTransaction, isContactlessTransaction, isChipAndPinTransaction;

    /**
     * cardNumber and cardExpiration are masked by toString, while maskedPan above and cardHolder
     * here are printed exactly as stored.
     */
    private String room,waiter, turn, table, tipAmount, cardNumber, cardExpiration, cardHolder, rewardsAction;
    /**
     * Like the other flags, isRewarded and isVip stay false until set; rewardsAction is a separate
     * String that nothing here ties to isRewarded.
     */
    private boolean isRewarded;
    private boolean isVip;
    /**
     * The three enum fields start as null; toString prints each through the enum's own string
     * form, or as null when unset.
     */
    private SellType sellType;
    private MPosDeviceReader mposDeviceReader;
    private ReadingType readingType;

    /**
     * Nested beans are held by reference and printed through their own toString; the
     * MPosBeanReader version leaves out the reader's mac and isCute.
     */
    private MPosDCCTransaction           mPosDCCTransaction;
    private String                       folio, auth;
    /**
     * cashBackAmount and isCashBack are set separately, and nothing keeps them consistent, e.g. an
     * amount can be present while the flag is false.
     */
    private String                       cashBackAmount;
    private boolean                      isCashBack;
    private MPosBeanReader               mposBeanReader;
    private BeanPhoneDevice              beanPhoneDevice;
    /**
     * The list passed to setPromotions is stored as is, so later changes the caller makes to it
     * show through getPromotions; toString does not print it.
     */
    private ArrayList<Integer>           promotions;
    /**
     * Written either as a raw String or as the one-letter code from the setCardBlock overload that
     * takes an MPosCardType; toString does not print it.
     */
    private String cardBlock;

    public String getAmount() {
        return amount;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppIDLabel() {
        return appIDLabel;
    }

    public String getArqc() {
        return arqc;
    }

    public String getAuth() {
        return auth;
    }

    public BeanPhoneDevice getBeanPhoneDevice() {
        return beanPhoneDevice;
    }

    public String getBranch() {
        return branch;
    }

    public String getCardBlock() {
        return cardBlock;
    }

    public String getCardExpiration() {
        return cardExpiration;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    /**
     * Returns the full stored number; only toString masks it, so code that logs this getter's
     * result prints the real value.
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public String getCashBackAmount() {
        return cashBackAmount;
    }

    public String getCcType() {
        return ccType;
    }

    public String getChipName() {
        return chipName;
    }

    public String getCompany() {
        return company;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCvv() {
        return cvv;
    }

    public String getFolio() {
        return folio;
    }

    public String getKsn() {
        return ksn;
    }

    public String getLimitMCI() {
        return limitMCI;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getMerchant() {
        return merchant;
    }

    public MPosBeanReader getMposBeanReader() {
        return mposBeanReader;
    }

    public MPosDeviceReader getMposDeviceReader() {
        return mposDeviceReader;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOperationType() {
        return operationType;
    }

    /**
     * Returns the raw password; the mask applies only inside toString, so passing this value to a
     * logger exposes it.
     */
    public String getPassword() {
        return password;
    }

    public String getPinCC() {
        return pinCC;
    }

    public String getPostEntryMode() {
        return postEntryMode;
    }

    public ArrayList<Integer> getPromotions() {
        return promotions;
    }

    public ReadingType getReadingType() {
        return readingType;
    }

    public String getReference() {
        return reference;
    }

    public String getRewardsAction() {
        return rewardsAction;
    }

    public String getRoom() {
        return room;
    }

    public SellType getSellType() {
        return sellType;
    }

    public String getTable() {
        return table;
    }

    public String getTags() {
        return tags;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public String getTracks() {
        return tracks;
    }

    public String getTurn() {
        return turn;
    }

    public String getTypeCard() {
        return typeCard;
    }

    public String getUser() {
        return user;
    }

    public String getUserTransaction() {
        return userTransaction;
    }

    public String getWaiter() {
        return waiter;
    }

    public MPosDCCTransaction getmPosDCCTransaction() {
        return mPosDCCTransaction;
    }

    /**
     * Flags are read through isX getters and written through setX setters whose parameter drops
     * the is prefix, e.g. setCashBack(true) makes isCashBack() return true.
     */
    public boolean isCashBack() {
        return isCashBack;
    }

    public boolean isChipAndPinTransaction() {
        return isChipAndPinTransaction;
    }

    public boolean isChipTransaction() {
        return isChipTransaction;
    }

    public boolean isContactlessTransaction() {
        return isContactlessTransaction;
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppIDLabel(String appIDLabel) {
        this.appIDLabel = appIDLabel;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setBeanPhoneDevice(BeanPhoneDevice beanPhoneDevice) {
        this.beanPhoneDevice = beanPhoneDevice;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setCardBlock(String cardBlock) {
        this.cardBlock = cardBlock;
    }

    public void setCardExpiration(String cardExpiration) {
        this.cardExpiration = cardExpiration;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCashBack(boolean cashBack) {
        isCashBack = cashBack;
    }

    public void setCashBackAmount(String cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    public void setChipAndPinTransaction(boolean chipAndPinTransaction) {
        isChipAndPinTransaction = chipAndPinTransaction;
    }

    public void setChipName(String chipName) {
        this.chipName = chipName;
    }

    public void setChipTransaction(boolean chipTransaction) {
        isChipTransaction = chipTransaction;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContactlessTransaction(boolean contactlessTransaction) {
        isContactlessTransaction = contactlessTransaction;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setLimitMCI(String limitMCI) {
        this.limitMCI = limitMCI;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setMposBeanReader(MPosBeanReader mposBeanReader) {
        this.mposBeanReader = mposBeanReader;
    }

    public void setMposDeviceReader(MPosDeviceReader mposDeviceReader) {
        this.mposDeviceReader = mposDeviceReader;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPinCC(String pinCC) {
        this.pinCC = pinCC;
    }

    public void setPostEntryMode(String postEntryMode) {
        this.postEntryMode = postEntryMode;
    }

    public void setPromotions(ArrayList<Integer> promotions) {
        this.promotions = promotions;
    }

    public void setReadingType(ReadingType readingType) {
        this.readingType = readingType;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    public void setRewardsAction(String rewardsAction) {
        this.rewardsAction = rewardsAction;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setSellType(SellType sellType) {
        this.sellType = sellType;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    public void setTurn(String turn) {
        this.turn = turn;
    }

    public void setTypeCard(String typeCard) {
        this.typeCard = typeCard;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserTransaction(String userTransaction) {
        this.userTransaction = userTransaction;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setWaiter(String waiter) {
        this.waiter = waiter;
    }

    public void setmPosDCCTransaction(MPosDCCTransaction mPosDCCTransaction) {
        this.mPosDCCTransaction = mPosDCCTransaction;
    }

    /**
     * Built by plain concatenation, so a null String field prints as the text null inside its
     * quotes, and a null nested bean prints as null.
     */
    @Override
    public String toString() {
        // Prints every field except promotions and cardBlock. Credentials and card data appear only
        // as a placeholder. Only isCashBack is wrapped in
        // quotes, so code that reads these lines cannot expect one format for every flag.
        return "BeanRequestPayment{" +
                "user='" + user + '\'' +
                ", password='" + hide(password) + '\'' +
                ", company='" + company + '\'' +
                ", merchant='" + merchant + '\'' +
                ", branch='" + branch + '\'' +
                ", operationType='" + operationType + '\'' +
                ", country='" + country + '\'' +
                ", currency='" + currency + '\'' +
                ", cvv='" + hide(cvv) + '\'' +
                ", userTransaction='" + userTransaction + '\'' +
                ", amount='" + amount + '\'' +
                ", reference='" + reference + '\'' +
                ", limitMCI='" + limitMCI + '\'' +
                ", newPassword='" + hide(newPassword) + '\'' +
                ", typeCard='" + typeCard + '\'' +
                ", ccType='" + ccType + '\'' +
                ", tracks='" + hide(tracks) + '\'' +
                ", tags='" + tags + '\'' +
                ", chipName='" + chipName + '\'' +
                ", pinCC='" + hide(pinCC) + '\'' +
                ", postEntryMode='" + postEntryMode + '\'' +
                ", arqc='" + arqc + '\'' +
                ", appID='" + appID + '\'' +
                ", appIDLabel='" + appIDLabel + '\'' +
                ", ksn='" + ksn + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", isChipTransaction=" + isChipTransaction +
                ", isContactlessTransaction=" + isContactlessTransaction +
                ", isChipAndPinTransaction=" + isChipAndPinTransaction +
                ", room='" + room + '\'' +
                ", waiter='" + waiter + '\'' +
                ", turn='" + turn + '\'' +
                ", table='" + table + '\'' +
                ", tipAmount='" + tipAmount + '\'' +
                ", cardNumber='" + hide(cardNumber) + '\'' +
                ", cardExpiration='" + hide(cardExpiration) + '\'' +
                ", cardHolder='" + cardHolder + '\'' +
                ", rewardsAction='" + rewardsAction + '\'' +
                ", isRewarded=" + isRewarded +
                ", isVip=" + isVip +
                ", sellType=" + sellType +
                ", mposDeviceReader=" + mposDeviceReader +
                ", readingType=" + readingType +
                ", mposBeanReader=" + mposBeanReader +
                ", beanPhoneDevice=" + beanPhoneDevice +
                ", mPosDCCTransaction=" + mPosDCCTransaction +
                ", folio='" + folio + '\'' +
                ", auth='" + auth + '\'' +
                ", cashBackAmount='" + cashBackAmount + '\'' +
                ", isCashBack='" + isCashBack + '\'' +
                '}';
    }

    /**
     * Masks a value for logging: null stays null, so the log still shows that the field was never
     * set, and any other value becomes four asterisks whatever its length, so neither its content
     * nor its length shows.
     */
    private static String hide(String value) {
        return value == null ? null : "****";
    }

    /**
     * Maps a card type to the single letter kept in cardBlock: ALL gives A and DEBIT gives D.
     * Every other value, null included, gives C, because both == tests are simply false for null.
     * Example: setCardBlock(MPosCardType.DEBIT) stores D, which getCardBlock then returns. A
     * constant later added to MPosCardType would also give C unless it gets its own branch here.
     */
    public void setCardBlock(MPosCardType mPosCardType) {
        if(mPosCardType == MPosCardType.ALL)
            setCardBlock("A");
        else if (mPosCardType == MPosCardType.DEBIT)
            setCardBlock("D");
        else
            setCardBlock("C");
    }
}
