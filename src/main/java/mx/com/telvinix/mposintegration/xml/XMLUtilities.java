/*
 * Builds the XML fragments of a card payment request as plain strings, reading every value from
 * one BeanRequestPayment and joining them with openNode, addNode and closeNode. getTransactionNode
 * is the entry point for the transaction body: it opens a transacction element, writes merchant,
 * reference and operation type, then picks a card builder by sell type and reading type. The
 * restaurant, check-in and MOTO complement builders finish and close transacction themselves,
 * while retail adds only the creditcard element and falls through to a shared tail. Other methods
 * build the business credentials, DCC, data2 device details, signature and email reprint
 * fragments. Sensitive values go through one Rc4Cipher keyed with the R.string.cp resource.
 */
package mx.com.telvinix.mposintegration.xml;

import android.content.Context;

import crypto.Rc4Cipher;

import app.util.MposHelper;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.BeanRequestPayment;
import mx.com.telvinix.mposintegration.beans.NextPayParameters;
import mx.com.telvinix.mposintegration.enums.MPosDCCTypeTransaction;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.ReadingType;
import mx.com.telvinix.mposintegration.enums.SellType;

/**
 * Clase para generar documentos XML.
 *
 */
public class XMLUtilities implements XML {

    /**
     * Request whose getters feed every node. Only the reference is stored, so changes made to the
     * bean between calls appear in later output.
     */
    private BeanRequestPayment beanRequestPayment;
    /**
     * One cipher instance, reused by every encrypt call in this class.
     */
    private Rc4Cipher rc4;
    /**
     * Used to read the R.string.cp resource, which is passed as the key to each rc4.encrypt call.
     * getPaymentLinkVersion takes its own Context parameter instead of this field.
     */
    private Context context;
    /**
     * Only the constructor assigns this private field, so it stays "2". The swipe builders send
     * tracks unencrypted only when it equals "4", so here tracks are always encrypted.
     */
    private String crypto;
    /**
     * Fixed value written as the chipnameenc node by the chip builders. It is not the card
     * holder's name.
     */
    private String cardHolder;

    /**
     * Constructor
     */
    public XMLUtilities(BeanRequestPayment beanRequestPayment, Context context) {
        this.beanRequestPayment = beanRequestPayment;
        this.rc4 = new Rc4Cipher();
        this.context = context;
        // Both values are fixed at construction. The card builders read them on every call.
        crypto = "2";
        cardHolder = "1";

    }


    /**
     * Método para generar el nodo de MOTO
     */
    private String getComplementMotoNode() {
        // Used only by the MOTO branch of getTransactionNode, which returns this result directly,
        // so this method must close transacction. Expiry month and year come from fixed offsets
        // 0–2 and 3–5, so a "MM/YY" value such as "07/26" gives "07" and "26". A shorter string
        // throws StringIndexOutOfBoundsException. Holder, number, expiry parts and CVV are each
        // encrypted separately. Here crypto is written as the literal "2" rather than read from
        // the field.
        return openNode("creditcard")
                + addNode("crypto", "2")
                + addNode("type", beanRequestPayment.getCcType())
                + addNode("name", rc4.encrypt(
                beanRequestPayment.getCardHolder(), context
                        .getString(R.string.cp)))
                + addNode("number", rc4.encrypt(
                beanRequestPayment.getCardNumber(), context
                        .getString(R.string.cp)))
                + addNode(
                "expmonth",
                rc4.encrypt(beanRequestPayment.getCardExpiration()
                                .substring(0, 2), context
                        .getString(R.string.cp)))
                + addNode(
                "expyear",
                rc4.encrypt(beanRequestPayment.getCardExpiration()
                                .substring(3, 5), context
                        .getString(R.string.cp)))
                + addNode(
                "cvv-csc",
                rc4.encrypt(beanRequestPayment.getCvv(), context
                        .getString(R.string.cp))) + closeNode("creditcard")
                + addNode("amount", beanRequestPayment.getAmount())
                + addNode("currency", beanRequestPayment.getCurrency())
                + addNode("usrtransacction",
                beanRequestPayment.getUserTransaction())
                + addNode("version",
                beanRequestPayment.getBeanPhoneDevice().getOperativeSystem()
                        + " "
                        + beanRequestPayment.getBeanPhoneDevice()
                        .getFrameworkVersion())
                + closeNode("transacction");
    }

    /**
     * Método para generar los nodos de capacidades de la terminal
     */
    private String getTerminalCapabilities() {
        StringBuilder xml = new StringBuilder();
        // "05" is the default for any reading type not tested below, including chip contact and
        // null.
        String pemn = "05";

        // SWIPE gives "90", CONTACTLESS_CHIP gives "07" and CONTACTLESS_SWIPE gives "91". The
        // comparisons use ==, which is safe with enums and with a null reading type.
        if (beanRequestPayment.getReadingType() == ReadingType.SWIPE) {
            pemn = "90";
        } else if (beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_CHIP) {
            pemn = "07";
        } else if(beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_SWIPE){
            pemn = "91";
        }
        // Both values change only for the WALKER_BT reader, which gets pemc "2" and
        // terminal_capability "8". Every other reader keeps "1" and "3".
        String pemc = "1", terminalCapability = "3";

        if (beanRequestPayment.getMposDeviceReader() == MPosDeviceReader.WALKER_BT) {
            pemc = "2";
            terminalCapability = "8";
        }

        // Writes the three sibling nodes in a fixed order with no wrapper element. getTerminalNode
        // places them inside terminal.
        return xml.append(addNode("pemn", pemn)).append(addNode("pemc", pemc))
                .append(addNode("terminal_capability", terminalCapability)).toString();
    }


    /**
     * Método para agregar el CVV cifrado cuando tiene 4 dígitos (AMEX)
     */
    private String isAmex() {
        StringBuilder xml = new StringBuilder();
        // Only a CVV of exactly four characters adds an encrypted cvv-csc node, for example
        // "1234". Three digits or an empty string give "". A null CVV throws NullPointerException.
        if (beanRequestPayment.getCvv().length() == 4)
            return xml
                    .append(addNode(
                            "cvv-csc",
                            rc4.encrypt(beanRequestPayment.getCvv(), context
                                    .getString(R.string.cp)))).toString();
        else
            return "";
    }

    /**
     * Agregar nodo de lectura contactless
     */
    private String isContactlessReading() {
        StringBuilder xml = new StringBuilder();
        // Both conditions must hold: the reading type is one of the two contactless kinds and the
        // bean flags the transaction as contactless. A contactless reading type alone adds
        // nothing.
        if ((beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_CHIP || beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_SWIPE)
                && beanRequestPayment.isContactlessTransaction()) {
            return xml.append(addNode("contactless", "1")).toString();
        } else
            return "";
    }

    /**
     * Método para obtener el nodo Dukpt
     */
    private String isDukpt(MPosDeviceReader mposDeviceReader) {
        StringBuilder xml = new StringBuilder();
        // The dukpt block is emitted only for readers that isDongle rejects, meaning anything
        // other than QPOS or WALKER_BT. It carries tp_dukpt "1", the KSN and the tracks exactly as
        // the bean holds them.
        if (!isDongle(mposDeviceReader)) {
            return xml.append(openNode("dukpt")).append(addNode("tp_dukpt", "1")).append(addNode("nb_ksn", beanRequestPayment.getKsn())).append(addNode("nb_data", beanRequestPayment.getTracks())).append(closeNode("dukpt")).toString();
        } else {
            return "";
        }
    }


    /**
     * Metodo para agregar el nodo de MCI
     */
    private String isMCI() {
        StringBuilder xml = new StringBuilder();
        // The node is emitted only when limitMCI has more than one character, so an empty or
        // one-character value adds nothing. Callers append this after transacction is closed.
        if (beanRequestPayment.getLimitMCI().length() > 1)
            return xml.append(addNode("cvv-csc", beanRequestPayment.getLimitMCI())).toString();
        else return "";
    }

    /**
     * Método para agregar el nodo de lectura contactless del lector
     */
    private String isReaderContactless() {
        StringBuilder xml = new StringBuilder();
        // Reads the contactless capability of the reader bean. getMposBeanReader must be non-null
        // here.
        if (beanRequestPayment.getMposBeanReader().isContactless()) {
            return xml.append(addNode("is_contactless", "1")).toString();
        } else return "";
    }

    /**
     * Método para añadir el valor a un nodo XML
     *
     * @param tag   nombre del nodo
     * @param value valor del nodo
     */
    protected String addNode(String tag, String value) {
        // Example: addNode("amount", "10.00") returns "<amount>10.00</amount>". The value is
        // appended verbatim. A null value becomes the text "null" through StringBuilder.append.
        StringBuilder xml = new StringBuilder();
        return xml.append("<").append(tag).append(">").append(value)
                .append("</").append(tag).append(">").toString();
    }

    /**
     * Método para cerrar etiqueta XML
     */
    protected String closeNode(String tag) {
        // Example: closeNode("dcc") returns "</dcc>". Callers must pair each openNode with a
        // closeNode themselves.
        StringBuilder xml = new StringBuilder();
        return xml.append("</").append(tag).append(">").toString();
    }

    /**
     * Método para obtener el nodo business
     */
    protected String getBusinessNode() {
        // Only the password is encrypted. Company, branch, country and user are written as given.
        String password = rc4.encrypt(beanRequestPayment.getPassword(),
                context.getString(R.string.cp));
        return openNode("business") + addNode("id_company", beanRequestPayment.getCompany())
                + addNode("id_branch", beanRequestPayment.getBranch())
                + addNode("country", beanRequestPayment.getCountry())
                + addNode("user", beanRequestPayment.getUser())
                + addNode("pwd", password) + closeNode("business");
    }

    /**
     * Método para contstruir el nodo creditcard cuando es lectura chip
     */
    protected String getComplementChipCheckinNode() {
        // Uses the same creditcard layout as getCreditCardChipNode but without dukpt. It then
        // writes the check-in tail (amount, room, emv, device and reader details, terminal),
        // closes transacction and appends the MCI node after it.
        StringBuilder xml = new StringBuilder();
        xml.append(openNode("creditcard"));
        xml.append(addNode("crypto", crypto));

        xml.append(addNode("type", beanRequestPayment.getCcType()));
        xml.append(addNode("tracks", beanRequestPayment.getTracks()));

        xml.append(addNode("chip", "1"));
        xml.append(addNode("tags", beanRequestPayment.getTags()));
        xml.append(addNode("chipname", rc4.encrypt(
                beanRequestPayment.getChipName(), context
                        .getString(R.string.cp))));

        // An encrypted four-digit CVV, when present, sits between chipname and chipnameenc.
        xml.append(isAmex());

        xml.append(addNode("chipnameenc", cardHolder));
        xml.append(addNode("pin", beanRequestPayment.getPinCC()));
        // contains matches "01" anywhere in the PIN value, so both "01" and "101" add origenpin.
        // The value is "0" when the reader has a keyboard and "1" otherwise.
        if (beanRequestPayment.getPinCC().contains("01")) {
            xml.append(addNode("origenpin",
                    beanRequestPayment.getMposBeanReader().hasKeyboard() ? "0"
                            : "1"));
        }
        xml.append(addNode("posentrymode", beanRequestPayment.getPostEntryMode()));
        xml.append(addNode("arqc", beanRequestPayment.getArqc()));
        xml.append(addNode("appid", beanRequestPayment.getAppID()));
        xml.append(addNode("appidlabel", beanRequestPayment.getAppIDLabel()));
        xml.append(isContactlessReading());
        xml.append(closeNode("creditcard"));
        xml.append(addNode("amount", beanRequestPayment.getAmount()));
        xml.append(addNode("currency", beanRequestPayment.getCurrency()));
        xml.append(addNode("usrtransacction",
                beanRequestPayment.getUserTransaction()));
        // The room is upper-cased and then trimmed, so " a12 " becomes "A12". A null room throws
        // NullPointerException.
        xml.append(addNode("room", beanRequestPayment.getRoom().toUpperCase()
                .trim()));
        // emv is the fixed "3" in this builder. Only getTransactionNode varies it by reading type.
        xml.append(addNode("emv", "3"));
        xml.append(addNode("version",
                beanRequestPayment.getBeanPhoneDevice().getOperativeSystem()
                        + " "
                        + beanRequestPayment.getBeanPhoneDevice()
                        .getFrameworkVersion()));
        xml.append(addNode("serie", beanRequestPayment.getMposBeanReader().getSerialNumber()));
        xml.append(addNode("version_terminal", beanRequestPayment.getMposBeanReader().getFirmwareVersion()));
        xml.append(addNode("modelo_terminal", beanRequestPayment.getMposBeanReader().getModelDevice()));
        // The terminal element goes inside transacction, just before it closes.
        xml.append(getTerminalNode());
        xml.append(closeNode("transacction"));
        // The MCI node, when present, follows the closing transacction tag.
        xml.append(isMCI());
        return xml.toString();
    }


    /**
     * Método para contstruir el nodo creditcard cuando es lectura chip
     */
    protected String getComplementChipRestauranteNode() {
        // Follows getComplementChipCheckinNode step for step, with three differences. It writes
        // waiter, turn and table codes instead of a room. It adds propina. It adds tp_resp "1"
        // before closing transacction.
        StringBuilder xml = new StringBuilder();
        xml.append(openNode("creditcard"));
        xml.append(addNode("crypto", crypto));
        xml.append(addNode("type", beanRequestPayment.getCcType()));
        xml.append(addNode("tracks", beanRequestPayment.getTracks()));
        xml.append(addNode("chip", "1"));
        xml.append(addNode("tags", beanRequestPayment.getTags()));
        xml.append(addNode("chipname", rc4.encrypt(
                beanRequestPayment.getChipName(), context
                        .getString(R.string.cp))));

        xml.append(isAmex());

        xml.append(addNode("chipnameenc", cardHolder));
        xml.append(addNode("pin", beanRequestPayment.getPinCC()));
        if (beanRequestPayment.getPinCC().contains("01")) {
            xml.append(addNode("origenpin",
                    beanRequestPayment.getMposBeanReader().hasKeyboard() ? "0"
                            : "1"));
        }
        xml.append(addNode("posentrymode", beanRequestPayment.getPostEntryMode()));
        xml.append(addNode("arqc", beanRequestPayment.getArqc()));
        xml.append(addNode("appid", beanRequestPayment.getAppID()));
        xml.append(addNode("appidlabel", beanRequestPayment.getAppIDLabel()));
        xml.append(isContactlessReading());
        xml.append(closeNode("creditcard"));
        xml.append(addNode("amount", beanRequestPayment.getAmount()));
        xml.append(addNode("currency", beanRequestPayment.getCurrency()));
        xml.append(addNode("usrtransacction",
                beanRequestPayment.getUserTransaction()));
        xml.append(addNode("cd_mesero",
                beanRequestPayment.getWaiter()));
        xml.append(addNode("cd_turno",
                beanRequestPayment.getTurn()));
        xml.append(addNode("cd_mesa",
                beanRequestPayment.getTable()));
        xml.append(addNode("emv", "3"));
        xml.append(addNode("version",
                beanRequestPayment.getBeanPhoneDevice().getOperativeSystem()
                        + " "
                        + beanRequestPayment.getBeanPhoneDevice()
                        .getFrameworkVersion()));
        xml.append(addNode("serie", beanRequestPayment.getMposBeanReader().getSerialNumber()));
        // The tip sits between serie and version_terminal, so the node order differs from the
        // check-in builder.
        xml.append(addNode("propina", beanRequestPayment.getTipAmount()));
        xml.append(addNode("version_terminal", beanRequestPayment.getMposBeanReader().getFirmwareVersion()));
        xml.append(addNode("modelo_terminal", beanRequestPayment.getMposBeanReader().getModelDevice()));
        xml.append(getTerminalNode());
        // tp_resp is written after the terminal element and before transacction closes.
        xml.append(addNode("tp_resp", "1"));
        xml.append(closeNode("transacction"));
        xml.append(isMCI());
        return xml.toString();
    }


    /**
     * Método para contstruir el nodo creditcard cuando es lectura swipe
     */
    protected String getComplementSwipeCheckinNode() {
        // Swipe counterpart of the check-in chip builder. It has no tags, PIN, ARQC or app ID
        // nodes and appends no MCI node.
        StringBuilder xml = new StringBuilder();
        String tracks;
        // Tracks are sent unencrypted only when crypto is "4". Otherwise they are RC4-encrypted
        // with the resource key.
        if (crypto.equals("4")) {
            tracks = beanRequestPayment.getTracks();
        } else
            tracks = rc4.encrypt(beanRequestPayment.getTracks(),
                    context.getString(R.string.cp));

        xml.append(openNode("creditcard"));
        xml.append(addNode("crypto", crypto));
        xml.append(addNode("type", beanRequestPayment.getCcType()));
        xml.append(addNode("tracks", tracks));
        xml.append(addNode("chip", "0"));
        // Only a contactless swipe adds chipname, and its value is the encrypted card holder name
        // rather than the chip name.
        if (beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_SWIPE)
            xml.append(addNode("chipname", rc4.encrypt(
                    beanRequestPayment.getCardHolder(), context
                            .getString(R.string.cp))));
        xml.append(isAmex());
        xml.append(addNode("posentrymode", beanRequestPayment.getPostEntryMode()));
        xml.append(isContactlessReading());
        xml.append(closeNode("creditcard"));

        xml.append(addNode("amount", beanRequestPayment.getAmount()));
        xml.append(addNode("currency", beanRequestPayment.getCurrency()));
        xml.append(addNode("usrtransacction",
                beanRequestPayment.getUserTransaction()));
        // Same upper-case-then-trim handling as the chip check-in builder.
        xml.append(addNode("room", beanRequestPayment.getRoom().toUpperCase()
                .trim()));
        xml.append(addNode("emv", "3"));
        xml.append(addNode("version",
                beanRequestPayment.getBeanPhoneDevice().getOperativeSystem()
                        + " "
                        + beanRequestPayment.getBeanPhoneDevice()
                        .getFrameworkVersion()));
        xml.append(addNode("serie", beanRequestPayment.getMposBeanReader().getSerialNumber()));
        xml.append(addNode("version_terminal", beanRequestPayment.getMposBeanReader().getFirmwareVersion()));
        xml.append(addNode("modelo_terminal", beanRequestPayment.getMposBeanReader().getModelDevice()));
        xml.append(getTerminalNode());
        // Unlike the chip builders, nothing is appended after transacction closes.
        xml.append(closeNode("transacction"));
        return xml.toString();
    }


    /**
     * Método para obtener el nodo swipe restaurant
     */
    protected String getComplementSwipeRestaurantNode() {
        // Mirrors getComplementSwipeCheckinNode, with waiter, turn, table and tip in place of the
        // room. Like the other swipe complement, it adds no tp_resp or MCI node.
        StringBuilder xml = new StringBuilder();
        String tracks;
        if (crypto.equals("4")) {
            tracks = beanRequestPayment.getTracks();
        } else
            tracks = rc4.encrypt(beanRequestPayment.getTracks(),
                    context.getString(R.string.cp));

        xml.append(openNode("creditcard"));
        xml.append(addNode("crypto", crypto));
        xml.append(addNode("type", beanRequestPayment.getCcType()));
        xml.append(addNode("tracks", tracks));
        xml.append(addNode("chip", "0"));
        if (beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_SWIPE)
            xml.append(addNode("chipname", rc4.encrypt(
                    beanRequestPayment.getCardHolder(), context
                            .getString(R.string.cp))));
        xml.append(isAmex());
        xml.append(addNode("posentrymode", beanRequestPayment.getPostEntryMode()));
        xml.append(isContactlessReading());
        xml.append(closeNode("creditcard"));

        xml.append(addNode("amount", beanRequestPayment.getAmount()));
        xml.append(addNode("currency", beanRequestPayment.getCurrency()));
        xml.append(addNode("usrtransacction",
                beanRequestPayment.getUserTransaction()));
        xml.append(addNode("cd_mesero",
                beanRequestPayment.getWaiter()));
        xml.append(addNode("cd_turno",
                beanRequestPayment.getTurn()));
        xml.append(addNode("cd_mesa",
                beanRequestPayment.getTable()));
        xml.append(addNode("emv", "3"));
        xml.append(addNode("version",
                beanRequestPayment.getBeanPhoneDevice().getOperativeSystem()
                        + " "
                        + beanRequestPayment.getBeanPhoneDevice()
                        .getFrameworkVersion()));
        xml.append(addNode("serie", beanRequestPayment.getMposBeanReader().getSerialNumber()));
        xml.append(addNode("propina", beanRequestPayment.getTipAmount()));
        xml.append(addNode("version_terminal", beanRequestPayment.getMposBeanReader().getFirmwareVersion()));
        xml.append(addNode("modelo_terminal", beanRequestPayment.getMposBeanReader().getModelDevice()));
        xml.append(getTerminalNode());
        xml.append(closeNode("transacction"));
        return xml.toString();
    }

    /**
     * Método para obtener el nodo de tarjeta
     */
    protected String getCreditCardChipNode() {

        // Writes a marker through MposHelper.log on every chip build.
        MposHelper.log("===CHIPPPP===");
        StringBuilder xml = new StringBuilder();

        // Retail chip card: returns only the creditcard element. getTransactionNode then writes
        // amount, terminal and the closing tags.
        xml.append(openNode("creditcard"));
        xml.append(addNode("crypto", crypto));

        xml.append(addNode("type", beanRequestPayment.getCcType()));
        // In the chip builders the tracks are written as the bean holds them. Only the swipe
        // builders encrypt them.
        xml.append(addNode("tracks", beanRequestPayment.getTracks()));

        xml.append(addNode("chip", "1"));
        xml.append(addNode("tags", beanRequestPayment.getTags()));
        xml.append(addNode("chipname", rc4.encrypt(
                beanRequestPayment.getChipName(), context
                        .getString(R.string.cp))));

        xml.append(isAmex());
        xml.append(addNode("chipnameenc", cardHolder));

        xml.append(addNode("pin", beanRequestPayment.getPinCC()));
        // The same origenpin rule as the complement builders: any PIN value containing "01" adds
        // it, with "0" for a keyboard reader.
        if (beanRequestPayment.getPinCC().contains("01")) {
            xml.append(addNode("origenpin", beanRequestPayment.getMposBeanReader().hasKeyboard() ? "0" : "1"));
        }

        xml.append(addNode("posentrymode", beanRequestPayment.getPostEntryMode()));
        xml.append(addNode("arqc", beanRequestPayment.getArqc()));
        xml.append(addNode("appid", beanRequestPayment.getAppID()));
        xml.append(addNode("appidlabel", beanRequestPayment.getAppIDLabel()));

        // Non-dongle readers get the dukpt block inside creditcard, before the contactless flag.
        xml.append(isDukpt(beanRequestPayment.getMposDeviceReader()));
        xml.append(isContactlessReading());

        xml.append(closeNode("creditcard"));

        return xml.toString();
    }

    /**
     * Método para obtenear el nodo creditcard si es swipe
     */
    protected String getCreditCardSwipeNode() {
        // Retail swipe card: returns only the creditcard element, like the chip version. Its
        // tracks follow the crypto rule.
        StringBuilder xml = new StringBuilder();
        String tracks;
        // Logs the crypto value, which decides whether tracks are encrypted below.
        MposHelper.log("crypto= " + crypto);

        if (crypto.equals("4")) {
            tracks = beanRequestPayment.getTracks();
        } else
            tracks = rc4.encrypt(beanRequestPayment.getTracks(), context.getString(R.string.cp));

        xml.append(openNode("creditcard"));
        xml.append(addNode("crypto", crypto));
        xml.append(addNode("type", beanRequestPayment.getCcType()));
        xml.append(addNode("tracks", tracks));

        xml.append(addNode("chip", "0"));
        if (beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_SWIPE)
            xml.append(addNode("chipname", rc4.encrypt(
                    beanRequestPayment.getCardHolder(), context
                            .getString(R.string.cp))));

        xml.append(isAmex());

        xml.append(addNode("posentrymode", beanRequestPayment.getPostEntryMode()));
        // For non-dongle readers, nb_data in the dukpt block carries the bean's tracks as held.
        // The tracks node above carries the value chosen by the crypto rule.
        xml.append(isDukpt(beanRequestPayment.getMposDeviceReader()));

        xml.append(isContactlessReading());

        xml.append(closeNode("creditcard"));

        return xml.toString();
    }

    /**
     * Método para obtener los nodos DCC, si es moneda extrajera o moneda local
     */
    protected String getDCCNode() {
        // Always returns a dcc element. A null DCC transaction gives status "I". A
        // foreign-currency transaction gives "1" plus dcc_amount. A local-currency transaction
        // gives "0". Any other type gives an empty "<dcc></dcc>".
        StringBuilder xml = new StringBuilder();
        xml.append(openNode("dcc"));
        if (beanRequestPayment.getmPosDCCTransaction() == null) {
            xml.append(addNode("dcc_status", "I"));
        } else if (beanRequestPayment.getmPosDCCTransaction()
                .getMposDCCTypeTransaction() == MPosDCCTypeTransaction.CURRENCY_FOREIGN) {
            xml.append(addNode("dcc_status", "1"));
            xml.append(addNode("dcc_amount", beanRequestPayment
                    .getmPosDCCTransaction().getAmount()));
        } else if (beanRequestPayment.getmPosDCCTransaction()
                .getMposDCCTypeTransaction() == MPosDCCTypeTransaction.CURRENCY_LOCAL) {
            xml.append(addNode("dcc_status", "0"));
        }
        xml.append(closeNode("dcc"));
        return xml.toString();
    }


    /**
     * Método para obtener el nodo data2
     */
    protected String getData2(NextPayParameters nextPayParameters) {

        StringBuilder xml = new StringBuilder();
        // Each boolean flag becomes "1" for true or "0" for false.
        String rewards = beanRequestPayment.isRewarded() ? "1" : "0";
        String vip = beanRequestPayment.isVip() ? "1" : "0";
        String cp = beanRequestPayment.isChipAndPinTransaction() ? "1" : "0";

        // Uses the reader's mark only when both the reader bean and its mark are non-null.
        // Otherwise a fixed default string is written.
        String tpvTradeMark = beanRequestPayment.getMposBeanReader() != null && beanRequestPayment.getMposBeanReader().getMarkDevice() != null ? beanRequestPayment.getMposBeanReader().getMarkDevice() : "ANYWHERECOMMERCE";

        xml.append(openNode("data2"));

        xml.append(addNode("serial", beanRequestPayment.getBeanPhoneDevice().getSerialDevice()));
        // device is always "2" here, as it is in getSignNode.
        xml.append(addNode("device", "2"));
        xml.append(addNode("model", beanRequestPayment.getBeanPhoneDevice().getModelDevice()));
        xml.append(addNode("so", beanRequestPayment.getBeanPhoneDevice().getAndroidVersion()));
        xml.append(addNode("appVersion", beanRequestPayment.getBeanPhoneDevice().getAppVersion()));
        // The two coordinates are joined with a comma, for example "19.4" and "-99.1" give
        // "19.4,-99.1".
        xml.append(addNode("geo", beanRequestPayment.getBeanPhoneDevice().getLatitude() + ","
                + beanRequestPayment.getBeanPhoneDevice().getLongitude()));
        xml.append(addNode("batteryLevelDevice", beanRequestPayment.getBeanPhoneDevice().getLevelBatteryDevice()));
        xml.append(addNode("signalLevel", beanRequestPayment.getBeanPhoneDevice().getSignalStrength()));
        xml.append(addNode("signalType", beanRequestPayment.getBeanPhoneDevice().getSignalType()));
        xml.append(addNode("batteryLevelCardReader", beanRequestPayment.getBeanPhoneDevice().getLevelBattery()));
        xml.append(addNode("phoneNumber", beanRequestPayment.getBeanPhoneDevice().getPhoneNumber()));
        // The timestamp is taken when this method runs, so two calls for the same request can
        // differ.
        xml.append(addNode("deviceTimeStamp", MposHelper.getCurrentDateTime()));
        xml.append(addNode("jailBreak", "0"));
        xml.append(addNode("deviceTradeMark", beanRequestPayment.getBeanPhoneDevice().getModelDevice()));
        xml.append(addNode("tpvTradeMark", tpvTradeMark));
        // maskedPan is the only device or card node skipped when null. The other getters are
        // written even when null, as the text "null".
        if (beanRequestPayment.getMaskedPan() != null) {
            xml.append(addNode("maskedPan", beanRequestPayment.getMaskedPan()));
        }
        xml.append(addNode("rewards", rewards));
        xml.append(addNode("rewardsAction", beanRequestPayment.getRewardsAction()));
        xml.append(addNode("vip", vip));
        xml.append(addNode("cp", cp));

        // The five extra nodes are added only when parameters are passed. A null argument simply
        // omits them.
        if (nextPayParameters != null) {
            xml.append(addNode("transactionType", nextPayParameters.getTransactionType()));
            xml.append(addNode("promotory", nextPayParameters.getPromotory()));
            xml.append(addNode("lob", nextPayParameters.getLob()));
            xml.append(addNode("referenceType", nextPayParameters.getReferenceType()));
            xml.append(addNode("email", nextPayParameters.getEmail()));
        }

        xml.append(closeNode("data2"));
        // Logs the whole data2 fragment through MposHelper.log before returning it.
        MposHelper.log("Data2 " + xml.toString());
        return xml.toString();
    }


    /**
     * Método para obtener los nodos data1 y data2 del reenvío del voucher por correo
     */
    protected String getEmailNode(String email) {

        // Produces two sibling elements. data1 holds the folio and the target mail. data2 holds
        // the literal text "xml=" followed by a REPRINTVOUCHER document.
        StringBuilder xml = new StringBuilder();
        xml.append(openNode("data1"));
        xml.append(addNode("folio", beanRequestPayment.getFolio()));
        xml.append(addNode("mail", email));
        xml.append(closeNode("data1"));

        xml.append(openNode("data2"));

        xml.append("xml=");
        xml.append(openNode("REPRINTVOUCHER"));

        xml.append(openNode("business"));
        xml.append(addNode("id_company", beanRequestPayment.getCompany()));
        xml.append(addNode("id_branch", beanRequestPayment.getBranch()));
        xml.append(addNode("country", beanRequestPayment.getCountry()));
        xml.append(addNode("user", beanRequestPayment.getUser()));
        // The same credential block as getBusinessNode, built inline, with only the password
        // encrypted.
        xml.append(addNode("pwd", rc4.encrypt(beanRequestPayment.getPassword(), context.getString(R.string.cp))));
        xml.append(closeNode("business"));

        // The folio is written twice: once in data1 and once here as no_operacion.
        xml.append(addNode("no_operacion", beanRequestPayment.getFolio()));
        // crypto is the literal "2" here, independent of the crypto field.
        xml.append(addNode("crypto", "2"));

        xml.append(closeNode("REPRINTVOUCHER"));


        xml.append(closeNode("data2"));

        return xml.toString();
    }


    /**
     * Método para obtener la versión del manejo de ligas de pago
     */
    protected String getPaymentLinkVersion(Context context) {
        // Decides by a substring test on the given context's toString text, not on this instance's
        // context field, and returns one of two fixed labels.
        return context.toString().contains("nextpay") ? "LigasNextPay" : "LigasMPOS";
    }


    /**
     * Método para obtener el nodo de firma
     */
    protected String getSignNode() {
        // Returns sibling nodes with no enclosing element, so the caller must supply the wrapper.
        StringBuilder xml = new StringBuilder();
        String rewards = beanRequestPayment.isRewarded() ? "1" : "0";
        xml.append(addNode("folio", beanRequestPayment.getFolio()));
        xml.append(addNode("geo", beanRequestPayment.getBeanPhoneDevice().getLatitude() + "," + beanRequestPayment.getBeanPhoneDevice().getLongitude()));
        xml.append(addNode("device", "2"));
        xml.append(addNode("serial", beanRequestPayment.getBeanPhoneDevice().getSerialDevice()));
        // Uses the same "1"/"0" mapping of isRewarded as getData2.
        xml.append(addNode("rewards", rewards));
        return xml.toString();
    }

    /**
     * Método para obtener el nodo de la terminal
     */
    protected String getTerminalNode() {
        // printer, display and is_mobile are fixed values. The reader contactless flag and the
        // capability nodes vary with the request.
        StringBuilder xml = new StringBuilder();
        xml.append(openNode("terminal"));
        xml.append(addNode("printer", "0"));
        xml.append(addNode("display", "1"));
        xml.append(addNode("is_mobile", "0"));
        xml.append(isReaderContactless());
        // Capabilities are added only for RETAIL, CHECKIN and RESTAURANT. Any other sell type,
        // including null, gets a terminal element without pemn, pemc or terminal_capability.
        if (beanRequestPayment.getSellType() == SellType.RETAIL || beanRequestPayment.getSellType() == SellType.CHECKIN || beanRequestPayment.getSellType() == SellType.RESTAURANT) {
            xml.append(getTerminalCapabilities());
        }
        xml.append(closeNode("terminal"));
        return xml.toString();
    }

    /**
     * Método para obtener si se uso dongle
     */
    protected boolean isDongle(MPosDeviceReader mposDeviceReader) {
        // True only for QPOS and WALKER_BT. For any other reader, including null, this returns
        // false, so isDukpt emits a dukpt block.
        return mposDeviceReader == MPosDeviceReader.QPOS
                || mposDeviceReader == MPosDeviceReader.WALKER_BT;
    }

    /**
     * Método para contruir nodos ejemplo: <id_company>
     *
     * @param tag etiqueta XML
     */
    protected String openNode(String tag) {
        // Example: openNode("business") returns "<business>".
        StringBuilder xml = new StringBuilder("<").append(tag).append(">");
        return xml.toString();
    }

    /**
     * Método para obtener el nodo transacction
     */
    protected String getTransactionNode() {
        // emv is "2" only for SWIPE. It is used only on the retail and unmatched-sell-type path,
        // because the other branches return early.
        String emv = "3";
        if (beanRequestPayment.getReadingType() == ReadingType.SWIPE) {
            emv = "2";
        }
        StringBuilder xml = new StringBuilder();
        xml.append(openNode("transacction"));
        xml.append(addNode("merchant", beanRequestPayment.getMerchant()));

        // The reference is upper-cased and then trimmed. A null reference throws
        // NullPointerException.
        xml.append(addNode("reference", beanRequestPayment.getReference().toUpperCase().trim()));
        xml.append(addNode("tp_operation", beanRequestPayment.getOperationType()));

        // Retail appends only the creditcard element and continues to the shared tail below.
        // Restaurant, check-in and MOTO return immediately, because their builders write the rest
        // and close transacction. A sell type matching none of these adds no creditcard and still
        // reaches the tail.
        if (beanRequestPayment.getSellType() == SellType.RETAIL) {
            // Only SWIPE and CONTACTLESS_SWIPE count as swipe. CONTACTLESS_CHIP and every other
            // reading type take the chip builder.
            if (beanRequestPayment.getReadingType() == ReadingType.SWIPE || beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_SWIPE)
                xml.append(getCreditCardSwipeNode());
            else
                xml.append(getCreditCardChipNode());
        } else if (beanRequestPayment.getSellType() == SellType.RESTAURANT) {
            if (beanRequestPayment.getReadingType() == ReadingType.SWIPE || beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_SWIPE)
                return xml.append(getComplementSwipeRestaurantNode()).toString();
            else
                return xml.append(getComplementChipRestauranteNode()).toString();
        } else if (beanRequestPayment.getSellType() == SellType.CHECKIN) {
            if (beanRequestPayment.getReadingType() == ReadingType.SWIPE || beanRequestPayment.getReadingType() == ReadingType.CONTACTLESS_SWIPE)
                return xml.append(getComplementSwipeCheckinNode()).toString();
            else
                return xml.append(getComplementChipCheckinNode()).toString();
        } else if (beanRequestPayment.getSellType() == SellType.MOTO) {
            return xml.append(getComplementMotoNode()).toString();
        }

        xml.append(addNode("amount", beanRequestPayment.getAmount()));
        // The cashback amount appears only on this retail path, right after amount.
        if (beanRequestPayment.isCashBack()) {
            xml.append(addNode("nu_importe_cashback", beanRequestPayment.getCashBackAmount()));
        }
        xml.append(addNode("currency", beanRequestPayment.getCurrency()));
        xml.append(addNode("usrtransacction", beanRequestPayment.getUserTransaction()));

        xml.append(addNode("emv", emv));
        xml.append(addNode("version", beanRequestPayment.getBeanPhoneDevice().getOperativeSystem() + " " + beanRequestPayment.getBeanPhoneDevice().getFrameworkVersion()));
        // Needs a non-null reader bean. Serial, firmware and model all come from it.
        xml.append(addNode("serie", beanRequestPayment.getMposBeanReader().getSerialNumber()));
        xml.append(addNode("version_terminal", beanRequestPayment.getMposBeanReader().getFirmwareVersion()));
        xml.append(addNode("modelo_terminal", beanRequestPayment.getMposBeanReader().getModelDevice()));
        xml.append(getTerminalNode());
        // Every reading type except plain SWIPE adds tp_resp "1", so a contactless swipe does
        // include it.
        if (beanRequestPayment.getReadingType() != ReadingType.SWIPE) {
            xml.append(addNode("tp_resp", "1"));
        }
        xml.append(closeNode("transacction"));
        // Like the chip complements, the MCI node follows the closing transacction tag.
        xml.append(isMCI());

        return xml.toString();
    }


}
