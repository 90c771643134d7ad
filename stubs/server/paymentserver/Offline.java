/*
 * Stand-in for the payment servers (not the real service): the stored sales that the app's
 * ConnectionBackground submits when the connection returns (Utilities.xmlOffline):
 * xml=<offline><llave>RSA(key)</llave><datas>AES(key, request)</datas></offline>, AES being
 * metlife.AesCipher's encoding (Codec.cbcDecrypt reverses it). The key is opened
 * with the server's private RSA key (its public half is what action 901 hands out), the request is
 * the typed-card sale (action 905) plus a <fecha>: empty for an offline sale, charged on arrival;
 * a date for a scheduled sale, charged once that day comes. Both are listed by action 912.
 */
package paymentserver;

import static paymentserver.Codec.tag;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;

final class Offline {

    static final String PENDING = "Pendiente de cobro";
    static final String CHARGED = "Cobrada";
    static final String DENIED = "Rechazada";

    private final Store store;
    private final Keys keys;
    private final Mpgs mpgs;

    Offline(Store store, Keys keys, Mpgs mpgs) {
        this.store = store;
        this.keys = keys;
        this.mpgs = mpgs;
    }

    /** Success is a reply holding ST_RESULT=success, as ConnectionBackground checks it. */
    String submit(String body) {
        String xml = body.startsWith("xml=") ? body.substring(4) : body;
        if (!xml.contains("<offline>")) {
            return Mpgs.SERVER_ERROR;
        }
        String plain;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.privateKey);
            plain = Codec.cbcDecrypt(tag(xml, "datas"),
                    new String(rsa.doFinal(Base64.getDecoder().decode(tag(xml, "llave"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            plain = null;
        }
        if (plain == null) {
            return "ST_RESULT=error&ST_MESSAGE=No se pudo descifrar la solicitud";
        }
        String request = keys.aesDecrypt("", tag(plain, "datas"));
        if (!tag(plain, "action").equals("905") || request == null) {
            return "ST_RESULT=error&ST_MESSAGE=Solicitud inv\u00e1lida";
        }
        String data1 = tag(request, "data1");
        JsonObject account = store.account(tag(tag(data1, "business"), "user"));
        if (account == null || !Store.s(account, "company").equals(tag(tag(data1, "business"), "id_company"))) {
            return "ST_RESULT=error&ST_MESSAGE=" + Mpgs.BAD_LOGIN;
        }
        String pan = Codec.rc4Decrypt(tag(tag(data1, "creditcard"), "number"), keys.get("cp"));
        Store.Deferred d = new Store.Deferred();
        d.id = store.nextFolio();
        d.company = Store.s(account, "company");
        d.request = request;
        d.card = "************" + (pan.length() >= 4 ? pan.substring(pan.length() - 4) : pan);
        d.amount = tag(data1, "amount");
        d.reference = tag(data1, "reference");
        d.date = tag(plain, "fecha").isEmpty() ? Store.now("dd/MM/yyyy") : tag(plain, "fecha");
        d.offline = tag(plain, "fecha").isEmpty();
        d.status = PENDING;
        synchronized (store) {
            store.deferred.add(d);
        }
        if (d.offline) {
            charge(d);
        }
        return "ST_RESULT=success&ST_ID=" + d.id;
    }

    /** Charges the scheduled sales of this company whose day has come. */
    void chargeDue(String company) {
        Date today = day(Store.now("dd/MM/yyyy"));
        List<Store.Deferred> due = new ArrayList<>();
        synchronized (store) {
            for (Store.Deferred d : store.deferred) {
                if (d.company.equals(company) && d.status.equals(PENDING) && !day(d.date).after(today)) {
                    due.add(d);
                }
            }
        }
        for (Store.Deferred d : due) {
            charge(d);
        }
    }

    private void charge(Store.Deferred d) {
        // no cardholder is there to choose a currency: a foreign card pays in pesos
        String data1 = tag(d.request, "data1").replace("<dcc_status>I</dcc_status>", "<dcc_status>0</dcc_status>");
        String reply = mpgs.cardSale("<data1>" + data1 + "</data1><data2>" + tag(d.request, "data2") + "</data2>", true, false);
        d.intents++;
        Store.Txn t = store.find(d.company, tag(reply, "foliocpagos"));
        if (t == null) {
            d.status = DENIED;
            return;
        }
        t.channel = "OFFLINE";
        d.folio = t.folio;
        d.status = t.response.equals("approved") ? CHARGED : DENIED;
        if (t.response.equals("approved") && !t.email.isEmpty()) {
            store.outbox("VOUCHER", t.email, mpgs.voucher(t, store.account(t.user), "CLIENTE"));
        }
    }

    private static Date day(String text) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(text);
        } catch (Exception e) {
            return new Date(0);
        }
    }
}
