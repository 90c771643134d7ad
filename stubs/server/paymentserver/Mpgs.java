/*
 * Stand-in for the payment servers (not the real service): the "mpgs" actions posted to
 * <base>/mpgsWeb/paymentRequestMAction.action as xml=<mpgs><action>N</action><datas>..</datas></mpgs>
 * (or <data>..</data>). Each request is read the way XMLGenerator/XMLUtilities and the MIT
 * PaymentRequestBuilder build it, checked against the accounts and the state, and answered in the
 * tags that MPosHelper, MPosTransaction, XMLParser, MPosLogin/MPosHelperLogin and the metlife
 * callbacks read.
 */
package paymentserver;

import static paymentserver.Codec.el;
import static paymentserver.Codec.tag;
import static paymentserver.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Mpgs {

    /** The text ServiceHelper/PaymentPostTask take for a server fault. */
    static final String SERVER_ERROR = "Ha ocurrido un error al procesar su solicitud.";
    static final String BAD_LOGIN = "Usuario o contrase\u00f1a incorrectos";

    private final Store store;
    private final Keys keys;
    final Offline offline;

    Mpgs(Store store, Keys keys) {
        this.store = store;
        this.keys = keys;
        this.offline = new Offline(store, keys, this);
    }

    String handle(String body) {
        String xml = body.trim();
        if (xml.startsWith("xml=%3C") || xml.startsWith("xml%3D")) {
            xml = URLDecoder.decode(xml, StandardCharsets.UTF_8);
        }
        if (xml.startsWith("xml=")) {
            xml = xml.substring(4);
        }
        if (!xml.contains("<mpgs>")) {
            return offline.submit(body.trim());
        }
        String action = tag(xml, "action");
        String plain;
        if (xml.contains("<datas>")) {
            plain = keys.aesDecrypt("", tag(xml, "datas"));
            if (plain == null) {
                plain = keys.aesDecrypt("mt_", tag(xml, "datas"));
            }
            if (plain == null) {
                return SERVER_ERROR;
            }
        } else {
            plain = tag(xml, "data");
        }
        String after = xml.substring(xml.indexOf("</mpgs>") + "</mpgs>".length());
        switch (action) {
            case "1": return login(plain);
            case "2": return sign(plain, tag(after, "data2"));
            case "3": return voucherMail(plain);
            case "901": return publicKey(plain);
            case "904": return motoMerchants(plain);
            case "905": return cardSale(plain, true, true);
            case "906": return webOnline(plain);
            case "908": return paymentLink(plain);
            case "909": return paymentLinkReport(plain);
            case "912": return nextPayList(plain);
            case "913": return nextPayDelete(plain);
            case "914": return limitDate(plain);
            case "915": return catalogue(plain);
            case "916": return codiPayment(plain);
            case "917": return codiStatus(plain);
            case "923": case "924": case "925": return reader(plain);
            case "927": return reverse(plain);
            case "928": return transactions(plain);
            case "929": return transactionActions(plain);
            case "930": return changePassword(plain);
            case "933": return sms(plain);
            case "934": return resetPassword(plain);
            case "935": return checkTransaction(plain);
            default: return SERVER_ERROR;
        }
    }

    // ---------------------------------------------------------------- login and account

    private String login(String plain) {
        String user = tag(plain, "user");
        JsonObject account = store.account(user);
        String denied = loginDenied(account, tag(plain, "pwd"));
        if (denied != null) {
            return denied;
        }
        return "<response>true</response>" + el("datas", keys.aesEncrypt("", loginData(account)));
    }

    /** Null when the user may log in; else the refusal (blocked users get url_auto_desbloq). */
    String loginDenied(JsonObject account, String password) {
        if (account == null) {
            return "<response>false</response>" + el("cd_error", "01") + el("nb_error", BAD_LOGIN) + el("error", BAD_LOGIN);
        }
        String user = s(account, "user");
        if (!store.blocked.get(user) && store.checkPassword(user, password) == null) {
            int failed = store.failedLogins.merge(user, 1, Integer::sum);
            int limit = store.data.get("failedLoginsToBlock").getAsInt();
            if (failed < limit) {
                String text = BAD_LOGIN + ", le quedan " + (limit - failed) + " intentos";
                return "<response>false</response>" + el("cd_error", "01") + el("nb_error", text) + el("error", text);
            }
            store.blocked.put(user, true);
        }
        if (store.blocked.get(user)) {
            String text = "Usuario bloqueado";
            return "<response>false</response>" + el("cd_error", "05") + el("nb_error", text) + el("error", text)
                    + el("url_auto_desbloq", s(store.data, "unblockUrl") + user);
        }
        store.failedLogins.remove(user);
        return null;
    }

    /** The login data MPosLogin, MPosHelperLogin and MITHelperLogin read. */
    String loginData(JsonObject account) {
        StringBuilder xml = new StringBuilder();
        xml.append(el("profile", s(account, "profile")))
                .append(el("company", s(account, "company")))
                .append(el("id_company", s(account, "company")))
                .append(el("branch", s(account, "branch")))
                .append(el("id_branch", s(account, "branch")))
                .append(el("nb_company", s(account, "nbCompany")))
                .append(el("cambiaPwd", store.mustChange.get(s(account, "user")) ? "1" : "0"));
        for (String[] list : new String[][]{{"af_vmc_banda", "VMC", "BANDA"}, {"af_amex_banda", "AMEX", "BANDA"},
                {"af_vmc_moto", "VMC", "MOTO"}, {"af_amex_moto", "AMEX", "MOTO"}}) {
            StringBuilder merchants = new StringBuilder();
            for (JsonObject m : store.merchants(account)) {
                if (s(m, "brand").equals(list[1]) && s(m, "channel").equals(list[2])) {
                    merchants.append(s(m, "name")).append('&').append(s(m, "id")).append('|');
                }
            }
            xml.append(el(list[0], merchants));
        }
        for (Map.Entry<String, com.google.gson.JsonElement> flag : account.getAsJsonObject("login").entrySet()) {
            xml.append(el(flag.getKey(), flag.getValue().getAsString()));
        }
        return xml.toString();
    }

    /** Account whose user and password match, with its company and branch when those are sent. */
    private JsonObject business(String business, boolean rc4Password) {
        String password = tag(business, "pwd");
        if (rc4Password) {
            password = Codec.rc4Decrypt(password, keys.get("cp"));
        }
        JsonObject account = store.checkPassword(tag(business, "user"), password);
        if (account == null || store.blocked.get(s(account, "user"))) {
            return null;
        }
        String company = tag(business, "id_company");
        String branch = tag(business, "id_branch");
        if ((!company.isEmpty() && !company.equals(s(account, "company")))
                || (!branch.isEmpty() && !branch.equals(s(account, "branch")))) {
            return null;
        }
        return account;
    }

    private static String flag(JsonObject account, String name) {
        return s(account.getAsJsonObject("login"), name);
    }

    private String changePassword(String plain) {
        String enc = plain.startsWith("enc=") ? plain.substring(4) : plain;
        Map<String, String> p = Codec.params(Codec.rc4Decrypt(enc, keys.get("a")));
        JsonObject account = store.checkPassword(p.get("user"), p.get("pw"));
        if (!"cpw".equals(p.get("op")) || account == null) {
            return "<response>false</response>" + el("desc", "La contrase\u00f1a actual es incorrecta");
        }
        String problem = passwordProblem(p.get("pw"), p.getOrDefault("newpw", ""));
        if (problem != null) {
            return "<response>false</response>" + el("desc", problem);
        }
        String user = s(account, "user");
        store.passwords.put(user, p.get("newpw"));
        store.mustChange.put(user, false);
        return "<response>true</response>";
    }

    /**
     * MIT password reset (JSON usuario, email, tpSubmit, referencias): the e-mail (and for the
     * branch option the branch) must be the account's; a temporary password goes to that e-mail
     * and must be changed at the next login.
     */
    private String resetPassword(String plain) {
        JsonObject request;
        try {
            request = JsonParser.parseString(plain).getAsJsonObject();
        } catch (RuntimeException e) {
            return "ERROR";
        }
        JsonObject account = store.account(s(request, "usuario"));
        JsonObject reply = new JsonObject();
        if (account == null || !s(account, "email").equalsIgnoreCase(s(request, "email"))
                || (s(request, "tpSubmit").equals("bySucursal") && !s(account, "branch").equals(s(request, "referencias")))) {
            reply.addProperty("status", "0");
            reply.addProperty("mensaje", "Los datos no corresponden al usuario");
            return reply.toString();
        }
        String user = s(account, "user");
        String temporary = "TMP" + Codec.sha256Hex(store.nextFolio() + user).substring(0, 7);
        store.passwords.put(user, temporary);
        store.mustChange.put(user, true);
        store.failedLogins.remove(user);
        store.outbox("EMAIL", s(account, "email"), "Su contrase\u00f1a temporal para " + user + " es " + temporary);
        reply.addProperty("status", "1");
        reply.addProperty("mensaje", "Se envi\u00f3 una contrase\u00f1a temporal a su correo");
        return reply.toString();
    }

    /** The rules a new password must meet, or null when it meets them. */
    static String passwordProblem(String current, String password) {
        if (!password.matches("[^\u00f1\u00d1&?]{8,20}") || !password.matches(".*[A-Za-z].*") || !password.matches(".*\\d.*")) {
            return "La contrase\u00f1a debe tener de 8 a 20 caracteres, con letras y n\u00fameros";
        }
        if (password.equalsIgnoreCase(current)) {
            return "La contrase\u00f1a nueva debe ser distinta de la actual";
        }
        return null;
    }

    private String publicKey(String plain) {
        if (!plain.equals("A005")) {
            return "<response>false</response>" + el("nbError", "Aplicaci\u00f3n no registrada");
        }
        return "<response>true</response>" + el("nbResponse", keys.publicKeyBase64);
    }

    // ---------------------------------------------------------------- merchants and sales

    private String motoMerchants(String plain) {
        JsonObject account = store.account(tag(plain, "usuario"));
        if (account == null) {
            return "<respuesta>0</respuesta>" + el("nb_respuesta", "Usuario inv\u00e1lido") + el("cd_error", "01");
        }
        return merchants(account, tag(plain, "bin"), "MOTO");
    }

    /** Merchants of the account for this card: cash ones under contado, months ones under msi. */
    private String merchants(JsonObject account, String pan, String channel) {
        JsonObject range = store.cardRange(pan);
        if (range == null) {
            return "<respuesta>0</respuesta>" + el("nb_respuesta", "Tarjeta no reconocida") + el("cd_error", "14");
        }
        boolean debit = s(range, "type").equals("DEBIT");
        StringBuilder cash = new StringBuilder();
        StringBuilder months = new StringBuilder();
        boolean cashback = false;
        for (JsonObject m : store.merchants(account)) {
            if (!s(m, "brand").equals(s(range, "brand")) || !s(m, "channel").equals(channel)) {
                continue;
            }
            boolean hasCashback = !s(m, "cashbackMax").isEmpty() && debit;
            cashback |= hasCashback;
            JsonObject currency = store.currency(s(m, "currency"));
            String af = "<af>" + el("desc", s(m, "name")) + el("merchant", s(m, "id")) + el("nu_afiliacion", s(m, "id"))
                    + el("cd_currency", s(currency, "iso")) + el("nb_currency", s(m, "currency")) + el("st_mci", "0")
                    + el("st_cashback", hasCashback ? "1" : "0")
                    + (hasCashback ? el("NU_CASHBACK_MAX", s(m, "cashbackMax")) + el("NU_COMISION_CSHBK", s(m, "cashbackCommission")) : "")
                    + "</af>";
            if (m.get("months").getAsInt() == 0) {
                cash.append(af);
            } else if (!debit) {
                months.append(af);
            }
        }
        return "<respuesta>1</respuesta>" + el("aplicaCashback", cashback ? "1" : "0") + el("contado", cash) + el("msi", months)
                + el("plazosmci", "");
    }

    /** The card of a request: number, name, expiry (MM, YY) and CVV, as far as it was sent. */
    static final class Card {
        String pan = "";
        String name = "";
        String month = "";
        String year = "";
        String cvv;
    }

    private Card typedCard(String creditCard) {
        String key = keys.get("cp");
        Card card = new Card();
        card.pan = Codec.rc4Decrypt(tag(creditCard, "number"), key);
        card.name = Codec.rc4Decrypt(tag(creditCard, "name"), key);
        card.month = Codec.rc4Decrypt(tag(creditCard, "expmonth"), key);
        card.year = Codec.rc4Decrypt(tag(creditCard, "expyear"), key);
        card.cvv = Codec.rc4Decrypt(tag(creditCard, "cvv-csc"), key);
        return card;
    }

    /** The card a reader read: from the chip tags (5A, 57, 5F24, 5F20) or the tracks. */
    private Card readCard(String creditCard, String data2) {
        Card card = new Card();
        String key = keys.get("cp");
        String tags = tag(creditCard, "tags");
        if (!tags.isEmpty()) {
            card.pan = Codec.tlv(tags, "5A").replace("F", "");
            String expiry = Codec.tlv(tags, "5F24");
            if (expiry.length() >= 4) {
                card.year = expiry.substring(0, 2);
                card.month = expiry.substring(2, 4);
            }
            card.name = Codec.fromHex(Codec.tlv(tags, "5F20")).trim();
            String track2 = Codec.tlv(tags, "57");
            if (card.pan.isEmpty() && track2.contains("D")) {
                card.pan = track2.substring(0, track2.indexOf('D'));
                card.year = track2.substring(track2.indexOf('D') + 1, track2.indexOf('D') + 3);
                card.month = track2.substring(track2.indexOf('D') + 3, track2.indexOf('D') + 5);
            }
        }
        String tracks = tag(creditCard, "tracks");
        if (card.pan.isEmpty() && !tracks.isEmpty()) {
            String text = tag(creditCard, "crypto").equals("2") && tracks.matches("[0-9A-F]+") ? Codec.rc4Decrypt(tracks, key) : tracks;
            if (text.matches("([0-9A-Fa-f]{2})+") && !text.matches("\\d+")) {
                text = Codec.fromHex(text);
            }
            Matcher track1 = Pattern.compile("B(\\d{12,19})\\^([^^]*)\\^(\\d{2})(\\d{2})").matcher(text);
            Matcher track2 = Pattern.compile("(\\d{12,19})[=D](\\d{2})(\\d{2})").matcher(text);
            if (track1.find()) {
                card.pan = track1.group(1);
                card.name = track1.group(2).trim();
                card.year = track1.group(3);
                card.month = track1.group(4);
            } else if (track2.find()) {
                card.pan = track2.group(1);
                card.year = track2.group(2);
                card.month = track2.group(3);
            }
        }
        if (card.pan.isEmpty()) {
            card.pan = tag(data2, "maskedPan");
        }
        String chipName = tag(creditCard, "chipname");
        if (!chipName.isEmpty()) {
            card.name = Codec.rc4Decrypt(chipName, key).trim();
        }
        return card;
    }

    /** A sale with a typed (905) or read card (923-925); checkCvv is off for stored offline sales. */
    String cardSale(String plain, boolean typed, boolean checkCvv) {
        String data1 = tag(plain, "data1");
        String inner = data1.startsWith("xml=") ? data1.substring(4) : data1;
        JsonObject account = business(tag(inner, "business"), true);
        if (account == null) {
            return error("01", BAD_LOGIN);
        }
        String root = inner.substring(1, inner.indexOf('>'));
        String trx = tag(inner, "transacction");
        String creditCard = tag(trx, "creditcard");
        Card card = typed ? typedCard(creditCard) : readCard(creditCard, tag(plain, "data2"));
        String channel = typed ? "MOTO" : "BANDA";
        String merchantId = tag(trx, "merchant");
        if (!typed && merchantId.equals("MIT_CONSULTA")) {
            return merchants(account, card.pan, channel);
        }
        String needed = typed ? "ventaMoto" : root.equals("VMCAMEXBVTADPROPINA") ? "ventaConsumo"
                : root.equals("VMCAMEXBCHECKIN") ? "checkIn" : "ventaBanda";
        if (!Arrays.asList("1", "true").contains(flag(account, needed))) {
            return error("03", "El usuario no tiene habilitada esta operaci\u00f3n");
        }
        JsonObject merchant = store.merchant(account, merchantId);
        if (merchant == null || !s(merchant, "channel").equals(channel)) {
            return error("04", "Afiliaci\u00f3n inv\u00e1lida");
        }
        Store.Txn t = newTxn(account, merchant, channel);
        t.reference = tag(trx, "reference");
        t.amount = tag(trx, "amount");
        t.currency = tag(trx, "currency");
        t.userTransaction = tag(trx, "usrtransacction");
        t.operation = switch (root) {
            case "VMCAMEXBCASHBACK" -> "CASHBACK";
            case "VMCAMEXBVTADPROPINA" -> "PROPINA";
            case "VMCAMEXBCHECKIN" -> "CHECKIN";
            default -> "VENTA";
        };
        t.tip = tag(trx, "propina");
        t.room = tag(trx, "room");
        t.cashback = tag(trx, "nu_importe_cashback");
        t.email = tag(tag(plain, "data2"), "email");
        return authorise(account, merchant, t, card, tag(inner, "dcc"), checkCvv, tag(creditCard, "arqc"));
    }

    private Store.Txn newTxn(JsonObject account, JsonObject merchant, String channel) {
        Store.Txn t = new Store.Txn();
        t.company = s(account, "company");
        t.branch = s(account, "branch");
        t.user = s(account, "user");
        t.merchant = merchant == null ? "" : s(merchant, "id");
        t.merchantName = merchant == null ? "" : s(merchant, "name");
        t.months = merchant == null ? "0" : merchant.get("months").getAsString();
        t.channel = channel;
        return t;
    }

    /**
     * The issuer's and acquirer's rules: amount, card range, Luhn, brand against merchant, expiry,
     * CVV, months only on credit, the card's available limit and DCC for foreign cards. The result
     * is recorded (approved or denied) and answered as MPosTransaction reads it.
     */
    String authorise(JsonObject account, JsonObject merchant, Store.Txn t, Card card, String dcc, boolean checkCvv, String arqc) {
        BigDecimal amount = Store.amount(t.amount);
        if (amount == null || amount.signum() <= 0) {
            return error("12", "Monto inv\u00e1lido");
        }
        if (amount.compareTo(Store.amount(s(account, "maxAmount"))) > 0) {
            return error("13", "El monto excede el m\u00e1ximo permitido");
        }
        t.amount = amount.toPlainString();
        JsonObject range = store.cardRange(card.pan);
        boolean masked = !card.pan.matches("\\d+");
        t.pan = card.pan.replaceAll("[^0-9]", "");
        t.cardName = card.name;
        t.expMonth = card.month;
        t.expYear = card.year;
        if (range != null) {
            t.brand = s(range, "brand");
            t.mark = s(range, "mark");
            t.bank = s(range, "bank");
            t.cardType = s(range, "type").equals("DEBIT") ? "DEBITO" : "CREDITO";
        }
        if (range != null && !s(range, "brand").equals(s(merchant, "brand"))) {
            return error("04", "La afiliaci\u00f3n no corresponde a la tarjeta");
        }
        String refusal = null;
        if (range == null || (!masked && !Codec.luhn(card.pan))) {
            refusal = "14|Tarjeta inv\u00e1lida";
        } else if (expired(card.month, card.year)) {
            refusal = "54|Tarjeta vencida";
        } else if (checkCvv && (card.cvv == null || !card.cvv.matches(t.brand.equals("AMEX") ? "\\d{4}" : "\\d{3}")
                || card.cvv.matches("0+"))) {
            // The CVV is checked only for its length and for not being all zeros: four digits for
            // AMEX, three otherwise. Any other number of the right length passes here, while a
            // card issuer compares the CVV with a value computed from the card data under its own
            // keys.
            refusal = "82|CVV inv\u00e1lido";
        } else if (!t.months.equals("0") && t.cardType.equals("DEBITO")) {
            refusal = "57|Promoci\u00f3n a meses no permitida con tarjeta de d\u00e9bito";
        } else if (t.operation.equals("CASHBACK") && cashbackProblem(merchant, t, range) != null) {
            refusal = cashbackProblem(merchant, t, range);
        } else if (used(t.pan).add(amount).compareTo(Store.amount(s(range, "limit"))) > 0) {
            refusal = "51|Fondos insuficientes";
        }
        if (refusal == null && merchant != null && merchant.has("dcc") && !s(range, "currency").equals("MXN")
                && t.currency.equals("MXN")) {
            String status = tag(dcc, "dcc_status");
            JsonObject foreign = store.currency(s(range, "currency"));
            if (status.equals("I") || status.isEmpty()) {
                return dccOffer(amount, s(range, "currency"), foreign);
            }
            if (status.equals("1")) {
                t.dccCurrency = s(range, "currency");
                t.dccAmount = tag(dcc, "dcc_amount");
            }
        }
        t.folio = store.nextFolio();
        t.date = Store.now("dd/MM/yyyy");
        t.time = Store.now("HH:mm:ss");
        t.registered = Store.now("dd/MM/yyyy HH:mm");
        if (refusal != null) {
            t.response = "denied";
            t.cdResponse = refusal.substring(0, refusal.indexOf('|'));
            t.friendly = refusal.substring(refusal.indexOf('|') + 1);
        } else {
            t.auth = Store.authFor(t.folio, t.pan, t.amount);
            t.token = t.pan.isEmpty() || masked ? "" : store.tokenFor(t.pan);
            if (t.operation.equals("CASHBACK")) {
                t.commission = s(merchant, "cashbackCommission");
            }
        }
        store.add(t);
        // This ARPC is the first 16 hex digits of a SHA-256 over the ARQC and the authorisation
        // code, followed by a fixed suffix. An EMV issuer instead computes the ARPC
        // cryptographically with its card keys.
        String arpc = arqc == null || arqc.isEmpty() || refusal != null ? ""
                : el("icc_arpc", Codec.sha256Hex(arqc + t.auth).substring(0, 16) + "3030");
        return txnXml(t, account) + arpc;
    }

    private static boolean expired(String month, String year) {
        if (!month.matches("\\d{2}") || !year.matches("\\d{2}")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int yy = now.get(Calendar.YEAR) % 100;
        int mm = now.get(Calendar.MONTH) + 1;
        int y = Integer.parseInt(year);
        int m = Integer.parseInt(month);
        return m < 1 || m > 12 || y < yy || (y == yy && m < mm);
    }

    private String cashbackProblem(JsonObject merchant, Store.Txn t, JsonObject range) {
        BigDecimal cashback = Store.amount(t.cashback);
        BigDecimal commission = Store.amount(s(merchant, "cashbackCommission"));
        if (s(merchant, "cashbackMax").isEmpty() || !s(range, "type").equals("DEBIT")) {
            return "58|Retiro de efectivo no permitido";
        }
        if (cashback == null || commission == null || cashback.subtract(commission).signum() <= 0
                || cashback.subtract(commission).compareTo(Store.amount(s(merchant, "cashbackMax"))) > 0) {
            return "61|Importe de retiro inv\u00e1lido";
        }
        return null;
    }

    /** What this card spent today: approved, not cancelled, open or charged movements. */
    private BigDecimal used(String pan) {
        BigDecimal total = BigDecimal.ZERO;
        String today = Store.now("dd/MM/yyyy");
        synchronized (store) {
            for (Store.Txn t : store.txns) {
                if (t.pan.equals(pan) && t.date.equals(today) && t.response.equals("approved") && !t.cancelled
                        && !Arrays.asList("CANCELACION", "REVERSO", "REAUTORIZACION").contains(t.operation)) {
                    total = total.add(Store.amount(t.amount));
                }
            }
        }
        return total;
    }

    private String dccOffer(BigDecimal amount, String code, JsonObject foreign) {
        BigDecimal markup = Store.amount(s(store.data, "dccMarkup"));
        BigDecimal rate = new BigDecimal(s(foreign, "perPeso"));
        BigDecimal withMarkup = rate.multiply(BigDecimal.ONE.add(markup.movePointLeft(2)));
        BigDecimal foreignAmount = amount.multiply(withMarkup).setScale(2, RoundingMode.HALF_UP);
        return "<response>dcc</response>" + el("afil_nbCurrencyCode", "MXN") + el("cc_nbCurrency", s(foreign, "name"))
                + el("cc_nbCurrencyCode", code) + el("amount", foreignAmount.toPlainString())
                + el("rate", rate.toPlainString()) + el("nu_markup", markup.toPlainString());
    }

    static String error(String code, String text) {
        return "<response>error</response>" + el("cd_error", code) + el("nb_error", text);
    }

    /** A movement as MPosTransaction reads it, vouchers RC4-encrypted with cp. */
    String txnXml(Store.Txn t, JsonObject account) {
        String cp = keys.get("cp");
        StringBuilder xml = new StringBuilder();
        xml.append(el("response", t.response)).append(el("foliocpagos", t.folio)).append(el("auth", t.auth))
                .append(el("cd_response", t.cdResponse)).append(el("reference", t.reference)).append(el("amount", t.amount))
                .append(el("time", t.time)).append(el("date", t.date)).append(el("nb_company", s(account, "nbCompany")))
                .append(el("nb_merchant", t.merchantName)).append(el("nb_street", s(account, "street")))
                .append(el("cc_type", t.cardType)).append(el("tp_operation", t.operation)).append(el("cc_name", t.cardName))
                .append(el("cc_number", t.masked())).append(el("cc_expmonth", t.expMonth)).append(el("cc_expyear", t.expYear))
                .append(el("cc_bank", t.bank)).append(el("cc_mark", t.mark))
                .append(el("authorized_amount", t.amount)).append(el("st_voucher", "1"));
        if (t.response.equals("denied")) {
            xml.append(el("friendly_response", t.friendly));
        } else {
            xml.append(el("voucher_cliente", Codec.rc4Encrypt(voucher(t, account, "CLIENTE"), cp)))
                    .append(el("voucher_comercio", Codec.rc4Encrypt(voucher(t, account, "COMERCIO"), cp)));
        }
        if (!t.commission.isEmpty()) {
            xml.append(el("importe_cashback", t.cashback)).append(el("comision_cashback", t.commission));
        }
        return xml.toString();
    }

    String voucher(Store.Txn t, JsonObject account, String copy) {
        String amount = t.dccCurrency.isEmpty() ? "$" + t.amount + " " + t.currency
                : "$" + t.amount + " MXN (" + t.dccAmount + " " + t.dccCurrency + ")";
        return s(account, "nbCompany") + "\n" + s(account, "street") + "\nAFILIACION: " + t.merchant + " " + t.merchantName
                + "\n" + t.operation + "\nTARJETA: " + t.masked() + " " + t.mark + " " + t.cardType
                + "\nIMPORTE: " + amount + (t.tip.isEmpty() ? "" : "\nPROPINA: $" + t.tip)
                + "\nFOLIO: " + t.folio + " AUT: " + t.auth + "\nFECHA: " + t.date + " " + t.time
                + "\nREFERENCIA: " + t.reference + "\nCOPIA " + copy;
    }

    // ---------------------------------------------------------------- reader actions (923-925)

    private String reader(String plain) {
        String data1 = tag(plain, "data1");
        if (data1.startsWith("enc=")) {
            return checkinSearch(Codec.params(Codec.rc4Decrypt(data1.substring(4), keys.get("a"))));
        }
        String inner = data1.startsWith("xml=") ? data1.substring(4) : data1;
        String root = inner.substring(1, inner.indexOf('>'));
        switch (root) {
            case "VMCAMEXMCANCELACION": return cancel(inner, true, "CANCELACION");
            case "VMCAMEXMCHECKOUTEXPRESS": return checkoutOrReauthorize(inner, "CHECKOUT");
            case "VMCAMEXMREAUTORIZACION": return checkoutOrReauthorize(inner, "REAUTORIZACION");
            default: return cardSale(plain, false, false);
        }
    }

    private String reverse(String plain) {
        return cancel(plain, false, "REVERSO");
    }

    /** Cancellation or reversal: folio, authorisation and amount must match an approved sale. */
    private String cancel(String inner, boolean rc4Password, String operation) {
        JsonObject account = business(tag(inner, "business"), rc4Password);
        if (account == null) {
            return error("01", BAD_LOGIN);
        }
        String trx = tag(inner, "transacction");
        Store.Txn sale = store.find(s(account, "company"), tag(trx, "no_operacion"));
        String allowed = operation.equals("REVERSO") ? flag(account, "st_reverse") : flag(account, "cancela");
        if (!Arrays.asList("1", "true").contains(allowed)) {
            return error("03", "El usuario no tiene habilitada esta operaci\u00f3n");
        }
        if (sale == null || Arrays.asList("CANCELACION", "REVERSO").contains(sale.operation)) {
            return error("20", "Folio no encontrado");
        }
        if (!sale.response.equals("approved")) {
            return error("21", "La transacci\u00f3n no fue aprobada");
        }
        if (sale.cancelled) {
            return error("23", "La transacci\u00f3n ya fue cancelada");
        }
        if (!sale.auth.equals(tag(trx, "auth"))) {
            return error("24", "El n\u00famero de autorizaci\u00f3n no corresponde");
        }
        BigDecimal amount = Store.amount(tag(trx, "amount"));
        if (amount == null || amount.compareTo(Store.amount(sale.amount)) != 0) {
            return error("25", "El importe no corresponde");
        }
        sale.cancelled = true;
        return record(account, sale, operation, sale.amount, tag(trx, "usrtransacction"));
    }

    /** A movement on an earlier one (cancellation, reversal, checkout, reauthorisation). */
    private String record(JsonObject account, Store.Txn origin, String operation, String amount, String userTransaction) {
        Store.Txn t = newTxn(account, store.merchant(account, origin.merchant), origin.channel);
        t.operation = operation;
        t.origin = origin.folio;
        t.amount = amount;
        t.currency = origin.currency;
        t.reference = origin.reference;
        t.pan = origin.pan;
        t.cardName = origin.cardName;
        t.expMonth = origin.expMonth;
        t.expYear = origin.expYear;
        t.brand = origin.brand;
        t.mark = origin.mark;
        t.bank = origin.bank;
        t.cardType = origin.cardType;
        t.room = origin.room;
        t.token = origin.token;
        t.userTransaction = userTransaction;
        t.folio = store.nextFolio();
        t.auth = Store.authFor(t.folio, operation, origin.folio);
        t.date = Store.now("dd/MM/yyyy");
        t.time = Store.now("HH:mm:ss");
        t.registered = Store.now("dd/MM/yyyy HH:mm");
        store.add(t);
        return txnXml(t, account);
    }

    private String checkoutOrReauthorize(String inner, String operation) {
        JsonObject account = business(tag(inner, "business"), true);
        if (account == null) {
            return error("01", BAD_LOGIN);
        }
        String trx = tag(inner, "transacction");
        Store.Txn checkin = store.find(s(account, "company"), tag(trx, "no_operacion"));
        if (checkin == null || !checkin.operation.equals("CHECKIN") || !checkin.response.equals("approved")) {
            return error("20", "Check-in no encontrado");
        }
        if (checkin.closed || checkin.cancelled) {
            return error("26", "El check-in ya fue cerrado");
        }
        BigDecimal amount = Store.amount(tag(trx, "amount"));
        if (amount == null || amount.signum() <= 0) {
            return error("12", "Monto inv\u00e1lido");
        }
        JsonObject range = store.cardRange(checkin.pan);
        BigDecimal available = Store.amount(s(range, "limit")).subtract(used(checkin.pan)).add(Store.amount(checkin.amount));
        if (amount.compareTo(available) > 0) {
            Store.Txn denied = newTxn(account, store.merchant(account, checkin.merchant), checkin.channel);
            denied.operation = operation;
            denied.response = "denied";
            denied.cdResponse = "51";
            denied.friendly = "Fondos insuficientes";
            denied.folio = store.nextFolio();
            denied.amount = amount.toPlainString();
            denied.date = Store.now("dd/MM/yyyy");
            denied.time = Store.now("HH:mm:ss");
            denied.registered = Store.now("dd/MM/yyyy HH:mm");
            store.add(denied);
            return txnXml(denied, account);
        }
        String dcc = tag(inner, "dcc");
        JsonObject merchant = store.merchant(account, checkin.merchant);
        if (operation.equals("CHECKOUT") && merchant != null && merchant.has("dcc") && !s(range, "currency").equals("MXN")
                && tag(dcc, "dcc_status").equals("I")) {
            return dccOffer(amount, s(range, "currency"), store.currency(s(range, "currency")));
        }
        if (operation.equals("CHECKOUT")) {
            checkin.closed = true;
        } else {
            checkin.amount = amount.toPlainString();
        }
        return record(account, checkin, operation, amount.toPlainString(), tag(trx, "usrtransacction"));
    }

    private String checkinSearch(Map<String, String> p) {
        JsonObject account = store.account(p.get("usuario"));
        if (account == null || !s(account, "company").equals(p.get("idcompany"))) {
            return "<response>0</response>" + el("nb_response", "Usuario inv\u00e1lido");
        }
        boolean byRoom = "cuarto".equals(p.get("por"));
        String wanted = p.getOrDefault("buscar", "");
        StringBuilder xml = new StringBuilder("<response>1</response>");
        int i = 0;
        synchronized (store) {
            for (Store.Txn t : store.txns) {
                if (t.company.equals(s(account, "company")) && t.operation.equals("CHECKIN") && t.response.equals("approved")
                        && !t.closed && !t.cancelled && (byRoom ? t.room : t.reference).equalsIgnoreCase(wanted)) {
                    xml.append(el("referencia" + i, t.reference)).append(el("fecha" + i, t.date + " " + t.time))
                            .append(el("importe" + i, t.amount)).append(el("operacion" + i, t.folio))
                            .append(el("cc_name" + i, t.cardName)).append(el("cc_tarjeta" + i, t.masked()))
                            .append(el("room" + i, t.room)).append(el("tp_op" + i, t.operation));
                    i++;
                }
            }
        }
        return i == 0 ? "<response>0</response>" + el("nb_response", "No hay check-in abiertos para " + wanted) : xml.toString();
    }

    // ---------------------------------------------------------------- queries

    private String transactions(String plain) {
        JsonObject account = store.checkPassword(tag(plain, "user"), tag(plain, "pwd"));
        if (account == null) {
            return "<response>false</response>" + el("cd_error", "01") + el("nb_error", BAD_LOGIN);
        }
        StringBuilder xml = new StringBuilder("<response>true</response><transacciones>");
        synchronized (store) {
            for (int i = store.txns.size() - 1; i >= 0; i--) {
                Store.Txn t = store.txns.get(i);
                if (!t.company.equals(s(account, "company")) || !t.branch.equals(s(account, "branch"))) {
                    continue;
                }
                xml.append("<transaction>").append(el("reference", t.reference)).append(el("foliocpagos", t.folio))
                        .append(el("auth", t.auth)).append(el("cd_response", t.cdResponse)).append(el("time", t.time))
                        .append(el("date", t.date)).append(el("nb_company", s(account, "nbCompany")))
                        .append(el("nb_merchant", t.merchantName)).append(el("nb_street", s(account, "street")))
                        .append(el("cc_type", t.cardType)).append(el("tp_operation", t.operation))
                        .append(el("cc_name", t.cardName)).append(el("cc_number", t.masked()))
                        .append(el("cc_expmonth", t.expMonth)).append(el("cc_expyear", t.expYear))
                        .append(el("amount", t.amount)).append(el("appidlabel", "")).append(el("iataLine", ""))
                        .append(el("agency", "")).append(el("ticket", t.userTransaction))
                        .append(el("response", t.response));
                if (t.operation.equals("CASHBACK")) {
                    xml.append(el("amount_cash", t.cashback)).append(el("cash_commission", t.commission));
                }
                xml.append("</transaction>");
            }
        }
        return xml.append("</transacciones>").toString();
    }

    private String transactionActions(String plain) {
        JsonObject account = store.account(tag(plain, "user"));
        Store.Txn t = account == null ? null : store.find(s(account, "company"), tag(plain, "folio"));
        boolean approved = t != null && t.response.equals("approved") && !t.cancelled;
        boolean sale = approved && Arrays.asList("VENTA", "PROPINA", "CASHBACK", "CHECKOUT").contains(t.operation);
        boolean openCheckin = approved && t.operation.equals("CHECKIN") && !t.closed;
        return el("cancelation", sale && t.date.equals(Store.now("dd/MM/yyyy")) && Arrays.asList("1", "true").contains(flag(account, "cancela")))
                + el("sendMail", t != null && t.response.equals("approved"))
                + el("reauthorization", openCheckin) + el("checkout", openCheckin);
    }

    /** The latest movement with this reference on this date (checkTransaction sends both). */
    private String checkTransaction(String plain) {
        JsonObject account = business(plain, true);
        if (account == null) {
            return "<response>false</response>" + el("cd_error", "01") + el("nb_error", BAD_LOGIN);
        }
        synchronized (store) {
            for (int i = store.txns.size() - 1; i >= 0; i--) {
                Store.Txn t = store.txns.get(i);
                if (t.company.equals(s(account, "company")) && t.reference.equalsIgnoreCase(tag(plain, "reference"))
                        && t.date.equals(tag(plain, "date"))) {
                    return txnXml(t, account);
                }
            }
        }
        return "<response>false</response>" + el("cd_error", "20") + el("nb_error", "Transacci\u00f3n no encontrada");
    }

    /** Sales of a day (and reference) with the card's token, for webOnlineQuery. */
    private String webOnline(String plain) {
        String data1 = tag(plain, "data1");
        JsonObject account = store.checkPassword(tag(data1, "user"), Codec.rc4Decrypt(tag(data1, "pwd"), keys.get("w")));
        if (account == null || !s(account, "company").equals(tag(data1, "id_company"))) {
            return BAD_LOGIN;
        }
        String reference = tag(data1, "reference");
        StringBuilder xml = new StringBuilder("<transacciones>");
        synchronized (store) {
            for (Store.Txn t : store.txns) {
                if (!t.company.equals(s(account, "company")) || !t.date.equals(tag(data1, "date"))
                        || (!reference.isEmpty() && !t.reference.equalsIgnoreCase(reference))) {
                    continue;
                }
                xml.append("<transaccion>").append(el("nu_operaion", t.folio)).append(el("cd_usuario", t.user))
                        .append(el("cd_empresa", t.company)).append(el("nu_sucursal", t.branch))
                        .append(el("nu_afiliacion", t.merchant)).append(el("nb_referencia", t.reference))
                        .append(el("cc_nombre", t.cardName)).append(el("cc_num", t.masked())).append(el("cc_tp", t.mark))
                        .append(el("nu_importe", t.amount))
                        .append(el("cd_tipopago", t.months.equals("0") ? "CONTADO" : t.months + " MESES"))
                        .append(el("cd_tipocobro", t.channel)).append(el("cd_instrumento", t.cardType))
                        .append(el("nu_auth", t.auth)).append(el("fh_registro", t.registered))
                        .append(el("cd_usertransaccion", t.userTransaction)).append(el("tp_operacion", t.operation))
                        .append(el("nb_currency", t.currency)).append(el("token", t.token))
                        .append(el("nb_response", t.response)).append("</transaccion>");
            }
        }
        return xml.append("</transacciones>").toString();
    }

    // ---------------------------------------------------------------- vouchers, signature, SMS

    private String sign(String plain, String signature) {
        Store.Txn t = store.find(null, tag(plain, "folio"));
        if (t == null) {
            return "<response>false</response>" + el("cd_error", "20") + el("nb_error", "Folio no encontrado");
        }
        if (signature.isEmpty()) {
            return "<response>false</response>" + el("cd_error", "27") + el("nb_error", "Firma vac\u00eda");
        }
        t.signature = signature;
        return "<response>true</response>";
    }

    private String voucherMail(String plain) {
        String data1 = tag(plain, "data1");
        JsonObject account = business(tag(tag(plain, "data2"), "business"), true);
        if (account == null) {
            return "<response>false</response>" + el("cd_error", "01") + el("nb_error", BAD_LOGIN);
        }
        Store.Txn t = store.find(s(account, "company"), tag(data1, "folio"));
        String mail = tag(data1, "mail");
        if (t == null) {
            return "<response>false</response>" + el("cd_error", "20") + el("nb_error", "Folio no encontrado");
        }
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "<response>false</response>" + el("cd_error", "28") + el("nb_error", "Correo inv\u00e1lido");
        }
        store.outbox("VOUCHER", mail, voucher(t, account, "CLIENTE"));
        return "<response>true</response>";
    }

    private String sms(String plain) {
        String enc = plain.startsWith("xml=") ? plain.substring(4) : plain;
        String xml = Codec.rc4Decrypt(enc, keys.get("s"));
        JsonObject account = business(xml, false);
        if (account == null) {
            return "<response>false</response>" + el("cd_error", "01") + el("nb_error", BAD_LOGIN);
        }
        if (!flag(account, "sms").equals("true")) {
            return "<response>false</response>" + el("cd_error", "03") + el("nb_error", "El usuario no tiene habilitado el env\u00edo de SMS");
        }
        Store.Txn t = store.find(s(account, "company"), tag(xml, "folio"));
        String phone = tag(xml, "cellPhoneNumber");
        if (t == null) {
            return "<response>false</response>" + el("cd_error", "20") + el("nb_error", "Folio no encontrado");
        }
        if (!phone.matches("\\d{10}") || !tag(xml, "carrier").matches("[1-4]")) {
            return "<response>false</response>" + el("cd_error", "29") + el("nb_error", "Tel\u00e9fono o compa\u00f1\u00eda inv\u00e1lidos");
        }
        store.outbox("SMS", phone, s(account, "nbCompany") + ": " + t.operation + " $" + t.amount + " " + t.currency
                + " tarjeta " + t.masked() + " folio " + t.folio + " aut " + t.auth + " " + t.date + " " + t.time);
        return "<response>true</response>";
    }

    // ---------------------------------------------------------------- payment links

    private String paymentLink(String plain) {
        String p = tag(plain, "P");
        JsonObject account = business(tag(p, "business"), false);
        if (account == null) {
            return el("cd_response", "error") + el("nb_response", BAD_LOGIN);
        }
        if (!flag(account, "st_paymentlink").equals("1")) {
            return el("cd_response", "error") + el("nb_response", "El usuario no tiene habilitadas las ligas de pago");
        }
        String url = tag(p, "url");
        BigDecimal amount = Store.amount(tag(url, "amount"));
        if (amount == null || amount.signum() <= 0 || amount.compareTo(Store.amount(s(account, "maxAmount"))) > 0) {
            return el("cd_response", "error") + el("nb_response", "Monto inv\u00e1lido");
        }
        String currency = tag(url, "moneda");
        if (!Arrays.asList(flag(account, "paymentlink_currency").split(",")).contains(currency)) {
            return el("cd_response", "error") + el("nb_response", "Moneda no permitida");
        }
        String promotions = tag(url, "promociones");
        for (String option : promotions.isEmpty() ? new String[0] : promotions.split(",")) {
            boolean offered = option.equals("C");
            for (JsonObject m : store.merchants(account)) {
                offered |= s(m, "channel").equals("MOTO") && m.get("months").getAsString().equals(option);
            }
            if (!offered && !option.isEmpty()) {
                return el("cd_response", "error") + el("nb_response", "Promoci\u00f3n no disponible: " + option);
            }
        }
        JsonObject link = new JsonObject();
        String id = Codec.sha256Hex(store.nextFolio() + tag(url, "reference")).substring(0, 12).toLowerCase();
        link.addProperty("id", id);
        link.addProperty("company", s(account, "company"));
        link.addProperty("branch", s(account, "branch"));
        link.addProperty("referencia", tag(url, "reference"));
        link.addProperty("importe", amount.toPlainString());
        link.addProperty("moneda", currency);
        link.addProperty("promociones", promotions);
        link.addProperty("tarjetas", tag(url, "cardblock").isEmpty() ? "A" : tag(url, "cardblock"));
        link.addProperty("fecha", Store.now("dd/MM/yyyy"));
        link.addProperty("estatus", "PENDIENTE");
        link.addProperty("url", "https://payments.example/liga/" + id);
        synchronized (store) {
            store.links.add(link);
        }
        return el("cd_response", "success") + el("nb_url", s(link, "url"));
    }

    private String paymentLinkReport(String plain) {
        Map<String, String> p = Codec.params(plain);
        JsonObject account = store.account(p.get("usuario"));
        if (account == null || !s(account, "company").equals(p.get("cdEmpresa")) || !"repGenerador".equals(p.get("op"))) {
            return "<response>false</response>" + el("desc", "Usuario inv\u00e1lido");
        }
        Date from = parseDate(p.get("fhInicial"));
        Date to = parseDate(p.get("fhFinal"));
        if (from == null || to == null || from.after(to)) {
            return "<response>false</response>" + el("desc", "Fechas inv\u00e1lidas");
        }
        JsonArray report = new JsonArray();
        synchronized (store) {
            for (JsonObject link : store.links) {
                Date date = parseDate(s(link, "fecha"));
                if (s(link, "company").equals(s(account, "company")) && s(link, "branch").equals(p.get("sucursal"))
                        && !date.before(from) && !date.after(to)) {
                    report.add(link);
                }
            }
        }
        return "<response>true</response>" + el("report", report);
    }

    private static Date parseDate(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            format.setLenient(false);
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- NextPay (MIT)

    private String nextPayList(String plain) {
        String company = tag(plain, "company");
        boolean wantOffline = tag(plain, "offline").equals("1");
        if (!companyExists(company)) {
            return "<response>false</response>" + el("nbError", "Empresa no encontrada");
        }
        offline.chargeDue(company);
        StringBuilder xml = new StringBuilder("<response>true</response><nbResponse><transacciones>");
        synchronized (store) {
            for (Store.Deferred d : store.deferred) {
                if (d.company.equals(company) && d.offline == wantOffline) {
                    xml.append("<transaccion>").append(el("id", d.id)).append(el("tdc", d.card)).append(el("importe", d.amount))
                            .append(el("referencia", d.reference)).append(el("fecha", d.date)).append(el("estatus", d.status))
                            .append(el("intentos", d.intents)).append("</transaccion>");
                }
            }
        }
        return xml.append("</transacciones></nbResponse>").toString();
    }

    private String nextPayDelete(String plain) {
        String id = tag(plain, "id_transaction");
        String company = tag(plain, "company");
        synchronized (store) {
            for (Store.Deferred d : store.deferred) {
                if (d.id.equals(id) && d.company.equals(company)) {
                    if (d.status.equals(Offline.CHARGED)) {
                        return "<response>false</response>" + el("nbError", "La transacci\u00f3n ya fue cobrada");
                    }
                    store.deferred.remove(d);
                    return "<response>true</response>";
                }
            }
        }
        return "<response>false</response>" + el("nbError", "Transacci\u00f3n no encontrada");
    }

    private boolean companyExists(String company) {
        for (com.google.gson.JsonElement e : store.data.getAsJsonArray("accounts")) {
            if (s(e.getAsJsonObject(), "company").equals(company)) {
                return true;
            }
        }
        return false;
    }

    private String limitDate(String plain) {
        if (!plain.equals("A005")) {
            return "<response>false</response>" + el("nbError", "Aplicaci\u00f3n no registrada");
        }
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DAY_OF_MONTH, store.data.get("scheduledPaymentDays").getAsInt());
        return "<response>true</response>" + el("nbResponse", new SimpleDateFormat("dd/MM/yyyy").format(limit.getTime()));
    }

    private String catalogue(String plain) {
        JsonArray list = store.catalogue(tag(plain, "option"));
        if (list == null) {
            return "<response>false</response>" + el("nbError", "Opci\u00f3n no encontrada");
        }
        return "<response>true</response>" + el("nbResponse", list);
    }

    // ---------------------------------------------------------------- CoDi

    private String codiPayment(String plain) {
        JsonObject request = JsonParser.parseString(plain).getAsJsonObject();
        JsonObject reply = new JsonObject();
        JsonObject account = codiAccount(request);
        BigDecimal amount = Store.amount(s(request, "nuImporte"));
        if (account == null) {
            reply.addProperty("cdResponse", "01");
            reply.addProperty("nbResponse", BAD_LOGIN);
            reply.addProperty("idRequest", "");
            return reply.toString();
        }
        if (amount == null || amount.signum() <= 0 || !flag(account, "st_codi").equals("1")) {
            reply.addProperty("cdResponse", "02");
            reply.addProperty("nbResponse", amount == null || amount.signum() <= 0 ? "Monto inv\u00e1lido" : "CoDi no habilitado");
            reply.addProperty("idRequest", "");
            return reply.toString();
        }
        JsonObject entry = new JsonObject();
        String id = "CODI" + store.nextFolio();
        entry.addProperty("idRequest", id);
        entry.addProperty("company", s(account, "company"));
        entry.addProperty("nbReferencia", s(request, "nbReferencia"));
        entry.addProperty("nuImporte", amount.toPlainString());
        entry.addProperty("nbNumero", s(request, "nbNumero"));
        entry.addProperty("fecha", Store.now("dd/MM/yyyy HH:mm:ss"));
        entry.addProperty("cdEstatus", "P");
        entry.addProperty("nbResponse", "Pendiente de pago");
        entry.addProperty("nuAut", "");
        synchronized (store) {
            store.codi.add(entry);
        }
        reply.addProperty("idRequest", id);
        if (request.has("nbNumero")) {
            reply.addProperty("cdResponse", "P");
            reply.addProperty("nbResponse", "Solicitud de cobro enviada al " + s(request, "nbNumero"));
        } else {
            reply.addProperty("cdResponse", "00");
            reply.addProperty("nbResponse", "QR generado");
            reply.addProperty("strQR", "CODI|" + id + "|" + amount.toPlainString() + "|" + s(request, "nbReferencia")
                    + "|" + s(request, "timestamp"));
        }
        return reply.toString();
    }

    private String codiStatus(String plain) {
        JsonObject request = JsonParser.parseString(plain).getAsJsonObject();
        JsonObject account = codiAccount(request);
        JsonObject reply = new JsonObject();
        if (request.has("idRequest")) {
            JsonObject found = null;
            synchronized (store) {
                for (JsonObject c : store.codi) {
                    if (account != null && s(c, "idRequest").equals(s(request, "idRequest"))
                            && s(c, "company").equals(s(account, "company"))) {
                        found = c;
                    }
                }
            }
            reply.addProperty("cdEstatus", found == null ? "99" : s(found, "cdEstatus"));
            reply.addProperty("nbResponse", found == null ? "Solicitud no encontrada" : s(found, "nbResponse"));
            return reply.toString();
        }
        if (account == null) {
            reply.addProperty("cdResponse", "01");
            reply.addProperty("cdStatus", BAD_LOGIN);
            return reply.toString();
        }
        Date from = parseDate(s(request, "fhIni"));
        Date to = parseDate(s(request, "fhFin"));
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject c : store.codi) {
                Date day = parseDate(s(c, "fecha").substring(0, 10));
                if (s(c, "company").equals(s(account, "company")) && from != null && to != null
                        && !day.before(from) && !day.after(to)) {
                    list.add(c);
                }
            }
        }
        reply.addProperty("cdResponse", "00");
        reply.add("arrDatos", list);
        return reply.toString();
    }

    private JsonObject codiAccount(JsonObject request) {
        JsonObject account = store.checkPassword(s(request, "cdUsuario"), s(request, "nbPassword"));
        return account != null && s(account, "company").equals(s(request, "cdEmpresa"))
                && s(account, "branch").equals(s(request, "cdSucursal")) ? account : null;
    }
}
