/*
 * Connects an Android app to a payment gateway. Each public method checks that the network is
 * available, validates its inputs, builds a request body and a target URL, and then starts an
 * AsyncTask (RequestTask or SendEmailTask). The callback object for that task is given this
 * instance and any arguments needed later. Many operations first request a client-credentials
 * OAuth token from the base URL and carry their real arguments inside the step callback. Every
 * call overwrites the shared fields session, requestData and often paymentRequest, and loginHelper
 * is read from encrypted preferences by loadConfiguration.
 */
package mx.com.telvinix.metlife;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;

import mx.com.telvinix.mitcontroller.R;
import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionRequest;
import mx.com.telvinix.mitcontroller.beans.BeanPaymentRequest;
import mx.com.telvinix.mitcontroller.beans.BeanPhoneDevice;
import mx.com.telvinix.mitcontroller.beans.BeanToken;
import mx.com.telvinix.mitcontroller.beans.MITHelperLogin;
import mx.com.telvinix.mitcontroller.beans.MitVerification;
import mx.com.telvinix.mitcontroller.controller.MITListener;
import mx.com.telvinix.mitcontroller.crypto.AES;
import mx.com.telvinix.mitcontroller.enums.MITCardType;
import mx.com.telvinix.mitcontroller.enums.MITEnvironment;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;
import mx.com.telvinix.mitcontroller.enums.MITNextPayOptions;
import mx.com.telvinix.mitcontroller.enums.MitResetPasswordType;
import mx.com.telvinix.mitcontroller.utilities.Constants;

import org.apache.commons.validator.routines.CreditCardValidator;
import org.json.JSONException;

public final class MPosIntegration implements Constants {

    public final Context context;
    public final MITEnvironment environment;
    public final MITListener listener;
    public final IntegrationHelpers validator;
    /**
     * Private preferences file "MITAndroid"; its "configuration" entry holds the AES-encrypted
     * JSON that loadConfiguration parses.
     */
    public final SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * Starts as null. It is replaced only by doLogin, tokenizeCard, getNextPayTransactions and
     * deleteNextPayTransaction; every other method builds its session from whatever value is
     * current.
     */
    public BeanPaymentRequest paymentRequest;
    /**
     * Rebuilt on every call, and its requestBody field carries the body being assembled, so a
     * later call discards the previous one.
     */
    public PaymentRequestBuilder session;
    public final BeanPhoneDevice phoneDevice;
    /**
     * Set by loadConfiguration. It stays null until a configuration parses, and keeps its previous
     * value if decryption returns null or fromJson throws.
     */
    public MITHelperLogin loginHelper;
    /**
     * The exact body passed to the most recent RequestTask. Each method overwrites it.
     */
    public String requestData;


    /**
     * Only context is checked. The result of loadConfiguration is ignored, so loginHelper may
     * still be null after construction.
     */
    public MPosIntegration(Context context, MITListener listener, MITEnvironment environment) {
        if (context == null) {
            throw new RuntimeException("MPosIntegration: null context");
        }

        this.context = context;
        this.listener = listener;
        this.environment = environment;
        this.validator = new IntegrationHelpers();
        this.phoneDevice = new BeanPhoneDevice(context);
        this.preferences = context.getSharedPreferences("MITAndroid", Context.MODE_PRIVATE);

        loadConfiguration();
    }

    public final void sendTokenListByEmail(final String email,
                                           final ArrayList<BeanToken> tokenList,
                                           final String userAgent) {
        // On false, hasNetwork has already reported MIT_E001 through onMITError, so the method
        // simply returns.
        if (hasNetwork()) {
            // The configuration is reloaded on each call. Without a parseable one, the error is
            // MIT_E008 through onMITError rather than onEmailTokenResult.
            if (loadConfiguration()) {
                MITErrorMessage message = null;

                if (!IntegrationHelpers.isValidEmail(email)) {
                    message = MITErrorMessage.MIT_E024;
                }
                if (message == null) {
                    ByteArrayOutputStream csvOutput = new ByteArrayOutputStream();
                    PrintWriter printWriter = new PrintWriter(csvOutput);

                    // header
                    printWriter.print("TOKEN");
                    printWriter.print(",");
                    printWriter.print("REFERENCIA");
                    printWriter.print(",");
                    printWriter.println("FECHA");

                    // tokenList must be non-null. Each row is the token prefixed with a tab, then
                    // the reference, then the date with every comma removed so the date never adds
                    // columns.
                    for (BeanToken token : tokenList) {
                        printWriter.print("\t" + token.getToken());
                        printWriter.print(",");
                        printWriter.print(token.getTokenReference());
                        printWriter.print(",");
                        printWriter.println(token.getDate().replace(",", ""));
                        // Flushing after each row pushes the PrintWriter's buffered text into
                        // csvOutput. toByteArray below copies only what has been flushed, because
                        // the writer is closed only afterwards.
                        printWriter.flush();
                    }

                    final byte[] file = csvOutput.toByteArray();

                    try {
                        // Closing a ByteArrayOutputStream has no effect; the bytes were already
                        // copied into file.
                        csvOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    printWriter.close();

                    String gatewayUrl;

                    // DEV selects the dev host, and QA, UAT and ALT share the qa host. Every other
                    // value, null included, falls to the remaining host; the same rule picks URLs
                    // throughout this class.
                    if (environment == MITEnvironment.DEV) {
                        gatewayUrl = "https://mail-dev.payments.example/msgWebServices/services/EmailService.wsdl";
                    } else if (environment != MITEnvironment.QA && environment != MITEnvironment.UAT
                            && environment != MITEnvironment.ALT) {
                        gatewayUrl = "https://mail.payments.example/msgWebServices/services/EmailService.wsdl";
                    } else {
                        gatewayUrl = "https://mail-qa.payments.example/msgWebServices/services/EmailService.wsdl";
                    }

                    // The in-memory CSV bytes, the address and the user agent go to the task.
                    // EmailTokenCallback receives this instance.
                    new SendEmailTask(email, file, userAgent, gatewayUrl,
                            new EmailTokenCallback(this)).execute();
                } else {
                    // Only an invalid address reaches this branch, reported as MIT_E024 with a
                    // false flag.
                    listener.onEmailTokenResult(false, MITErrorMessage.getError(context, message));
                }
            } else {
                listener.onMITError(MITErrorMessage.getError(context, MITErrorMessage.MIT_E008));
            }
        }
    }

    /**
     * Realiza el login (autenticación y autorización) en el servicio

     * @param user        Corresponde al usuario
     * @param password    el password asociado al usuario
     */
    public final void doLogin(final String user, final String password) {
        // Unlike resetPassword, a missing network is reported through onMITError, not
        // onDoLoginResult.
        if (hasNetwork()) {
            MITErrorMessage message = null;

            // The user must be 8 to 10 characters of A-Z or 0-9. "AB12CD34" passes, while
            // "ab12cd34" fails because lowercase is not allowed. As a result, toUpperCase on the
            // user never changes it.
            if (user == null || !user.matches("[A-Z0-9]{8,10}")) {
                message = MITErrorMessage.MIT_E010;
            } else if (password == null || !password.matches("[^\u00f1\u00d1&?]{8,20}")) {
                message = MITErrorMessage.MIT_E011;
            }

            if (message == null) {
                this.paymentRequest = new BeanPaymentRequest();

                paymentRequest.setUser(user.toUpperCase());
                // The password is uppercased before encryption, so "Secret12" and "SECRET12"
                // produce the same ciphertext.
                paymentRequest.setPassword(password.toUpperCase());

                session = new PaymentRequestBuilder(paymentRequest, context);

                // RC4-encrypts the password with the key from resources and hex-encodes the result
                final Rc4State rc4 = new Rc4State();
                final StringBuilder loginBuilder = new StringBuilder("cdUsuario=")
                        .append(paymentRequest.getUser()).append("&pwdUsuario=");
                final String clearPassword = paymentRequest.getPassword();
                // Every character of this resource string is used, taken cyclically by index
                // modulo its length.
                final String key = context.getString(R.string.mt_cp);
                final int keyLength = key.length();

                // keyBytes repeats the key to fill 256 slots, so a 5-character key gives
                // keyBytes[5] = key[0] and keyBytes[7] = key[2]. sBox starts as the identity
                // 0..255.
                for (int index = 0; index <= 255; index++) {
                    rc4.keyBytes[index] = key.charAt(index % keyLength);
                    rc4.sBox[index] = index;
                }

                int swapIndex = 0;
                // Key scheduling: swapIndex accumulates sBox[i] + keyBytes[i] modulo 256, and
                // sBox[i] and sBox[swapIndex] are then swapped. Because all values are reduced
                // modulo 256, indexes stay within 0..255.
                for (int index = 0; index <= 255; index++) {
                    int value = rc4.sBox[index];
                    swapIndex = (swapIndex + value + rc4.keyBytes[index]) % 256;
                    rc4.sBox[index] = rc4.sBox[swapIndex];
                    rc4.sBox[swapIndex] = value;
                }

                String cipherText = "";
                int first = 0;
                int second = 0;
                // Keystream generation: first steps through 1..255 and wraps to 0, second adds the
                // old sBox[first], and the two entries are swapped. After the swap, sBox[first] +
                // value equals the sum of both swapped entries, and that slot's byte is XORed with
                // one password character, giving exactly one cipher character per input character.
                for (int index = 0; index < clearPassword.length(); index++) {
                    first++;
                    first %= 256;
                    int value = rc4.sBox[first];
                    second = (second + value) % 256;
                    rc4.sBox[first] = rc4.sBox[second];
                    rc4.sBox[second] = value;
                    cipherText = cipherText
                            + (char) (rc4.sBox[(rc4.sBox[first] + value) % 256] ^ clearPassword.charAt(index));
                }

                String encryptedPassword;
                synchronized (rc4) {
                    StringBuffer hex = new StringBuffer(cipherText.length() * 2);
                    // Each cipher character is masked to its low 8 bits and written as two hex
                    // digits. For example, 10 gives "a", padded to "0a" and uppercased to "0A",
                    // while 200 gives "C8". The result is twice the password length.
                    for (int index = 0; index < cipherText.length(); index++) {
                        int value = cipherText.charAt(index) & 0xff;
                        if (value < 16) {
                            hex.append('0');
                        }
                        hex.append(Integer.toHexString(value));
                    }
                    encryptedPassword = hex.toString().toUpperCase();
                }

                // Builds a form-encoded body. Values are appended without URL encoding; the user
                // and the hex password hold only A-Z and 0-9, so neither needs it. The body is
                // stored both in session.requestBody and in requestData.
                requestData = session.requestBody = loginBuilder.append(encryptedPassword)
                        .append("&licencia=licencia&huella=huella&crypto=2&version=JAR&canal=2").toString();

                String url;

                if (environment == MITEnvironment.DEV) {
                    url = "https://dev.payments.example/pgs/pcpayLogin8";
                } else if (environment != MITEnvironment.QA && environment != MITEnvironment.UAT
                        && environment != MITEnvironment.ALT) {
                    url = "https://secure.payments.example/pgs/pcpayLogin8";
                } else {
                    url = "https://qa.payments.example/pgs/pcpayLogin8";
                }

                // Passes null for the function name and environment and an empty string for the
                // fifth argument, as the other non-token requests do. LoginCallback receives this
                // instance.
                final AsyncTask loginTask =
                        new RequestTask(requestData, url, null, null, "",
                                new LoginCallback(this));

                loginTask.execute();
            } else {
                // Validation failures are reported synchronously with a null first argument, and
                // no request is sent.
                listener.onDoLoginResult(null, MITErrorMessage.getError(context, message));
            }
        }
    }

    /**
     * Genera un token a partir de un número de tarjeta válido.
     *
     * @param cardNumber          Es el número de tarjeta a tokenizar
     * @param tokenReference      Es la referencia del token.
     */
    public final void tokenizeCard(final String cardNumber, final String tokenReference) {
        if (hasNetwork()) {
            if (loadConfiguration()) {
                MITErrorMessage message = null;

                // 17 = AMEX + DINERS, 6 = VISA + MASTERCARD
                if (cardNumber != null && ((cardNumber.startsWith("30") && cardNumber.length() == 16) ||
                        (cardNumber.startsWith("3") ? new CreditCardValidator(17L) :
                                new CreditCardValidator(6L)).isValid(cardNumber))) {
                    // The reference allows 0 to 40 letters, digits, colons, spaces or hyphens, so
                    // "" passes. Null, or a 41-character value, yields MIT_E013.
                    if (tokenReference == null || !tokenReference.matches("[a-zA-Z0-9: -]{0,40}")) {
                        message = MITErrorMessage.MIT_E013;
                    }
                } else {
                    message = MITErrorMessage.MIT_E137;
                }

                if (message == null) {
                    // loginHelper is non-null here because loadConfiguration just returned true.
                    // If isToken is false, the error goes to onMITError as MIT_E009, not to
                    // onTokenCardResult.
                    if (loginHelper.isToken()) {
                        // Credentials come from the stored configuration, not from an earlier
                        // doLogin.
                        paymentRequest = new BeanPaymentRequest();

                        paymentRequest.setBeanPhoneDevice(phoneDevice);
                        paymentRequest.setUser(loginHelper.getUser());
                        paymentRequest.setPassword(loginHelper.getPassword());
                        paymentRequest.setBranch(loginHelper.getBranch());
                        paymentRequest.setCompany(loginHelper.getCompany());
                        paymentRequest.setEnvironment(environment);

                        session = new PaymentRequestBuilder(paymentRequest, context);

                        final String tokenizationOpen = XmlBuilder.openTag("TOKENIZATION");
                        final XmlBuilder xmlBuilder = session.xmlBuilder;
                        final String business = XmlBuilder.openTag("business")
                                + XmlBuilder.element("id_company", xmlBuilder.paymentRequest.getCompany())
                                + XmlBuilder.element("id_branch", xmlBuilder.paymentRequest.getBranch())
                                + XmlBuilder.element("user", xmlBuilder.paymentRequest.getUser())
                                + XmlBuilder.element("pwd", xmlBuilder.paymentRequest.getPassword())
                                + XmlBuilder.closeTag("business");
                        // The same tokenReference fills both the reference and tkn_reference
                        // elements.
                        session.requestBody = tokenizationOpen + business
                                + XmlBuilder.element("cc_number", cardNumber)
                                + XmlBuilder.element("reference", tokenReference)
                                + XmlBuilder.element("tkn_reference", tokenReference)
                                + XmlBuilder.closeTag("TOKENIZATION");
                        // The plain XML in requestBody is replaced by PgsCipher output for the
                        // request's environment.
                        session.requestBody = PgsCipher.encrypt(session.requestBody, paymentRequest.getEnvironment());

                        final MITEnvironment requestEnvironment = paymentRequest.getEnvironment();
                        final String data0;

                        // Uses paymentRequest's environment, which was set from the environment
                        // field above, so this choice always agrees with the URL choice below.
                        if (requestEnvironment == MITEnvironment.DEV) {
                            data0 = "DEV_DATA0_ID";
                        } else if (requestEnvironment != MITEnvironment.QA && requestEnvironment != MITEnvironment.UAT
                                && requestEnvironment != MITEnvironment.ALT) {
                            data0 = "PROD_DATA0_ID";
                        } else {
                            data0 = "QA_DATA0_ID";
                        }

                        final String encryptedData = session.requestBody;
                        XmlBuilder.openTag("pgs");
                        XmlBuilder.element("data0", data0);
                        XmlBuilder.element("data", encryptedData);
                        XmlBuilder.closeTag("pgs");
                        // The final envelope is built by string concatenation, with encryptedData
                        // inserted as is.
                        requestData = session.requestBody = "<pgs><data0>" + data0 + "</data0><data>" + encryptedData
                                + "</data></pgs>";

                        final String tokenizeUrl;

                        if (environment == MITEnvironment.DEV) {
                            tokenizeUrl = "https://dev.payments.example/pgs/tokenize";
                        } else if (environment != MITEnvironment.QA && environment != MITEnvironment.UAT
                                && environment != MITEnvironment.ALT) {
                            tokenizeUrl = "https://secure.payments.example/pgs/tokenize";
                        } else {
                            tokenizeUrl = "https://qa.payments.example/pgs/tokenize";
                        }

                        final AsyncTask tokenCardTask = new RequestTask(requestData, tokenizeUrl, null, null, "",
                                new TokenCardCallback(this));
                        tokenCardTask.execute();
                    } else {
                        listener.onMITError(MITErrorMessage.getError(context, MITErrorMessage.MIT_E009));
                    }
                } else {
                    // Card or reference errors go to onTokenCardResult with a null first argument.
                    listener.onTokenCardResult(null, MITErrorMessage.getError(context, message));
                }
            } else {
                listener.onMITError(MITErrorMessage.getError(context, MITErrorMessage.MIT_E008));
            }
        }
    }

    /**
     * Posts a fixed, unencrypted form body with action 901 to the server URL. RsaPublicKeyCallback
     * receives this instance.
     */
    public final void getRSAPublicKey() {
        if (hasNetwork()) {
            // paymentRequest here is whatever an earlier call left, possibly null.
            session = new PaymentRequestBuilder(paymentRequest, context);

            requestData = "xml=<mpgs><action>901</action><data>A005</data></mpgs>";

            final String targetUrl = IntegrationHelpers.getServerUrl(environment);

            final AsyncTask keyTask =
                    new RequestTask(requestData, targetUrl, null, null, "", new RsaPublicKeyCallback(this));

            keyTask.execute();
        }
    }

    /**
     * Returns true only when the stored value exists, decrypts to non-null text and parses into a
     * non-null MITHelperLogin. Every other case returns false.
     */
    public final boolean loadConfiguration() {
        final Gson gson = new Gson();
        final String cypheredConfig = preferences.getString("configuration", null);
        String configJson;

        if (cypheredConfig != null) {
            configJson = AES.decrypt_AES3(cypheredConfig, context);
            if (configJson != null) {
                try {
                    loginHelper = gson.fromJson(configJson, MITHelperLogin.class);

                    // This throws NullPointerException when fromJson returned null (for example,
                    // decrypted text "null"). The catch turns that, like any parse error, into
                    // false.
                    loginHelper.toString();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * A false result is always preceded by MIT_E001 sent to onMITError, so callers that get false
     * only need to stop.
     */
    public final boolean hasNetwork() {
        if (IntegrationHelpers.isNetworkAvailable(context)) {
            return true;
        } else {
            listener.onMITError(MITErrorMessage.getError(context, MITErrorMessage.MIT_E001));
        }
        return false;
    }

    /**
     * No inputs are checked. Policy and reference travel in PolicyValidationStep, which is
     * attached to the token request.
     */
    public final void validatePolicy(String policy, String reference) {
        if (hasNetwork()) {
            session = new PaymentRequestBuilder(paymentRequest, context);
            // The client-credentials form body shared by every token-first method in this class,
            // posted to the base URL with GET_OAUTH_TOKEN.
            requestData = "grant_type=client_credentials&scope=read";

            final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

            AsyncTask getToken =
                    new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                            environment, "", new PolicyValidationStep(this, policy,
                            reference));

            getToken.execute();
        }
    }

    public final void validatePasswordRecovery(final String email, final String phone) {
        if (hasNetwork()) {
            MITErrorMessage message = null;
            // Created before validation, so even the error path hands the listener a non-null
            // MitVerification.
            MitVerification verification = new MitVerification();
            AsyncTask getTokenTask = null;

            // The email is checked before the phone, and the first failure decides the error.
            if (!IntegrationHelpers.isValidEmail(email)) {
                message = MITErrorMessage.MIT_E024;
            } else if (!IntegrationHelpers.isValidPhone(phone)) {
                message = MITErrorMessage.MIT_E142;
            }

            if (message == null) {
                session = new PaymentRequestBuilder(paymentRequest, context);
                requestData = "grant_type=client_credentials&scope=read";

                final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

                getTokenTask =
                        new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                                environment, "", new PasswordRecoveryCallback(this, email,
                                phone, verification));

                getTokenTask.execute();
            } else {
                listener.onValidatePasswordRecoveryResponse(verification, MITErrorMessage.getError(context, message));
            }
        }
    }

    public final void validateVerificationCode(final String phone, final String otp) {
        if (hasNetwork()) {
            // A null result means both inputs passed. Otherwise the error goes to
            // onValidateVerificationCodeResponse with false.
            final MITErrorMessage message = InputValidator.validateAccountInput(phone, otp);
            AsyncTask getTokenTask = null;

            if (message == null) {
                session = new PaymentRequestBuilder(paymentRequest, context);
                requestData = "grant_type=client_credentials&scope=read";

                final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

                getTokenTask =
                        new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                                environment, "", new ValidateOtpCallback(this, phone,
                                otp));

                getTokenTask.execute();
            } else {
                listener.onValidateVerificationCodeResponse(false,
                        MITErrorMessage.getError(context, message));
            }
        }
    }

    public final void getNextPayBusinessLine() {
        if (hasNetwork()) {
            session = new PaymentRequestBuilder(paymentRequest, context);
            // A fixed option XML is AES-encrypted and wrapped by buildXmlRequest under code "915".
            // getNextPayPromotions uses the same code, and only the option value differs.
            requestData = session.requestBody = session.buildXmlRequest(
                    AES.encrypt_AES("<data1><option>lineaN</option></data1>", context), "915");

            final String targetUrl = IntegrationHelpers.getServerUrl(environment);

            final AsyncTask customTask =
                    new RequestTask(requestData, targetUrl, null, null, "", new NextPayBusinessLineCallback(this));

            customTask.execute();
        }
    }

    public final void getNextPayLimitPaymentDate() {
        if (hasNetwork()) {
            session = new PaymentRequestBuilder(paymentRequest, context);

            // Same fixed-body shape as getRSAPublicKey, but with action 914.
            requestData = "xml=<mpgs><action>914</action><data>A005</data></mpgs>";

            final String targetUrl = IntegrationHelpers.getServerUrl(environment);

            final AsyncTask dateTask =
                    new RequestTask(requestData, targetUrl, null, null, "",
                            new NextPayLimitPaymentDateCallback(this));

            dateTask.execute();
        }
    }

    public final void getNextPayTransactions(final MITNextPayOptions nextPayOption, final String company) {
        if (hasNetwork()) {
            // A fresh request holding only the device replaces any login or tokenization request,
            // which later methods then reuse.
            paymentRequest = new BeanPaymentRequest();
            paymentRequest.setBeanPhoneDevice(phoneDevice);

            session = new PaymentRequestBuilder(paymentRequest, context);

            // OFFLINE maps to "1", and any other value, null included, maps to "0".
            final String offline = nextPayOption == MITNextPayOptions.OFFLINE ? "1" : "0";
            session.requestBody = XmlBuilder.openTag("data1") + XmlBuilder.element("company", company)
                    + XmlBuilder.element("serie", paymentRequest.getBeanPhoneDevice().getSerialDevice())
                    + XmlBuilder.element("offline", offline) + XmlBuilder.closeTag("data1");
            // The data1 XML is AES-encrypted before being wrapped under code "912". Company is not
            // validated.
            requestData = session.requestBody = session.buildXmlRequest(
                    AES.encrypt_AES(session.requestBody, context), "912");

            final String targetUrl = IntegrationHelpers.getServerUrl(environment);

            final AsyncTask nextPayTask =
                    new RequestTask(requestData, targetUrl, null, null, "", new NextPayTransactionsCallback(this));

            nextPayTask.execute();
        }
    }

    public final void getCardType(final String bin) {
        if (hasNetwork()) {
            MITErrorMessage message = null;
            AsyncTask getTokenTask = null;

            // The BIN must be exactly 8 digits. "41111111" passes, while "4111111" or "4111 1111"
            // yields MIT_E150 with MITCardType.NONE.
            if (bin == null || !bin.matches("^\\d{8}$")) {
                message = MITErrorMessage.MIT_E150;
            }

            if (message == null) {
                session = new PaymentRequestBuilder(paymentRequest, context);
                requestData = "grant_type=client_credentials&scope=read";

                final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

                getTokenTask =
                        new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                                environment, "", new BinValidationStep(this, bin));

                getTokenTask.execute();
            } else {
                listener.onReturnCardType(MITCardType.NONE, MITErrorMessage.getError(context, message));
            }
        }
    }

    public final void getNextPayPromotions() {
        if (hasNetwork()) {
            session = new PaymentRequestBuilder(paymentRequest, context);
            requestData = session.requestBody = session.buildXmlRequest(
                    AES.encrypt_AES("<data1><option>promoT</option></data1>", context), "915");

            final String targetUrl = IntegrationHelpers.getServerUrl(environment);

            final AsyncTask customTask =
                    new RequestTask(requestData, targetUrl, null, null, "", new NextPayPromotionsCallback(this));

            customTask.execute();
        }
    }

    public final void deleteNextPayTransaction(final String transactionId, final String company) {
        if (hasNetwork()) {
            // Replaced like in getNextPayTransactions, but company is stored on the request and
            // read back when building the body.
            paymentRequest = new BeanPaymentRequest();

            paymentRequest.setCompany(company);
            paymentRequest.setBeanPhoneDevice(phoneDevice);

            session = new PaymentRequestBuilder(paymentRequest, context);
            session.requestBody = XmlBuilder.openTag("data1") + XmlBuilder.element("id_transaction", transactionId)
                    + XmlBuilder.element("company", paymentRequest.getCompany())
                    + XmlBuilder.element("serie", paymentRequest.getBeanPhoneDevice().getSerialDevice())
                    + XmlBuilder.closeTag("data1");
            // The transaction id, company and device serial are AES-encrypted and wrapped under
            // code "913".
            requestData = session.requestBody = session.buildXmlRequest(
                    AES.encrypt_AES(session.requestBody, context), "913");

            final String targetUrl = IntegrationHelpers.getServerUrl(environment);

            final AsyncTask deleteTask =
                    new RequestTask(requestData, targetUrl, null, null, "",
                            new DeleteNextPayTransactionCallback(this));

            deleteTask.execute();
        }
    }

    /**
     * The listener parameter shadows the field here. Because hasNetwork is used, a missing network
     * goes to the MITListener field's onMITError, not to this step listener.
     */
    public final void validateCreditPosition(String accountNumber, AccountValidationStep2 listener) {
        if (hasNetwork()) {
            session = new PaymentRequestBuilder(paymentRequest, context);
            requestData = "grant_type=client_credentials&scope=read";

            String targetUrl = IntegrationHelpers.getBaseUrl(environment);

            AsyncTask getToken =
                    new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                            environment, "", new CreditPositionStep(this, accountNumber, listener));

            getToken.execute();
        }
    }

    /**
     * The listener parameter shadows the field. As in validateCreditPosition, no-network errors
     * reach onMITError.
     */
    public final void validateCorpAccount(String account, AccountValidationStep3 listener) {
        if (hasNetwork()) {
            session = new PaymentRequestBuilder(paymentRequest, context);
            requestData = "grant_type=client_credentials&scope=read";

            final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

            final AsyncTask getToken =
                    new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                            environment, "", new CorpAccountTokenCallback(this, account,
                            listener));

            getToken.execute();
        }
    }

    public final void validateAccountNumber(final String accountNumber,
                                            final AccountValidationStep1 listener) {
        // Calls isNetworkAvailable directly, so a missing network is reported to this step
        // listener as MIT_E001 instead of through onMITError.
        if (IntegrationHelpers.isNetworkAvailable(context)) {
            session = new PaymentRequestBuilder(paymentRequest, context);
            requestData = "grant_type=client_credentials&scope=read";

            final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

            final AsyncTask getToken =
                    new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                            environment, "", new AccountNumberTokenCallback(this,
                            accountNumber, listener));

            getToken.execute();
        } else {
            listener.onAccountValidated(false, MITErrorMessage.getError(context, MITErrorMessage.MIT_E001));
        }
    }

    public final void validateBanMaxAmount(final String amount, final String accountNumber,
                                           final BanMaxAmountHandler listener) {
        // Same direct network check as validateAccountNumber. Neither amount nor accountNumber is
        // checked before the token request.
        if (IntegrationHelpers.isNetworkAvailable(context)) {
            session = new PaymentRequestBuilder(paymentRequest, context);
            requestData = "grant_type=client_credentials&scope=read";

            final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

            final AsyncTask getToken =
                    new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                            environment, "", new AccountAmountTokenCallback(this, amount,
                            accountNumber, listener));

            getToken.execute();
        } else {
            listener.onBanMaxAmountValidated(false, MITErrorMessage.getError(context, MITErrorMessage.MIT_E001));
        }
    }

    public final void getBanTransactions(String username) {
        if (hasNetwork()) {
            session = new PaymentRequestBuilder(paymentRequest, context);
            requestData = "grant_type=client_credentials&scope=read";

            final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

            final AsyncTask getToken =
                    new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                            environment, "", new BanTransactionsTokenCallback(this,
                            username));

            getToken.execute();
        }
    }

    public final void sendBanPayment(final BeanBanTransactionRequest request) {
        if (IntegrationHelpers.isNetworkAvailable(context)) {
            AsyncTask getToken;
            MITErrorMessage message = null;

            // <editor-fold desc="Transaction properties validation">
            String accountNumber = request.getBankAccountNumber();
            String amount = request.getAmount();
            String reference = request.getReference();

            // The account must be exactly 18 digits, so null, 17 digits or embedded spaces yield
            // MIT_E151.
            if (accountNumber == null || !accountNumber.matches("^\\d{18}$")) {
                message = MITErrorMessage.MIT_E151;
            } else if (amount == null || !amount.matches("^[-+]?\\d+(\\.\\d+)?$") ||
                    new BigDecimal(amount).signum() <= 0 ||
                    amount.equals("0.00") || amount.equals("0.0") ||
                    amount.equals("00.00") || amount.equals("00.0") ||
                    amount.length() > 12) {
                message = MITErrorMessage.MIT_E012;
            } else if (reference == null || !reference.matches("[a-zA-Z0-9: -]{1,40}") ||
                    reference.trim().equals("")) {
                message = MITErrorMessage.MIT_E013;
            }
            // </editor-fold>

            // <editor-fold desc="Request data validation">
            else if (!InputValidator.hasText(request.getUserName())) {
                message = MITErrorMessage.MIT_E010;
            } else {
                String name = request.getName();

                // The name allows only 3 to 40 unaccented ASCII letters and spaces, so names with
                // accents or digits yield MIT_E161.
                if (name == null || !name.matches("[a-zA-Z ]{3,40}")) {
                    message = MITErrorMessage.MIT_E161;
                } else if (!IntegrationHelpers.isValidEmail(request.getEmail())) {
                    message = MITErrorMessage.MIT_E024;
                } else if (!InputValidator.hasText(request.getPromoter())) {
                    message = MITErrorMessage.MIT_E155;
                } else if (!InputValidator.hasText(request.getBusinessLine())) {
                    message = MITErrorMessage.MIT_E156;
                }
            }
            // </editor-fold>

            if (message == null) {
                session = new PaymentRequestBuilder(paymentRequest, context);
                requestData = "grant_type=client_credentials&scope=read";

                final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

                // The whole request object travels in BanPaymentTokenCallback.
                getToken =
                        new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                                environment, "", new BanPaymentTokenCallback(this, request));

                getToken.execute();
            } else {
                listener.onReturnBanPayment(null, MITErrorMessage.getError(context, message));
            }
        } else {
            // Uses the direct network check, so even the no-network case reaches
            // onReturnBanPayment with a null result.
            listener.onReturnBanPayment(null, MITErrorMessage.getError(context, MITErrorMessage.MIT_E001));
        }
    }

    /**
     * No validation happens here. All four values are carried by SetTokenInfoCallback.
     */
    public final void setTokenInfo(final String pan, final String reference,
                                   final String expirationMonth, final String expirationYear) {
        if (hasNetwork()) {
            session = new PaymentRequestBuilder(paymentRequest, context);
            requestData = "grant_type=client_credentials&scope=read";

            final String targetUrl = IntegrationHelpers.getBaseUrl(environment);

            final AsyncTask getToken =
                    new RequestTask(requestData, targetUrl, MITFunctionName.GET_OAUTH_TOKEN,
                            environment, "", new SetTokenInfoCallback(this, pan,
                            reference, expirationMonth, expirationYear));

            getToken.execute();
        }
    }

    public final void resetPassword(final String user, final String email,
                                    final MitResetPasswordType resetType,
                                    final String references) {
        if (IntegrationHelpers.isNetworkAvailable(context)) {
            MITErrorMessage message = null;

            // Same user rule as doLogin, but the user is not uppercased here.
            if (user == null || !user.matches("[A-Z0-9]{8,10}")) {
                message = MITErrorMessage.MIT_E010;
            } else if (!IntegrationHelpers.isValidEmail(email)) {
                message = MITErrorMessage.MIT_E024;
            } else if (resetType == MitResetPasswordType.BRANCH_OPTION && (references == null ||
                    !references.matches("[A-Z0-9]{1,11}"))) {
                message = MITErrorMessage.MIT_E022;
            }

            if (message == null) {
                session = new PaymentRequestBuilder(paymentRequest, context);

                resetType.getTpSubmit();

                try {
                    // If building the body throws JSONException, the trace is printed, nothing is
                    // sent and the listener is not called.
                    requestData = session.buildPasswordResetRequest(user, email, resetType,
                            references);

                    final String targetUrl = IntegrationHelpers.getServerUrl(environment);

                    final AsyncTask resetTask =
                            new RequestTask(requestData, targetUrl, null, null, null, new ResetPasswordCallback(this));

                    resetTask.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                listener.onResetPasswordResponse(false, MITErrorMessage.getError(context, message));
            }
        } else {
            listener.onResetPasswordResponse(false, MITErrorMessage.getError(context, MITErrorMessage.MIT_E001));
        }
    }
}
