/*
 * Runs the payment and account operations of a card-reader integration: it checks inputs, fills
 * the shared BeanRequestPayment, turns it into XML through XMLGenerator, posts it with
 * PaymentPostTask and reports each outcome to the MITMPosListener. A card-present sale goes from a
 * sale method to sendToReader, then to the reader callback onCardDataRead, then to the caller's
 * merchant choice through getMerchants and sendPayment. For chip reads the host answer is handed
 * back to the card, and the stored result is reported later from onReaderReady or onReaderReset.
 * Login credentials are kept encrypted in SharedPreferences, and checkConfiguration reloads them
 * into the login field, so most host operations need a prior successful doLogin. initDevice must
 * run before reader calls; the static lastReader, a per-MAC counter in preferences and the fields
 * paymentRequest, the DCC pair, emvFlag and lastTransaction carry state between the asynchronous
 * steps.
 */
package mx.com.telvinix.mposintegration.mposcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.gardazo.DeviceReaderFacade;
import app.gardazo.ReaderCallback;

import app.payment.PaymentCallback;
import app.payment.PaymentPostTask;

import app.util.MposHelper;
import app.util.PaymentFormatter;

import static app.util.MposHelper.buildError;
import static app.util.MposHelper.getCurrentDate;
import static app.util.MposHelper.getErrorMessage;
import static app.util.MposHelper.log;
import static app.util.MposHelper.logException;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.BeanCardInformation;
import mx.com.telvinix.mposintegration.beans.BeanPhoneDevice;
import mx.com.telvinix.mposintegration.beans.BeanRequestPayment;
import mx.com.telvinix.mposintegration.beans.MPosBeanReader;
import mx.com.telvinix.mposintegration.beans.MPosCardInformation;
import mx.com.telvinix.mposintegration.beans.MPosCheckinSearch;
import mx.com.telvinix.mposintegration.beans.MPosCodiRequestTransaction;
import mx.com.telvinix.mposintegration.beans.MPosCodiTransactionStatus;
import mx.com.telvinix.mposintegration.beans.MPosDCCTransaction;
import mx.com.telvinix.mposintegration.beans.MPosError;
import mx.com.telvinix.mposintegration.beans.MPosHelperLogin;
import mx.com.telvinix.mposintegration.beans.MPosLogin;
import mx.com.telvinix.mposintegration.beans.MPosMerchant;
import mx.com.telvinix.mposintegration.beans.MPosTransaction;
import mx.com.telvinix.mposintegration.beans.MPosTransactionActions;
import mx.com.telvinix.mposintegration.beans.MPosTransactionCodi;
import mx.com.telvinix.mposintegration.beans.NextPayParameters;
import mx.com.telvinix.mposintegration.crypto.AES;
import mx.com.telvinix.mposintegration.enums.MPosCardType;
import mx.com.telvinix.mposintegration.enums.MPosCarrier;
import mx.com.telvinix.mposintegration.enums.MPosCheckinOption;
import mx.com.telvinix.mposintegration.enums.MPosCodiStatusValue;
import mx.com.telvinix.mposintegration.enums.MPosCurrency;
import mx.com.telvinix.mposintegration.enums.MPosDCCTypeTransaction;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;
import mx.com.telvinix.mposintegration.enums.MPosQPOSProcess;
import mx.com.telvinix.mposintegration.enums.MPosReadingType;
import mx.com.telvinix.mposintegration.enums.MPosResponse;
import mx.com.telvinix.mposintegration.enums.MPosSearchCheckinType;
import mx.com.telvinix.mposintegration.enums.MposEnvironment;
import mx.com.telvinix.mposintegration.enums.ProcessStatus;
import mx.com.telvinix.mposintegration.enums.ReadingType;
import mx.com.telvinix.mposintegration.enums.SellType;
import mx.com.telvinix.mposintegration.utilities.Constants;
import mx.com.telvinix.mposintegration.utilities.InputsValidator;
import mx.com.telvinix.mposintegration.xml.XMLGenerator;
import mx.com.telvinix.mposintegration.xml.XMLParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MPosHelper
 * Class that contains all MposIntegration library processes 
 */
public final class MPosHelper implements ReaderCallback, Constants {

    /* MposIntegration library context */
    private Context context;

    /* Reader implementation for the current reader type */
    private DeviceReaderFacade deviceManager;
    
    /* Listener for communication between library and external project */
    private MITMPosListener listener;
    
    /* MposIntegration environment */
    private MposEnvironment environment;
    
    /* SharedPreferences: local string settings for storage data */
    private SharedPreferences preferences;
    
    /* Editor: class to write data to preferences*/
    private SharedPreferences.Editor preferencesEditor;
    
    /*Save static reader in order to get request firmware and set firmware to reader*/
    private static MPosBeanReader lastReader;
    
    /* Login credentials stored after a successful login. The user must be logged locally to send transactions */
    private MPosHelperLogin login;
    
    /* Phone device information */
    private BeanPhoneDevice phoneDevice;
    
    /* Useful functions for transactions. */
    private MposHelper utils;
    
    /* XML generator for all settings of login, sendPay and get other functionalies */
    private XMLGenerator xmlGenerator;
    
    /* Payment request for sendPay request */
    private BeanRequestPayment paymentRequest;
    
    /* Validator for input parameters */
    private InputsValidator validator;
    
    /* Useful functions for decimal format to transaction amount */
    private PaymentFormatter amountFormatter;

    
    /* Last transaction received from host */
    private MPosTransaction lastTransaction;

    /* XML generated for request to host */
    private String xmlRequest;
    
    /* DCC option in local currency */
    private MPosDCCTransaction dccTransaction;
    
    /* Alternative DCC option */
    private MPosDCCTransaction dccTransactionAlt;
    
    /* Last validation error */
    private MPosErrorMessage validationError;
    
    /* Parameters for card-not-present (MOTO) requests */
    private NextPayParameters nextPayParameters;

    /* Current reader type. It is null until initDevice is called.*/
    private MPosDeviceReader readerType;
    
    /* Last card information read */
    private MPosCardInformation cardInformation;
    
    /* Helper to save firmware update process */
    private boolean firmwareUpdating;
    
    /* Helper to save config update process */
    private boolean configUpdating;

    /* Set while waiting for reader information after connecting */
    private boolean deviceConnecting;

    /* Amount returned by the host for the last approved payment */
    private String approvedAmount;
    
    /* Merchant to use once the card is read again after DCC selection */
    private String merchantName;
    
    /* DCC transaction type selected */
    private MPosDCCTypeTransaction dccType;
   
    /* List of merchants */
    private ArrayList merchantList;

    /* True while a chip (EMV) transaction is in progress */
    private boolean emvFlag;
    
    /* Amount plus tip of the last restaurant payment */
    double totalAmount = 0;
    
    
    /**
     * MPosHelper.MPosHelper
     * Creates the helper and loads the stored configuration
     * @param context
     * @param listener
     * @param environment
     */
    protected MPosHelper(Context context, MITMPosListener listener, MposEnvironment environment){
        // Only the context is checked here. The listener and the environment are stored as given,
        // and later callbacks and base-URL lookups use them without further checks.
        if ( context == null ){
            throw new RuntimeException("MPosIntegration: null context");
        }
        this.context = context;
        this.listener = listener;
        this.environment = environment;
        // initialize has to run after the three fields are set, because it builds BeanPhoneDevice
        // and opens preferences from the context and then loads any stored login.
        initialize();
    }

    /**
     * MPosHelper.saveConfiguration
     * Stores the login configuration encrypted in preferences
     * @param login
     */
    private void saveConfiguration(MPosHelperLogin login) {
        log("MPosHelper.saveConfiguration");
        // A fresh editor is taken from preferences on each save and kept in the shared
        // preferencesEditor field, which saveInt also reuses for its own writes.
        preferencesEditor = preferences.edit();
        // Gson serializes the whole MPosHelperLogin. doLogin passes null here after a failed
        // login, and Gson writes a null object as the text null, which then replaces the stored
        // entry.
        String json = new Gson().toJson(login);
        String cipher = AES.encrypt_AES(json, context);
        // The encrypted JSON goes under the configuration key, the same key that hasStoredLogin
        // reads back and decrypts.
        preferencesEditor.putString("configuration", cipher);
        // commit writes synchronously, so the reload on the next line reads the value that was
        // just stored rather than the old one.
        preferencesEditor.commit();
        // Reloads the login field from what was just stored, so the in-memory credentials match
        // preferences. The boolean result is not used here.
        hasStoredLogin();
    }

    /**
     * MPosHelper.handleDcc
     * Handles a DCC response from the host
     * @param response
     */
    private void handleDcc(String response) {
        log("Es DCC");
        // Any chip session in progress is stopped (stopTransaction acts only while emvFlag is
        // set), because after the currency choice the card is read again or, for MOTO, the request
        // is posted again.
        stopTransaction(false);
        // The two options are kept as a pair. While both are non-null, sendPayment, checkout and
        // onCardDataRead treat the next step as the DCC continuation, and each clears the pair
        // once it has used it.
        dccTransaction = utils.buildLocalCurrencyDcc(response, paymentRequest.getAmount());
        dccTransactionAlt = utils.buildForeignDcc(response);
        // The merchant is saved on its own because the sale methods rebuild paymentRequest through
        // buildRequest, which does not set a merchant; onCardDataRead later sends the payment with
        // merchantName.
        merchantName = paymentRequest.getMerchant();
        listener.onReturnStatusTransaction(context.getString(R.string.progress_dcc_selection));
        // The caller is expected to answer with dccTypeSelected, which starts the second pass
        // using the option it picks.
        listener.onReturnDCCInformationTransaction(dccTransaction, dccTransactionAlt);
    }

    /**
     * MPosHelper.initialize
     * Initialization of Helper
     */
    private void initialize() {
        utils = new MposHelper();
        amountFormatter = new PaymentFormatter();
        validator = new InputsValidator();
        phoneDevice = new BeanPhoneDevice(context);
        // This private-mode preferences file holds the encrypted login under the configuration key
        // and, under each reader MAC, the firmware-attempt counter used by sendToReader.
        preferences = context.getSharedPreferences("MposAndroid", Context.MODE_PRIVATE);
        // Clearing the DCC pair and emvFlag starts the helper with no pending currency selection
        // and no chip session.
        dccTransaction = null;
        dccTransactionAlt = null;
        emvFlag = false;
        // Loads stored credentials into login when present; the result is not needed at
        // construction time.
        hasStoredLogin();
    }

    /**
     * Rule 1: You must have credentials stored in order to send to the host
     * @return boolean
     */
    private boolean hasStoredLogin() {
        log("MPosHelper.isConfiguration");
        Gson gson = new Gson();
        // Returns null when nothing has been saved yet; the decrypt helper is still called with
        // that value.
        String json =  preferences.getString("configuration", null);
        log("json cifrado "+json);
        json = AES.decrypt_AES3(json, context);
        log("json descifrado");
        // A decrypted value of null counts as no configuration and returns false; the login field
        // is not assigned on that path.
        if (json != null){
            try
            {
                // Side effect: each successful call overwrites the login field, so callers of
                // checkConfiguration always build requests from the stored copy, not from an older
                // one in memory.
                login = gson.fromJson(json, MPosHelperLogin.class);
                log("Login stored "+login.toString());
                return true;
            }
            catch (Exception ex)
            {
                // Any exception while parsing or logging the stored JSON is reported as no
                // configuration.
                log("Login null");
                return false;
            }
        }else{
            log("Login deleted");
            return false;
        }
    }

    /**
     * MPosHelper.checkConfiguration
     * Mandatory rule: you must have credentials stored in order to interact with host
     * @return boolean
     */
    private boolean checkConfiguration() {
        // Reports E008 to the listener and returns false when no stored login loads. Callers
        // simply stop on false because the error has already been delivered.
        if ( !hasStoredLogin() ){
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E008));
            return false;
        }
        return true;
    }

    /**
     * MPosHelper.checkConnection
     * Verify the internet connection
     * @return boolean
     */
    private boolean checkConnection(){
        // Network availability is checked through utils before each host call. On failure E001
        // goes to onMPosError and the calling method ends without its own result callback.
        if ( utils.isNetworkAvailable(context)){
            return true;
        }
        listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E001));
        return false;
    }

    /**
     * MPosHelper.connectDevice
     * Connects to the device with the given MAC address
     * @param mac
     */
    protected void connectDevice(String mac){
        // readerType stays null until initDevice runs, and deviceManager is created there too, so
        // this guard keeps connect from reaching a facade that does not exist.
        if(readerType != null){
            // Clearing the static lastReader when a different MAC is requested makes
            // onDeviceConnected ask the new reader for its info instead of reusing the old reader.
            // The MAC comparison ignores case.
            if(lastReader != null && !lastReader.getMac().equalsIgnoreCase(mac)){
                /*Reset the static field if already connected another reader*/
                lastReader = null;
            }
            deviceManager.connectDevice(mac);
        }else{
            // E006 is reported when no reader type has been chosen yet.
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E006));
        }
    }

    /**
     * MPosHelper.getBondedDevices
     * Lists the bonded readers
     */
    protected void getBondedDevices() {
        if(readerType != null){
            // The list arrives later through onReturnBondedDevices, which forwards it unchanged to
            // the listener.
            deviceManager.promptForConnection();
        }else{
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E006));
        }
    }

    /**
     * MPosHelper.getMerchants
     * Get all merchants related to user credentials
     */
    protected void getMerchants(){
            // Unlike the payment methods, this lookup does not call checkConfiguration; it uses
            // the credentials already copied into paymentRequest by the sale method.
            if ( checkConnection()) {
                // Needs a request built by a sale or card-not-present method and a reader stored
                // by the connect or card callbacks; otherwise E016 is reported.
                if(paymentRequest!=null && lastReader!=null){
                    // A fixed merchant value is sent for this lookup; sendPayment later overwrites
                    // it with the merchant the caller picks from the returned lists.
                    paymentRequest.setMerchant("MIT_CONSULTA");
                    // buildXml picks the XML by sell type, so the lookup carries the same amount
                    // and card data that the sale itself will send.
                    xmlRequest = buildXml(paymentRequest.getSellType());

                    PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                        @Override public void onResponse(String response){                         
log("response_Merchan= " + response);
                            // Only a respuesta value of exactly 1 counts as success; any other
                            // value goes to the error branch below.
                            boolean status = utils.extractXmlValue("respuesta", response).equals("1");
                            if ( status ) {                                
                                String ContadovHexa = null;
                                String MsiHexa = null;

                                ArrayList<MPosMerchant> merchants = new ArrayList<MPosMerchant>();
                                ArrayList<MPosMerchant> merchantsMCInormal = new ArrayList<MPosMerchant>();
                                ArrayList doubleAmount = new ArrayList();

                                XMLParser parser = new XMLParser();
                                // Cashback options are parsed only when the host sets
                                // aplicaCashback to 1, the card was read with chip and PIN, and
                                // the sale is RETAIL; all three must hold.
                                boolean cAndP =utils.extractXmlValue("aplicaCashback", response).equals("1") && paymentRequest.isChipAndPinTransaction() && paymentRequest.getSellType()==SellType.RETAIL;

                                ContadovHexa =utils.extractXmlValue("contado", response);
                                MsiHexa =utils.extractXmlValue("msi", response);

                                // Each fragment is wrapped in a single c element so XMLParser gets
                                // one root. The MSI list is always parsed without cashback.
                                merchants = parser.getMerchantParser("<c>"+ContadovHexa+"</c>", cAndP);
                                ArrayList<MPosMerchant> MSI = parser.getMerchantParser("<c>"+MsiHexa+"</c>", false);

                                //si hay tarjetas mci
                             
                                for (MPosMerchant merch:merchants) {
                                   // Merchants whose stMSC is 1 get the comma-separated plazosmci
                                   // terms, so 3,6,12 becomes the array 3, 6, 12. They are added
                                   // to the MCI list while also staying in merchants.
                                   if("1".equalsIgnoreCase(merch.getStMSC())){
                                        String mc = utils.extractXmlValue("plazosmci", response);
                                        String[] MSISinterpretar = mc.split(",");
                                        merch.setPlazosMCI(MSISinterpretar);
                                        merchantsMCInormal.add(merch);
                                    }
                                }

                                // E090 is raised only when all three lists are empty; one
                                // non-empty list is enough to return them all.
                                if(merchants.size()==0 && merchantsMCInormal.size()==0 && MSI.size()==0) {
                                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E090));
                                }else{
                                    // merchantList keeps only the contado list, which sendCashBack
                                    // later searches by merchant id.
                                    merchantList = merchants;
                                    listener.onReturnMerchants(merchants, MSI, merchantsMCInormal);
                                }

                            }else{
                                /*Connection or response fail*/
                                stopTransaction(false);
                                // A host rejection first ends any chip session, then the host's
                                // error name and code are reported.
                                listener.onMPosError(
                                        buildError(
                                                utils.extractXmlValue("nb_respuesta", response),
                                                utils.extractXmlValue("cd_error", response)
                                        )
                                );
                            }
                        }

                        @Override
                        public void onError(MPosErrorMessage error) {
                            /*Connection error*/
                            stopTransaction(false);
                            // Connection errors also end any chip session before the error is
                            // reported.
                            listener.onMPosError(getErrorMessage(context, error));
                        }
                    });
                    request.execute();
                }else{
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E016));
                }
            }
    }

    /**
     * MPosHelper.sendPayment
     * This function manage all the logic and dependences for send payment request
     * @param merchant
     */
    protected void sendPayment(String merchant){
        log("MPosHelper.sendPay");
        log("sendPay_ " + merchant);
        // A missing request, or a merchant that validateMerchat rejects, ends with E016; the
        // validator's own error text is not reported.
        if ( paymentRequest != null && validator.validateMerchat(merchant) == null ){
            // Card-present sales need a reader stored by a card read. MOTO sales have no card
            // read, so they pass this check without one.
            if(lastReader == null && paymentRequest.getSellType() != SellType.MOTO){
                listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E016));
                return;
            }
            // A non-null DCC pair means handleDcc ran on the previous host answer, normally
            // followed by dccTypeSelected. For card-present types the sale method runs again so
            // the card is read a second time, and onCardDataRead then applies the chosen option
            // and calls back into this method.
            if(dccTransaction != null && dccTransactionAlt != null){
                log("Viene merchant DCC "+merchant+"--"+paymentRequest.getSellType());
                    if(paymentRequest.getSellType() == SellType.RETAIL){
                        // The stored, already formatted amount is passed back and formatted again,
                        // and the stored currency code is mapped back to the enum that the sale
                        // methods take.
                        sendRetail(paymentRequest.getAmount(),
                                paymentRequest.getReference(),
                                utils.getCurrencyFromCode(paymentRequest.getCurrency()),
                                paymentRequest.getUserTransaction());
                    }else if(paymentRequest.getSellType() == SellType.RESTAURANT){
                        // For restaurant sales the stored amount excludes the tip, which is passed
                        // separately, so sendRestaurant recomputes the same total for the reader.
                        sendRestaurant(paymentRequest.getAmount(),
                                paymentRequest.getReference(),
                                utils.getCurrencyFromCode(paymentRequest.getCurrency()),
                                paymentRequest.getUserTransaction(),
                                paymentRequest.getWaiter(),
                                paymentRequest.getTurn(),
                                paymentRequest.getTable(),
                                paymentRequest.getTipAmount());
                    }else if(paymentRequest.getSellType() == SellType.CHECKIN){
                        sendCheckin(paymentRequest.getAmount(),
                                paymentRequest.getReference(),
                                utils.getCurrencyFromCode(paymentRequest.getCurrency()),
                                paymentRequest.getUserTransaction(),
                                paymentRequest.getRoom());
                    }else if(paymentRequest.getSellType() == SellType.MOTO) {
                        // si es MOTO y trae dcc
                        if (dccTransaction!= null && dccTransactionAlt!= null) {
                            // A dccType of CURRENCY_LOCAL picks the local-currency option; any
                            // other value, including null, picks the alternative option.
                            if(dccType == MPosDCCTypeTransaction.CURRENCY_LOCAL) {
                                paymentRequest.setmPosDCCTransaction(dccTransaction);
                            } else {
                                paymentRequest.setmPosDCCTransaction(dccTransactionAlt);
                            }
                            paymentRequest.setMerchant(paymentRequest.getMerchant());
                            log("Es moto y se va directo");
                            // Clear the DCC options
                            dccTransaction = null;
                            dccTransactionAlt= null;
                            xmlRequest = buildXml(paymentRequest.getSellType());
                            PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                                @Override public void onResponse(String response){
                                    log("sendPay response MOTO DCC"+response);
                                    lastTransaction = new MPosTransaction(response, paymentRequest.getMposDeviceReader(),context);
                                    // Only approved answers get receipt text, which is stored
                                    // through setIdMPosTransaction on the transaction.
                                    if ( lastTransaction.getResponse() == MPosResponse.APPROVED ){
                                        String receiptText = utils.buildReceiptText(paymentRequest, lastTransaction, context);
                                        lastTransaction.setIdMPosTransaction(receiptText);
                                    }
                                    // In this MOTO branch every answer, approved or not, is
                                    // returned straight away as the transaction result.
                                    listener.onReturnTransactionResult(lastTransaction);
                                }

                                @Override
                                public void onError(MPosErrorMessage error) {
                                    listener.onMPosError(getErrorMessage(context, error));
                                    // The error reaches the listener first, then any chip session
                                    // is stopped.
                                    stopTransaction(false);
                                }
                            });
                            request.execute();
                        }
                    }

            }else {
                // Normal path: the chosen merchant goes into the request and buildXml picks the
                // XML by sell type; for a cashback retail sale this also clears the cashback flag.
                paymentRequest.setMerchant(merchant);
                xmlRequest = buildXml(paymentRequest.getSellType());
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        log("sendPay response "+response);
                        // The result is kept in lastTransaction because chip answers are reported
                        // later through onReaderReset, not from this callback.
                        lastTransaction = new MPosTransaction(response, paymentRequest.getMposDeviceReader(),context);
                        if ( lastTransaction.getResponse() == MPosResponse.APPROVED ){
                            // approvedAmount records the host's amount element of the approved
                            // answer.
                            approvedAmount=utils.extractXmlValue("amount", response);
                            String receiptText = utils.buildReceiptText(paymentRequest, lastTransaction, context);
                            lastTransaction.setIdMPosTransaction(receiptText);
                            // For chip reads the host answer goes back to the card: authorization
                            // tags are built and confirmTransaction is called with true. The
                            // result is then reported from onReaderReady or onReaderReset, so this
                            // callback returns without reporting.
                            if(emvFlag){
                                String authorizationTags= buildAuthorizationTags(response);
                                deviceManager.confirmTransaction(authorizationTags,true);
                                return;
                            }
                        }else if ( lastTransaction.getResponse() == MPosResponse.DENIED ){
                            // A denial on a chip read is also passed to the card, with false, and
                            // is reported later in the same way.
                            if(emvFlag){
                                String authorizationTags= buildAuthorizationTags(response);
                                deviceManager.confirmTransaction(authorizationTags,false);
                                return;
                            }
                        }else if ( lastTransaction.getResponse() == MPosResponse.ERROR ){
                            // ERROR ends any chip session and is reported at once.
                            stopTransaction(false);
                            listener.onReturnTransactionResult(lastTransaction);
                            return;
                        }else{
                            // Any other response value is taken as a DCC offer; handleDcc stores
                            // the options and waits for dccTypeSelected.
                            handleDcc(response);
                            return;
                        }
                        // Reached for approved or denied answers when emvFlag is false, where no
                        // card confirmation is needed.
                        listener.onReturnTransactionResult(lastTransaction);
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onMPosError(getErrorMessage(context, error));
                        // For a chip read whose masked PAN starts with 3, the card session is
                        // closed through confirmTransaction with a fixed tag string and false, and
                        // stopTransaction is not called on this path.
                        if(emvFlag && paymentRequest.getMaskedPan().startsWith("3")){
                            log("Es Amex y se cierra ciclo por emv");
                            String authorizationTags= "8A025A33";
                            deviceManager.confirmTransaction(authorizationTags,false);
                            return;
                        }
                        stopTransaction(false);
                    }
                });
                request.execute();
            }
        }else{
            // E016 covers both a missing request and a merchant rejected by the validator.
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E016));
        }
    }


    /**
     * Only QPOS readers support this; other readers get E135. configUpdating is not set on this
     * path, so onReturnUpdateDeviceSetting forwards the outcome to the listener.
     */
    protected void updateDeviceSettings(){
        if(readerType == MPosDeviceReader.QPOS){
            deviceManager.beginEmvUpdate();
        }else{
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E135));
        }
    }

    /**
     * Same QPOS-only guard. firmwareUpdating is not set here, so onReturnFirmwareProcessResult
     * forwards each status to the listener instead of handling it internally.
     */
    protected void updateFirmware(){
        if(readerType == MPosDeviceReader.QPOS){
            deviceManager.beginFirmwareUpdate();
        }else{
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E135));
        }
    }

    /**
     * On the first connection to a reader, when lastReader is null, the connected event is held
     * back: deviceConnecting is set and the reader is asked for its info, and onTransactionRead
     * reports the connection once lastReader is stored. Disconnects, and connections to a reader
     * already known, go straight to the listener.
     */
    @Override
    public void onDeviceConnected(boolean connected) {
        if(connected && lastReader == null){
            deviceConnecting = true;
            deviceManager.requestDeviceInfo();
        }else{
            listener.onDeviceConnected(connected);
        }
    }

    /**
     * Plain pass-through of the bonded device list to the listener.
     */
    @Override
    public void onReturnBondedDevices(List devices){
        listener.onReturnBondedDevices(devices);
    }

    /**
     * Plain pass-through of the EMV application list; the caller answers with selectEmvApplication
     * and a position in this list.
     */
    @Override
    public void onReturnEMVApplications(ArrayList applications) {
        listener.onReturnEMVApplications(applications);
    }

    /**
     * Handles firmware progress internally for updates started by sendToReader, marked by
     * firmwareUpdating, and forwards it on the main thread otherwise.
     */
    @Override
    public void onReturnFirmwareProcessResult(int percent, ProcessStatus status) {
        if(firmwareUpdating){
            // Any final status ends the internal update; UPDATING keeps it active for the next
            // progress call.
            if(status != ProcessStatus.UPDATING){
                firmwareUpdating = false;
            }

            // Success stores 2 as the attempt count for this MAC, the value at which sendToReader
            // stops starting updates for that reader. The sale that triggered the update is not
            // started here.
            if(status == ProcessStatus.UPDATE_SUCCESS){
                saveInt(lastReader.getMac(), 2);
                // isCute readers finish here, while the others continue with the EMV configuration
                // update. Clearing lastReader makes the next connection fetch fresh reader info
                // and skips the firmware check in sendToReader.
                if(lastReader.isCute()){
                    lastReader = null;
                    onMessage(context.getString(R.string.progress_firmware_sucssess));
                }else{
                    // configUpdating must be set before beginEmvUpdate so that the result is
                    // routed to the internal branch of onReturnUpdateDeviceSetting.
                    configUpdating = true;
                    onMessage(context.getString(R.string.progress_emv_config));
                    deviceManager.beginEmvUpdate();
                }
            }else if(status == ProcessStatus.NO_CONNECTED){
                onError(getErrorMessage(context, MPosErrorMessage.MPOS_E007));
            }else if(status == ProcessStatus.UPDATE_LOWPOWER){
                onError(getErrorMessage(context, MPosErrorMessage.MPOS_E037));
            }else if(status == ProcessStatus.UPDATE_ERROR || status == ProcessStatus.UPDATE_FAIL){
                // Each failure raises the per-MAC counter by one: starting from 0, two failures
                // reach 2 and sendToReader then starts the sale directly instead of another
                // update.
                int count = preferences.getInt(lastReader.getMac(), 0);
                saveInt(lastReader.getMac(), (count + 1));
                onError(getErrorMessage(context, MPosErrorMessage.MPOS_E153));
            }else{
                // Any other status is a progress step shown with its percentage; a percent of 40
                // gives the progress text followed by (40%).
                onMessage(context.getString(R.string.progress_firmware) + " (" + percent + "%)");
            }
        }else{
            // Posting to the main looper lets the listener update the UI from this callback.
            new Handler(Looper.getMainLooper()).post(() -> listener.onReturnFirmwareProcessResult(percent, status));
        }
    }

    @Override
    public void onReturnUpdateDeviceSetting(MPosError error) {
        // Internal path after a firmware update: a null error means success, lastReader is cleared
        // so reader info is requested again on the next connect, and the listener only sees a
        // status message.
        if(configUpdating){
            configUpdating = false;
            if(error != null){
                onError(error);
            }else{
                lastReader = null;
                onMessage(context.getString(R.string.progress_firmware_sucssess));
            }
        }else{
            // Settings updates started by updateDeviceSettings are forwarded with their error,
            // which is null on success.
            new Handler(Looper.getMainLooper()).post(() -> listener.onReturnUpdateDeviceSetting(error));
        }
    }

    /**
     * MPosHelper.buildAuthorizationTags
     * Build tags that be sended to CHIP.
     * @param response
     */
    private String buildAuthorizationTags(String response) {
        // Builds the hex string for confirmTransaction by appending blocks of tag, one-byte hex
        // length and value; every block comes from the host response.
        String responseText=utils.extractXmlValue("response", response).trim();
        // The result stays empty when the response is neither approved nor denied and carries no
        // ICC elements.
        String authorizationTags="";
        // The length is computed from the value 2 and padded to two hex digits, giving 02, so this
        // block is 8A, then 02, then the four hex digits 3030.
        if(responseText.equalsIgnoreCase("approved") ){
            String tag = "8A";
            String itemResponseE = String.valueOf(Integer.toHexString(2));
            if(itemResponseE.length()==1){
                itemResponseE = "0" + itemResponseE;
            }
            tag+=itemResponseE;
            tag += "3030";
            authorizationTags+=tag;
        }
        // The denied block uses the same tag and length with 3035 as its value; at most one of the
        // two checks matches, since both compare the same trimmed text.
        if(responseText.equalsIgnoreCase("denied")){
            String tag = "8A";
            String itemResponseE = String.valueOf(Integer.toHexString(2));
            if(itemResponseE.length()==1){
                itemResponseE = "0" + itemResponseE;
            }
            tag+=itemResponseE;
            tag += "3035";
            authorizationTags+=tag;
        }
        // icc_arpc is appended as tag 91 with its length in bytes: a value of 16 hex digits is 8
        // bytes, so the block is 9108 followed by the value.
        String iccData=utils.extractXmlValue("icc_arpc", response).trim();
        if(!iccData.equalsIgnoreCase("")){
            String tag = "91";
            // Integer division halves the hex length, so an odd count of hex digits is rounded
            // down, and a length above 255 bytes yields more than two hex digits.
            String itemResponseE = String.valueOf(Integer.toHexString(iccData.length()/2));
            if(itemResponseE.length()==1){
                itemResponseE = "0" + itemResponseE;
            }
            tag+=itemResponseE;
            tag += iccData;
            authorizationTags+=tag;
        }
        // The issuer script keeps its first two hex digits as its tag, drops characters two and
        // three, and gets a recomputed length; a remainder of 20 hex digits gives length 10,
        // written lower-case as 0a. The value needs at least four characters for the substrings.
        String iccData1=utils.extractXmlValue("icc_issuer_script", response).trim();
        if(!iccData1.equalsIgnoreCase("")) {
            String s1 = iccData1.substring(0, 2);
            String s2 = iccData1.substring(4, iccData1.length());
            log("script " + s2);
            String tag = s1;

            String itemResponseE = String.valueOf(Integer.toHexString(s2.length() / 2));
            if (itemResponseE.length() == 1) {
                itemResponseE = "0" + itemResponseE;
            }
            tag += itemResponseE;
            tag += s2;
            authorizationTags += tag;
        }
       return authorizationTags;
    }

    /**
     * MPosHelper.sendVoucher
     * Sends the voucher of a transaction to the given e-mail addresses
     * @param email
     * @param ccEmail
     * @param folio
     */
    protected void sendVoucher(String email, String ccEmail, String folio){
        log("MPosHelper.sendVoucher");
        // Requires network and a stored login; both checks report their own errors.
        if ( checkConnection() && checkConfiguration() ){
            // Validation covers the primary address and the stored credentials; ccEmail is only
            // checked by isValidEmail further down.
            validationError = validator.validateVoucher(email, folio, login.getUser(), login.getPassword(), login.getCompany(), login.getBranch(), login.getCountry());
            if ( validationError == null ){
                // Replacing paymentRequest discards the request of any sale still in progress.
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setFolio(folio);
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                paymentRequest.setCountry(login.getCountry());
                // Each address gets its own request, so with a valid ccEmail the listener receives
                // two onReturnVoucherProcess calls; a null or invalid ccEmail is skipped without
                // an error.
                sendVoucherRequest(paymentRequest, email);
                if(ccEmail != null && MposHelper.isValidEmail(ccEmail)){
                    sendVoucherRequest(paymentRequest, ccEmail);
                }
            }else{
                listener.onReturnVoucherProcess(false, getErrorMessage(context, validationError));
            }
        }
    }


    /**
     * MPosHelper.updateShutdownTime
     * Sets the QPOS shutdown time
     * @param minutes
     */
    protected void updateShutdownTime(int minutes) {
        // QPOS only; minutes are checked by validateUpdateTimeQPOS before reaching the reader, and
        // other readers get E135.
        if(readerType == MPosDeviceReader.QPOS){
            validationError = validator.validateUpdateTimeQPOS(minutes);
            if ( validationError == null ){
                deviceManager.setShutdownTime(minutes);
            }else{
                listener.onMPosError(getErrorMessage(context, validationError));
            }
        }else{
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E135));
        }
    }

    /**
     * Stores the firmware-attempt counter under the reader MAC; a failure is only logged, so the
     * counter then stays unchanged.
     */
    private void saveInt(String mac, int value){
        log("MPosHelper.saveConfiguration");
        try
        {
            preferencesEditor = preferences.edit();
            // The MAC string itself is the key, in the same file as the configuration entry.
            preferencesEditor.putInt(mac, value);
            preferencesEditor.commit();
        } catch(Exception ex) {
            logException (ex);
        }
    }

    /**
     * MPosHelper.disconnectDevice
     * Disconnects the reader
     */
    protected void disconnectDevice() {
        // Without initDevice there is no facade, so the call is ignored without an error.
        if(readerType != null){
            deviceManager.disconnect();
        }
    }

    /**
     * MPosHelper.sendCvv
     * CVV request only for Amex card-type
     * @param cvv
     * @return
     */
    protected boolean sendCvv(String cvv){
        // Second step for swipe reads flagged amex-swipe: onCardDataRead asks for the CVV through
        // onRequestCVVAmex, and only after a valid CVV does the caller receive the card
        // information.
        validationError = validator.validateCvvAmex(cvv);
        if(validationError == null){
            // With no request the CVV is not kept, but the card information is still returned and
            // true is reported.
            if(paymentRequest != null){
                paymentRequest.setCvv(cvv);
            }
            listener.onReturnCardInformation(cardInformation);
        }else {
            listener.onMPosError(getErrorMessage(context, validationError));
            return false;
        }
        return true;
    }

    /**
     * MPosHelper.updateSleepTime
     * Sets the QPOS sleep time
     * @param minutes
     */
    protected void updateSleepTime(int minutes) {
        // Same guard and validation as updateShutdownTime, applied to the sleep timer instead.
        if(readerType == MPosDeviceReader.QPOS){
            validationError = validator.validateUpdateTimeQPOS(minutes);
            if ( validationError == null ){
                deviceManager.setSleepTime(minutes);
            }else{
                listener.onMPosError(getErrorMessage(context, validationError));
            }
        }else{
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E135));
        }
    }

    /**
     * MPosHelper.sendRestaurant
     * Send payment with extra information related with waiter, table, turn, etc. This function is used by merchants type RESTAURANT
     * @param amount
     * @param reference
     * @param currency
     * @param userTransaction
     * @param waiter
     * @param turn
     * @param table
     * @param tip
     */
    protected void sendRestaurant(String amount, String reference, MPosCurrency currency, String userTransaction, String waiter, String turn, String table, String tip) {
        // A new sale starts with no chip session; onCardDataRead sets emvFlag again only for
        // contact chip reads.
        emvFlag = false;
        if  ( checkConnection() && checkConfiguration() ){
            // Validation uses the stored credentials that checkConfiguration loaded on the line
            // above.
            validationError = validator.validateRestaurant(amount, reference, currency, login.getUser(), login.getPassword(), userTransaction, login.getCompany(), login.getBranch(), login.getCountry(), waiter, turn, table, tip);
            String currencyCode = utils.getCurrencyCode(currency);
            if ( validationError == null ){
                // The stored login must allow restaurant sales; otherwise E009 is reported.
                if ( login.isRestaurant() ){
                    // This local totalAmount holds only the formatted base amount; the field
                    // this.totalAmount gets base plus tip.
                    String totalAmount = amountFormatter.formatAmount(amount);
                    String tipAmount = amountFormatter.formatAmount(tip);
                    // The sum is done in double: 100.00 and 15.00 give 115.0, which is formatted
                    // again before being sent to the reader.
                    this.totalAmount = Double.valueOf(totalAmount)+Double.valueOf(tipAmount);
                    // The request keeps the base amount and carries the tip in tipAmount, so the
                    // host receives them separately while the reader is started with their sum.
                    // Operation type 32 is the value used by the card-present sales here.
                    paymentRequest = buildRequest(
                            totalAmount,
                            reference,
                            currencyCode,
                            login.getUser(),
                            login.getPassword(),
                            userTransaction,
                            login.getCompany(),
                            login.getBranch(),
                            login.getCountry(),
                            "",
                            "32",
                            null,
                            waiter,
                            turn,
                            table,
                            tipAmount
                    );
                    // The sell type must be set after buildRequest, which does not set it, because
                    // buildXml, sendPayment and getMerchants branch on it.
                    paymentRequest.setSellType(SellType.RESTAURANT);
                    sendToReader(amountFormatter.formatAmount(String.valueOf(this.totalAmount)), currencyCode);
                }else{
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                }
            }else{
                listener.onMPosError(getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.buildRequest
     * Build the bean with all payment request inforamtion (attributes in BeanRequestPayment)
     * @param amount
     * @param reference
     * @param currencyCode
     * @param user
     * @param password
     * @param userTransaction
     * @param company
     * @param branch
     * @param country
     * @param cvv
     * @param operationType
     * @param room
     * @param waiter
     * @param turn
     * @param table
     * @param tipAmount
     * @return
     */
    private BeanRequestPayment buildRequest(String amount, String reference, String currencyCode, String user, String password, String userTransaction, String company, String branch, String country, String cvv, String operationType, String room, String waiter, String turn, String table, String tipAmount) {
        // Assigns the field as well as returning it, so callers that assign the result store the
        // same object.
        paymentRequest = new BeanRequestPayment();
        paymentRequest.setAmount(amount);
        paymentRequest.setReference(reference);
        paymentRequest.setCurrency(currencyCode);
        paymentRequest.setUser(user);
        paymentRequest.setPassword(password);
        paymentRequest.setUserTransaction(userTransaction);
        paymentRequest.setCompany(company);
        paymentRequest.setBranch(branch);
        paymentRequest.setOperationType(operationType);
        paymentRequest.setCountry(country);
        paymentRequest.setCvv(cvv);
        paymentRequest.setRoom(room);
        paymentRequest.setWaiter(waiter);
        paymentRequest.setTurn(turn);
        paymentRequest.setTable(table);
        paymentRequest.setTipAmount(tipAmount);
        // readerType comes from initDevice and is null if it was never called.
        paymentRequest.setMposDeviceReader(readerType);
        // Tracks, chip name, ARQC and the app fields start with the same fixed text and the pin
        // code with 00; onCardDataRead overwrites tracks or tags, chip name and, for chip and PIN,
        // the pin code.
        paymentRequest.setTracks("**MIT_CAMBIAR**");
        paymentRequest.setChipName("**MIT_CAMBIAR**");
        paymentRequest.setPinCC("00");
        paymentRequest.setArqc("**MIT_CAMBIAR**");
        paymentRequest.setAppID("**MIT_CAMBIAR**");
        paymentRequest.setAppIDLabel("**MIT_CAMBIAR**");
        // limitMCI starts empty; setMonthsToPay fills it when the caller picks months.
        paymentRequest.setLimitMCI("");
        paymentRequest.setBeanPhoneDevice(phoneDevice);
        return paymentRequest;
    }

    /**
     * MPosHelper.doLogin
     * Send login sequence with credentials to perform the login on host.
     * I login is succesfull, process continue with storage of credentials and merchant information (enable and disable functionalities according merchant)
     * @param user
     * @param password
     */
    protected void doLogin(String user, String password){
        // No checkConfiguration here, because a successful login is what creates the stored
        // configuration.
        log("MPosHelper.doLogin");
        if ( checkConnection() ){
            validationError = validator.validateLogin(user, password);
            if ( validationError == null ){
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                // User and password are upper-cased before sending, and the stored login keeps
                // that upper-case form.
                paymentRequest.setUser(user.toUpperCase());
                paymentRequest.setPassword(password.toUpperCase());
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getLoginXml();
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        log("MPosHelper.onServerResponse: "+response);
                        String status = utils.extractXmlValue("response", response);
                        // Only the literal true counts as a successful login.
                        if ( status.equals("true") ){
                            // The decrypted login payload is used twice: as the stored helper
                            // login together with the sent credentials, and as the MPosLogin
                            // returned to the caller.
                            String loginString = utils.decryptResponse(response, context);
                            MPosHelperLogin loginHelper = new MPosHelperLogin(loginString, paymentRequest.getUser(), paymentRequest.getPassword(), context);
                            log("Response Decrypt Login: "+loginHelper.toString());
                            // Saving before notifying means the caller can start operations from
                            // inside onDoLogin.
                            saveConfiguration(loginHelper);
                            MPosLogin newLogin = new MPosLogin(context, loginString);
                            listener.onDoLogin(newLogin, null);
                        }else{
                            // A failed login replaces the stored configuration entry with the
                            // serialized null value.
                            saveConfiguration((MPosHelperLogin) null);
                            // An unlock URL containing https marks the account as blocked; it is
                            // returned as a login object with no error rather than as an error.
                            if (utils.extractXmlValue("url_auto_desbloq", response).contains("https")) {
                                MPosLogin newLogin = new MPosLogin();
                                newLogin.setBlocked(true);
                                newLogin.setUrlBloqued(utils.extractXmlValue("url_auto_desbloq", response));
                                log("Bean bloqueado "+newLogin.toString());
                                listener.onDoLogin(newLogin, null);
                            }else {
                                listener.onDoLogin(null, buildError(
                                                utils.extractXmlValue("nb_error", response),
                                                utils.extractXmlValue("cd_error" , response)
                                        )
                                );
                            }
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        // Connection errors also replace the stored configuration entry before
                        // reporting.
                        saveConfiguration((MPosHelperLogin) null);
                        listener.onDoLogin(null, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onDoLogin(null, getErrorMessage(context, validationError));
            }
        }
    }


    /**
     * Valid months are kept in limitMCI of the current request; with no request nothing is stored
     * and no error is raised.
     */
    protected void setMonthsToPay(String months){
        validationError = validator.validateMonthsToPay(months);
        if ( validationError == null ){
            if(paymentRequest != null){
                String mont= months;
                paymentRequest.setLimitMCI(mont);
            }
        }else{
            listener.onMPosError(getErrorMessage(context, validationError));
        }
    }

    /**
     * MPosHelper.signVoucher
     * Send signature to the host.
     * @param signature
     * @param folio
     */
    protected void signVoucher(String signature, String folio){
        if ( checkConnection() && checkConfiguration() ){
            validationError = validator.validateSignVoucher(signature, folio);
            if ( validationError == null ){
                // Only folio and device data go into the request; the signature is passed straight
                // to the XML builder.
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                paymentRequest.setFolio(folio);
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getSignVoucherXml(signature);
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        String status = utils.extractXmlValue("response", response);
                        // The result goes through onReturnSingVoucherProcess, named as it stands,
                        // with true and no error on success.
                        if ( status.equals("true") ){
                            listener.onReturnSingVoucherProcess(true, null);
                        }else{
                            listener.onReturnSingVoucherProcess(false, buildError(
                                    utils.extractXmlValue("nb_error", response),
                                    utils.extractXmlValue("cd_error" , response)
                            ));
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnSingVoucherProcess(false, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnSingVoucherProcess(false, getErrorMessage(context, validationError));
            }
        }
    }


    /**
     * MPosHelper.queryWebOnline
     * Get payments related with certain url-payment-link
     * @param reference
     * @param date
     */
    protected void queryWebOnline(String reference, String date){
        if ( checkConnection() && checkConfiguration() ) {
            // A null date defaults to getCurrentDate before validation, so callers may omit it.
            if ( date == null ){
                date = getCurrentDate();
            }
            validationError = validator.validateWebOnlineQuery(reference, date);
            if ( validationError == null ){
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setReference(reference);
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLWebOnline(date);
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Success is detected by the presence of a transacciones element, not by a
                        // status flag.
                        if(response.contains("<transacciones>")){
                            XMLParser parser = new XMLParser();
                            ArrayList<MPosTransaction> transactions = parser.getWebOnlineTransactions(response);
                            // An empty list becomes an error carrying the no-transactions text.
                            if(transactions.size()>0){
                                listener.onReturnWebOnlineQuery(transactions, null);
                            }else{
                                listener.onReturnWebOnlineQuery(null, buildError(
                                        context.getString(R.string.error_no_transactions),
                                        ""
                                ));
                            }
                        }else{
                            // Without that element the whole response body is used as the error
                            // message.
                            listener.onReturnWebOnlineQuery(null, buildError(
                                    response,
                                    ""
                            ));
                        }
                    }
                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnWebOnlineQuery(null, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnWebOnlineQuery(null, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.getCodiStatus
     * Get status of CODI
     * @param IDCodiRequest
     */
    protected void getCodiStatus(String IDCodiRequest) {
        if ( checkConnection() && checkConfiguration() ){
            // Validation runs before the permission check, so an invalid id is reported even for a
            // login where isCodi is false.
            validationError = validator.validateCodiTransactionStatus(IDCodiRequest);
            if ( validationError == null ){
                if(!login.isCodi()){
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                    return;
                }
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                // The same XML builder serves one request's status (id set, dates null) and the
                // list by date range in getCodiTransactions (id null, dates set).
                xmlRequest = xmlGenerator.getXMLCodiTransactionStatus(IDCodiRequest,null,null);
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            log("getCodiTransactionStatus response "+response);
                            // The reply is JSON, not XML; a parse failure or any missing key lands
                            // in the catch and reports the format error.
                            JSONObject mainObject = new JSONObject(response);
                            MPosCodiTransactionStatus transaction = new MPosCodiTransactionStatus();
                            String status = mainObject.getString("cdEstatus");
                            transaction.setDescription(mainObject.getString("nbResponse"));
                            // cdEstatus P maps to PENDING, 00 to OK and any other code to ELSE.
                            if(status.equals("P")){
                                transaction.setValue(MPosCodiStatusValue.PENDING);
                            }else if(status.equals("00")){
                                transaction.setValue(MPosCodiStatusValue.OK);
                            }else{
                                transaction.setValue(MPosCodiStatusValue.ELSE);
                            }
                            listener.onReturnCodiStatusTransaction(transaction, null);
                        } catch (Exception e)
                        {
                            listener.onReturnCodiStatusTransaction(null, buildError(
                                    context.getString(R.string.error_response_format),
                                    ""
                            ));
                        }
                    }
                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnCodiStatusTransaction(null, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnCodiStatusTransaction(null, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.getDeviceInfo
     * Requests the connected reader's information
     */
    protected void getDeviceInfo() {
        // The reply arrives in onTransactionRead and, outside the connect sequence and with
        // isSwipping false, goes to onReturnDeviceInfo. With no reader type the call does nothing.
        if(readerType != null){
            deviceManager.requestDeviceInfo();
        }
    }

    /**
     * MPosHelper.updatePassword
     * Send new password to host in order to change successfully the current password.
     * @param user
     * @param password
     * @param newPassword
     */
    protected void updatePassword(String user, String password, String newPassword){
        log("MPosHelper.updatePassword");
        // Like doLogin this needs no stored configuration; user and password are sent as given,
        // without the upper-casing that doLogin applies.
        if ( checkConnection() ){
            validationError = validator.validateUpdatePassword(user, password, newPassword);
            if ( validationError == null ){
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setUser(user);
                paymentRequest.setPassword(password);
                paymentRequest.setNewPassword(newPassword);
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getUpdatePasswordXml();
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        String status = utils.extractXmlValue("response", response);
                        if ( status.equals("true") ){
                            // If credentials are stored, the new password replaces the stored one
                            // so later requests keep working; hasStoredLogin first reloads login
                            // so the change applies to the stored copy.
                            if (hasStoredLogin()) {
                                login.setPassword(newPassword);
                                saveConfiguration(login);
                            }
                            listener.onUpdatePasswordProcess(true, null);
                        }else{
                            // The failure text comes from the desc element, with an empty error
                            // code.
                            listener.onUpdatePasswordProcess(false, buildError(
                                    utils.extractXmlValue("desc", response),
                                    ""
                            ));
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onUpdatePasswordProcess(false, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onUpdatePasswordProcess(false, getErrorMessage(this.context, validationError));
            }
        }
    }

    /**
     * MPosHelper.buildXml
     * Build String will all credentials of a request based on sell type (retail, restaurant, etc). Note: NextPay Info is included.
     * @param sellType
     * @return
     */
    private String buildXml(SellType sellType){
        // A new generator is built from the current paymentRequest on each call, so changes made
        // to the request before this call are included.
        xmlGenerator = new XMLGenerator(paymentRequest, context);
        if(sellType == SellType.RETAIL){
            // The cashback flag is consumed here: after the cashback XML is built it is cleared,
            // so a later build for the same request gives the plain retail XML.
            if(paymentRequest.isCashBack()){
                xmlRequest = xmlGenerator.getXMLCashBack();
                paymentRequest.setCashBack(false);
            }else{
                xmlRequest = xmlGenerator.getXMLRetail();
            }
        }else if(sellType == SellType.RESTAURANT){
            xmlRequest = xmlGenerator.getXMLRestaurant();
        }else if(sellType == SellType.CHECKIN){
            xmlRequest = xmlGenerator.getXMLCheckin();
        }else if(sellType == SellType.MOTO){
            // The MOTO XML takes the parameters stored by setNextPayParameters, which stay null if
            // that setter was never called.
            xmlRequest = xmlGenerator.getXMLMoto(nextPayParameters);
        }
        return xmlRequest;
    }




    /**
     * MPosHelper.sendCashBack
     * Make the payment request but with CashBack included for the selected merchant
     * @param amount
     * @param merchantId
     */
    protected void sendCashBack(String amount, String merchantId) {
        if ( checkConnection() && checkConfiguration() ){
            // Cashback options come from getMerchants only for chip-and-PIN retail reads. The
            // current chip session is stopped so the card can be read again with the new total.
            listener.onReturnStatusTransaction(context.getString(R.string.progress_cash_back));
            stopTransaction(false);
            // new Handler() binds to the calling thread's looper, so this must be called from a
            // thread that has one; the rest runs one second after the stop.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MPosMerchant merchant = null;
                    // Searches the list saved by getMerchants, which must have run first. The loop
                    // does not stop at a match, so with duplicate ids the last entry wins.
                    for (int i = 0; i < merchantList.size(); i++) {
                        if (((MPosMerchant)merchantList.get(i)).getMerchant().equals(merchantId)) {
                            merchant =  (MPosMerchant)merchantList.get(i);
                        }
                    }
                    validationError = validator.validateCashBack(amount, merchantId, merchant);
                    if(validationError == null && merchant != null){
                        if(!login.isRetail()){
                            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                            return;
                        }
                        // With a current amount of 100.00 and txtCommission of 55.00, dAmount is
                        // 155.0 and its formatted value becomes the new request amount;
                        // txtCommission joins the cashback amount and the merchant's commission
                        // through addAmounts.
                        String fAmount = amountFormatter.formatAmount(paymentRequest.getAmount());
                        String txtCommission = MposHelper.addAmounts(amountFormatter.formatAmount(amount), amountFormatter.formatAmount(merchant.getAmountCashBackCommission()));
                        double dAmount = Double.valueOf(fAmount)+Double.valueOf(txtCommission);
                        String finalAmount = amountFormatter.formatAmount(String.valueOf(dAmount));
                        // Setting cashBack makes buildXml pick the cashback XML and makes
                        // onCardDataRead require the same masked PAN on the new read.
                        paymentRequest.setCashBack(true);
                        paymentRequest.setMerchant(merchantId);
                        paymentRequest.setCashBackAmount(txtCommission);
                        paymentRequest.setAmount(finalAmount);
                        paymentRequest.setMposDeviceReader(readerType);
                        // The reader gets the new total plus the cashback part; the following
                        // onCardDataRead sends straight to sendPayment with this merchant.
                        deviceManager.startTransaction(paymentRequest.getAmount(), paymentRequest.getCurrency(), login.getContactlessAmount(), paymentRequest.getCashBackAmount());
                    }else{
                        listener.onMPosError(getErrorMessage(context, validationError));
                    }
                }
            }, 1000);
        }
    }

    /**
     * MPosHelper.getUrlPaymentTransactions
     * Get a list of transactions related with a payment
     * @param fromDate
     * @param toDate
     */
    protected void getUrlPaymentTransactions(String fromDate, String toDate){
        if ( checkConnection() && checkConfiguration()) {
            // Validation uses the stored user, company and branch with the date range; the login
            // must also allow payment links.
            validationError = validator.validategetUrlPaymentTransactions(login.getUser(), login.getCompany(), login.getBranch(), fromDate, toDate);
            if ( validationError == null ){
                if(!login.isPaymentLink()){
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                    return;
                }
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setUser(login.getUser());
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLUrlPaymentTransactions(fromDate, toDate);
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override
                    public void onResponse(String response) {
                        String status = utils.extractXmlValue("response", response);
                        if ( status.equals("true") ){
                            // The report element is returned as raw text without parsing.
                            listener.onReturnUrlPaymentTransactions(utils.extractXmlValue("report", response), null);
                        }else{
                            listener.onReturnUrlPaymentTransactions(null, buildError(
                                    utils.extractXmlValue("desc", response),
                                    ""
                            ));
                        }
                    }
                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnUrlPaymentTransactions(null, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnUrlPaymentTransactions(null, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.reauthorize
     * Sends a reauthorization request for the given folio
     * @param amount
     * @param folio
     * @param userTransaction
     */
    protected void reauthorize(String amount, String folio, String userTransaction) {
        if ( checkConnection() && checkConfiguration() ){
            // Uses the checkout validator with the folio in the reference position, and requires
            // checkin permission.
            validationError = validator.validateCheckout(amount, folio, login.getUser(),login.getPassword(), userTransaction, login.getCompany(), login.getBranch(), login.getCountry());
            if ( validationError == null ){
                if(!login.isCheckin()){
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                    return;
                }
                // The request has no reader type and no sell type; only amount, folio, credentials
                // and user transaction are sent.
                String finalAmount = amountFormatter.formatAmount(amount);
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setAmount(finalAmount);
                paymentRequest.setFolio(folio);
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setUserTransaction(userTransaction);
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                paymentRequest.setCountry(login.getCountry());
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLReauthorize();
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        lastTransaction = new MPosTransaction(response, paymentRequest.getMposDeviceReader(),context);
                        // Approved and denied answers both get receipt text and go to
                        // onReturnTransactionResult; any other answer becomes an error built from
                        // the transaction's own error name and code.
                        if ( lastTransaction.getResponse() == MPosResponse.APPROVED || lastTransaction.getResponse() == MPosResponse.DENIED ){
                            String receiptText = utils.buildReceiptText(paymentRequest, lastTransaction, context);
                            lastTransaction.setIdMPosTransaction(receiptText);
                            listener.onReturnTransactionResult(lastTransaction);
                        }else{
                            listener.onMPosError(buildError(
                                    lastTransaction.getNbError(),
                                    lastTransaction.getCdError()
                            ));
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onMPosError(getErrorMessage(context, error));
                        stopTransaction(false);
                    }
                });
                request.execute();
            }else{
                listener.onMPosError(getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.initDevice
     * Necessary function to initialize the reader hardware interface.
     * @param readerType
     */
    protected void initDevice(MPosDeviceReader readerType){
        // Must run before any reader operation: it sets the type checked by the guards and creates
        // the DeviceReaderFacade that calls back into this helper. Calling it again replaces the
        // facade but leaves lastReader as it is.
        this.readerType = readerType;
        this.deviceManager = new DeviceReaderFacade(context, readerType, this);
    }

    /**
     * MPosHelper.stopTransaction
     * Stops the current chip transaction on the reader
     * @param detectCard
     */
    protected void stopTransaction(boolean detectCard) {
        log("MPosHelper.stopTransaction");
        // Acts only while emvFlag marks a chip session, and does not clear the flag. WALKER_BT
        // readers are always stopped with false; other readers pass detectCard through.
        if(readerType == MPosDeviceReader.WALKER_BT && emvFlag){
            deviceManager.stopTransaction(false);
        }else{
            if(emvFlag){
                deviceManager.stopTransaction(detectCard);
            }
        }
    }

    /**
     * MPosHelper.selectEmvApplication
     * Selects the EMV application at the given position
     * @param position
     */
    protected void selectEmvApplication(int position) {
        // position is an index into the list delivered by onReturnEMVApplications and is passed on
        // without checks.
        deviceManager.selectApplication(position);
    }


    /**
     * MPosHelper.dccTypeSelected
     * Currency selections of DCC process that allows to select among the currency types.
     * Values: Cardholder or Secondary currency returned by dccTransaction and dccTransactionAlt
     * @param type
     */
    protected void dccTypeSelected(MPosDCCTypeTransaction type) {
        // A null selection is ignored with no callback.
        if(type != null){
            dccType = type;
            listener.onReturnStatusTransaction(context.getString(R.string.progress_dcc));
            // Checkout runs again with the stored amount and folio, and checkout then attaches the
            // chosen option; other sell types continue through sendPayment, which reads the card
            // again for card-present sales.
            if(paymentRequest.getSellType() == SellType.CHECKOUT){
                checkout(paymentRequest.getAmount(), paymentRequest.getFolio(), paymentRequest.getUserTransaction());
            }else{
                sendPayment(paymentRequest.getMerchant());
            }
        }
    }

    /**
     * MPosHelper.getTransactionActions
     * Get list of actions that can be performed depending of the current status of a transaction
     * @param folio
     * @param reference
     */
    protected void getTransactionActions(String folio, String reference) {
        if ( checkConnection() && checkConfiguration() ){
            validationError = validator.validateActionsTransaction(folio, reference, login.getUser(), login.getCompany(), login.getBranch());
            if ( validationError == null ){
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setFolio(folio);
                paymentRequest.setReference(reference);
                paymentRequest.setUser(login.getUser());
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLTransactionActions();

                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        // The whole response goes to MPosTransactionActions without a status
                        // check, and the result is always returned with no error.
                        MPosTransactionActions transactionInformation = new MPosTransactionActions(response);
                        listener.onReturnTransactionActions(transactionInformation, null);
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        //Connection error
                        listener.onReturnTransactionActions(null, getErrorMessage(context, error));
                    }
                });
                request.execute();

            }else{
                listener.onReturnTransactionActions(null, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.getCodiTransactions
     * Get list of CODI transactions in certain date range
     * @param fromDate
     * @param toDate
     */
    protected void getCodiTransactions(String fromDate, String toDate) {
        if ( checkConnection() && checkConfiguration() ){
            validationError = validator.validateCodiTransactions(fromDate, toDate);
            if ( validationError == null ){
                if(!login.isCodi()){
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                    return;
                }
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLCodiTransactionStatus(null,fromDate, toDate);
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override
                    public void onResponse(String response) {
                        log("getCodiTransactions response "+response);
                        try
                        {
                            JSONObject mainObject = new JSONObject(response);
                            // Here success is a cdResponse of 00; for any other code the error
                            // text is taken from cdStatus.
                            String status = mainObject.getString("cdResponse");
                            if(status.equals("00")){
                                JSONArray objects = mainObject.getJSONArray("arrDatos");
                                ArrayList<MPosTransactionCodi> transactions = new ArrayList<>();
                                for (int i=0;i<objects.length();i++){
                                    JSONObject item = objects.getJSONObject(i);
                                    MPosTransactionCodi transaction = new MPosTransactionCodi();
                                    transaction.setStatus(item.getString("nbResponse"));
                                    transaction.setAuth(item.getString("nuAut"));
                                    transaction.setReference(item.getString("nbReferencia"));
                                    transaction.setDate(item.getString("fecha"));
                                    transaction.setIdRequest(item.getString("idRequest"));
                                    // Each entry maps cdEstatus the same way as getCodiStatus: P
                                    // to PENDING, 00 to OK, anything else to ELSE.
                                    if(item.getString("cdEstatus").equals("P")){
                                        transaction.setValue(MPosCodiStatusValue.PENDING);
                                    }else if(item.getString("cdEstatus").equals("00")){
                                        transaction.setValue(MPosCodiStatusValue.OK);
                                    }else{
                                        transaction.setValue(MPosCodiStatusValue.ELSE);
                                    }
                                    transactions.add(transaction);
                                }
                                // An empty array is reported as an error rather than as an empty
                                // list.
                                if(transactions.size()>0){
                                    listener.onReturnTransactionsCodi(transactions, null);
                                }else{
                                    listener.onReturnTransactionsCodi(null, buildError(
                                            context.getString(R.string.error_codi_transactions),
                                            ""
                                    ));
                                }
                            }else{
                                listener.onReturnTransactionsCodi(null, buildError(
                                        mainObject.getString("cdStatus"),
                                        ""
                                ));
                            }
                        } catch (Exception e)
                        {
                            listener.onReturnTransactionsCodi(null, buildError(
                                    context.getString(R.string.error_response_format),
                                    ""
                            ));
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnTransactionsCodi(null, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnTransactionsCodi(null, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.setNextPayParameters
     * Set NextPayParameters object
     * @param nextPayParameters
     */
    protected void setNextPayParameters(NextPayParameters nextPayParameters){
        // Kept until the next MOTO build; buildXml reads it only for SellType.MOTO.
        this.nextPayParameters = nextPayParameters;
    }

    /**
     * MPosHelper.setReadingType
     * We use this function to set type of card reading on QPOS readers
     * @param mode
     */
    protected void setReadingType(MPosReadingType mode) {
        // QPOS only, like the timer setters; other readers get E135.
        if(readerType == MPosDeviceReader.QPOS){
            deviceManager.setReadingType(mode);
        }else{
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E135));
        }
    }

    /**
     * MPosHelper.sendRetail
     * Send payment. This function is used by merchants type RETAIL
     * @param amount
     * @param reference
     * @param currency
     * @param userTransaction
     */
    protected void sendRetail(String amount, String reference, MPosCurrency currency, String userTransaction) {
        // Each new sale starts with emvFlag false; it turns true again only when onCardDataRead
        // sees a contact chip read.
        emvFlag = false;
        if ( checkConnection() && checkConfiguration() ){
            validationError = validator.validateRetail(amount, reference, currency, login.getUser(), login.getPassword(), userTransaction, login.getCompany(), login.getBranch(), login.getCountry());
            // The currency code is derived before the validation result is checked and is used
            // only on success.
            String currencyCode = utils.getCurrencyCode(currency);
            if ( validationError == null ){
                if ( login.isRetail() ){
                    String strAmount = amountFormatter.formatAmount(amount);
                    // Retail sales have no room, waiter, turn, table or tip, and use operation
                    // type 32 like the other card-present sales.
                    paymentRequest = buildRequest(strAmount, reference, currencyCode, login.getUser(), login.getPassword(), userTransaction, login.getCompany(), login.getBranch(), login.getCountry(), "", "32", null, null, null, null,null);
                    log("AmounT: "+strAmount);
                    paymentRequest.setSellType(SellType.RETAIL);
                    // sendToReader may start a firmware update instead of the sale, in which case
                    // the sale is not sent.
                    sendToReader(strAmount, currencyCode);
                }else{
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                }
            }else{
                listener.onMPosError(getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.doCodiPayment
     * This does the payment by CODI payment method
     * @param amount
     * @param reference
     * @param aliasCode
     */
    protected void doCodiPayment(String amount, String reference, String aliasCode){
        log("doCodiTransaction");
        if ( checkConnection() && checkConfiguration() ){
            log("Hay config");
            // A null aliasCode switches to QR mode: the validator is told no alias is used, and on
            // success the reply's QR text is stored.
            boolean alias = true;
            if(aliasCode == null){
                alias = false;
            }
            validationError = validator.validateCodiTransaction(amount,reference,aliasCode,alias);
            if ( validationError == null ){
                log("No hay error");
                if(!login.isCodi()){
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                    return;
                }
                /*Operations to generate xml String*/
                String finalAmount = amountFormatter.formatAmount(amount);
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setAmount(finalAmount);
                paymentRequest.setReference(reference);
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                Date date = new Date();

                // The timestamp is taken in UTC with the pattern yyyy-MM-dd'T'HH:mm:ss, and the
                // literal +00:00 is then appended as the offset.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                String strCodiDate = dateFormat.format(date);
                strCodiDate+="+00:00";
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLCodiPayment(strCodiDate, aliasCode);

                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            log("doCodiTransaction "+response);
                            JSONObject mainObject = new JSONObject(response);
                            MPosCodiRequestTransaction transaction = new MPosCodiRequestTransaction();
                            transaction.setNbResponse(mainObject.getString("nbResponse"));
                            transaction.setIdRequest(mainObject.getString("idRequest"));
                            // cdResponse 00 means OK, P means PENDING and anything else ELSE;
                            // idRequest is kept on the result so getCodiStatus can query it later.
                            if(mainObject.getString("cdResponse").equals("00")){
                                transaction.setResponse(MPosCodiStatusValue.OK);
                                if(aliasCode == null){
                                    transaction.setQR(mainObject.getString("strQR"));
                                }
                            }else if(mainObject.getString("cdResponse").equals("P")){
                                transaction.setResponse(MPosCodiStatusValue.PENDING);
                            }else{
                                transaction.setResponse(MPosCodiStatusValue.ELSE);
                            }
                            listener.onReturnCodiTransactionResult(transaction, null);
                        } catch (Exception e)
                        {
                            listener.onReturnCodiTransactionResult(null, buildError(
                                    context.getString(R.string.error_response_format),
                                    ""
                            ));
                        }
                    }
                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnCodiTransactionResult(null, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnCodiTransactionResult(null, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.sendToReader
     * Sending to reader process and handles the firmware update of readers with outdated firmware
     * @param amount
     * @param currencyCode
     */
    private void sendToReader(String amount, String currencyCode) {
        // When the last reader reports outdated firmware, the per-MAC counter decides: below 2 a
        // firmware update starts and the sale is not sent, at 2 or more the sale starts. A counter
        // of 1 after one failure gives one more update attempt.
        if(lastReader != null && !lastReader.isUpdatedFirmwareVersion()){
            int count = preferences.getInt(lastReader.getMac(), 0);
            if(count < 2){
                // firmwareUpdating routes the update's progress to the internal branch of
                // onReturnFirmwareProcessResult.
                firmwareUpdating = true;
                deviceManager.beginFirmwareUpdate();
            }else{
                // The contactless limit from the stored login goes with the amount; the cashback
                // part is null for a normal sale.
                deviceManager.startTransaction(amount, currencyCode, login.getContactlessAmount(), null);
            }
        }else{
            deviceManager.startTransaction(amount, currencyCode, login.getContactlessAmount(), null);
        }
    }


    /**
     * MPosHelper.sendCheckin
     * Send payment with extra information related with the room. This function is used by merchants type CHECKIN
     * @param amount
     * @param reference
     * @param currency
     * @param userTransaction
     * @param room
     */
    protected void sendCheckin(String amount, String reference, MPosCurrency currency, String userTransaction, String room) {
        emvFlag = false;
        if ( checkConnection() && checkConfiguration() ){
            validationError = validator.validateCheckin(amount, reference, currency, login.getUser(), login.getPassword(), userTransaction, login.getCompany(), login.getBranch(), login.getCountry(), room);
            String currencyCode = utils.getCurrencyCode(currency);
            if ( validationError == null ){
                // Needs checkin permission; the room is the only extra field and goes through
                // buildRequest.
                if ( login.isCheckin() ){
                    String finalAmount = amountFormatter.formatAmount(amount);
                    paymentRequest = buildRequest(
                            finalAmount,
                            reference,
                            currencyCode,
                            login.getUser(),
                            login.getPassword(),
                            userTransaction,
                            login.getCompany(),
                            login.getBranch(),
                            login.getCountry(),
                            "",
                            "32",
                            room,
                            null,
                            null,
                            null,
                            null
                    );
                    paymentRequest.setSellType(SellType.CHECKIN);
                   sendToReader(finalAmount, currencyCode);
                }else{
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                }
            }else{
                listener.onMPosError(getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.getTransactions
     * This brings the transaction list of the logged user
     */
    protected void getTransactions(){
        log("MPosHelper.getTransactions");
        if ( checkConnection() && checkConfiguration() ){
            // The stored user and password are checked again with the login validator before use.
            validationError = validator.validateLogin(login.getUser(), login.getPassword());
            if ( validationError == null ){
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLTransactions();
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        String status = utils.extractXmlValue("response", response);
                        if ( status.equals("true") ){
                            // Every ampersand in the response becomes N before extraction, so a
                            // text such as A&B reaches the parser as ANB.
                            response = response.replaceAll("&", "N");
                            // Only the transacciones element is handed to the parser.
                            String transactionsFromServer = utils.extractXmlValue("transacciones", response);
                            XMLParser parser = new XMLParser();
                            ArrayList<MPosTransaction> transactions = parser.getTransactions(transactionsFromServer);
                            //Return list of transactionsFromServer
                            listener.onReturnListTransactions(transactions, null);
                        }else{
                            listener.onReturnListTransactions(null, buildError(
                                    utils.extractXmlValue("nb_error", response),
                                    utils.extractXmlValue("cd_error", response)
                            ));
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnListTransactions(null, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnListTransactions(null, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.checkout
     * Checkout process
     * @param amount
     * @param reference
     * @param userTransaction
     */
    protected void checkout(String amount, String reference, String userTransaction) {
        if ( checkConnection() && checkConfiguration() ){
            // The reference is used as the folio of the stay being closed; checkin permission is
            // required.
            validationError = validator.validateCheckout(amount, reference, login.getUser(),login.getPassword(), userTransaction, login.getCompany(), login.getBranch(), login.getCountry());
            if ( validationError == null ){
                if(!login.isCheckin()){
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                    return;
                }
                String finalAmount = amountFormatter.formatAmount(amount);
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setAmount(finalAmount);
                paymentRequest.setFolio(reference);
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setUserTransaction(userTransaction);
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                paymentRequest.setCountry(login.getCountry());
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                paymentRequest.setSellType(SellType.CHECKOUT);
                // On the second pass after dccTypeSelected the chosen option is attached and the
                // pair cleared, so a further DCC offer starts a new selection.
                if(dccTransaction != null && dccTransactionAlt != null){
                    if(dccType == MPosDCCTypeTransaction.CURRENCY_LOCAL){
                        paymentRequest.setmPosDCCTransaction(dccTransaction);
                    }else{
                        paymentRequest.setmPosDCCTransaction(dccTransactionAlt);
                    }
                    dccTransaction = null;
                    dccTransactionAlt= null;
                }

                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLCheckout();
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        lastTransaction = new MPosTransaction(response, paymentRequest.getMposDeviceReader(),context);
                        // Approved, denied and error are final, with receipt text only for
                        // approved; any other answer is taken as a DCC offer and goes to
                        // handleDcc.
                        if ( lastTransaction.getResponse() == MPosResponse.APPROVED || lastTransaction.getResponse() == MPosResponse.DENIED || lastTransaction.getResponse() == MPosResponse.ERROR ){
                            if ( lastTransaction.getResponse() == MPosResponse.APPROVED ){
                                String receiptText = utils.buildReceiptText(paymentRequest, lastTransaction, context);
                                lastTransaction.setIdMPosTransaction(receiptText);
                            }
                            listener.onReturnTransactionResult(lastTransaction);
                        }else{
                            log("Checkout DCC");
                            handleDcc(response);
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onMPosError(getErrorMessage(context, error));
                        stopTransaction(false);
                    }
                });
                request.execute();
            }else{
                listener.onMPosError(getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * Called when the reader has finished with the card; reporting is shared with onReaderReset.
     * The log reads the sell type of paymentRequest, so a request with a sell type must exist.
     */
    @Override public void onReaderReady() {
        log("Se procede reverso_"+paymentRequest.getSellType().name());
        onReaderReset();
    }

    /**
     * MPosHelper.getCheckinTransactions
     * Brings the checkin transactions filtered by option and search type
     * @param reference
     * @param option
     * @param searchType
     */
    protected void getCheckinTransactions(String reference, MPosCheckinOption option, MPosSearchCheckinType searchType) {
        if ( checkConnection() && checkConfiguration() ){
            // The validation result is computed first but the permission is checked before it is
            // used, so a login without checkin gets E009 even for invalid input.
            validationError = validator.validateGetCheckinTransactions(login.getCompany(), login.getBranch(), login.getUser(), reference, option, searchType);
                if ( login.isCheckin() ){
                    if ( validationError == null ){

                        paymentRequest = new BeanRequestPayment();
                        paymentRequest.setCompany(login.getCompany());
                        paymentRequest.setBranch(login.getBranch());
                        paymentRequest.setUser(login.getUser());
                        paymentRequest.setReference(reference);
                        paymentRequest.setBeanPhoneDevice(phoneDevice);
                        xmlGenerator = new XMLGenerator(paymentRequest, context);
                        xmlRequest = xmlGenerator.getXMLGetCheckinTransactions(option, searchType);
                        PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                            @Override
                            public void onResponse(String response) {
                                String status = utils.extractXmlValue("response", response);
                                // Success here is a response value of 1, not true.
                                if ( status.equals("1") ){
                                    XMLParser parser = new XMLParser();
                                    ArrayList<MPosCheckinSearch> transactions = parser.getCheckinTransactions(response);
                                    listener.onReturnGetCheckinTransactions(transactions, null);
                                }else{
                                    listener.onReturnGetCheckinTransactions(null, buildError(
                                            utils.extractXmlValue("nb_response", response),
                                            ""
                                    ));
                                }
                            }

                            @Override
                            public void onError(MPosErrorMessage error) {
                                listener.onReturnGetCheckinTransactions(null, getErrorMessage(context, error));
                            }
                        });
                        request.execute();
                    }else{
                        listener.onMPosError(getErrorMessage(context, validationError));
                    }
                }else{
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                }
        }
    }

    /**
     * MPosHelper.sendVoucherRequest
     * Connection process to send the voucher of a transaction
     * @param bean
     * @param email
     */
    private void sendVoucherRequest(BeanRequestPayment bean, String email) {
        log("MPosHelper.sendVoucher");
        // Builds from the given bean rather than the field; each call overwrites xmlGenerator and
        // xmlRequest, which the second call from sendVoucher does again.
        xmlGenerator = new XMLGenerator(bean, context);
        xmlRequest = xmlGenerator.getVoucherXml(email);
        PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
            @Override
            public void onResponse(String response) {
                String status = utils.extractXmlValue("response", response);
                if ( status.equals("true") ){
                    listener.onReturnVoucherProcess(true, null);
                }else{
                    listener.onReturnVoucherProcess(false, buildError(
                            utils.extractXmlValue("nb_error", response),
                            utils.extractXmlValue("cd_error" , response)
                    ));
                }
            }

            @Override
            public void onError(MPosErrorMessage error) {
                listener.onReturnVoucherProcess(false, getErrorMessage(context, error));
            }
        });
        request.execute();
    }

    /**
     * MPosHelper.sendSms
     * Send message to specific phone-number a copy of total|partial receipt
     * @param phone
     * @param carrier
     * @param folio
     */
    protected void sendSms(String phone, MPosCarrier carrier, String folio){
        if ( checkConnection() && checkConfiguration() ){
            // Permission is checked before validation, so a login without SMS gets E009 whatever
            // the input.
            if(!login.isSMS()){
                listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                return;
            }
            validationError = validator.validateSMS(phone,carrier,folio);
            if ( validationError == null ){
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                paymentRequest.setFolio(folio);
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                // The carrier enum is turned into the host's carrier code through utils before the
                // XML is built.
                String codeCarrier = utils.getCarrierCode(carrier);
                xmlRequest = xmlGenerator.getSMSXml(phone, codeCarrier);
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override
                    public void onResponse(String response) {
                        String status = utils.extractXmlValue("response", response);
                        if ( status.equals("true") ){
                            listener.onReturnSMSProcess(true, null);
                        }else{
                            listener.onReturnSMSProcess(false, buildError(
                                    utils.extractXmlValue("nb_error", response),
                                    utils.extractXmlValue("cd_error" , response)
                            ));
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnSMSProcess(false, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnSMSProcess(false, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.cancelTransaction
     * Cancel the transaction acording some indispensable values: folio, authorization code, amount
     * @param folio
     * @param authCode
     * @param amount
     * @param userTransaction
     */
    protected void cancelTransaction(String folio, String authCode, String amount, String userTransaction) {
        log("MPosHelper.cancelTransaction");
        if ( checkConnection() && checkConfiguration() ){
            validationError = validator.validateCancelTransaction(folio, authCode, amount, login.getUser(), login.getPassword(), userTransaction, login.getCompany(), login.getBranch(), login.getCountry());
            // The validation result is computed first but the cancel permission is checked before
            // it is used.
            if(!login.isCancelable()){
                listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                return;
            }
            if ( validationError == null ){
                String strAmount = amountFormatter.formatAmount(amount);
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                paymentRequest.setFolio(folio);
                paymentRequest.setAuth(authCode);
                paymentRequest.setAmount(strAmount);
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setUserTransaction(userTransaction);
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                paymentRequest.setCountry(login.getCountry());
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLCancelTransaction();
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        lastTransaction = new MPosTransaction(response, paymentRequest.getMposDeviceReader(),context);
                        // Approved and denied answers both produce receipt text and a transaction;
                        // any other answer returns null with the host's error.
                        if ( lastTransaction.getResponse() == MPosResponse.APPROVED || lastTransaction.getResponse() == MPosResponse.DENIED ){
                            String receiptText = utils.buildReceiptText(paymentRequest, lastTransaction, context);
                            lastTransaction.setIdMPosTransaction(receiptText);
                            listener.onReturnCancelTransactionResult(lastTransaction, null);
                        }else{
                            listener.onReturnCancelTransactionResult(null, buildError(
                                    utils.extractXmlValue("nb_error", response),
                                    utils.extractXmlValue("cd_error", response)
                            ));
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnCancelTransactionResult(null, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnCancelTransactionResult(null, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.generateUrlPayment
     * Generate the URL in order to facilitate the payment
     * @param amount
     * @param reference
     * @param currency
     * @param promotions
     * @param blocked
     */
    protected void generateUrlPayment(String amount, String reference, MPosCurrency currency, ArrayList promotions, MPosCardType blocked) {
        if ( checkConnection() && checkConfiguration() ){
            validationError = validator.validateGenerateUrlPayment(amount, reference, currency, login.getUser(), login.getPassword(), login.getCompany(), login.getBranch());
            if ( validationError == null ){
                if(!login.isPaymentLink()){
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                    return;
                }
                String strAmount = amountFormatter.formatAmount(amount);
                String strCurrency = utils.getCurrencyCode(currency);

                paymentRequest = new BeanRequestPayment();
                paymentRequest.setAmount(strAmount);
                paymentRequest.setReference(reference);
                paymentRequest.setCurrency(strCurrency);
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                // The promotions list and the blocked card type go unchanged into the request for
                // the XML builder.
                paymentRequest.setPromotions(promotions);
                paymentRequest.setCardBlock(blocked);

                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLUrlPayment();
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String response){
                        String status = utils.extractXmlValue("cd_response", response);
                        // cd_response success returns nb_url; a body that is exactly ERROR maps to
                        // E003; anything else uses nb_response as the message.
                        if ( status.equals("success") ){
                            listener.onReturnUrlPayment(utils.extractXmlValue("nb_url", response), null);
                        }else if(response.equals("ERROR")){
                            listener.onReturnUrlPayment(null, getErrorMessage(context, MPosErrorMessage.MPOS_E003));
                        }else{
                            listener.onReturnUrlPayment(null, buildError(
                                    utils.extractXmlValue("nb_response", response),
                                    ""
                            ));
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onReturnUrlPayment(null, getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onReturnUrlPayment(null, getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.sendCardNotPresent
     * Make payment for non-present-card operations (MOTO)
     * @param amount
     * @param reference
     * @param currency
     * @param userTransaction
     * @param cardNumber
     * @param cardExpiration
     * @param cardHolder
     * @param cvv
     */
    protected void sendCardNotPresent(String amount, String reference, MPosCurrency currency, String userTransaction, String cardNumber, String cardExpiration, String cardHolder, String cvv) {
        log("MPosHelper.doCardNotPresentTransaction - userTransaction:" + userTransaction);
        emvFlag = false;
        if ( checkConnection() && checkConfiguration() ){
            validationError = validator.validateCardNotPresentTransaction(amount, reference, currency, login.getUser(), login.getPassword(), userTransaction, login.getCompany(), login.getBranch(), login.getCountry(), cardNumber, cardExpiration, cardHolder, cvv);
            if ( validationError == null ){
                if(!login.isMoto()){
                    listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E009));
                    return;
                }
                String strCurrency = utils.getCurrencyCode(currency);
                String strAmount = amountFormatter.formatAmount(amount);
                // The card brand comes from the full number here, while card-present sales take it
                // from the masked PAN in onCardDataRead.
                String cardType = utils.getCardBrand(cardNumber);
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setUserTransaction(userTransaction);
                paymentRequest.setAmount(strAmount);
                paymentRequest.setReference(reference);
                paymentRequest.setCurrency(strCurrency);
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                paymentRequest.setCountry(login.getCountry());
                paymentRequest.setCvv(cvv);
                // Operation type 33 is used for card-not-present requests, against the 32 that
                // buildRequest sets for card-present ones.
                paymentRequest.setOperationType("33");
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                paymentRequest.setCcType(cardType);
                paymentRequest.setCardNumber(cardNumber);
                paymentRequest.setCardExpiration(cardExpiration);
                paymentRequest.setCardHolder(cardHolder);

                // SellType.MOTO lets sendPayment proceed without a reader and makes buildXml use
                // the MOTO XML with nextPayParameters.
                paymentRequest.setSellType(SellType.MOTO);
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                // The card number needs at least eight characters or substring throws. The first
                // eight are lower-cased and stripped of asterisk, f and x, so 123456xx becomes
                // 123456.
                String bin8 = cardNumber.substring(0, 8);
                log("BIN8_1 = " + bin8);
                bin8 = bin8.toLowerCase().replace("*", "");
                bin8 = bin8.replace("f", "");
                bin8 = bin8.replace("x", "");
                log("BIN8_2 = " + bin8);
                // The merchant lookup is built from the cleaned BIN; the caller then picks a
                // merchant and calls sendPayment.
                xmlRequest = xmlGenerator.getXMLMotoMerchants(bin8);
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override public void onResponse(String xml) {
                        boolean status = utils.extractXmlValue("respuesta", xml).equals("1");
                        if (status) {
                            ArrayList<MPosMerchant> merchants = new ArrayList<MPosMerchant>();
                            ArrayList<MPosMerchant> merchantsMCInormal = new ArrayList<MPosMerchant>();
                            ArrayList doubleAmount = new ArrayList();

                            XMLParser parser = new XMLParser();
                            String ContadovHexa = utils.extractXmlValue("contado", xml);
                            String MsiHexa = utils.extractXmlValue("msi", xml);

                            // Cashback is never offered here, and merchantList is not updated by
                            // this lookup.
                            merchants = parser.getMerchantParser("<c>" + ContadovHexa + "</c>", false);

                            ArrayList<MPosMerchant> MSI = parser.getMerchantParser("<c>" + MsiHexa + "</c>", false);

                            //si hay tarjetas mci
                            for (MPosMerchant merch : merchants) {
                                if ("1".equalsIgnoreCase(merch.getStMSC())) {
                                    String mc = utils.extractXmlValue("plazosmci", xml);
                                    String[] MSISinterpretar = mc.split(",");
                                    merch.setPlazosMCI(MSISinterpretar);
                                    merchantsMCInormal.add(merch);
                                }
                            }

                            // As in getMerchants, E090 only when all three lists are empty.
                            if (merchants.size() == 0 && merchantsMCInormal.size() == 0 && MSI.size() == 0) {
                                listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E090));
                            } else {
                                listener.onReturnMerchants(merchants, MSI, merchantsMCInormal);
                            }

                        } else {
                            listener.onMPosError(buildError(
                                    utils.extractXmlValue("nb_respuesta", xml),
                                    utils.extractXmlValue("cd_error", xml)
                            ));
                        }
                    }

                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onMPosError(getErrorMessage(context, error));
                        stopTransaction(false);
                    }
                });
                request.execute();
            }else{
                log("MPosHelper.doCardNotPresentTransaction - error:"+validationError);
                listener.onMPosError(getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * MPosHelper.checkTransaction
     * Provide the information of a transaction based on reference and date
     * @param reference
     * @param date
     */
    public void checkTransaction(String reference, String date){
        // Public, unlike the other operations, and the reply goes to onReturnTransactionResult
        // like a sale.
        if ( checkConnection() && checkConfiguration() ) {
            validationError = validator.validateCheckTransaction(reference, date);
            if ( validationError == null ){
                paymentRequest = new BeanRequestPayment();
                paymentRequest.setUser(login.getUser());
                paymentRequest.setPassword(login.getPassword());
                paymentRequest.setCompany(login.getCompany());
                paymentRequest.setBranch(login.getBranch());
                paymentRequest.setBeanPhoneDevice(phoneDevice);
                xmlGenerator = new XMLGenerator(paymentRequest, context);
                xmlRequest = xmlGenerator.getXMLCheckTransaction(reference,date);
                PaymentPostTask request = new PaymentPostTask(xmlRequest, utils.getBaseUrl(environment), new PaymentCallback() {
                    @Override
                    public void onResponse(String response) {
                        String status = utils.extractXmlValue("response", response);
                        // Only an explicit false is an error; any other value is parsed as a
                        // transaction and returned.
                        if ( status.equals("false") ){
                            listener.onMPosError(buildError(
                                    utils.extractXmlValue("nb_error", response),
                                    utils.extractXmlValue("cd_error", response)
                            ));
                        }else{
                            MPosTransaction transaction = new MPosTransaction(response, paymentRequest.getMposDeviceReader(),context);
                            listener.onReturnTransactionResult(transaction);
                        }
                    }
                    @Override
                    public void onError(MPosErrorMessage error) {
                        listener.onMPosError(getErrorMessage(context, error));
                    }
                });
                request.execute();
            }else{
                listener.onMPosError(getErrorMessage(context, validationError));
            }
        }
    }

    /**
     * Reader errors are posted to the main looper before reaching the listener; the firmware and
     * settings handlers also report through this method.
     */
    @Override public void onError(MPosError error) {
        new Handler(Looper.getMainLooper()).post( () -> {
            listener.onMPosError(error);
        });
    }

    /**
     * Status texts are posted to the main looper in the same way; firmware progress is sent
     * through here as well.
     */
    @Override public void onMessage(String status) {
        new Handler(Looper.getMainLooper()).post( () -> {
            listener.onReturnStatusTransaction(status);
        });
    }

    /**
     * During the connect sequence the reply is the reader's info: it becomes lastReader and the
     * held-back connected event is sent. Later replies go to onReturnDeviceInfo unless isSwipping
     * is true, in which case nothing is reported.
     */
    @Override public void onTransactionRead(MPosBeanReader mPosReader, boolean isSwipping) {
        if(deviceConnecting){
            deviceConnecting = false;
            lastReader = mPosReader;
            listener.onDeviceConnected(true);
        }else if(!isSwipping){
            listener.onReturnDeviceInfo(mPosReader);
        }
    }

    @Override public void onCardDataRead(BeanCardInformation information, MPosBeanReader reader) {
        log("onCardResult******* "+information);
       // For a cashback re-read the masked PAN must match the first read, compared before it is
       // overwritten below; a different card gets E146 and nothing else changes.
       if(paymentRequest.isCashBack() && !paymentRequest.getMaskedPan().equals(information.getMaskedPan())){
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E146));
            return;
        }
        // The reader that read the card becomes lastReader, which getMerchants and sendPayment
        // require for card-present sales.
        lastReader = reader;
        String cardType = amountFormatter.cardBrand(information.getMaskedPan());
        paymentRequest.setCcType(cardType);
        // The entry mode code is derived from the reading type by the formatter and sent with the
        // request.
        paymentRequest.setPostEntryMode(amountFormatter.readingTypeCode(information.getReadingType()));
        paymentRequest.setReadingType(information.getReadingType());
        paymentRequest.setMposBeanReader(reader);
        paymentRequest.setMaskedPan(information.getMaskedPan());
        paymentRequest.setChipName(information.getCardHolderName());
        // Chip and PIN changes the pin code from the 00 set by buildRequest to 01 and marks the
        // request, which getMerchants uses for its cashback check.
        if( information.isChipAndPin()) {
            paymentRequest.setPinCC("01");
            paymentRequest.setChipAndPinTransaction(true);
        }
        // Card data goes to tags for contactless chip and for any type not listed here, such as
        // contact chip, and to tracks for swipe and contactless swipe; contactless swipe also sets
        // the cardholder.
        if ( information.getReadingType() == ReadingType.CONTACTLESS_CHIP){
            paymentRequest.setContactlessTransaction(true);
            paymentRequest.setTags(information.getTlv());
        }else if ( information.getReadingType() == ReadingType.CONTACTLESS_SWIPE){
            paymentRequest.setCardHolder(information.getCardHolderName());
            paymentRequest.setContactlessTransaction(true);
            paymentRequest.setTracks(information.getTlv());
        }else if ( information.getReadingType() == ReadingType.SWIPE ){
            paymentRequest.setTracks(information.getTlv());
        }else{
            paymentRequest.setTags(information.getTlv());
        }
        log("setPostEntryMode"+paymentRequest.getPostEntryMode());

        cardInformation = new MPosCardInformation();
        cardInformation.setCardExpiration(information.getCardExpiration());
        cardInformation.setCardHolderName(information.getCardHolderName());
        cardInformation.setMaskedPan(information.getMaskedPan());
        cardInformation.setReadingType(information.getReadingType());
        // A 15-character masked PAN starting with 3, read by swipe, is flagged amex-swipe, and the
        // caller must then supply a CVV through sendCvv.
        if(information.getMaskedPan().startsWith("3") && information.getMaskedPan().length() == 15 && information.getReadingType() == ReadingType.SWIPE){
            cardInformation.setAmexSwipe(true);
        }
        // Only contact chip reads set emvFlag, which later makes sendPayment confirm host answers
        // on the card and lets stopTransaction act.
        if(information.getReadingType() == ReadingType.CHIP){
            cardInformation.setEMV(true);
            emvFlag = true;
            log("Se inicializa EMV");
        }
        // Rewards data comes from the stored login, not from the card.
        if(login.isRewards()){
            cardInformation.setRewards(true);
            cardInformation.setBinRewards(login.getBinRewards());
        }

        // Second read after a DCC choice: the chosen option is attached, the pair and dccType are
        // cleared, and the payment is sent at once with the merchant saved by handleDcc, skipping
        // merchant selection.
        if(dccTransaction != null && dccTransactionAlt != null){
            log("Termina doble lectura DCC");
            if(dccType == MPosDCCTypeTransaction.CURRENCY_LOCAL){
                paymentRequest.setmPosDCCTransaction(dccTransaction);
            }else{
                paymentRequest.setmPosDCCTransaction(dccTransactionAlt);
            }
            dccTransaction = null;
            dccTransactionAlt= null;
            dccType = null;
            sendPayment(merchantName);
        }else{
            // Otherwise the caller is asked for a CVV, a cashback re-read is sent at once with its
            // merchant, or the card information is returned so the caller can fetch merchants and
            // call sendPayment.
            if(cardInformation.isAmexSwipe()){
                listener.onRequestCVVAmex();
            }else if(paymentRequest.isCashBack()) {
                sendPayment(paymentRequest.getMerchant());
            }else{
                listener.onReturnCardInformation(cardInformation);
            }
        }
    }

    @Override public void onReaderReset() {
        log("Se notifica la transacci\u00f3n");
        // Reports the stored result once and clears it, so a second reset with no new host answer
        // reports E046.
        if(lastTransaction != null){
            listener.onReturnTransactionResult(lastTransaction);
            lastTransaction = null;
        }else{
            log("Txr null::::");
            listener.onMPosError(getErrorMessage(context, MPosErrorMessage.MPOS_E046));
        }
    }

    @Override public void onQposProcessStateChanged(MPosQPOSProcess status, boolean success) {
        // QPOS process results are forwarded directly, without posting to the main looper.
        listener.onReturnQPosProcessResult(status, success);
    }
}
