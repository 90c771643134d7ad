/*
 * Carries everything one payment operation may need in a single mutable bean: user and password
 * values, the amount and reference, chip and card data, fields such as room, table and tipAmount,
 * rewards and cashback flags, a BeanPhoneDevice and a MITEnvironment. Callers build it with the
 * no-argument constructor and fill only the fields their operation uses. Nothing here validates a
 * value or ties fields together. toString renders every field in declaration order and passes
 * seven of them through hide, so those show as **** instead of their content.
 */
package mx.com.telvinix.mitcontroller.beans;

import mx.com.telvinix.mitcontroller.enums.MITEnvironment;

public class BeanPaymentRequest {

    /**
     * No field has an initializer, so after construction every String and object is null and every
     * boolean is false. An operation that reads a field it never set sees those defaults.
     */
    private String user;
    /**
     * password is one of the seven values hide masks in toString; the others are cvv, newPassword,
     * tracks, pinCC, cardNumber and cardExpiration.
     */
    private String password;
    private String company;
    private String merchant;
    /**
     * company, merchant and branch are separate strings with no format rule here; each is returned
     * and printed exactly as set.
     */
    private String branch;
    /**
     * operationType is free text; no method here checks it against a list of allowed values.
     */
    private String operationType;
    private String country;
    private String currency;
    private String cvv;

    private String userTransaction;
    private String amount;
    private String reference;
    /**
     * limitMCI and newPassword are plain text like the rest; toString masks newPassword but not
     * limitMCI.
     */
    private String limitMCI;
    private String newPassword;

    private String typeCard;
    private String ccType;
    /**
     * tracks is masked in toString, while tags, arqc, ksn and maskedPan are printed exactly as
     * stored.
     */
    private String tracks;
    private String tags;
    private String chipName;
    private String pinCC;
    private String postEntryMode;
    private String arqc;
    private String appID;
    private String appIDLabel;
    private String ksn;
    private String maskedPan;
    /**
     * The three entry flags are independent booleans, and nothing keeps them consistent; for
     * example, isChipAndPinTransaction may be true while isChipTransaction is false.
     */
    private boolean isChipTransaction;
    private boolean isContactlessTransaction;
    private boolean isChipAndPinTransaction;

    /**
     * room, waiter, turn and table have no defaults or checks, so an operation that does not use
     * them leaves them null.
     */
    private String room;
    private String waiter;
    private String turn;
    private String table;
    /**
     * tipAmount, like amount and cashBackAmount, is a String; no arithmetic or formatting happens
     * here, so any sum of them is left to the caller.
     */
    private String tipAmount;

    /**
     * cardNumber and cardExpiration are masked in toString, while cardHolder is printed as stored.
     */
    private String cardNumber;
    private String cardExpiration;
    private String cardHolder;

    private String rewardsAction;
    /**
     * Boolean fields named isX pair with setX and isX accessors, so under JavaBeans rules the
     * properties are rewarded, vip, cashBack and so on, not isRewarded.
     */
    private boolean isRewarded;
    private boolean isVip;

    /**
     * beanPhoneDevice is held by reference: the setter stores the caller's object, so later
     * changes to that object show through this request.
     */
    private BeanPhoneDevice beanPhoneDevice;
    private String folio;
    private String auth;
    private String cashBackAmount;
    /**
     * isCashBack and cashBackAmount are set separately and never checked against each other, so
     * the flag can be false while an amount is present.
     */
    private boolean isCashBack;

    /**
     * environment is an enum reference that stays null until setEnvironment is called; nothing
     * here picks a default.
     */
    private MITEnvironment environment;

    public BeanPaymentRequest() {}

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

    public String getCardExpiration() {
        return cardExpiration;
    }

    public String getCardHolder() {
        return cardHolder;
    }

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

    public MITEnvironment getEnvironment() {
        return environment;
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

    public String getNewPassword() {
        return newPassword;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getPassword() {
        return password;
    }

    public String getPinCC() {
        return pinCC;
    }

    public String getPostEntryMode() {
        return postEntryMode;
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

    /**
     * Getter for the isCashBack field. The field's is prefix is dropped from the accessor names,
     * so the pair is isCashBack and setCashBack.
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

    public String getWaiter() {
        return waiter;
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

    public void setCardExpiration(String cardExpiration) {
        this.cardExpiration = cardExpiration;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Changes only the flag; cashBackAmount is untouched, so clearing the flag leaves any earlier
     * amount in place.
     */
    public void setCashBack(boolean cashBack) {
        isCashBack = cashBack;
    }

    public void setCashBackAmount(String cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    /**
     * Setting this flag does not change isChipTransaction or isContactlessTransaction.
     */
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

    public void setEnvironment(MITEnvironment environment) {
        this.environment = environment;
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

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setRewardsAction(String rewardsAction) {
        this.rewardsAction = rewardsAction;
    }

    /**
     * Sets only the isRewarded flag; rewardsAction is a separate text field and keeps its previous
     * value.
     */
    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    public void setRoom(String room) {
        this.room = room;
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

    /**
     * Fields appear in declaration order, and a field added to the class shows up in the output
     * only if it is also added here.
     */
    @Override
    public String toString() {

        // Builds text from every field. Unlike the other flags, isCashBack and environment are
        // quoted, e.g. isCashBack='false', and an unset environment prints environment='null'.
        // beanPhoneDevice is printed through its own toString. Credentials and card data appear only
        // as a placeholder.
        return "BeanPaymentRequest{" +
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
                ", beanPhoneDevice=" + beanPhoneDevice +
                ", folio='" + folio + '\'' +
                ", auth='" + auth + '\'' +
                ", cashBackAmount='" + cashBackAmount + '\'' +
                ", isCashBack='" + isCashBack + '\'' +
                ", environment='" + environment + '\'' +
                '}';

    }

    /**
     * Masks a value for toString. A null stays null, so an unset field still prints as 'null'. Any
     * non-null value, whatever its length, becomes the same four asterisks; for example, a
     * 16-digit card number and a 3-digit cvv both print ****. Neither the content nor the length
     * of a set value reaches the text.
     */
    private static String hide(String value) {
        return value == null ? null : "****";
    }

}
