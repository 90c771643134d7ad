/*
 * Stand-in for the payment servers (not the real service): its state. Accounts, card ranges and
 * catalogues come from the data file (stubs/server/accounts.json); password changes, failed
 * logins, sales, links, tokens, offline sales and CoDi requests live in memory while it runs;
 * vouchers, SMS and e-mails are appended to the outbox file in its work folder.
 */
package paymentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class Store {

    /** A sale, cancellation, check-in or other movement the server authorised or refused. */
    static final class Txn {
        String folio = "";
        String auth = "";
        String company = "";
        String branch = "";
        String user = "";
        String merchant = "";
        String merchantName = "";
        String reference = "";
        String amount = "0.00";
        String currency = "MXN";
        /** VENTA, CASHBACK, PROPINA, CHECKIN, CHECKOUT, REAUTORIZACION, CANCELACION, REVERSO */
        String operation = "VENTA";
        /** MOTO (typed card), BANDA (reader), OFFLINE (stored and sent later) */
        String channel = "MOTO";
        String response = "approved";
        String cdResponse = "00";
        String friendly = "";
        String date = "";
        String time = "";
        String registered = "";
        String pan = "";
        String cardName = "";
        String expMonth = "";
        String expYear = "";
        String brand = "";
        String mark = "";
        String bank = "";
        String cardType = "";
        String token = "";
        String tip = "";
        String cashback = "";
        String commission = "";
        String room = "";
        String months = "0";
        String dccCurrency = "";
        String dccAmount = "";
        String email = "";
        String userTransaction = "";
        String origin = "";
        boolean cancelled;
        boolean closed;
        String signature = "";

        String last4() {
            return pan.length() >= 4 ? pan.substring(pan.length() - 4) : pan;
        }

        String masked() {
            return pan.isEmpty() ? "" : "************" + last4();
        }
    }

    /** A sale that ConnectionBackground submitted for later (offline) or a set date (scheduled). */
    static final class Deferred {
        String id;
        String company;
        /** the 905 request as it came, charged when due */
        String request;
        boolean offline;
        String card;
        String amount;
        String reference;
        String date;
        String status;
        int intents;
        String folio = "";
    }

    final JsonObject data;
    final File workDir;
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, Boolean> mustChange = new HashMap<>();
    final Map<String, Boolean> blocked = new HashMap<>();
    final Map<String, Integer> failedLogins = new HashMap<>();
    final List<Txn> txns = new ArrayList<>();
    final List<Deferred> deferred = new ArrayList<>();
    final List<JsonObject> links = new ArrayList<>();
    final List<JsonObject> codi = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, JsonObject> tokenInfo = new HashMap<>();
    final List<JsonObject> banPayments = new ArrayList<>();
    final Map<String, JsonObject> oauthTokens = new HashMap<>();
    final Map<String, JsonObject> otps = new HashMap<>();
    private final AtomicLong folioSeq = new AtomicLong(System.currentTimeMillis() / 1000 % 1_000_000_000L);

    Store(File dataFile, File workDir) throws IOException {
        this.data = JsonParser.parseString(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        this.workDir = workDir;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            String user = s(a, "user");
            passwords.put(user, s(a, "password"));
            mustChange.put(user, a.get("mustChangePassword").getAsBoolean());
            blocked.put(user, a.get("blocked").getAsBoolean());
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    JsonObject account(String user) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (s(e.getAsJsonObject(), "user").equalsIgnoreCase(user == null ? "" : user.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account of this user when the password is right (passwords compare without case). */
    JsonObject checkPassword(String user, String password) {
        JsonObject account = account(user);
        if (account == null || password == null) {
            return null;
        }
        return passwords.get(s(account, "user")).equalsIgnoreCase(password.trim()) ? account : null;
    }

    JsonObject accountByEmail(String email) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (s(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    List<JsonObject> merchants(JsonObject account) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : account.getAsJsonArray("merchants")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    JsonObject merchant(JsonObject account, String id) {
        for (JsonObject m : merchants(account)) {
            if (s(m, "id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The card range with the longest matching BIN prefix, or null. */
    JsonObject cardRange(String pan) {
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("cards")) {
            String bin = s(e.getAsJsonObject(), "bin");
            if (pan != null && pan.startsWith(bin) && (best == null || bin.length() > s(best, "bin").length())) {
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    JsonObject currency(String code) {
        JsonObject currencies = data.getAsJsonObject("currencies");
        return currencies.has(code) ? currencies.getAsJsonObject(code) : null;
    }

    JsonArray catalogue(String option) {
        JsonObject catalogues = data.getAsJsonObject("catalogues");
        return catalogues.has(option) ? catalogues.getAsJsonArray(option) : null;
    }

    synchronized String nextFolio() {
        return String.valueOf(1_000_000_000L + folioSeq.incrementAndGet());
    }

    /** Authorisation number: six digits drawn from what was authorised. */
    static String authFor(String... parts) {
        String hash = Codec.sha256Hex(String.join("|", parts));
        return String.format("%06d", Long.parseLong(hash.substring(0, 12), 16) % 1_000_000L);
    }

    /** The card's token: the same card always gives the same token. */
    synchronized String tokenFor(String pan) {
        return tokens.computeIfAbsent(pan, p -> "TKN" + Codec.sha256Hex("token|" + p).substring(0, 13));
    }

    synchronized Txn find(String company, String folio) {
        for (Txn t : txns) {
            if (t.folio.equals(folio) && (company == null || t.company.equals(company))) {
                return t;
            }
        }
        return null;
    }

    synchronized void add(Txn t) {
        txns.add(t);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim().replace(",", "")).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Appends a message (voucher, SMS, e-mail) to the outbox file, where a run can read it. */
    synchronized void outbox(String kind, String to, String text) {
        String line = now("yyyy-MM-dd HH:mm:ss") + " | " + kind + " | " + to + " | "
                + text.replace("\r", "").replace("\n", " / ") + System.lineSeparator();
        try {
            Files.writeString(new File(workDir, "outbox.txt").toPath(), line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
