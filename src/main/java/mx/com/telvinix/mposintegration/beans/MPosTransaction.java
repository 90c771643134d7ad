/*
 * Holds one payment transaction result. The object is built in one of two ways: empty and then
 * filled through setters, or parsed from an XML response string by the three-argument constructor.
 * That constructor pulls each field out by tag name with MposHelper.extractXmlValue and runs the
 * two voucher texts through Rc4Cipher.decrypt using a string resource from the given Context. It
 * maps flag and response tags onto booleans and the MPosResponse enum. When a cashback amount is
 * present, it rewrites amount and the cashback fields into their split, formatted form. Instances
 * are Serializable, so they can be passed whole, and toString renders every field.
 */
package mx.com.telvinix.mposintegration.beans;

import android.content.Context;

import app.util.MposHelper;
import app.util.PaymentFormatter;
import crypto.Rc4Cipher;

import java.io.Serializable;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.MPosResponse;
import mx.com.telvinix.mposintegration.xml.XML;

public class MPosTransaction implements Serializable, XML {

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String reference;

    /**
     * The XML constructor fills this from the foliocpagos tag, not from a tag named folio.
     */
    private String folio;

    private String auth;

    private String amount;

    private String cdResponse;

    private String cdError;

    /**
     * Not read from one fixed tag: the XML constructor fills it from friendly_response on a denied
     * response and from nb_error on an error response, and leaves it null for any other response.
     */
    private String nbError;

    private String time;

    private String date;

    private String nbCompany;

    private String nbMerchant;

    private String nbStreet;

    private String ccType;

    /**
     * Starts as the tp_operation tag, but the XML constructor overwrites it with CASHBACK whenever
     * importe_cashback is present and non-empty.
     */
    private String tpOperation;

    private String ccName;

    private String ccNumber;

    /**
     * Read from cc_expmonth; ccYear likewise comes from cc_expyear.
     */
    private String ccMonth;

    private String ccYear;

    private String ccBank;

    private String ccMark;

    /**
     * Both voucher fields hold what Rc4Cipher.decrypt returned, not the raw tag text.
     */
    private String voucherClient;

    private String voucherCommerce;

    private String arqc;

    private String appID;

    private String appIDLabel;

    private String authorizedAmount;

    private String stVoucher;

    private String iataline;

    private String ticket;

    private String agency;

    /**
     * Stays null when the response tag is none of approved, denied or error, so readers of
     * getResponse must handle null.
     */
    private MPosResponse response;

    /**
     * Both flags stay false unless their tag is exactly 1: st_qps drives this one and cp drives
     * isChipPin.
     */
    private boolean isQPS;

    private boolean isChipPin;

    private String idMPosTransaction;

    /**
     * After cashback parsing this is the cashback minus the commission, formatted, not the raw
     * importe_cashback value.
     */
    private String amountCashback;

    private String commissionCashBack;

    private String user;

    private String company;

    private String paymentType;

    private String paymentMode;

    private String instrument;

    private String userTransaction;

    private String branch;

    private String currency;

    private String token;

    /**
     * Leaves every reference field null and both flags false; callers populate it through the
     * setters.
     */
    public MPosTransaction() {
    }

    public String getAgency() {
        return agency;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountCashback() {
        return amountCashback;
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

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    public String getBranch() {
        return branch;
    }

    public String getCcBank() {
        return ccBank;
    }

    public String getCcMark() {
        return ccMark;
    }

    public String getCcMonth() {
        return ccMonth;
    }

    public String getCcName() {
        return ccName;
    }

    public String getCcNumber() {
        return ccNumber;
    }

    public String getCcType() {
        return ccType;
    }

    public String getCcYear() {
        return ccYear;
    }

    public String getCdError() {
        return cdError;
    }

    public String getCdResponse() {
        return cdResponse;
    }

    public String getCommissionCashBack() {
        return commissionCashBack;
    }

    public String getCompany() {
        return company;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDate() {
        return date;
    }

    public String getFolio() {
        return folio;
    }

    public String getIataline() {
        return iataline;
    }

    public String getIdMPosTransaction() {
        return idMPosTransaction;
    }

    public String getInstrument() {
        return instrument;
    }

    public String getNbCompany() {
        return nbCompany;
    }

    public String getNbError() {
        return nbError;
    }

    public String getNbMerchant() {
        return nbMerchant;
    }

    public String getNbStreet() {
        return nbStreet;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getReference() {
        return reference;
    }

    public MPosResponse getResponse() {
        return response;
    }

    public String getStVoucher() {
        return stVoucher;
    }

    public String getTicket() {
        return ticket;
    }

    public String getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public String getTpOperation() {
        return tpOperation;
    }

    public String getUser() {
        return user;
    }

    public String getUserTransaction() {
        return userTransaction;
    }

    public String getVoucherClient() {
        return voucherClient;
    }

    public String getVoucherCommerce() {
        return voucherCommerce;
    }

    public boolean isChipPin() {
        return isChipPin;
    }

    public boolean isQPS() {
        return isQPS;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountCashback(String amountCashback) {
        this.amountCashback = amountCashback;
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

    public void setAuthorizedAmount(String authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setCcBank(String ccBank) {
        this.ccBank = ccBank;
    }

    public void setCcMark(String ccMark) {
        this.ccMark = ccMark;
    }

    public void setCcMonth(String ccMonth) {
        this.ccMonth = ccMonth;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public void setCcNumber(String ccNumber) {
        this.ccNumber = ccNumber;
    }

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    public void setCcYear(String ccYear) {
        this.ccYear = ccYear;
    }

    public void setCdError(String cdError) {
        this.cdError = cdError;
    }

    public void setCdResponse(String cdResponse) {
        this.cdResponse = cdResponse;
    }

    public void setChipPin(boolean isChipPin) {
        this.isChipPin = isChipPin;
    }

    public void setCommissionCashBack(String commissionCashBack) {
        this.commissionCashBack = commissionCashBack;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public void setIataline(String iataline) {
        this.iataline = iataline;
    }

    public void setIdMPosTransaction(String idMPosTransaction) {
        this.idMPosTransaction = idMPosTransaction;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public void setNbCompany(String nbCompany) {
        this.nbCompany = nbCompany;
    }

    public void setNbError(String nbError) {
        this.nbError = nbError;
    }

    public void setNbMerchant(String nbMerchant) {
        this.nbMerchant = nbMerchant;
    }

    public void setNbStreet(String nbStreet) {
        this.nbStreet = nbStreet;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setQPS(boolean isQPS) {
        this.isQPS = isQPS;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Changing the response here does not touch nbError, so a caller switching to DENIED or ERROR
     * sets the message separately.
     */
    public void setResponse(MPosResponse response) {
        this.response = response;
    }

    public void setStVoucher(String stVoucher) {
        this.stVoucher = stVoucher;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTpOperation(String tpOperation) {
        this.tpOperation = tpOperation;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserTransaction(String userTransaction) {
        this.userTransaction = userTransaction;
    }

    public void setVoucherClient(String voucherClient) {
        this.voucherClient = voucherClient;
    }

    public void setVoucherCommerce(String voucherCommerce) {
        this.voucherCommerce = voucherCommerce;
    }

    /**
     * Concatenates every field, with nulls printed as null; the paymentMode value appears under
     * the label paymentPay.
     */
    @Override
    public String toString() {
        return "MposTransaction{" +
                "reference='" + reference + '\'' +
                ", folio='" + folio + '\'' +
                ", auth='" + auth + '\'' +
                ", amount='" + amount + '\'' +
                ", cdResponse='" + cdResponse + '\'' +
                ", cdError='" + cdError + '\'' +
                ", nbError='" + nbError + '\'' +
                ", time='" + time + '\'' +
                ", date='" + date + '\'' +
                ", nbCompany='" + nbCompany + '\'' +
                ", nbMerchant='" + nbMerchant + '\'' +
                ", nbStreet='" + nbStreet + '\'' +
                ", ccType='" + ccType + '\'' +
                ", tpOperation='" + tpOperation + '\'' +
                ", ccName='" + ccName + '\'' +
                ", ccNumber='" + ccNumber + '\'' +
                ", ccMonth='" + ccMonth + '\'' +
                ", ccYear='" + ccYear + '\'' +
                ", ccBank='" + ccBank + '\'' +
                ", ccMark='" + ccMark + '\'' +
                ", voucherClient='" + voucherClient + '\'' +
                ", voucherCommerce='" + voucherCommerce + '\'' +
                ", arqc='" + arqc + '\'' +
                ", appID='" + appID + '\'' +
                ", appIDLabel='" + appIDLabel + '\'' +
                ", authorizedAmount='" + authorizedAmount + '\'' +
                ", stVoucher='" + stVoucher + '\'' +
                ", iataline='" + iataline + '\'' +
                ", ticket='" + ticket + '\'' +
                ", agency='" + agency + '\'' +
                ", response=" + response +
                ", isQPS=" + isQPS +
                ", isChipPin=" + isChipPin +
                ", idMPosTransaction=" + idMPosTransaction +
                ", amountCashback=" + amountCashback +
                ", commissionCashBack=" + commissionCashBack +
                ", user=" + user +
                ", company=" + company +
                ", paymentType=" + paymentType +
                ", paymentPay=" + paymentMode +
                ", instrument=" + instrument +
                ", userTransaction=" + userTransaction +
                ", branch=" + branch +
                ", currency=" + currency +
                ", token=" + token +
                '}';
    }

    /**
     * Parses a response XML string into this object. mPosDeviceReader is accepted but not read in
     * this body. The context is used only to look up R.string.cp for the voucher decryption. Each
     * tag is looked up by its exact name, so a field whose tag is renamed or absent receives
     * whatever extractXmlValue returns for a missing tag.
     */
    public MPosTransaction(String xml, MPosDeviceReader mPosDeviceReader, Context context) {

        Rc4Cipher rc4 = new Rc4Cipher();
        MposHelper helper = new MposHelper();

        // Plain tag copies whose relative order doesn't matter, but they must all run before the
        // cashback block, which reads amount.
        this.reference = helper.extractXmlValue("reference", xml);
        this.folio = helper.extractXmlValue("foliocpagos", xml);
        this.auth = helper.extractXmlValue("auth", xml);
        this.amount = helper.extractXmlValue("amount", xml);
        this.cdResponse = helper.extractXmlValue("cd_response", xml);
        this.cdError = helper.extractXmlValue("cd_error", xml);
        this.time = helper.extractXmlValue("time", xml);
        this.date = helper.extractXmlValue("date", xml);
        this.nbCompany = helper.extractXmlValue("nb_company", xml);
        this.nbMerchant = helper.extractXmlValue("nb_merchant", xml);
        this.nbStreet = helper.extractXmlValue("nb_street", xml);
        this.ccType = helper.extractXmlValue("cc_type", xml);
        this.tpOperation = helper.extractXmlValue("tp_operation", xml);
        this.ccName = helper.extractXmlValue("cc_name", xml);
        this.ccNumber = helper.extractXmlValue("cc_number", xml);
        this.ccMonth = helper.extractXmlValue("cc_expmonth", xml);
        this.ccYear = helper.extractXmlValue("cc_expyear", xml);
        this.ccBank = helper.extractXmlValue("cc_bank", xml);
        this.ccMark = helper.extractXmlValue("cc_mark", xml);
        this.arqc = helper.extractXmlValue("arqc", xml);
        this.appID = helper.extractXmlValue("appid", xml);
        this.appIDLabel = helper.extractXmlValue("appidlabel", xml);
        this.authorizedAmount = helper.extractXmlValue("authorized_amount", xml);
        this.stVoucher = helper.extractXmlValue("st_voucher", xml);
        this.iataline = helper.extractXmlValue("iataLine", xml);
        this.ticket = helper.extractXmlValue("ticket", xml);
        this.agency = helper.extractXmlValue("agency", xml);

        // Both vouchers pass through rc4.decrypt with the same string resource as the second
        // argument; the stored value is whatever decrypt returns.
        this.voucherClient = rc4.decrypt(helper.extractXmlValue("voucher_cliente", xml), context.getString(R.string.cp));
        this.voucherCommerce = rc4.decrypt(helper.extractXmlValue("voucher_comercio", xml), context.getString(R.string.cp));

        // String.equals on the extracted text: only exactly 1 sets the flag, while 0, an empty
        // string or any other text leaves it false.
        if (helper.extractXmlValue("st_qps", xml).equals("1")){
            this.isQPS = true;
        }

        if (helper.extractXmlValue("cp", xml).equals("1")){
            this.isChipPin = true;
        }

        // Exact, case-sensitive match against three literals; for example, Approved with a capital
        // A matches none of them and leaves response null. The tag is extracted again for each
        // test.
        if (helper.extractXmlValue("response", xml).equals("approved")){
            this.response = MPosResponse.APPROVED;
        } else if (helper.extractXmlValue("response", xml).equals("denied")){
            this.response = MPosResponse.DENIED;
            // Denied responses take their readable message from friendly_response.
            this.nbError = helper.extractXmlValue("friendly_response", xml);
        } else if (helper.extractXmlValue("response", xml).equals("error")){
            this.response = MPosResponse.ERROR;
            // Error responses take their message from nb_error instead.
            this.nbError = helper.extractXmlValue("nb_error", xml);
        }

        // Cashback: split the total into purchase amount and cashback net of commission
        if (helper.extractXmlValue("importe_cashback", xml) != null){
            // Runs only when importe_cashback is present and non-empty; otherwise amount keeps the
            // raw tag text and both cashback fields stay null.
            if (!helper.extractXmlValue("importe_cashback", xml).isEmpty()){
                PaymentFormatter paymentFormatter = new PaymentFormatter();
                double amountCashBackDouble;
                double amountPay;

                // Forces the operation type no matter what tp_operation held.
                this.tpOperation = "CASHBACK";
                this.amountCashback = helper.extractXmlValue("importe_cashback", xml);
                this.commissionCashBack = helper.extractXmlValue("comision_cashback", xml);
                // Worked example: amount 150.00, importe_cashback 50.00 and comision_cashback 5.00
                // give amountPay 100.0 and amountCashBackDouble 45.0. Both subtractions use the
                // raw tag strings, so they must run before the lines below replace amount and
                // amountCashback. Text that isn't a number makes Double.valueOf throw
                // NumberFormatException out of the constructor.
                amountPay = Double.valueOf(amount) - Double.valueOf(amountCashback);
                amountCashBackDouble =(Double.valueOf(amountCashback)) - (Double.valueOf(commissionCashBack));

                // formatAmount receives the String form of the double, such as 100.0, and its
                // result overwrites amount, so afterwards the field no longer equals the amount
                // tag.
                amount = paymentFormatter.formatAmount(String.valueOf(amountPay));
                amountCashback = paymentFormatter.formatAmount(String.valueOf(amountCashBackDouble));
                // The commission is not reduced, only passed through formatAmount.
                commissionCashBack = paymentFormatter.formatAmount(String.valueOf(commissionCashBack));
            }
        }
    }
}
