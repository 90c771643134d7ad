/*
 * Assembles the request bodies sent to the payment service, with one public getter per operation.
 * Most getters call a private builder that reads the shared BeanRequestPayment and composes markup
 * through XMLUtilities, or a JSON object, or an ampersand query string. The getter then passes
 * that text to AES.encrypt_AES and wraps the ciphertext with xmlResult in an mpgs envelope that
 * carries a numeric action code. Some builders first run the password or the whole body through
 * Rc4Cipher with a key read from a string resource, so those payloads are encrypted twice. The xml
 * field is scratch state that every builder and getter overwrites, so it holds only the result of
 * the most recent call.
 */
package mx.com.telvinix.mposintegration.xml;

import android.content.Context;

import crypto.Rc4Cipher;

import app.util.MposHelper;

import java.util.ArrayList;
import java.util.Objects;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.BeanRequestPayment;
import mx.com.telvinix.mposintegration.beans.MPosTransaction;
import mx.com.telvinix.mposintegration.beans.NextPayParameters;
import mx.com.telvinix.mposintegration.crypto.AES;
import mx.com.telvinix.mposintegration.enums.MPosCheckinOption;
import mx.com.telvinix.mposintegration.enums.MPosSearchCheckinType;
import mx.com.telvinix.mposintegration.enums.ReadingType;

import org.json.JSONObject;

/**
 * Builds all the XMLs that will be used on requests.
 */
public class XMLGenerator implements XML {
    /**
     * <p>
     * Request information bean.
     */
    private BeanRequestPayment beanRequestPayment;

    /**
     * <p>
     * Xml Utilities to get xml nodes and blocks.
     */
    private XMLUtilities xmlUtilities;

    /**
     * <p>
     * Xml request information.
     */
    private String xml;

    /**
     * <p>
     * Context used to get string resources.
     */
    private Context context;

    /**
     * <p>
     * Initialize bean and xml utilities from constructor.
     *
     * @param beanRequestInformation Request information.
     * @param context                Context to get string resources.
     */
    public XMLGenerator(BeanRequestPayment beanRequestInformation, Context context) {
        // The bean is kept by reference, so changes made to it after construction show up in later
        // builds from this instance.
        beanRequestPayment = beanRequestInformation;
        // The builders below use XMLUtilities for the business, transaction, DCC, sign, email and
        // data2 blocks, and for the node markup itself.
        xmlUtilities = new XMLUtilities(beanRequestPayment, context);
        this.context = context;
    }

    /**
     * <p>
     * Gets second block of data that all xmls have.
     *
     * @return XML.
     */
    private String getData2() {
        // Clears the shared field first so an earlier result is not prefixed to data2. xmlLogin
        // and xmlTransactions call this in the middle of an expression; their own assignment runs
        // after it and replaces the field with the full string.
        xml = "";

        // A null argument means no NextPay parameters are given; xmlMoto is the only builder that
        // forwards its caller's parameters instead.
        xml += xmlUtilities.getData2(null);

        return xml;
    }

    /**
     * <p>
     * Creates cancel transaction xml.
     *
     * @return XML.
     */
    private String xmlCancelTransaction() {
        StringBuilder xmlCanceTransaction = new StringBuilder();

        // The data1 text starts with the literal xml= and an opened VMCAMEXMCANCELACION tag, and
        // closeNode adds the matching end tag below, so the two names must stay identical.
        xmlCanceTransaction.append(xmlUtilities.openNode("data1"));
        xmlCanceTransaction.append("xml=<VMCAMEXMCANCELACION>");
        xmlCanceTransaction.append(xmlUtilities.getBusinessNode());
        // The transaction node is built by hand here rather than through getTransactionNode, so it
        // can carry the folio and authorization of the operation being cancelled.
        xmlCanceTransaction.append(xmlUtilities.openNode("transacction"));
        xmlCanceTransaction.append(xmlUtilities.addNode("amount", beanRequestPayment.getAmount()));
        xmlCanceTransaction.append(xmlUtilities.addNode("no_operacion", beanRequestPayment.getFolio()));
        xmlCanceTransaction.append(xmlUtilities.addNode("auth", beanRequestPayment.getAuth()));
        xmlCanceTransaction.append(xmlUtilities.addNode("usrtransacction", beanRequestPayment.getUserTransaction()));
        xmlCanceTransaction.append(xmlUtilities.addNode("crypto", "2"));
        xmlCanceTransaction.append(xmlUtilities.addNode("version", beanRequestPayment.getBeanPhoneDevice().getOperativeSystem() + " " + beanRequestPayment.getBeanPhoneDevice().getFrameworkVersion()));
        xmlCanceTransaction.append(xmlUtilities.closeNode("transacction"));
        xmlCanceTransaction.append(xmlUtilities.closeNode("VMCAMEXMCANCELACION"));
        xmlCanceTransaction.append(xmlUtilities.closeNode("data1"));

        // Logged before data2 is appended, so the log shows only the data1 part.
        MposHelper.log("XML Cancelación " + xmlCanceTransaction.toString());

        // data2 is appended after the closed data1 node rather than inside it;
        // getXMLCancelTransaction encrypts this combined text.
        xml = (xmlCanceTransaction.append(xmlUtilities.getData2(null)).toString());

        return xml;
    }

    /**
     * <p>
     * Creates cash back xml.
     *
     * @return XML.
     */
    private String xmlCashBack() {
        StringBuilder xmlCashBack = new StringBuilder();

        xmlCashBack.append(xmlUtilities.openNode("data1"));
        // Same shape as retail under a VMCAMEXBCASHBACK tag, except that no DCC node is added.
        xmlCashBack.append("xml=<VMCAMEXBCASHBACK>");
        xmlCashBack.append(xmlUtilities.getBusinessNode());
        xmlCashBack.append(xmlUtilities.getTransactionNode());
        xmlCashBack.append(xmlUtilities.closeNode("VMCAMEXBCASHBACK"));
        xmlCashBack.append(xmlUtilities.closeNode("data1"));

        MposHelper.log("XML Cashback " + xmlCashBack.toString());

        // data2 goes after the closed data1 node, as in the other card builders.
        xml = (xmlCashBack.append(xmlUtilities.getData2(null)).toString());

        return xml;
    }

    /**
     * <p>
     * Creates check transaction xml.
     *
     * @param reference Transaction reference.
     * @param date      Value sent in the date node.
     * @return XML.
     */
    private String xmlCheckTransaction(String reference, String date) {
        // Only the password is RC4-encrypted here, with the key from R.string.cp; the other nodes
        // stay plain until getXMLCheckTransaction AES-encrypts the whole body.
        Rc4Cipher rc4Cipher = new Rc4Cipher();

        // A flat list of sibling nodes with no enclosing data1 element. The reference is
        // upper-cased only, and a null reference throws before the string is built.
        xml = xmlUtilities.addNode("user", beanRequestPayment.getUser()) +
                xmlUtilities.addNode("pwd", rc4Cipher.encrypt(beanRequestPayment.getPassword(), context.getString(R.string.cp))) +
                xmlUtilities.addNode("id_company", beanRequestPayment.getCompany()) +
                xmlUtilities.addNode("date", date) +
                xmlUtilities.addNode("id_branch", beanRequestPayment.getBranch()) +
                xmlUtilities.addNode("reference", reference.toUpperCase()) +
                xmlUtilities.addNode("serial", beanRequestPayment.getBeanPhoneDevice().getSerialDevice());

        MposHelper.log("XML xmlCheckTransaction " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates check in xml.
     *
     * @return XML.
     */
    private String xmlCheckin() {
        StringBuilder xmlCheckin = new StringBuilder();

        xmlCheckin.append(xmlUtilities.openNode("data1"));
        // The body is the business, transaction and DCC blocks under a VMCAMEXBCHECKIN tag, the
        // same layout as retail.
        xmlCheckin.append("xml=<VMCAMEXBCHECKIN>");
        xmlCheckin.append(xmlUtilities.getBusinessNode());
        xmlCheckin.append(xmlUtilities.getTransactionNode());
        xmlCheckin.append(xmlUtilities.getDCCNode());
        xmlCheckin.append(xmlUtilities.closeNode("VMCAMEXBCHECKIN"));
        xmlCheckin.append(xmlUtilities.closeNode("data1"));

        MposHelper.log("XML Checkin " + xmlCheckin.toString());

        // The returned text is data1 followed by data2; getXMLCheckin chooses the action code.
        xml = (xmlCheckin.append(xmlUtilities.getData2(null)).toString());

        return xml;
    }

    /**
     * <p>
     * Creates check out xml.
     *
     * @return XML.
     */
    private String xmlCheckout() {
        StringBuilder xmlCheckin = new StringBuilder();

        xmlCheckin.append(xmlUtilities.openNode("data1"));
        // The hand-built transaction node leaves out auth, and a DCC node follows it inside the
        // checkout element.
        xmlCheckin.append("xml=<VMCAMEXMCHECKOUTEXPRESS>");
        xmlCheckin.append(xmlUtilities.getBusinessNode());
        xmlCheckin.append(xmlUtilities.openNode("transacction"));
        xmlCheckin.append(xmlUtilities.addNode("amount", beanRequestPayment.getAmount()));
        xmlCheckin.append(xmlUtilities.addNode("no_operacion", beanRequestPayment.getFolio()));
        xmlCheckin.append(xmlUtilities.addNode("usrtransacction", beanRequestPayment.getUserTransaction()));
        xmlCheckin.append(xmlUtilities.addNode("crypto", "2"));
        // The version value is the operating system and framework version joined by one space.
        xmlCheckin.append(xmlUtilities.addNode("version", beanRequestPayment.getBeanPhoneDevice().getOperativeSystem() + " " + beanRequestPayment.getBeanPhoneDevice().getFrameworkVersion()));
        xmlCheckin.append(xmlUtilities.closeNode("transacction"));
        xmlCheckin.append(xmlUtilities.getDCCNode());
        xmlCheckin.append(xmlUtilities.closeNode("VMCAMEXMCHECKOUTEXPRESS"));
        xmlCheckin.append(xmlUtilities.closeNode("data1"));

        MposHelper.log("XML Checkout " + xmlCheckin.toString());

        // data2 is appended after the closed data1 node.
        xml = (xmlCheckin.append(xmlUtilities.getData2(null)).toString());

        return xml;
    }

    /**
     * <p>
     * Creates codi payment xml.
     *
     * @param timestamp   Timestamp.
     * @param phoneNumber Phone number.
     * @return XML Codi.
     */
    private String xmlCodiPayment(String timestamp, String phoneNumber) {
        // Builds a JSON object rather than XML; getXMLCodiPayment still sends it through AES and
        // xmlResult.
        JSONObject jsonCodiPayment = new JSONObject();

        try {
            jsonCodiPayment.put("cdUsuario", beanRequestPayment.getUser());
            jsonCodiPayment.put("nbPassword", beanRequestPayment.getPassword());
            jsonCodiPayment.put("cdEmpresa", beanRequestPayment.getCompany());
            jsonCodiPayment.put("cdSucursal", beanRequestPayment.getBranch());
            // The reference is upper-cased and then trimmed, so " ab1 " becomes "AB1".
            jsonCodiPayment.put("nbReferencia", beanRequestPayment.
                    getReference().toUpperCase().trim());
            jsonCodiPayment.put("nuImporte", beanRequestPayment.getAmount());
            jsonCodiPayment.put("timestamp", timestamp);

            // nbNumero is sent only when a phone number is given, so with null the key is absent
            // from the JSON.
            if (phoneNumber != null) {
                jsonCodiPayment.put("nbNumero", phoneNumber);
            }

            xml = jsonCodiPayment.toString();
        } catch (Exception ex) {
            // Exception is caught broadly, so a JSON failure or a null reference leaves an empty
            // string, which the getter still encrypts and wraps.
            xml = "";
        }

        // The content carries the plain password, so it is not logged.
        MposHelper.log("XML CodiPayment generated");

        return xml;
    }

    /**
     * <p>
     * Creates Codi transaction status xml.
     *
     * @param codiRequestId Codi request id.
     * @param startDate     Init date.
     * @param endDate       End date.
     * @return XML CodiTransactionStatus.
     */
    private String xmlCodiTransactionStatus(String codiRequestId,
                                            String startDate, String endDate) {
        JSONObject jsonCodiPayment = new JSONObject();

        try {
            jsonCodiPayment.put("cdUsuario", beanRequestPayment.getUser());
            jsonCodiPayment.put("nbPassword", beanRequestPayment.getPassword());
            jsonCodiPayment.put("cdEmpresa", beanRequestPayment.getCompany());
            jsonCodiPayment.put("cdSucursal", beanRequestPayment.getBranch());

            // A request id takes priority: when one is given, only idRequest is sent and the two
            // dates are ignored; otherwise the fhIni and fhFin range is sent instead.
            if (codiRequestId != null) {
                jsonCodiPayment.put("idRequest", codiRequestId);
            } else {
                jsonCodiPayment.put("fhIni", startDate);
                jsonCodiPayment.put("fhFin", endDate);
            }

            xml = jsonCodiPayment.toString();
        } catch (Exception ex) {
            // On any failure the body is an empty string, which getXMLCodiTransactionStatus still
            // encrypts with action 917.
            xml = "";
        }

        // The content carries the plain password, so it is not logged.
        MposHelper.log("XML CodiTransactionStatus generated");

        return xml;
    }

    /**
     * <p>
     * Creates delete next pay transactions xml.
     *
     * @param idApiTransaction Api transaction id.
     * @return XML delete transaction.
     */
    private String xmlDeleteNextPayTransactions(String idApiTransaction) {
        // A single data1 node holding the transaction id, company and device serial, with no data2
        // block after it.
        xml = xmlUtilities.openNode("data1") +
                xmlUtilities.addNode("id_transaction", idApiTransaction) +
                xmlUtilities.addNode("company", beanRequestPayment.getCompany()) +
                xmlUtilities.addNode("serie", beanRequestPayment.getBeanPhoneDevice().getSerialDevice()) +
                xmlUtilities.closeNode("data1");

        MposHelper.log("xml xmlDeleteNextPayTransactions " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates xml to get business line.
     *
     * @param referenceOrBranch Search reference or branch.
     * @return XML.
     */
    private String xmlGetBusinessLine(String referenceOrBranch) {
        // Built from literal tags, so "B12" gives <data1><option>B12</option></data1>.
        String businessLineXml = "<data1><option>" + referenceOrBranch + "</option>";

        return businessLineXml + "</data1>";
    }

    /**
     * <p>
     * Creates checkin transactions xml.
     *
     * @param checkinOption     Reference or room.
     * @param checkinSearchType Check in or authorization.
     * @return XML.
     */
    private String xmlGetCheckinTransactions(MPosCheckinOption checkinOption, MPosSearchCheckinType checkinSearchType) {
        // Builds an ampersand query string, RC4-encrypts it with the R.string.a key, places it in
        // data1 after enc=, and appends data2.
        Rc4Cipher rc4Cipher = new Rc4Cipher();

        // Any option other than REFERENCE, null included, maps to cuarto, and any search type
        // other than CHECKIN maps to consultareautorizacion. REFERENCE with CHECKIN gives
        // &por=referencia&op=consultacheckin.
        String porValue = checkinOption == MPosCheckinOption.REFERENCE ? "referencia" : "cuarto";
        String opValue = checkinSearchType == MPosSearchCheckinType.CHECKIN ? "consultacheckin" : "consultareautorizacion";

        String idCompany = "&idcompany=" + beanRequestPayment.getCompany();
        String idBranch = "&idbranch=" + beanRequestPayment.getBranch();
        String user = "&usuario=" + beanRequestPayment.getUser();
        // The reference must be non-null; it is upper-cased and trimmed before it is sent.
        String findElement = "&buscar=" + beanRequestPayment.getReference().toUpperCase().trim();
        String por = "&por=".concat(porValue);
        String op = "&op=".concat(opValue);

        // Every piece starts with &, so the whole string also begins with &idcompany=.
        xml = idCompany + idBranch + user + findElement + por + op;

        // Logged in readable form before encryption; the string holds no password.
        MposHelper.log("XML xmlGetCheckinTransactions " + xml);
        xml = rc4Cipher.encrypt(xml, context.getString(R.string.a));
        // The RC4 output follows enc= inside data1, and data2 is added after the closed node.
        xml = xmlUtilities.openNode("data1") + "enc=" + xml + xmlUtilities.closeNode("data1");
        xml = xml + xmlUtilities.getData2(null);

        return xml;
    }

    /**
     * <p>
     * Creates log in xml.
     *
     * @return XML.
     */
    private String xmlLogin() {
        // The pwd node holds the password as stored in the bean, and getLoginXml AES-encrypts the
        // whole body under action 1.
        xml = xmlUtilities.addNode("user", beanRequestPayment.getUser()) +
                xmlUtilities.addNode("pwd", beanRequestPayment.getPassword()) +
                getData2();

        // The content carries the plain password, so it is not logged.
        MposHelper.log("XML Login generated");

        return xml;
    }

    /**
     * <p>
     * Creates moto request xml.
     *
     * @param nextPayParameters NextPay information.
     * @return XML MOTO.
     */
    private String xmlMoto(NextPayParameters nextPayParameters) {
        // The data1 text opens VMCAMEXM with no xml= prefix in front, and data2 receives the
        // caller's NextPay parameters instead of null.
        xml = xmlUtilities.openNode("data1") + "<VMCAMEXM>" + xmlUtilities.getBusinessNode() + xmlUtilities.getTransactionNode() + xmlUtilities.getDCCNode() + xmlUtilities.closeNode("VMCAMEXM") + xmlUtilities.closeNode("data1") + xmlUtilities.getData2(nextPayParameters);

        MposHelper.log("XML xmlMoto " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates moto merchants xml.
     *
     * @param bin Bin number.
     * @return XML.
     */
    private String xmlMotoMerchants(String bin) {
        // Only the user and the BIN are sent, as two sibling nodes with no enclosing element.
        xml = xmlUtilities.addNode("usuario", beanRequestPayment.getUser()) +
                xmlUtilities.addNode("bin", bin);

        MposHelper.log("XML xmlMotoMerchants " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates reauthorize xml.
     *
     * @return XML.
     */
    private String xmlReauthorize() {
        StringBuilder xmlReauthorize = new StringBuilder();

        xmlReauthorize.append(xmlUtilities.openNode("data1"));
        xmlReauthorize.append("xml=<VMCAMEXMREAUTORIZACION>");
        xmlReauthorize.append(xmlUtilities.getBusinessNode());
        // The transaction node is built by hand as in checkout, without auth, and no DCC node
        // follows it.
        xmlReauthorize.append(xmlUtilities.openNode("transacction"));
        xmlReauthorize.append(xmlUtilities.addNode("amount", beanRequestPayment.getAmount()));
        xmlReauthorize.append(xmlUtilities.addNode("no_operacion", beanRequestPayment.getFolio()));
        xmlReauthorize.append(xmlUtilities.addNode("usrtransacction", beanRequestPayment.getUserTransaction()));
        xmlReauthorize.append(xmlUtilities.addNode("crypto", "2"));
        xmlReauthorize.append(xmlUtilities.addNode("version", beanRequestPayment.getBeanPhoneDevice().getOperativeSystem() + " " + beanRequestPayment.getBeanPhoneDevice().getFrameworkVersion()));
        xmlReauthorize.append(xmlUtilities.closeNode("transacction"));
        xmlReauthorize.append(xmlUtilities.closeNode("VMCAMEXMREAUTORIZACION"));
        xmlReauthorize.append(xmlUtilities.closeNode("data1"));

        MposHelper.log("XML Reauthorize " + xmlReauthorize.toString());

        // data2 is appended after data1, and getXMLReauthorize sends the result with action 923.
        xml = (xmlReauthorize.append(xmlUtilities.getData2(null)).toString());

        return xml;
    }

    /**
     * <p>
     * Creates restaurant xml.
     *
     * @return XML.
     */
    private String xmlRestaurant() {
        StringBuilder xmlRestaurant = new StringBuilder();

        xmlRestaurant.append(xmlUtilities.openNode("data1"));
        // Same layout as retail, with business, transaction and DCC blocks, but under a
        // VMCAMEXBVTADPROPINA tag.
        xmlRestaurant.append("xml=<VMCAMEXBVTADPROPINA>");
        xmlRestaurant.append(xmlUtilities.getBusinessNode());
        xmlRestaurant.append(xmlUtilities.getTransactionNode());
        xmlRestaurant.append(xmlUtilities.getDCCNode());
        xmlRestaurant.append(xmlUtilities.closeNode("VMCAMEXBVTADPROPINA"));
        xmlRestaurant.append(xmlUtilities.closeNode("data1"));

        MposHelper.log("XML Restaurant " + xmlRestaurant.toString());

        // data2 is appended after the closed data1 node.
        xml = (xmlRestaurant.append(xmlUtilities.getData2(null)).toString());

        return xml;
    }

    /**
     * <p>
     * Creates xml to generate result.
     *
     * @param data   XML.
     * @param action Action that must be done.
     * @return XML.
     */
    private String xmlResult(String data, String action) {
        // Every getter that encrypts uses this envelope: the literal xml=<mpgs>, an action node, a
        // datas node holding the AES output, and the closing mpgs tag. The data is placed into the
        // node as given.
        xml = "xml=<mpgs>" + xmlUtilities.addNode("action", action) + xmlUtilities.addNode("datas", data) + xmlUtilities.closeNode("mpgs");

        // Only the encrypted payload and the action code appear in this log.
        MposHelper.log("XML Result " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates retail xml.
     *
     * @return XML.
     */
    private String xmlRetail() {
        StringBuilder xmlRetail = new StringBuilder();

        xmlRetail.append(xmlUtilities.openNode("data1"));
        // The data1 text starts with xml= and the VMCAMEXB tag, followed by the business,
        // transaction and DCC blocks.
        xmlRetail.append("xml=<VMCAMEXB>");
        xmlRetail.append(xmlUtilities.getBusinessNode());
        xmlRetail.append(xmlUtilities.getTransactionNode());
        xmlRetail.append(xmlUtilities.getDCCNode());
        xmlRetail.append(xmlUtilities.closeNode("VMCAMEXB"));
        xmlRetail.append(xmlUtilities.closeNode("data1"));

        MposHelper.log("XML Retail " + xmlRetail.toString());

        xml = (xmlRetail.append(xmlUtilities.getData2(null)).toString());

        // Logs the full text again after data2 has been appended; the log above shows data1 only.
        MposHelper.log("xmlRetail: " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates reverse xml.
     *
     * @param beanRequestPayment Request information.
     * @param mposTransaction    Transaction information.
     * @return XML.
     */
    private String xmlReverse(BeanRequestPayment beanRequestPayment, MPosTransaction mposTransaction) {
        // The beanRequestPayment parameter shadows the field, so company, branch, country, user,
        // password, amount and device version come from the caller's bean, and only folio and auth
        // come from mposTransaction. There is no data1 or data2 wrapper, tracks is empty, crypto
        // is 0, and version holds the framework version alone.
        xml = xmlUtilities.openNode("VMCAMEXMREVERSO") +
                xmlUtilities.openNode("business") +
                xmlUtilities.addNode("id_company", beanRequestPayment.getCompany()) +
                xmlUtilities.addNode("id_branch", beanRequestPayment.getBranch()) +
                xmlUtilities.addNode("country", beanRequestPayment.getCountry()) +
                xmlUtilities.addNode("user", beanRequestPayment.getUser()) +
                xmlUtilities.addNode("pwd", beanRequestPayment.getPassword()) +
                xmlUtilities.closeNode("business") +
                xmlUtilities.openNode("transacction") +
                xmlUtilities.addNode("amount", beanRequestPayment.getAmount()) +
                xmlUtilities.addNode("no_operacion", mposTransaction.getFolio()) +
                xmlUtilities.addNode("auth", mposTransaction.getAuth()) +
                xmlUtilities.addNode("tracks", "") +
                xmlUtilities.addNode("usrtransacction", beanRequestPayment.getUserTransaction()) +
                xmlUtilities.addNode("crypto", "0") +
                xmlUtilities.addNode("version", beanRequestPayment.getBeanPhoneDevice().getFrameworkVersion()) +
                xmlUtilities.closeNode("transacction") +
                xmlUtilities.closeNode("VMCAMEXMREVERSO");

        // The content carries the plain password, so it is not logged.
        MposHelper.log("XML xmlReverse generated");

        return xml;
    }

    /**
     * <p>
     * Creates xml to send voucher by SMS.
     *
     * @param phoneNumber Phone number.
     * @param carrier     Carrier name.
     * @return XML.
     */
    private String xmlSMS(String phoneNumber, String carrier) {
        // The body is RC4-encrypted with the R.string.s key and prefixed with xml= before
        // getSMSXml AES-encrypts it again.
        Rc4Cipher rc4Cipher = new Rc4Cipher();

        xml = xmlUtilities.openNode("SMS_SERVICE") +
                xmlUtilities.addNode("cellPhoneNumber", phoneNumber) +
                xmlUtilities.addNode("carrier", carrier) +
                xmlUtilities.addNode("folio", beanRequestPayment.getFolio()) +
                xmlUtilities.addNode("user", beanRequestPayment.getUser()) +
                xmlUtilities.addNode("pwd", beanRequestPayment.getPassword()) +
                xmlUtilities.addNode("id_company", beanRequestPayment.getCompany()) +
                xmlUtilities.addNode("id_branch", beanRequestPayment.getBranch()) +
                xmlUtilities.closeNode("SMS_SERVICE");

        // The content carries the plain password, so it is not logged.
        MposHelper.log("XML SMS generated");

        return "xml=" + rc4Cipher.encrypt(xml, context.getString(R.string.s));
    }

    /**
     * <p>
     * Creates xml for digital signature.
     *
     * @return XML.
     */
    private String xmlSign() {
        // The whole body comes from getSignNode; the signature value is added later, outside the
        // encryption, by getSignVoucherXml.
        xml = "";

        xml += xmlUtilities.getSignNode();

        MposHelper.log("XML Sign " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates transaction actions xml.
     *
     * @return XML.
     */
    private String xmlTransactionActions() {
        // No password node is sent. The reference must be non-null and is upper-cased and trimmed.
        xml = xmlUtilities.addNode("user", beanRequestPayment.getUser()) +
                xmlUtilities.addNode("id_company", beanRequestPayment.getCompany()) +
                xmlUtilities.addNode("id_branch", beanRequestPayment.getBranch()) +
                xmlUtilities.addNode("reference", beanRequestPayment.getReference().toUpperCase().trim()) +
                xmlUtilities.addNode("folio", beanRequestPayment.getFolio());

        MposHelper.log("XML transactions actions " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates transaction xml.
     *
     * @return XML.
     */
    private String xmlTransactions() {
        // User, password and device serial are followed by data2; getData2 resets the field during
        // this expression, and the assignment replaces it afterwards.
        xml = xmlUtilities.addNode("user", beanRequestPayment.getUser()) +
                xmlUtilities.addNode("pwd", beanRequestPayment.getPassword()) +
                xmlUtilities.addNode("serial", beanRequestPayment.getBeanPhoneDevice().getSerialDevice()) +
                getData2();

        // The content carries the plain password, so it is not logged.
        MposHelper.log("XML Transactions generated");

        return xml;
    }

    /**
     * <p>
     * Creates xml to update password.
     *
     * @return XML.
     */
    private String xmlUpdatePassword() {
        // Builds a query string such as &user=u1&pw=..&newpw=..&op=cpw&version=.., which is then
        // RC4-encrypted with the same R.string.a key used by xmlGetCheckinTransactions.
        String uValue = "&user=" + beanRequestPayment.getUser();
        String pwValue = "&pw=" + beanRequestPayment.getPassword();
        String nPwValue = "&newpw=" + beanRequestPayment.getNewPassword();
        String opValue = "&op=cpw";
        String versionValue = "&version=" + beanRequestPayment.getBeanPhoneDevice().getAppVersion();

        xml = uValue + pwValue + nPwValue + opValue + versionValue;

        // The content carries the current and new passwords, so it is not logged.
        MposHelper.log("XML xmlUpdatePassword generated");

        Rc4Cipher rc4Cipher = new Rc4Cipher();

        xml = rc4Cipher.encrypt(xml, context.getString(R.string.a));

        // The enc= prefix is added after encryption, and no data1 wrapper or data2 block is added.
        xml = "enc=" + xml;

        return xml;
    }

    /**
     * <p>
     * Creates url payment xml.
     *
     * @return XML.
     */
    private String xmlUrlPayment() {
        StringBuilder xmlUrlPayment = new StringBuilder();

        xmlUrlPayment.append(xmlUtilities.openNode("data1"));
        xmlUrlPayment.append(xmlUtilities.openNode("P"));
        xmlUrlPayment.append(xmlUtilities.openNode("business"));
        xmlUrlPayment.append(xmlUtilities.addNode("id_company", beanRequestPayment.getCompany()));
        xmlUrlPayment.append(xmlUtilities.addNode("id_branch", beanRequestPayment.getBranch()));
        xmlUrlPayment.append(xmlUtilities.addNode("user", beanRequestPayment.getUser()));
        xmlUrlPayment.append(xmlUtilities.addNode("pwd", beanRequestPayment.getPassword()));
        xmlUrlPayment.append(xmlUtilities.closeNode("business"));
        xmlUrlPayment.append(xmlUtilities.openNode("url"));
        xmlUrlPayment.append(xmlUtilities.addNode("reference", beanRequestPayment.getReference().toUpperCase().trim()));
        xmlUrlPayment.append(xmlUtilities.addNode("amount", beanRequestPayment.getAmount()));
        xmlUrlPayment.append(xmlUtilities.addNode("canal", "M"));
        xmlUrlPayment.append(xmlUtilities.addNode("moneda", beanRequestPayment.getCurrency()));
        // getPromotions must be non-null; an empty list leaves out the promociones node entirely.
        if (!beanRequestPayment.getPromotions().isEmpty()) {
            StringBuilder promotionBuilder = new StringBuilder();

            ArrayList<Integer> promotions = beanRequestPayment.getPromotions();

            // A 0 entry becomes a leading C, and each nonzero entry is appended after a comma. [0,
            // 3, 6] gives C,3,6 and [3, 6] gives ,3,6; repeated zeros still produce one C.
            if (promotions.contains(0)) {
                promotionBuilder.append("C");
            }

            for (Integer i : beanRequestPayment.getPromotions()) {
                if (i != 0) {
                    promotionBuilder.append(",").append(i);
                }
            }

            xmlUrlPayment.append(xmlUtilities.addNode("promociones", promotionBuilder.toString()));
        }
        // Objects.equals accepts null, so a null card block also passes this test and is handed to
        // addNode.
        if (!Objects.equals(beanRequestPayment.getCardBlock(), "A")) {
            xmlUrlPayment.append(xmlUtilities.addNode("cardblock",
                    beanRequestPayment.getCardBlock()));
        }
        // The version here comes from getPaymentLinkVersion with the context, not from the device
        // bean.
        xmlUrlPayment.append(xmlUtilities.addNode("version", xmlUtilities.getPaymentLinkVersion(context)));
        xmlUrlPayment.append(xmlUtilities.closeNode("url"));
        xmlUrlPayment.append(xmlUtilities.closeNode("P"));
        xmlUrlPayment.append(xmlUtilities.closeNode("data1"));

        // The result is data1 alone, with no data2 appended.
        xml = (xmlUrlPayment.toString());

        // The content carries the plain password, so it is not logged.
        MposHelper.log("XML urlPayment generated");

        return xml;
    }

    /**
     * <p>
     * Creates url payment transactions xml.
     *
     * @param initDate Initial date.
     * @param endDate  Final date.
     * @return XML.
     */
    private String xmlUrlPaymentTransactions(String initDate, String endDate) {
        // A plain query string with fixed op and app values and no password. It is not
        // RC4-encrypted; only getXMLUrlPaymentTransactions AES-encrypts it.
        String usuario = "&usuario=" + beanRequestPayment.getUser();
        String sucursal = "&sucursal=" + beanRequestPayment.getBranch();
        String empresa = "&cdEmpresa=" + beanRequestPayment.getCompany();
        String op = "&op=repGenerador";
        String app = "&app=miTPV";
        String version = "&version=" + beanRequestPayment.getBeanPhoneDevice().getAppVersion();
        String initDateX = "&fhInicial=" + initDate;
        String endDateX = "&fhFinal=" + endDate;

        // The order is user, branch, company, op, app, version, start date and end date, with the
        // dates inserted as given.
        xml = usuario + sucursal + empresa + op + app + version + initDateX + endDateX;

        MposHelper.log("XML urlPaymentTransactions " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates voucher xml.
     *
     * @param mail Email to send voucher.
     * @return XML.
     */
    private String xmlVoucher(String mail) {
        xml = "";

        // The whole body is the email node that XMLUtilities builds for the given address.
        xml += xmlUtilities.getEmailNode(mail);

        MposHelper.log("XML voucher " + xml);

        return xml;
    }

    /**
     * <p>
     * Creates web online xml.
     *
     * @param date Value sent in the date node.
     * @return XML.
     */
    private String xmlWebOnline(String date) {
        StringBuilder xmlWebOnline = new StringBuilder();
        Rc4Cipher rc4Cipher = new Rc4Cipher();
        // A null reference becomes an empty string here instead of throwing, as it would in the
        // other builders that read the reference.
        String reference = beanRequestPayment.getReference() != null ? beanRequestPayment.getReference().toUpperCase() : "";

        // The password is RC4-encrypted with the R.string.w key, a different resource from the one
        // used by xmlCheckTransaction, before getXMLWebOnline AES-encrypts the whole data1 body.
        xml = xmlWebOnline.append(xmlUtilities.openNode("data1")).
                append(xmlUtilities.addNode("user", beanRequestPayment.getUser())).
                append(xmlUtilities.addNode("pwd", rc4Cipher.encrypt(beanRequestPayment.getPassword(), context.getString(R.string.w)))).
                append(xmlUtilities.addNode("id_company", beanRequestPayment.getCompany())).
                append(xmlUtilities.addNode("date", date)).
                append(xmlUtilities.addNode("id_branch", beanRequestPayment.getBranch())).
                append(xmlUtilities.addNode("reference", reference)).
                append(xmlUtilities.closeNode("data1")).toString();

        MposHelper.log("XML xmlWebOnline " + xml);

        return xml;
    }

    public String getLoginXml() {
        // Login is sent with action 1.
        xml = xmlResult(AES.encrypt_AES(xmlLogin(), context), "1");

        return xml;
    }

    public String getPaymentLimitDateXml() {
        // A fixed request that needs no bean data and no encryption; its payload node is named
        // data rather than the datas used by xmlResult.
        return "xml=<mpgs><action>914</action><data>A005</data></mpgs>";
    }

    /**
     * Also fixed and unencrypted, differing from the previous request only in the action code.
     */
    public String getRSAPublicKeyXml() {
        return "xml=<mpgs><action>901</action><data>A005</data></mpgs>";
    }

    /**
     * Passes the caller's bean through to xmlReverse, so it may be a different object from the one
     * given to the constructor.
     */
    public String getReverseXml(BeanRequestPayment beanRequestPayment, MPosTransaction mposTransaction) {
        xml = xmlResult(AES.encrypt_AES(xmlReverse(beanRequestPayment, mposTransaction), context), "927");

        return xml;
    }

    public String getSMSXml(String phoneNumber, String carrier) {
        // The SMS body is encrypted twice: first with RC4 inside xmlSMS, then with AES here.
        xml = xmlResult(AES.encrypt_AES(xmlSMS(phoneNumber, carrier), context), "933");

        return xml;
    }

    /**
     * The sign value is appended after the envelope as a raw data2 element, so it is neither
     * encrypted nor inside mpgs.
     */
    public String getSignVoucherXml(String signValue) {
        xml = xmlResult(AES.encrypt_AES(xmlSign(), context), "2");

        xml = xml + "<data2>" + signValue + "</data2>";

        return xml;
    }

    public String getUpdatePasswordXml() {
        // Already RC4-encrypted and prefixed with enc= inside xmlUpdatePassword before this AES
        // step.
        xml = xmlResult(AES.encrypt_AES(xmlUpdatePassword(), context), "930");

        return xml;
    }

    public String getVoucherXml(String mail) {
        xml = xmlResult(AES.encrypt_AES(xmlVoucher(mail), context), "3");

        return xml;
    }

    /**
     * Cancel, checkout, reauthorize and check-in search all send action 923, the same code the
     * card builders use for readers that are not dongles.
     */
    public String getXMLCancelTransaction() {
        xml = xmlResult(AES.encrypt_AES(xmlCancelTransaction(), context), "923");

        return xml;
    }

    public String getXMLCheckTransaction(String reference, String date) {
        xml = xmlResult(AES.encrypt_AES(xmlCheckTransaction(reference,
                date), context), "935");

        return xml;
    }

    public String getXMLCheckout() {
        xml = xmlResult(AES.encrypt_AES(xmlCheckout(), context), "923");

        return xml;
    }

    /**
     * If the JSON build failed, the empty string is still encrypted and sent with action 916.
     */
    public String getXMLCodiPayment(String timestamp, String phoneNumber) {
        xml = xmlResult(AES.encrypt_AES(xmlCodiPayment(timestamp, phoneNumber), context), "916");

        return xml;
    }

    /**
     * The request id, or else the date range, decides which keys go into the JSON body.
     */
    public String getXMLCodiTransactionStatus(String codiRequestId, String initDate, String endDate) {
        xml = xmlResult(AES.encrypt_AES(xmlCodiTransactionStatus(codiRequestId, initDate, endDate),
                context), "917");

        return xml;
    }

    public String getXMLGetCheckinTransactions(MPosCheckinOption checkinOption, MPosSearchCheckinType checkinSearchType) {
        xml = xmlResult(AES.encrypt_AES(xmlGetCheckinTransactions(checkinOption, checkinSearchType), context), "923");

        return xml;
    }

    public String getXMLMoto(NextPayParameters nextPayParameters) {
        // The NextPay parameters reach only the data2 block of the body.
        xml = xmlResult(AES.encrypt_AES(xmlMoto(nextPayParameters), context), "905");

        return xml;
    }

    public String getXMLMotoMerchants(String bin) {
        xml = xmlResult(AES.encrypt_AES(xmlMotoMerchants(bin), context), "904");

        return xml;
    }

    public String getXMLReauthorize() {
        xml = xmlResult(AES.encrypt_AES(xmlReauthorize(), context), "923");

        return xml;
    }

    public String getXMLTransactionActions() {
        xml = xmlResult(AES.encrypt_AES(xmlTransactionActions(), context), "929");

        return xml;
    }

    public String getXMLTransactions() {
        xml = xmlResult(AES.encrypt_AES(xmlTransactions(), context), "928");

        return xml;
    }

    public String getXMLUrlPayment() {
        xml = xmlResult(AES.encrypt_AES(xmlUrlPayment(), context), "908");

        return xml;
    }

    public String getXMLUrlPaymentTransactions(String initDate, String endDate) {
        xml = xmlResult(AES.encrypt_AES(xmlUrlPaymentTransactions(initDate, endDate), context), "909");

        return xml;
    }

    public String getXMLWebOnline(String date) {
        xml = xmlResult(AES.encrypt_AES(xmlWebOnline(date), context), "906");

        return xml;
    }

    public String getXmlDeleteNextPayTransactions(String idApiTransaction) {
        // The body is a bare data1 node, encrypted and sent with action 913.
        xml = xmlResult(AES.encrypt_AES(xmlDeleteNextPayTransactions(idApiTransaction), context), "913");

        return xml;
    }

    public String getXmlGetBusinessLine(String referenceOrBranch) {
        // The branch or reference value goes into the option node before encryption.
        xml = xmlResult(AES.encrypt_AES(xmlGetBusinessLine(referenceOrBranch), context), "915");

        return xml;
    }

    public String getXMLCashBack() {
        String action;

        // The action depends on the reader: a dongle with SWIPE reading gives 925, a dongle with
        // any other reading type gives 924, and any reader that is not a dongle gives 923.
        if (xmlUtilities.isDongle(beanRequestPayment.getMposDeviceReader())) {
            if (beanRequestPayment.getReadingType() == ReadingType.SWIPE) {
                action = "925";
            } else {
                action = "924";
            }
        } else {
            action = "923";
        }

        MposHelper.log("Action cash ".concat(action));

        // The action code is worked out before the body is built; building the body does not
        // change it.
        xml = xmlResult(AES.encrypt_AES(xmlCashBack(), context), action);

        return xml;
    }

    public String getXMLCheckin() {
        String action;

        // Same choice of action code as cashback: 925, 924 or 923.
        if (xmlUtilities.isDongle(beanRequestPayment.getMposDeviceReader())) {
            if (beanRequestPayment.getReadingType() == ReadingType.SWIPE) {
                action = "925";
            } else {
                action = "924";
            }
        } else {
            action = "923";
        }

        xml = xmlResult(AES.encrypt_AES(xmlCheckin(), context), action);

        return xml;
    }

    public String getXMLRestaurant() {
        String action;

        // Same choice of action code as cashback and check-in.
        if (xmlUtilities.isDongle(beanRequestPayment.getMposDeviceReader())) {
            if (beanRequestPayment.getReadingType() == ReadingType.SWIPE) {
                action = "925";
            } else {
                action = "924";
            }
        } else {
            action = "923";
        }

        xml = xmlResult(AES.encrypt_AES(xmlRestaurant(), context), action);

        return xml;
    }

    public String getXMLRetail() {
        String action;

        if (xmlUtilities.isDongle(beanRequestPayment.getMposDeviceReader())) {
            // Retail also treats CONTACTLESS_SWIPE as a swipe, so a dongle reading
            // CONTACTLESS_SWIPE gives 925 here but 924 in cashback, check-in and restaurant.
            if (beanRequestPayment.getReadingType() == ReadingType.SWIPE || beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_SWIPE) {
                action = "925";
            } else {
                action = "924";
            }
        } else {
            action = "923";
        }

        MposHelper.log("Action retail ".concat(action));

        // The body comes from xmlRetail with the DCC node, and the action code chosen above goes
        // with it in the envelope.
        xml = xmlResult(AES.encrypt_AES(xmlRetail(), context), action);

        return xml;
    }
}
