/*
 * Stand-in for the payment servers (not the real service): the calls of the MIT layer
 * (mx.com.telvinix.metlife) outside the "mpgs" actions: the PGS login and tokenization, the
 * e-mail service, and the REST functions RequestTask sends under IntegrationHelpers.getBaseUrl
 * (an OAuth client-credentials token first, then JSON with the bearer token). Read from
 * MPosIntegration, RequestTask, AesCipher/PgsCipher and the *Callback classes.
 */
package paymentserver;

import static paymentserver.Codec.el;
import static paymentserver.Codec.tag;
import static paymentserver.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

final class Mit {

    /** An answer with its HTTP status. */
    record Reply(int status, String body) {
        static Reply ok(Object body) {
            return new Reply(200, String.valueOf(body));
        }
    }

    private final Store store;
    private final Keys keys;
    private final Mpgs mpgs;
    private final SecureRandom random = new SecureRandom();

    Mit(Store store, Keys keys, Mpgs mpgs) {
        this.store = store;
        this.keys = keys;
        this.mpgs = mpgs;
    }

    /** /pgs/pcpayLogin8: cdUsuario and the RC4 (mt_cp) password; answered in plain tags. */
    String login(String body) {
        Map<String, String> p = Codec.params(body);
        JsonObject account = store.account(p.get("cdUsuario"));
        String password = "2".equals(p.get("crypto")) ? Codec.rc4Decrypt(p.getOrDefault("pwdUsuario", ""), keys.get("mt_cp"))
                : p.get("pwdUsuario");
        String denied = mpgs.loginDenied(account, password);
        return denied != null ? denied : "<response>true</response>" + mpgs.loginData(account);
    }

    /** The environment key that the envelope's data0 id names (AesCipher.getEnvironmentKey). */
    private String environmentKey(String data0) {
        return keys.get(data0.startsWith("DEV") ? "mt_key_dev" : data0.startsWith("QA") ? "mt_key_qa" : "mt_key_prod");
    }

    /** /pgs/tokenize: <pgs><data0>id</data0><data>enc</data></pgs>; the answer is encrypted alike. */
    String tokenize(String body) {
        String key = environmentKey(tag(body, "data0"));
        String xml = Codec.cbcDecrypt(tag(body, "data"), key);
        if (xml == null) {
            return Mpgs.SERVER_ERROR;
        }
        String business = tag(xml, "business");
        JsonObject account = store.checkPassword(tag(business, "user"), tag(business, "pwd"));
        String pan = tag(xml, "cc_number");
        String reference = tag(xml, "tkn_reference");
        String problem = null;
        if (account == null || !s(account, "company").equals(tag(business, "id_company"))) {
            problem = Mpgs.BAD_LOGIN;
        } else if (!s(account.getAsJsonObject("login"), "st_tokenizacion").equals("1")) {
            problem = "El usuario no tiene habilitada la tokenizaci\u00f3n";
        } else if (!Codec.luhn(pan) || store.cardRange(pan) == null) {
            problem = "Tarjeta inv\u00e1lida";
        }
        String answer;
        if (problem != null) {
            answer = el("nbResponse", problem) + el("tkn_reference", reference);
        } else {
            String token = store.tokenFor(pan);
            JsonObject info = new JsonObject();
            info.addProperty("company", s(account, "company"));
            info.addProperty("reference", reference);
            synchronized (store) {
                store.tokenInfo.put(token, info);
            }
            answer = el("nbResponse", "success") + el("token", token) + el("tkn_reference", reference);
        }
        return Codec.cbcEncrypt(answer, key);
    }

    // ---------------------------------------------------------------- REST

    Reply rest(String path, String authorization, String body) {
        if (path.endsWith("/oauth/token")) {
            return oauth(body);
        }
        // Only the exact prefix "Bearer " is stripped here, although HTTP authentication scheme
        // names are case-insensitive. A header such as "bearer abc" therefore keeps its prefix and
        // then matches no stored token.
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        JsonObject session;
        synchronized (store) {
            session = store.oauthTokens.get(token);
        }
        if (session == null || session.get("expires").getAsLong() < System.currentTimeMillis()) {
            return error(401, "invalid_token", "Token de acceso inv\u00e1lido o vencido");
        }
        String bodyKey = s(session, "bodyKey");
        JsonObject request;
        try {
            request = JsonParser.parseString(path.endsWith("/api/token/info") ? Codec.cbcDecrypt(body, bodyKey) : body)
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "invalid_request", "Cuerpo inv\u00e1lido");
        }
        switch (path.substring(path.indexOf("/api/"))) {
            case "/api/password/recovery": return passwordRecovery(request);
            case "/api/password/otp": return otp(request);
            case "/api/account/validate": return accountNumber(request);
            case "/api/account/amount": return accountAmount(request);
            case "/api/account/corporate": return corporateAccount(request);
            case "/api/ban/payment": return banPayment(request);
            case "/api/ban/transactions": return banTransactions(request);
            case "/api/token/info": return tokenInfo(request, bodyKey);
            case "/api/policy/validate": return policy(request);
            case "/api/bin/validate": case "/api/bin/ban": return cardType(request);
            case "/api/account/credit-position": return creditPosition(request);
            default: return error(404, "not_found", "Funci\u00f3n no encontrada");
        }
    }

    private static Reply error(int status, String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return new Reply(status, json.toString());
    }

    /** Client credentials: a bearer token for an hour and the AES key of the encrypted bodies. */
    private Reply oauth(String body) {
        Map<String, String> p = Codec.params(body);
        // Only grant_type is checked; no client id or secret is read, so any client_credentials
        // request gets a token. An OAuth 2.0 server, by contrast, must authenticate the client for
        // the client-credentials grant.
        if (!"client_credentials".equals(p.get("grant_type"))) {
            return error(400, "unsupported_grant_type", "Tipo de permiso no soportado");
        }
        byte[] token = new byte[24];
        byte[] key = new byte[16];
        random.nextBytes(token);
        random.nextBytes(key);
        JsonObject session = new JsonObject();
        session.addProperty("bodyKey", Base64.getEncoder().encodeToString(key));
        session.addProperty("expires", System.currentTimeMillis() + 3_600_000L);
        String accessToken = Base64.getUrlEncoder().withoutPadding().encodeToString(token);
        synchronized (store) {
            store.oauthTokens.put(accessToken, session);
        }
        JsonObject json = new JsonObject();
        json.addProperty("access_token", accessToken);
        json.addProperty("token_type", "bearer");
        json.addProperty("expires_in", 3600);
        json.addProperty("scope", p.getOrDefault("scope", "read"));
        json.addProperty("bodyKey", s(session, "bodyKey"));
        return Reply.ok(json);
    }

    /** E-mail and phone of an account: a six-digit code goes to the phone (outbox). */
    private Reply passwordRecovery(JsonObject request) {
        JsonObject account = store.accountByEmail(s(request, "email"));
        JsonObject json = new JsonObject();
        if (account == null || !s(account, "phone").equals(s(request, "phone"))) {
            json.addProperty("success", false);
            json.addProperty("message", "Los datos no corresponden a ning\u00fan usuario");
            return Reply.ok(json);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        JsonObject otp = new JsonObject();
        otp.addProperty("user", s(account, "user"));
        otp.addProperty("code", code);
        otp.addProperty("expires", System.currentTimeMillis() + 300_000L);
        synchronized (store) {
            store.otps.put(s(account, "phone"), otp);
        }
        store.outbox("SMS", s(account, "phone"), "Su c\u00f3digo de verificaci\u00f3n es " + code);
        json.addProperty("success", true);
        json.addProperty("usuario", s(account, "user"));
        json.addProperty("expiresIn", 300);
        json.addProperty("message", "C\u00f3digo enviado al tel\u00e9fono registrado");
        return Reply.ok(json);
    }

    private Reply otp(JsonObject request) {
        JsonObject otp;
        synchronized (store) {
            otp = store.otps.get(s(request, "phone"));
        }
        JsonObject json = new JsonObject();
        boolean valid = otp != null && s(otp, "code").equals(s(request, "otp"))
                && otp.get("expires").getAsLong() >= System.currentTimeMillis();
        if (valid) {
            otp.addProperty("verified", true);
        }
        json.addProperty("success", valid);
        json.addProperty("message", valid ? "C\u00f3digo v\u00e1lido" : "C\u00f3digo incorrecto o vencido");
        return Reply.ok(json);
    }

    // ---------------------------------------------------------------- bank accounts (CLABE)

    /** An 18-digit CLABE whose last digit checks the other 17 (weights 3, 7, 1). */
    private static boolean clabeOk(String clabe) {
        if (clabe == null || !clabe.matches("\\d{18}")) {
            return false;
        }
        int[] weights = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (clabe.charAt(i) - '0') * weights[i % 3] % 10;
        }
        return (10 - sum % 10) % 10 == clabe.charAt(17) - '0';
    }

    /** The bank (first three digits) of a well-formed CLABE, or null. */
    private JsonObject bank(String clabe) {
        if (!clabeOk(clabe)) {
            return null;
        }
        for (JsonElement e : store.data.getAsJsonArray("banks")) {
            if (s(e.getAsJsonObject(), "code").equals(clabe.substring(0, 3))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** "OK", or code 07 for a malformed CLABE and 00 for one of no known bank. */
    private Reply accountNumber(JsonObject request) {
        String clabe = s(request, "paramCuentaClabe");
        JsonObject json = new JsonObject();
        if (bank(clabe) != null) {
            json.addProperty("message", "OK");
        } else {
            json.addProperty("message", "Cuenta CLABE inv\u00e1lida");
            json.addProperty("code", clabeOk(clabe) ? "00" : "07");
        }
        return Reply.ok(json);
    }

    private Reply accountAmount(JsonObject request) {
        JsonObject bank = bank(s(request, "cuentaClabe"));
        BigDecimal amount = Store.amount(s(request, "monto"));
        JsonObject json = new JsonObject();
        if (bank == null || amount == null) {
            return Reply.ok(json);
        }
        json.addProperty("message", amount.signum() > 0 && amount.compareTo(Store.amount(s(bank, "maxAmount"))) <= 0 ? "OK"
                : "El monto excede el m\u00e1ximo permitido de $" + s(bank, "maxAmount"));
        return Reply.ok(json);
    }

    /** A corporate account cannot be charged: only an account not on that list passes. */
    private Reply corporateAccount(JsonObject request) {
        String account = s(request, "cuentaCorporativa");
        JsonObject json = new JsonObject();
        if (bank(account) == null) {
            json.addProperty("descripcion", "Cuenta CLABE inv\u00e1lida");
            return Reply.ok(json);
        }
        boolean corporate = false;
        for (JsonElement e : store.data.getAsJsonArray("corporateAccounts")) {
            corporate |= e.getAsString().equals(account);
        }
        json.addProperty("cuentaCorporativa", account);
        json.addProperty("message", corporate ? "FOUND" : "NOT FOUND");
        return Reply.ok(json);
    }

    /** A direct-debit (CLABE) payment request: recorded as pending, charged when listed. */
    private Reply banPayment(JsonObject request) {
        JsonObject json = new JsonObject();
        JsonObject bank = bank(s(request, "nbCuenta"));
        BigDecimal amount = Store.amount(s(request, "nbImporte"));
        String problem = null;
        if (store.account(s(request, "nbUsuario")) == null) {
            problem = "Usuario inv\u00e1lido";
        } else if (bank == null) {
            problem = "Cuenta CLABE inv\u00e1lida";
        } else if (amount == null || amount.signum() <= 0 || amount.compareTo(Store.amount(s(bank, "maxAmount"))) > 0) {
            problem = "Monto inv\u00e1lido o mayor al m\u00e1ximo permitido";
        }
        if (problem != null) {
            json.addProperty("status", "ERROR");
            json.addProperty("message", problem);
            return Reply.ok(json);
        }
        JsonObject payment = new JsonObject();
        for (String key : new String[]{"nbTipoRef", "nbNombre", "nbCuenta", "nbLob", "nbPromotoria", "nbEmail", "nbReferencia",
                "nbModalidadCobro"}) {
            payment.addProperty(key, s(request, key));
        }
        payment.addProperty("nbUsuario", s(store.account(s(request, "nbUsuario")), "user"));
        payment.addProperty("nbImporte", amount.toPlainString());
        payment.addProperty("fhCreacion", Store.now("yyyy-MM-dd HH:mm:ss"));
        synchronized (store) {
            store.banPayments.add(payment);
        }
        json.addProperty("status", "OK");
        json.addProperty("message", "Cobro registrado");
        json.add("transaction", payment);
        return Reply.ok(json);
    }

    /** The user's CLABE payments; pending ones are charged against the account's balance now. */
    private Reply banTransactions(JsonObject request) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject payment : store.banPayments) {
                if (!s(payment, "nbUsuario").equalsIgnoreCase(s(request, "nbUsuario"))) {
                    continue;
                }
                if (!payment.has("stCobro")) {
                    JsonObject funds = null;
                    for (JsonElement e : store.data.getAsJsonArray("bankAccounts")) {
                        if (s(e.getAsJsonObject(), "clabe").equals(s(payment, "nbCuenta"))) {
                            funds = e.getAsJsonObject();
                        }
                    }
                    BigDecimal amount = Store.amount(s(payment, "nbImporte"));
                    BigDecimal balance = funds == null ? BigDecimal.ZERO : Store.amount(s(funds, "balance"));
                    boolean paid = balance.compareTo(amount) >= 0;
                    if (paid) {
                        funds.addProperty("balance", balance.subtract(amount).toPlainString());
                    }
                    payment.addProperty("stCobro", paid ? "00" : "51");
                    payment.addProperty("respuestaCobro", paid ? "Cobro exitoso" : "Fondos insuficientes");
                    payment.addProperty("fhPago", Store.now("yyyy-MM-dd HH:mm:ss"));
                }
                list.add(payment);
            }
        }
        return Reply.ok(list);
    }

    /** Token info of a card (encrypted with the session's bodyKey both ways). */
    private Reply tokenInfo(JsonObject request, String bodyKey) {
        String pan = s(request, "pan");
        JsonObject answer = new JsonObject();
        if (!Codec.luhn(pan) || store.cardRange(pan) == null) {
            answer.addProperty("message", "Tarjeta inv\u00e1lida");
        } else {
            String token = store.tokenFor(pan);
            JsonObject info = new JsonObject();
            info.addProperty("reference", s(request, "reference"));
            info.addProperty("expirationMonth", s(request, "expirationMonth"));
            info.addProperty("expirationYear", s(request, "expirationYear"));
            synchronized (store) {
                store.tokenInfo.put(token, info);
            }
            answer.addProperty("token", token);
            answer.addProperty("message", "OK");
        }
        JsonObject json = new JsonObject();
        json.addProperty("data", Codec.cbcEncrypt(answer.toString(), bodyKey));
        return Reply.ok(json);
    }

    /** The e-mail service: a form of "email" and "csv" (Base64); the list goes to the outbox. */
    String email(com.sun.net.httpserver.Headers headers, String body) {
        Map<String, String> p = Codec.params(body);
        String email = URLDecoder.decode(p.getOrDefault("email", ""), StandardCharsets.UTF_8);
        String csv;
        try {
            csv = new String(Base64.getDecoder().decode(URLDecoder.decode(p.getOrDefault("csv", ""), StandardCharsets.UTF_8)),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "Archivo inv\u00e1lido";
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "Correo inv\u00e1lido";
        }
        if (!csv.startsWith("TOKEN,REFERENCIA,FECHA")) {
            return "Archivo inv\u00e1lido";
        }
        store.outbox("EMAIL", email, "Tokens (" + headers.getFirst("User-Agent") + "): " + csv.trim());
        return "OK";
    }

    /** A policy is found by the reference of the payment (the policy number). */
    private Reply policy(JsonObject request) {
        JsonObject json = new JsonObject();
        json.addProperty("poliza", s(request, "poliza"));
        json.addProperty("referencia", s(request, "referencia"));
        json.addProperty("message", "NOT FOUND");
        for (JsonElement e : store.data.getAsJsonArray("policies")) {
            if (s(e.getAsJsonObject(), "poliza").equalsIgnoreCase(s(request, "referencia").trim())) {
                json.addProperty("poliza", s(e.getAsJsonObject(), "poliza"));
                json.addProperty("message", "OK");
            }
        }
        return Reply.ok(json);
    }

    /** Credit or debit, from the card range of the BIN. */
    private Reply cardType(JsonObject request) {
        JsonObject range = store.cardRange(s(request, "bin"));
        JsonObject json = new JsonObject();
        json.addProperty("bin", s(request, "bin"));
        json.addProperty("tipoTarjeta", range == null ? "" : s(range, "type").equals("DEBIT") ? "DEBITO" : "CREDITO");
        if (range == null) {
            json.addProperty("message", "BIN no encontrado");
        }
        return Reply.ok(json);
    }

    /** An account has a credit position when the bank knows it and it holds funds. */
    private Reply creditPosition(JsonObject request) {
        JsonObject json = new JsonObject();
        json.addProperty("message", "La cuenta no tiene posici\u00f3n");
        for (JsonElement e : store.data.getAsJsonArray("bankAccounts")) {
            JsonObject account = e.getAsJsonObject();
            if (s(account, "clabe").equals(s(request, "cuentaClabe")) && Store.amount(s(account, "balance")).signum() > 0) {
                json.addProperty("message", "OK");
            }
        }
        return Reply.ok(json);
    }
}
