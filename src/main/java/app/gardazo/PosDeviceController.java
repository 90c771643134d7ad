/*
 * Runs card payments on a paired Bluetooth card reader through the BBDevice library and reports
 * prompts, card data, device details and errors to a ReaderEvents callback. The host lists paired
 * readers with promptForConnection, connects with connectDevice, then calls startTransaction,
 * which asks for device info. The inner DeviceListener continues from there: a battery check, a
 * card check and, for inserted chip cards, an EMV session whose online step hands card data to the
 * host. The host answers with confirmTransaction, and onReturnTransactionResult settles the
 * outcome. Flags shared by the outer methods and the listener carry stop, approval, in-progress
 * and card-removal state between these asynchronous callbacks.
 */
package app.gardazo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.BBDeviceController.AccountSelectionResult;
import com.bbpos.bbdevice.BBDeviceController.AudioAutoConfigError;
import com.bbpos.bbdevice.BBDeviceController.BatteryStatus;
import com.bbpos.bbdevice.BBDeviceController.CheckCardMode;
import com.bbpos.bbdevice.BBDeviceController.CheckCardResult;
import com.bbpos.bbdevice.BBDeviceController.ContactlessStatusTone;
import com.bbpos.bbdevice.BBDeviceController.DisplayPromptResult;
import com.bbpos.bbdevice.BBDeviceController.DisplayText;
import com.bbpos.bbdevice.BBDeviceController.FunctionKey;
import com.bbpos.bbdevice.BBDeviceController.NfcDetectCardResult;
import com.bbpos.bbdevice.BBDeviceController.PhoneEntryResult;
import com.bbpos.bbdevice.BBDeviceController.PinEntryResult;
import com.bbpos.bbdevice.BBDeviceController.PinEntrySource;
import com.bbpos.bbdevice.BBDeviceController.PrintResult;
import com.bbpos.bbdevice.BBDeviceController.SessionError;
import com.bbpos.bbdevice.BBDeviceController.TerminalSettingStatus;
import com.bbpos.bbdevice.BBDeviceController.TransactionResult;
import com.bbpos.bbdevice.BBDeviceController.TransactionType;
import com.bbpos.bbdevice.BBDeviceController.VASResult;
import com.bbpos.bbdevice.CAPK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import app.util.MposHelper;
import app.util.PaymentFormatter;
import app.util.TlvParser;
import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.BeanCardInformation;
import mx.com.telvinix.mposintegration.beans.BeanTLV;
import mx.com.telvinix.mposintegration.beans.MPosBeanBondedDevices;
import mx.com.telvinix.mposintegration.beans.MPosBeanReader;
import mx.com.telvinix.mposintegration.beans.MPosError;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;
import mx.com.telvinix.mposintegration.enums.ReadingType;

/**
 * Commands go out through the static bbDevice, and their results come back later on
 * DeviceListener. The outer methods therefore only start steps, and the listener's handlers
 * continue or finish them by reading and writing the fields below.
 */
public class PosDeviceController {
    /**
     * Used to load every user-facing string resource and, through MposHelper, to build the
     * MPosError objects sent to the host.
     */
    private Context context;
    /**
     * Receives connection, message, card-data, device-info and error events. notifyError and
     * showDisplayText check it for null before calling it; the other call sites use it directly.
     */
    private ReaderEvents callback;
    /**
     * Static, so it is shared by every instance of this class. Each constructor reassigns it from
     * getInstance with a new DeviceListener, and every instance then sends its commands through
     * whichever controller was assigned last.
     */
    private static BBDeviceController bbDevice = null;
    /**
     * Created anew in promptForConnection and filled in by onReturnDeviceInfo. It is handed to the
     * host with card data and with requested device info, so promptForConnection must have run
     * before any device info arrives.
     */
    private MPosBeanReader reader;
    private PaymentFormatter paymentFormatter;
    /**
     * Set true by onBTConnected and false by promptForConnection, disconnect and onBTDisconnected.
     * confirmTransaction reads it to decide whether the host's script can still be sent to the
     * reader.
     */
    private boolean connected;
    /**
     * Amount as sent to the reader in onRequestSetAmount, with every dot removed by
     * startTransaction, so "123.45" is stored as "12345".
     */
    private String amount;
    /**
     * Currency code exactly as the host passed it. It is converted with currencyCodeToIso only
     * when the reader asks for the amount.
     */
    private String currencyCode;
    /**
     * Set by stopTransaction and cleared by startTransaction. While it is set, notifyError
     * delivers nothing, onRequestDisplayText shows nothing, and a TERMINATED result before
     * confirmation reports nothing.
     */
    private boolean transactionStopped;
    /**
     * The host's decision from confirmTransaction. It chooses between the reversal path
     * (onReaderReady) and the reset path (onReaderReset) when the reader ends the transaction or
     * the card is removed.
     */
    private boolean transactionApproved;
    /**
     * True from confirmTransaction until an APPROVED, TERMINATED or DECLINED result clears it.
     * TERMINATED and DECLINED results that arrive while it is false are reported to the host as
     * error MPOS_E038.
     */
    private boolean transactionInProgress;
    /**
     * Chooses what the next onReturnDeviceInfo does. When true, the reader bean goes to the host
     * through onTransactionRead. When false, the transaction continues with the battery check and
     * card check.
     */
    private boolean deviceInfoRequested;
    /**
     * Set when the chip card is removed before the host has approved. If the host approves
     * afterwards, confirmTransaction goes straight to onReaderReady instead of sending the script
     * to the reader.
     */
    private boolean cardRemoved;
    /** Address given to connectDevice; onReturnDeviceInfo puts it on the reader bean. */
    private String macAddress;

    protected PosDeviceController(Context context, ReaderEvents callback) {
        this.context = context;
        this.callback = callback;
        PosDeviceController.bbDevice = null;
        // The new DeviceListener passed here is how every reader event reaches this instance's
        // fields and callback.
        PosDeviceController.bbDevice = BBDeviceController.getInstance(this.context, new DeviceListener());
        // Debug logging is switched on through a static library call, so it applies regardless of
        // which instance is active.
        BBDeviceController.setDebugLogEnabled(true);
        paymentFormatter = new PaymentFormatter();
    }

    /**
     * Used for errors raised during a transaction. After logging, the error is built from the
     * context and delivered only if the transaction has not been stopped and a callback exists. A
     * host-initiated stop therefore does not produce a trail of follow-up errors from the reader.
     */
    private void notifyError(MPosErrorMessage eCode) {
        MposHelper.log("Service Error " + eCode);
        MPosError error = MposHelper.getErrorMessage(context, eCode);
        if (!this.transactionStopped) {
            if (this.callback != null) {
                this.callback.onError(error);
            }
        }
    }

    /**
     * Same lookup as notifyError, but the error is returned instead of delivered.
     * promptForConnection passes the result to callback.onError itself, so those connection errors
     * reach the host even while transactionStopped is set.
     */
    private MPosError buildError(MPosErrorMessage eCode) {
        MposHelper.log("Error " + eCode);
        return MposHelper.getErrorMessage(context, eCode);
    }

    /**
     * Called from onReturnCheckCardResult once a chip card has been inserted. The EMV requests
     * that follow — application selection, amount, terminal time, final confirmation and the
     * online step — arrive on DeviceListener.
     */
    private void startEmv() {
        MposHelper.log("startEmv");
        // Twelve-digit terminal time (two-digit year through seconds) taken from
        // Calendar.getInstance, so it uses the device's default time zone. onRequestTerminalTime
        // sends a fourteen-digit form instead.
        String terminalTimeLL = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
        Hashtable<String, Object> Optional = new Hashtable<String, Object>();
        Optional.put("terminalTime", terminalTimeLL);
        // Every timeout is given as the string "120" under the key the library reads. checkCard
        // uses the same values.
        Optional.put("checkCardTimeout", "120");
        Optional.put("setAmountTimeout", "120");
        Optional.put("selectApplicationTimeout", "120");
        Optional.put("finalConfirmTimeout", "120");
        Optional.put("onlineProcessTimeout", "120");
        Optional.put("pinEntryTimeout", "120");
        Optional.put("emvOption", "START");
        // Only swipe or insert is requested, so onWaitingForCard shows the insert-or-swipe prompt
        // and tapping is not offered.
        Optional.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
        // All three encrypted-tag lists name the same single tag.
        Optional.put("encOnlineMessageTags", new String[]{"9F09"});
        Optional.put("encBatchDataTags", new String[]{"9F09"});
        Optional.put("encReversalDataTags", new String[]{"9F09"});
        bbDevice.startEmv(Optional);
    }

    /**
     * Resets the connection state and then ends in exactly one of three reports. If Bluetooth is
     * off, the host gets MPOS_E004. If there are no paired devices, or none whose name contains
     * "CHB", the host gets MPOS_E005. In both error cases onDeviceConnected(false) follows.
     * Otherwise the filtered list goes to onReturnBondedDevices, from which the host picks the
     * address for connectDevice.
     */
    protected void promptForConnection() {
        MposHelper.log("prompForConnection");
        this.connected = false;

        // A fresh bean discards any earlier device info. onReturnDeviceInfo fills this object
        // later, and card data is sent to the host with it.
        this.reader = new MPosBeanReader();
        if (MposHelper.isBluetoothEnabled()) {
            Object[] devicesObj;
            // Only devices already paired with the phone are considered; no scan is started here,
            // and onBTReturnScanResults just logs.
            devicesObj = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray();
            List<MPosBeanBondedDevices> bondedDevices = new ArrayList<>();

            BluetoothDevice[] bluetoothDeviceArr = new BluetoothDevice[devicesObj.length];
            // No paired devices at all gives the same error as when none pass the name filter
            // below.
            if (bluetoothDeviceArr.length == 0) {
                callback.onError(buildError(MPosErrorMessage.MPOS_E005));
                callback.onDeviceConnected(false);
            } else {
                for (int dev = 0; dev < devicesObj.length; dev++) {
                    MPosBeanBondedDevices dtoBluetooth = new MPosBeanBondedDevices();
                    bluetoothDeviceArr[dev] = (BluetoothDevice) devicesObj[dev];
                    // getName may be null, so it is checked before contains. The match is a
                    // case-sensitive substring test, so a device named "CHB1234" is kept and one
                    // named "chb1234" is skipped.
                    if (bluetoothDeviceArr[dev].getName() != null && bluetoothDeviceArr[dev].getName().contains("CHB")) {
                        dtoBluetooth.setName(bluetoothDeviceArr[dev].getName());
                        dtoBluetooth.setAddress(bluetoothDeviceArr[dev].getAddress());
                        bondedDevices.add(dtoBluetooth);
                    }

                }
                //OBTENER LISTA FILTRADA;
                MposHelper.log("bondedDevices " + bondedDevices.size());
                // Every paired device was filtered out by name, so the host gets the same
                // MPOS_E005 as for an empty pairing list.
                if (bondedDevices.size() == 0) {
                    callback.onError(buildError(MPosErrorMessage.MPOS_E005));
                    callback.onDeviceConnected(false);
                } else {
                    if (bondedDevices.size() > 0) {
                        callback.onReturnBondedDevices(bondedDevices);
                    }
                }
            }
        } else {
            //enviar error no hay bluetooth habilitado
            callback.onError(buildError(MPosErrorMessage.MPOS_E004));
            callback.onDeviceConnected(false);
        }

    }

    /**
     * Setting the flag first makes the resulting onReturnDeviceInfo hand the reader bean to
     * onTransactionRead instead of starting a card check. The flag is cleared there, and
     * startTransaction also clears it.
     */
    protected void requestDeviceInfo() {
        this.deviceInfoRequested = true;
        PosDeviceController.bbDevice.getDeviceInfo();
    }

    /**
     * The terminated message is shown before the flag is set, because the flag would not block it
     * (showDisplayText does not check the flag) but would block later reader prompts. Setting the
     * flag then silences notifyError and onRequestDisplayText. The pending online step is answered
     * with null instead of a host script.
     */
    protected void stopTransaction() {
        MposHelper.log("stopTransaction");
        this.showDisplayText(context.getString(R.string.progress_transaction_terminated));
        this.transactionStopped = true;
        PosDeviceController.bbDevice.sendOnlineProcessResult(null);
    }

    /**
     * Forwards any text, including an empty string, to onMessage. It does not check
     * transactionStopped; onRequestDisplayText does that check before calling it.
     */
    private void showDisplayText(String texto) {
        MposHelper.log("setDisplayText " + texto);
        if (this.callback != null) {
            this.callback.onMessage(texto);
        }
    }

    /**
     * connected is cleared at once, before onBTDisconnected arrives. A confirmTransaction call in
     * between therefore already treats the reader as gone.
     */
    protected void disconnect()
    {
        this.connected = false;
        PosDeviceController.bbDevice.disconnectBT();
    }

    /**
     * Same options as startEmv except the terminal time. Called from onReturnDeviceInfo after the
     * battery check passes. The reader answers with onWaitingForCard and then
     * onReturnCheckCardResult.
     */
    private void checkCard() {
        Hashtable<String, Object> optionalParam = new Hashtable<>();
        optionalParam.put("checkCardTimeout", "120");
        optionalParam.put("setAmountTimeout", "120");
        optionalParam.put("selectApplicationTimeout", "120");
        optionalParam.put("finalConfirmTimeout", "120");
        optionalParam.put("onlineProcessTimeout", "120");
        optionalParam.put("pinEntryTimeout", "120");
        optionalParam.put("emvOption", "START");
        optionalParam.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
        optionalParam.put("encOnlineMessageTags", new String[]{"9F09"});
        optionalParam.put("encBatchDataTags", new String[]{"9F09"});
        optionalParam.put("encReversalDataTags", new String[]{"9F09"});
        bbDevice.checkCard(optionalParam);
    }

    /**
     * Shared end point of the swipe and chip paths. It shows the waiting-for-authorization message
     * and passes the card data with the current reader bean to onCardDataRead. On the chip path
     * the reader then waits for confirmTransaction to answer its online step.
     */
    private void setCardInformation(final BeanCardInformation cardInformation, final MPosBeanReader readerInfo) {
        MposHelper.log("setCardInformation");
        this.showDisplayText(context.getString(R.string.progress_waiting_authorization));
        callback.onCardDataRead(cardInformation, readerInfo);
    }

    /**
     * Keeps the address so onReturnDeviceInfo can put it on the reader bean, then looks for the
     * paired device with the same address and a "CHB" name, using the same filter as
     * promptForConnection. The outcome of connectBT arrives later on onBTConnected or
     * onBTDisconnected.
     */
    protected void connectDevice(String address) {
        this.macAddress = address;

        Object[] devicesObj;
        devicesObj = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray();

        BluetoothDevice[] bluetoothDeviceArr = new BluetoothDevice[devicesObj.length];
        BluetoothDevice dispositivo = null;
        for (int dev = 0; dev < devicesObj.length; dev++) {
            bluetoothDeviceArr[dev] = (BluetoothDevice) devicesObj[dev];
            if (bluetoothDeviceArr[dev].getName() != null && bluetoothDeviceArr[dev].getName().contains("CHB")) {
                // Exact string comparison, so the address must be in the same form getAddress
                // returns, as handed out by onReturnBondedDevices.
                if (address.equals(bluetoothDeviceArr[dev].getAddress())) {
                    dispositivo = bluetoothDeviceArr[dev];
                }
            }
        }
        bbDevice.connectBT(dispositivo);
    }

    /**
     * Every per-transaction flag is reset first, so nothing leaks from the previous sale. For
     * example, a leftover cardRemoved of true would send the next approval straight to
     * onReaderReady. The rest of the flow continues in onReturnDeviceInfo.
     */
    protected void startTransaction(String amountStr, String currency, MPosDeviceReader deviceReader, String contactlessAmount) {
        // valor, código de la moneda, tipo de lector str
        this.amount = amountStr;
        this.currencyCode = currency;
        this.deviceInfoRequested = false;
        this.transactionStopped = false;
        this.transactionApproved = false;
        this.transactionInProgress = false;
        this.cardRemoved = false;
        MposHelper.log("qué monto llega " + this.amount + " currencyCode " + this.currencyCode);
        // Only dots are removed; the digits are not rescaled, so "123.45" becomes "12345" and
        // "100" stays "100".
        this.amount = this.amount.replace(".", "");
        // The limit is checked on the original string, not the stripped one. "123.45" parses to
        // 123.45 and passes, while "10000000.00" fails with MPOS_E144 and no device request. A
        // non-numeric string makes Double.valueOf throw NumberFormatException to the caller.
        if (Double.valueOf(amountStr) < 10000000) {
            MposHelper.log("monto con formato " + this.amount);
            // deviceInfoRequested is false at this point, so the reply continues with the battery
            // check and checkCard instead of going to onTransactionRead.
            bbDevice.getDeviceInfo();
            this.showDisplayText(context.getString(R.string.progress_init_transaction));
        } else {
            notifyError(MPosErrorMessage.MPOS_E144);
        }
    }

    /**
     * The host's answer after onCardDataRead. Marking the transaction in progress makes later
     * TERMINATED or DECLINED results count as the outcome of this step rather than as errors. An
     * approval while the card has been removed or the reader is disconnected shows the reversing
     * message and calls onReaderReady without contacting the reader. Every other case sends the
     * script, and the result arrives in onReturnTransactionResult.
     */
    protected void confirmTransaction(String script, boolean approved) {
        MposHelper.log("confirmTransaction " + script);
        this.transactionInProgress = true;
        this.transactionApproved = approved;
        MposHelper.log("isTransactionApproved " + this.transactionApproved);
        MposHelper.log("isConnected " + this.connected + " isRemoved " + cardRemoved);
        // Trace: approved with the card in place and connected sends the script. Approved after
        // ICC_CARD_REMOVED set cardRemoved calls onReaderReady directly. Not approved sends the
        // script whatever the connection state.
        if (this.transactionApproved && (cardRemoved || !this.connected)) {
            MposHelper.log("No está conectada y se manda directamente el reverso");
            this.showDisplayText(context.getString(R.string.progress_reversing_transaction));
            callback.onReaderReady();
        } else {
            MposHelper.log("Se procesan scripts ");
            PosDeviceController.bbDevice.sendOnlineProcessResult(script);
        }
    }

    /**
     * Funcion que selecciona una aplicación EMV
     *
     * @param id indice de la aplicación a seleccionar, null para cancelar la selección de aplicación.
     */
    protected void selectEmvApplication(Integer id) {
        // The index refers to the list the host received through onReturnEMVApplications. Lists
        // with exactly one entry never reach the host, because onRequestSelectApplication picks
        // index 0 itself.
        if (id == null)
            bbDevice.cancelSelectApplication();
        else
            bbDevice.selectApplication(id);
    }

    /**
     * Inner, non-static class, so each handler reads and writes the outer controller's flags and
     * callback directly. Handlers whose body is a single log call leave all state unchanged.
     */
    class DeviceListener implements BBDeviceController.BBDeviceControllerListener {

        @Override
        public void onWaitingForCard(CheckCardMode checkCardMode) {
            MposHelper.log("1****onWaitingForCard " + checkCardMode);
            // checkCard and startEmv both request SWIPE_OR_INSERT, so that case is the prompt
            // normally seen. A mode with no case here shows nothing.
            switch (checkCardMode) {
                case INSERT:
                    PosDeviceController.this.showDisplayText(context.getString(R.string.progress_insert_card));
                    break;
                case SWIPE:
                    PosDeviceController.this.showDisplayText(context.getString(R.string.progress_swipe_card));
                    break;
                case SWIPE_OR_INSERT:
                    PosDeviceController.this.showDisplayText(context.getString(R.string.progress_insert_swipe_card));
                    break;
                case TAP:
                    PosDeviceController.this.showDisplayText(context.getString(R.string.progress_tap_card));
                    break;
                case SWIPE_OR_TAP:
                    PosDeviceController.this.showDisplayText(context.getString(R.string.progress_swipe_tap_card));
                    break;
                case INSERT_OR_TAP:
                    PosDeviceController.this.showDisplayText(context.getString(R.string.progress_insert_tap_card));
                    break;
                case SWIPE_OR_INSERT_OR_TAP:
                    PosDeviceController.this.showDisplayText(context.getString(R.string.progress_insert_tap_swipe_card));
                    break;
            }
        }

        @Override
        public void onWaitingReprintOrPrintNext() {
            MposHelper.log("1.5****onWaitingReprintOrPrintNext  ");
        }

        @Override
        public void onBTReturnScanResults(List btDevices) {
            MposHelper.log("2****onWaitingReprintOrPrintNext " + btDevices.toString());
        }

        @Override
        public void onBTScanTimeout() {
            MposHelper.log("3****onBTScanTimeout ");
        }

        @Override
        public void onBTScanStopped() {
            MposHelper.log("4****onBTScanStopped ");
        }

        @Override
        public void onBTConnected(BluetoothDevice bluetoothDevice) {
            MposHelper.log("5****onBTConnected " + bluetoothDevice.toString());
            // The flag is set before the host is told, so any confirmTransaction triggered from
            // onDeviceConnected already sees the reader as connected.
            PosDeviceController.this.connected = true;
            PosDeviceController.this.callback.onDeviceConnected(true);
        }

        @Override
        public void onBTDisconnected() {
            MposHelper.log("6****onBTDisconnected");
            // After this, an approved confirmTransaction skips the reader and goes straight to
            // onReaderReady.
            PosDeviceController.this.connected = false;
            PosDeviceController.this.callback.onDeviceConnected(false);
        }

        @Override
        public void onBTRequestPairing() {
            MposHelper.log("7****onBTRequestPairing");
        }

        @Override
        public void onUsbConnected() {
            MposHelper.log("8****onUsbConnected");
        }

        @Override
        public void onUsbDisconnected() {
            MposHelper.log("9****onUsbDisconnected");
        }

        @Override
        public void onSerialConnected() {
            MposHelper.log("10****onSerialConnected");
        }

        @Override
        public void onSerialDisconnected() {
            MposHelper.log("11****onSerialDisconnected");
        }

        @Override
        public void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData) {
            MposHelper.log("12****onReturnCheckCardResult " + result);
            // Outcome of checkCard. An inserted chip starts the EMV session; a swipe builds the
            // card data directly without EMV; a detected tap only changes the message. The
            // remaining listed results become host errors, and results not listed here are
            // ignored.
            if (result == CheckCardResult.NO_CARD) {
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E030);
            } else if (result == CheckCardResult.INSERTED_CARD) {
                PosDeviceController.this.showDisplayText(context.getString(R.string.progress_reading_card));
                // The EMV session is started only after checkCard reports an inserted chip, not
                // from startTransaction itself.
                PosDeviceController.this.startEmv();
            } else if (result == CheckCardResult.NOT_ICC) {
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E031);
            } else if (result == CheckCardResult.BAD_SWIPE) {
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E032);
            } else if (result == CheckCardResult.MSR) {
                PosDeviceController.this.showDisplayText(context.getString(R.string.progress_swiping_card));

                // Values are read by key from the reader's table, and a missing key yields null
                // from Hashtable.get.
                String maskedPan = decodeData.get("maskedPAN");
                String cardHolderName = decodeData.get("cardholderName");
                String strExpiryDateEncrypted = decodeData.get("expiryDate");
                String strKsn = decodeData.get("ksn");
                String strServiceCode = decodeData.get("serviceCode");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");

                // Service codes starting with "2" or "6" are refused with MPOS_E033. For example,
                // "201" is refused, while "101" goes on to build the swipe data.
                if (strServiceCode.startsWith("2") || strServiceCode.startsWith("6")) {
                    PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E033);
                } else {
                    try {
                        // Encrypted tracks and the KSN are wrapped in tags, upper-cased and
                        // trimmed, so a track " ab12 " becomes "<t1>AB12</t1>". A null track or
                        // KSN throws on toUpperCase, and the catch below reports it as MPOS_E034.
                        String tlv = "<w_data>" + "<t1>" + encTrack1.toUpperCase().trim() + "</t1>";
                        tlv += "<t2>" + encTrack2.toUpperCase().trim() + "</t2>";
                        tlv += "<ksn>" + strKsn.toUpperCase().trim() + "</ksn>";
                        tlv += "</w_data>";
                        String name = cardHolderName;
                        // A missing or blank name becomes "CLIENTE", the same default the chip
                        // path uses.
                        if (cardHolderName == null || cardHolderName.trim().equals("")) {
                            name = "CLIENTE";
                        }

                        BeanCardInformation cardInformation = new BeanCardInformation();
                        cardInformation.setCardHolderName(name);
                        cardInformation.setMaskedPan(maskedPan);
                        // The expiry is passed on as received, without the slash that the chip
                        // path inserts.
                        cardInformation.setCardExpiration(strExpiryDateEncrypted);
                        cardInformation.setTlv(tlv);
                        cardInformation.setReadingType(ReadingType.SWIPE);
                        // The swipe path goes to the host directly, so no onRequestOnlineProcess
                        // follows for this card.
                        PosDeviceController.this.setCardInformation(cardInformation, PosDeviceController.this.reader);
                    } catch (Exception ex) {
                        MposHelper.logException(ex);
                        PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E034);
                    }
                }

            } else if (result == CheckCardResult.MAG_HEAD_FAIL) {
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E074);
            } else if (result == CheckCardResult.CARD_NOT_SUPPORTED) {
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E042);
            } else if (result == CheckCardResult.USE_ICC_CARD) {
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E075);
            } else if (result == CheckCardResult.TAP_CARD_DETECTED) {
                // A detected tap only updates the message; no card data is produced on this path.
                PosDeviceController.this.showDisplayText(context.getString(R.string.progress_taping_card));
            }

        }

        @Override
        public void onReturnCancelCheckCardResult(boolean isSuccess) {
            MposHelper.log("13****onReturnCancelCheckCardResult " + isSuccess);
        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> decodeData) {
            // Fills the reader bean from the reported values and then either reports it to the
            // host or continues the transaction, depending on deviceInfoRequested.
            MposHelper.log("14****onReturnDeviceInfo " + decodeData.toString());

            String bootloaderVersion = decodeData.get("bootloaderVersion");
            String firmwareVersion = decodeData.get("firmwareVersion");
            String isCharging = decodeData.get("isCharging");
            String hardwareVersion = decodeData.get("hardwareVersion");
            String serialNumber = decodeData.get("serialNumber");
            String batteryPercentage = decodeData.get("batteryPercentage");

            /* construcción de objeto reader */
            PosDeviceController.this.reader.setBootLoaderVersion(bootloaderVersion);
            PosDeviceController.this.reader.setFirmwareVersion(firmwareVersion);
            PosDeviceController.this.reader.setHardwareVersion(hardwareVersion);
            PosDeviceController.this.reader.setLevelBattery(batteryPercentage);
            PosDeviceController.this.reader.setSerialNumber(serialNumber);
            PosDeviceController.this.reader.setContactless(false);
            // This is the address given to connectDevice, not a value reported by the reader.
            PosDeviceController.this.reader.setMac(PosDeviceController.this.macAddress);

            // Only the exact string "true" counts. The flag is set here but never cleared, so it
            // keeps its value until promptForConnection creates a new bean.
            if (isCharging.equals("true")) {
                PosDeviceController.this.reader.setOnCharging(true);
            }
            // Model and make are fixed strings here, whatever hardware the reader reports.
            PosDeviceController.this.reader.setModelDevice("Walker_BT");
            PosDeviceController.this.reader.setMarkDevice("AnyWhereCommerce");

            MposHelper.log("BBPos infoDevice " + PosDeviceController.this.reader.toString());
            MposHelper.log("requestDeviceInfo " + PosDeviceController.this.deviceInfoRequested);
            // Host-requested info: the flag is cleared so the next reply, such as the one from
            // startTransaction, continues the transaction instead.
            if (PosDeviceController.this.deviceInfoRequested) {
                PosDeviceController.this.deviceInfoRequested = false;
                PosDeviceController.this.callback.onTransactionRead(PosDeviceController.this.reader, false);
            } else {
                // The battery level is parsed as a whole percentage. "9" stops with MPOS_E037 and
                // no card check, while "10" proceeds to checkCard. A non-integer string makes
                // parseInt throw.
                if (Integer.parseInt(batteryPercentage) < 10) {
                    PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E037);
                } else {
                    PosDeviceController.this.checkCard();
                }
            }
        }

        @Override
        public void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> decodeData) {
            // PIN results are logged only; onRequestPinEntry below also only logs, so this class
            // does not drive PIN entry.
            MposHelper.log("19****onReturnPinEntryResult  " + result);
        }

        @Override
        public void onReturnPrintResult(PrintResult printResult) {
            MposHelper.log("20****onReturnPrintResult  " + printResult);
        }

        @Override
        public void onReturnAccountSelectionResult(AccountSelectionResult result, int index) {
            MposHelper.log("21****onReturnAccountSelectionResult  " + result + "--" + index);
        }

        @Override
        public void onReturnAmount(Hashtable<String, String> result) {
            MposHelper.log("22****onReturnAmount  " + result);
        }

        @Override
        public void onReturnUpdateAIDResult(Hashtable<String, String> result) {
            MposHelper.log("23****onReturnUpdateAIDResult  " + result);
        }

        @Override
        public void onReturnUpdateGprsSettingsResult(boolean result, Hashtable<String, String> gprsSettings) {
            MposHelper.log("24****onReturnUpdateGprsSettingsResult  " + result + "--" + gprsSettings);
        }

        @Override
        public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus) {
            MposHelper.log("25****onReturnUpdateTerminalSettingResult  " + terminalSettingStatus);
        }

        @Override
        public void onReturnUpdateWiFiSettingsResult(boolean result, Hashtable<String, String> wifiSettings) {
            MposHelper.log("26****onReturnUpdateWiFiSettingsResult  " + result + "--" + wifiSettings);
        }

        @Override
        public void onReturnReadAIDResult(Hashtable<String, String> result) {
            MposHelper.log("27****onReturnReadAIDResult  " + result);
        }

        @Override
        public void onReturnReadGprsSettingsResult(boolean result, Hashtable<String, String> gprsSettings) {
            MposHelper.log("28****onReturnReadGprsSettingsResult  " + result + "--" + gprsSettings);
        }

        @Override
        public void onReturnReadTerminalSettingResult(Hashtable<String, String> terminal) {
            MposHelper.log("29****onReturnReadTerminalSettingResult  " + terminal);
        }

        @Override
        public void onReturnReadWiFiSettingsResult(boolean result, Hashtable<String, String> wifiSettings) {
            MposHelper.log("30****onReturnReadWiFiSettingsResult  " + result + "--" + wifiSettings);
        }

        @Override
        public void onReturnEnableAccountSelectionResult(boolean result) {
            MposHelper.log("31****onReturnEnableAccountSelectionResult  " + result);
        }

        @Override
        public void onReturnEnableInputAmountResult(boolean result) {
            MposHelper.log("32****onReturnEnableInputAmountResult  " + result);
        }

        @Override
        public void onReturnCAPKList(List list) {
            MposHelper.log("33****onReturnCAPKList  " + list);
        }

        @Override
        public void onReturnCAPKDetail(CAPK result) {
            MposHelper.log("34****onReturnCAPKDetail  " + result);
        }

        @Override
        public void onReturnCAPKLocation(String result) {
            MposHelper.log("35****onReturnCAPKLocation  " + result);
        }

        @Override
        public void onReturnUpdateCAPKResult(boolean arg0) {
            MposHelper.log("36****onReturnUpdateCAPKResult  " + arg0);
        }

        @Override
        public void onReturnRemoveCAPKResult(boolean arg0) {
            MposHelper.log("37****onReturnRemoveCAPKResult  " + arg0);
        }

        @Override
        public void onReturnEmvReportList(Hashtable<String, String> decodeData) {
            MposHelper.log("38****onReturnEmvReportList  ");
        }

        @Override
        public void onReturnEmvReport(String strreport) {
            MposHelper.log("39****onReturnEmvReport  ");
        }

        @Override
        public void onReturnDisableAccountSelectionResult(boolean result) {
            MposHelper.log("40****onReturnDisableAccountSelectionResult  " + result);
        }

        @Override
        public void onReturnDisableInputAmountResult(boolean result) {
            MposHelper.log("41****onReturnDisableInputAmountResult  " + result);
        }

        @Override
        public void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber) {
            MposHelper.log("42****onReturnPhoneNumber  " + result + "--" + phoneNumber);
        }

        @Override
        public void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {
            MposHelper.log("43****onReturnEmvCardDataResult  " + isSuccess);
        }

        @Override
        public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
            MposHelper.log("44****onReturnEmvCardNumber  " + isSuccess);
        }

        @Override
        public void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> decodeData) {
            MposHelper.log("45****onReturnEncryptPinResult  " + isSuccess);
        }

        @Override
        public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decodeData) {
            MposHelper.log("46****onReturnEncryptDataResult  " + isSuccess);
        }

        @Override
        public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> decodeData) {
            MposHelper.log("47****onReturnInjectSessionKeyResult  " + isSuccess);
        }

        @Override
        public void onReturnPowerOnIccResult(boolean b, String s, String s2, int i) {
            MposHelper.log("48****onReturnPowerOnIccResult  ");
        }

        @Override
        public void onReturnPowerOffIccResult(boolean b) {
            MposHelper.log("49****onReturnPowerOffIccResult  " + b);
        }

        @Override
        public void onReturnApduResult(boolean b, Hashtable<String, String> hashtable) {
            MposHelper.log("50****onReturnApduResult  " + b);
        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> arrayList) {
            MposHelper.log("51****onRequestSelectApplication  " + arrayList);
            // Exactly one application is chosen at index 0 without asking the host. Any other
            // size, including an empty list, goes to the host, which answers through
            // selectEmvApplication.
            if (arrayList.size() == 1) {
                PosDeviceController.bbDevice.selectApplication(0);
            } else {
                PosDeviceController.this.callback.onReturnEMVApplications(arrayList);
            }
        }

        @Override
        public void onRequestSetAmount() {
            MposHelper.log("52****onRequestSetAmount  ");
            // A goods sale with no cashback (an empty string). The amount is the dot-stripped
            // string from startTransaction, and the currency is converted to ISO form only at this
            // point.
            TransactionType transactionType = TransactionType.GOODS;
            String cashbackAmount = "";


            String currencyIso = PosDeviceController.this.paymentFormatter.currencyCodeToIso(PosDeviceController.this.currencyCode);
            Hashtable<String, Object> amountConfig = new Hashtable<String, Object>();
            amountConfig.put("amount", PosDeviceController.this.amount);
            amountConfig.put("cashbackAmount", cashbackAmount);
            amountConfig.put("transactionType", transactionType);
            amountConfig.put("currencyCode", currencyIso);

            PosDeviceController.bbDevice.setAmount(amountConfig);
        }

        @Override
        public void onRequestPinEntry(PinEntrySource pinEntrySource) {
            MposHelper.log("53****onRequestPinEntry  " + pinEntrySource);
        }

        @Override
        public void onRequestOnlineProcess(String tlv) {
            MposHelper.log("55****onRequestOnlineProcess  ");

            // The full TLV string from the reader is parsed once. Three tags are looked up for the
            // masked PAN, the holder name and the expiry, and the unparsed string itself is passed
            // to the host unchanged.
            List<BeanTLV> tlvList = TlvParser.parseTlv(tlv);
            BeanTLV maskedPanTlv = TlvParser.findTlv(tlvList, "C4");
            BeanTLV cardHolderNameTlv = TlvParser.findTlv(tlvList, "5F20");
            BeanTLV cardExpirationDateTlv = TlvParser.findTlv(tlvList, "5F24");

            String cardHolderName = null;
            // Any exception while decoding the name is logged and leaves cardHolderName null,
            // which then falls back to "CLIENTE" below instead of stopping the read.
            try {
                cardHolderName = PosDeviceController.this.paymentFormatter.hexToUtf8(cardHolderNameTlv.value);
            } catch (Exception ex) {
                MposHelper.logException(ex);
            }

            String name;
            if (cardHolderName != null && !cardHolderName.trim().equals("")) {
                name = PosDeviceController.this.paymentFormatter.hexToUtf8(cardHolderNameTlv.value);
            } else {
                name = "CLIENTE";
            }

            BeanCardInformation cardInformation = new BeanCardInformation();
            // The expiry is formatted as its first two characters, a slash, then the next two, so
            // a value starting "1234" becomes "12/34". A value shorter than four characters makes
            // substring throw.
            cardInformation.setCardExpiration(cardExpirationDateTlv.value.substring(0, 2) + "/" + cardExpirationDateTlv.value.substring(2, 4));
            cardInformation.setCardHolderName(name);
            cardInformation.setMaskedPan(maskedPanTlv.value);
            cardInformation.setReadingType(ReadingType.CHIP);
            // The chip path marks the card as not chip-and-PIN; no PIN step is handled in this
            // class.
            cardInformation.setChipAndPin(false);
            cardInformation.setTlv(tlv);
            PosDeviceController.this.setCardInformation(cardInformation, PosDeviceController.this.reader);

        }

        @Override
        public void onRequestTerminalTime() {
            MposHelper.log("56****onRequestTerminalTime  ");
            // Fourteen digits with a four-digit year, unlike the twelve-digit time that startEmv
            // sends.
            String terminalTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            PosDeviceController.bbDevice.sendTerminalTime(terminalTime);
        }

        @Override
        public void onRequestDisplayText(DisplayText displayText) {
            MposHelper.log("57****onRequestDisplayText  " + displayText);
            // A display value with no mapping below leaves the message as an empty string, which
            // is still forwarded. Several reader values share one resource, for example
            // NOT_ACCEPTED and INSERT_OR_SWIPE_CARD.
            String message = "";
            if (displayText == DisplayText.APPROVED)
                message = PosDeviceController.this.context.getString(R.string.progress_transaction_approved);
            else if (displayText == DisplayText.CALL_YOUR_BANK)
                message = PosDeviceController.this.context.getString(R.string.progress_call_your_bank);
            else if (displayText == DisplayText.DECLINED)
                message = PosDeviceController.this.context.getString(R.string.progress_transaction_denied);
            else if (displayText == DisplayText.ENTER_AMOUNT)
                message = PosDeviceController.this.context.getString(R.string.progress_amount);
            else if (displayText == DisplayText.ENTER_PIN)
                message = PosDeviceController.this.context.getString(R.string.progress_insert_pin);
            else if (displayText == DisplayText.INCORRECT_PIN)
                message = PosDeviceController.this.context.getString(R.string.progress_pin_incorrect);
            else if (displayText == DisplayText.INSERT_CARD)
                message = PosDeviceController.this.context.getString(R.string.progress_insert_card);
            else if (displayText == DisplayText.NOT_ACCEPTED)
                message = PosDeviceController.this.context.getString(R.string.progress_insert_swipe_card);
            else if (displayText == DisplayText.PIN_OK)
                message = PosDeviceController.this.context.getString(R.string.progress_pin_ok);
            else if (displayText == DisplayText.PLEASE_WAIT)
                message = PosDeviceController.this.context.getString(R.string.progress_please_wait);
            else if (displayText == DisplayText.REMOVE_CARD)
                message = PosDeviceController.this.context.getString(R.string.progress_please_remove_card);
            else if (displayText == DisplayText.USE_MAG_STRIPE)
                message = PosDeviceController.this.context.getString(R.string.progress_swipe_card);
            else if (displayText == DisplayText.TRY_AGAIN)
                message = PosDeviceController.this.context.getString(R.string.progress_try_again);
            else if (displayText == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE)
                message = PosDeviceController.this.context.getString(R.string.progress_refer_payment_device);
            else if (displayText == DisplayText.TRANSACTION_TERMINATED)
                message = PosDeviceController.this.context.getString(R.string.progress_transaction_terminated);
            else if (displayText == DisplayText.PROCESSING)
                message = PosDeviceController.this.context.getString(R.string.progress_in_process);
            else if (displayText == DisplayText.LAST_PIN_TRY)
                message = PosDeviceController.this.context.getString(R.string.progress_last_pin_try);
            else if (displayText == DisplayText.SELECT_ACCOUNT)
                message = PosDeviceController.this.context.getString(R.string.progress_select_account);
            else if (displayText == DisplayText.PRESENT_CARD)
                message = PosDeviceController.this.context.getString(R.string.progress_present_card);
            else if (displayText == DisplayText.APPROVED_PLEASE_SIGN)
                message = PosDeviceController.this.context.getString(R.string.progress_transaction_approved);
            else if (displayText == DisplayText.PRESENT_CARD_AGAIN)
                message = PosDeviceController.this.context.getString(R.string.progress_present_card);
            else if (displayText == DisplayText.AUTHORISING)
                message = PosDeviceController.this.context.getString(R.string.progress_authorising);
            else if (displayText == DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD)
                message = PosDeviceController.this.context.getString(R.string.progress_insert_swipe_card);
            else if (displayText == DisplayText.INSERT_OR_SWIPE_CARD)
                message = PosDeviceController.this.context.getString(R.string.progress_insert_swipe_card);
            else if (displayText == DisplayText.MULTIPLE_CARDS_DETECTED)
                message = PosDeviceController.this.context.getString(R.string.progress_multiple_cards);
            else if (displayText == DisplayText.TIMEOUT)
                message = PosDeviceController.this.context.getString(R.string.progress_timeout);
            else if (displayText == DisplayText.FINAL_CONFIRM)
                message = PosDeviceController.this.context.getString(R.string.progress_final_confirm);
            else if (displayText == DisplayText.SHOW_THANK_YOU)
                message = PosDeviceController.this.context.getString(R.string.progress_thank_you);
            else if (displayText == DisplayText.PIN_TRY_LIMIT_EXCEEDED)
                message = PosDeviceController.this.context.getString(R.string.progress_pin_exceeded);
            else if (displayText == DisplayText.NOT_ICC_CARD)
                message = PosDeviceController.this.context.getString(R.string.progress_not_icc);
            else if (displayText == DisplayText.CARD_INSERTED)
                message = PosDeviceController.this.context.getString(R.string.progress_card_inserted);
            else if (displayText == DisplayText.CARD_REMOVED)
                message = PosDeviceController.this.context.getString(R.string.progress_card_removed);
            else if (displayText == DisplayText.NO_EMV_APPS)
                message = PosDeviceController.this.context.getString(R.string.progress_no_emv_apps);
            else if (displayText == DisplayText.CTL_NO_EMV_APPS)
                message = PosDeviceController.this.context.getString(R.string.progress_no_emv_apps);
            else if (displayText == DisplayText.CTL_APP_NOT_SUPPORTED)
                message = PosDeviceController.this.context.getString(R.string.progress_app_not_supported);
            else if (displayText == DisplayText.CTL_TRANSACTION_LIMIT_EXCEEDED)
                message = PosDeviceController.this.context.getString(R.string.progress_amount_exceeded);

            // While stopped, reader prompts are dropped so they do not replace the terminated
            // message shown by stopTransaction.
            if (!PosDeviceController.this.transactionStopped) {
                PosDeviceController.this.showDisplayText(message);
            }
        }

        @Override
        public void onRequestProduceAudioTone(ContactlessStatusTone contactlessStatusTone) {
            MposHelper.log("60****onRequestProduceAudioTone  " + contactlessStatusTone);
        }

        @Override
        public void onRequestClearDisplay() {
            MposHelper.log("61****onRequestClearDisplay  ");
        }

        @Override
        public void onRequestFinalConfirm() {
            MposHelper.log("62****onRequestFinalConfirm  ");
            // Final confirmation is always answered with true, without involving the host.
            PosDeviceController.bbDevice.sendFinalConfirmResult(true);
        }

        @Override
        public void onRequestPrintData(int i, boolean b) {
            MposHelper.log("63****onRequestPrintData  " + i + "--" + b);
        }

        @Override
        public void onPrintDataCancelled() {
            MposHelper.log("64****onPrintDataCancelled  ");
        }

        @Override
        public void onPrintDataEnd() {
            MposHelper.log("65****onPrintDataEnd  ");
        }

        @Override
        public void onBatteryLow(BatteryStatus batteryStatus) {
            MposHelper.log("66****onBatteryLow  " + batteryStatus);
        }

        @Override
        public void onAudioDevicePlugged() {
            MposHelper.log("67****onAudioDevicePlugged  ");
        }

        @Override
        public void onAudioDeviceUnplugged() {
            MposHelper.log("68****onAudioDeviceUnplugged  ");
        }

        @Override
        public void onError(BBDeviceController.Error errorState, String errorMessage) {
            MposHelper.log("69****onError  " + errorState + "--" + errorMessage);

            // Maps library errors to host error codes. An error with no mapping is only logged.
            // Mapped errors go through notifyError, so they are dropped while the transaction is
            // stopped.
            MPosErrorMessage ERROR = null;
            if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.UNKNOWN)
                ERROR = MPosErrorMessage.MPOS_E047;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.CMD_NOT_AVAILABLE)
                ERROR = MPosErrorMessage.MPOS_E044;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.DEVICE_BUSY)
                ERROR = MPosErrorMessage.MPOS_E048;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.INPUT_OUT_OF_RANGE)
                ERROR = MPosErrorMessage.MPOS_E049;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.INPUT_INVALID_FORMAT)
                ERROR = MPosErrorMessage.MPOS_E050;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.INPUT_INVALID)
                ERROR = MPosErrorMessage.MPOS_E052;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.CASHBACK_NOT_SUPPORTED)
                ERROR = MPosErrorMessage.MPOS_E053;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.CRC_ERROR)
                ERROR = MPosErrorMessage.MPOS_E054;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.COMM_ERROR)
                ERROR = MPosErrorMessage.MPOS_E055;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.VOLUME_WARNING_NOT_ACCEPTED)
                ERROR = MPosErrorMessage.MPOS_E064;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.FAIL_TO_START_AUDIO)
                ERROR = MPosErrorMessage.MPOS_E065;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE)
                ERROR = MPosErrorMessage.MPOS_E066;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.COMM_LINK_UNINITIALIZED)
                ERROR = MPosErrorMessage.MPOS_E067;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.BLUETOOTH_PERMISSION_DENIED)
                ERROR = MPosErrorMessage.MPOS_E068;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.TAMPER)
                ERROR = MPosErrorMessage.MPOS_E069;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.AUDIO_PERMISSION_DENIED)
                ERROR = MPosErrorMessage.MPOS_E070;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.TIMEOUT)
                ERROR = MPosErrorMessage.MPOS_E045;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.NFC_NOT_SUPPORTED)
                ERROR = MPosErrorMessage.MPOS_E071;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.NFC_PERMISSION_DENIED)
                ERROR = MPosErrorMessage.MPOS_E072;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.NFC_DISABLED)
                ERROR = MPosErrorMessage.MPOS_E073;
            else if (errorState == com.bbpos.bbdevice.BBDeviceController.Error.FAIL_TO_START_BT)
                ERROR = MPosErrorMessage.MPOS_E079;

            if (ERROR != null) {
                PosDeviceController.this.notifyError(ERROR);
            }
        }

        @Override
        public void onSessionInitialized() {
            MposHelper.log("70****onSessionInitialized  ");
        }

        @Override
        public void onSessionError(SessionError sessionError, String s) {
            MposHelper.log("71****onSessionError  " + sessionError + "--" + s);
        }

        @Override
        public void onAudioAutoConfigProgressUpdate(double v) {
            MposHelper.log("72****onAudioAutoConfigProgressUpdate  " + v);
        }

        @Override
        public void onAudioAutoConfigCompleted(boolean b, String s) {
            MposHelper.log("73****onAudioAutoConfigCompleted  " + b + "--" + s);
        }

        @Override
        public void onAudioAutoConfigError(AudioAutoConfigError audioAutoConfigError) {
            MposHelper.log("74****onAudioAutoConfigError  " + audioAutoConfigError);
        }

        @Override
        public void onNoAudioDeviceDetected() {
            MposHelper.log("75****onNoAudioDeviceDetected  ");
        }

        @Override
        public void onDeviceHere(boolean b) {
            MposHelper.log("76****onDeviceHere  " + b);
        }

        @Override
        public void onPowerDown() {
            MposHelper.log("77****onPowerDown  ");
        }

        @Override
        public void onPowerButtonPressed() {
            MposHelper.log("78****onPowerButtonPressed  ");
        }

        @Override
        public void onDeviceReset() {
            MposHelper.log("79****onDeviceReset  ");
        }

        @Override
        public void onEnterStandbyMode() {
            MposHelper.log("80****onEnterStandbyMode  ");
        }

        @Override
        public void onReturnNfcDataExchangeResult(boolean b, Hashtable<String, Object> hashtable) {
            MposHelper.log("81****onReturnNfcDataExchangeResult  " + b);
        }

        @Override
        public void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> hashtable) {
            MposHelper.log("82****onReturnNfcDetectCardResult  " + nfcDetectCardResult + "--" + hashtable);
        }

        @Override
        public void onReturnControlLEDResult(boolean b, String s) {
            MposHelper.log("83****onReturnControlLEDResult  " + b + "--" + s);
        }

        @Override
        public void onReturnVasResult(VASResult vasResult, Hashtable<String, String> hashtable) {
            MposHelper.log("84****onReturnVasResult  " + vasResult + "--" + hashtable);
        }

        @Override
        public void onRequestStartEmv() {
            MposHelper.log("85****onRequestStartEmv  ");
        }

        @Override
        public void onDeviceDisplayingPrompt() {
            MposHelper.log("86****onDeviceDisplayingPrompt  ");
        }

        @Override
        public void onRequestKeypadResponse() {
            MposHelper.log("87****onRequestKeypadResponse  ");
        }

        @Override
        public void onReturnDisplayPromptResult(DisplayPromptResult displayPromptResult) {
            MposHelper.log("88****onReturnDisplayPromptResult  " + displayPromptResult);
        }

        @Override
        public void onReturnFunctionKey(FunctionKey functionKey) {
            MposHelper.log("89****onReturnFunctionKey  " + functionKey);
        }

        @Override
        public void onBarcodeReaderConnected() {
            MposHelper.log("90****onBarcodeReaderConnected  ");
        }

        @Override
        public void onBarcodeReaderDisconnected() {
            MposHelper.log("91****onBarcodeReaderDisconnected  ");
        }

        @Override
        public void onReturnBarcode(String s) {
            MposHelper.log("92****onReturnBarcode  ");
        }

        @Override
        public void onReturnReversalData(String tlv) {
            MposHelper.log("17****onReturnReversalData  ");
        }

        @Override
        public void onReturnBatchData(String tlv) {
            MposHelper.log("16****onReturnBatchData  ");
        }

        @Override
        public void onReturnTransactionResult(TransactionResult transactionResult) {
            // Final outcome of the reader's transaction. TERMINATED and DECLINED depend on whether
            // confirmTransaction has run (transactionInProgress) and on what the host decided
            // (transactionApproved). Most other results show a message and send an error.
            MposHelper.log("15****onReturnTransactionResult  " + transactionResult.toString());

            // APPROVED clears the in-progress flag and resets without checking
            // transactionApproved.
            if (transactionResult == TransactionResult.APPROVED) {
                String message = PosDeviceController.this.context.getString(R.string.progress_transaction_approved);
                PosDeviceController.this.transactionInProgress = false;
                PosDeviceController.this.showDisplayText(message);
                PosDeviceController.this.callback.onReaderReset();
            } else if (transactionResult == TransactionResult.TERMINATED) {
                MposHelper.log("TERMINATED " + PosDeviceController.this.transactionInProgress + " " + PosDeviceController.this.transactionApproved);
                // After confirmTransaction: if the host had approved, the cancelled and reversing
                // messages are shown and onReaderReady is called; otherwise onReaderReset is
                // called. The in-progress flag is cleared first so a repeated result falls into
                // the error branch.
                if (PosDeviceController.this.transactionInProgress) {
                    PosDeviceController.this.transactionInProgress = false;
                    if (PosDeviceController.this.transactionApproved) {
                        MposHelper.log("Se somete reverso");
                        String message = PosDeviceController.this.context.getString(R.string.progress_transaction_canceled);
                        PosDeviceController.this.showDisplayText(message);
                        PosDeviceController.this.showDisplayText(PosDeviceController.this.context.getString(R.string.progress_reversing_transaction));
                        PosDeviceController.this.callback.onReaderReady();
                    }
                    else
                        PosDeviceController.this.callback.onReaderReset();
                } else {
                    // Before confirmation this is an error, except after stopTransaction, where
                    // the host already knows and nothing is shown or sent.
                    if (!PosDeviceController.this.transactionStopped) {
                        String message = PosDeviceController.this.context.getString(R.string.progress_transaction_terminated);
                        PosDeviceController.this.showDisplayText(message);
                        PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E038);
                    }
                }
            } else if (transactionResult == TransactionResult.DECLINED) {
                MposHelper.log("DECLINED " + PosDeviceController.this.transactionInProgress + " " + PosDeviceController.this.transactionApproved);
                // Same handling as TERMINATED once the host has answered. Before that, a decline
                // shows no message and goes to notifyError, which still stays silent while the
                // transaction is stopped.
                if (PosDeviceController.this.transactionInProgress) {
                    PosDeviceController.this.transactionInProgress = false;
                    if (PosDeviceController.this.transactionApproved) {
                        MposHelper.log("Se somete reverso");
                        String message = PosDeviceController.this.context.getString(R.string.progress_transaction_canceled);
                        PosDeviceController.this.showDisplayText(message);
                        PosDeviceController.this.showDisplayText(PosDeviceController.this.context.getString(R.string.progress_reversing_transaction));
                        PosDeviceController.this.callback.onReaderReady();
                    }
                    else
                        PosDeviceController.this.callback.onReaderReset();
                } else {
                    PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E038);
                }
            } else if (transactionResult == TransactionResult.CANCELED) {
                // A reader-side cancel shows the terminated message and reports MPOS_E039.
                String message = PosDeviceController.this.context.getString(R.string.progress_transaction_terminated);
                PosDeviceController.this.showDisplayText(message);
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E039);
            } else if (transactionResult == TransactionResult.TIMEOUT) {
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E076);
            } else if (transactionResult == TransactionResult.CAPK_FAIL) {
                // CAPK_FAIL, NOT_ICC, MISSING_MANDATORY_DATA and INVALID_ICC_DATA only change the
                // message; no error reaches the host for them.
                String message = PosDeviceController.this.context.getString(R.string.progress_capk_fail);
                PosDeviceController.this.showDisplayText(message);
            } else if (transactionResult == TransactionResult.NOT_ICC) {
                String message = PosDeviceController.this.context.getString(R.string.progress_not_icc);
                PosDeviceController.this.showDisplayText(message);
            } else if (transactionResult == TransactionResult.CARD_BLOCKED) {
                String message = PosDeviceController.this.context.getString(R.string.progress_card_blocked);
                PosDeviceController.this.showDisplayText(message);
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E043);
            } else if (transactionResult == TransactionResult.DEVICE_ERROR) {
                String message = PosDeviceController.this.context.getString(R.string.progress_device_error);
                PosDeviceController.this.showDisplayText(message);
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E041);
            } else if (transactionResult == TransactionResult.SELECT_APP_FAIL) {
                String message = PosDeviceController.this.context.getString(R.string.progress_select_app_fail);
                PosDeviceController.this.showDisplayText(message);
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E040);
            } else if (transactionResult == TransactionResult.CARD_NOT_SUPPORTED) {
                String message = PosDeviceController.this.context.getString(R.string.progress_card_not_supported);
                PosDeviceController.this.showDisplayText(message);
                PosDeviceController.this.notifyError(MPosErrorMessage.MPOS_E042);
            } else if (transactionResult == TransactionResult.MISSING_MANDATORY_DATA) {
                String message = PosDeviceController.this.context.getString(R.string.progress_missing_data);
                PosDeviceController.this.showDisplayText(message);
            } else if (transactionResult == TransactionResult.NO_EMV_APPS) {
                // No EMV applications is reported with the same message and error code as a
                // blocked card.
                String message = PosDeviceController.this.context.getString(R.string.progress_card_blocked);
                PosDeviceController.this.showDisplayText(message);
                notifyError(MPosErrorMessage.MPOS_E043);
            } else if (transactionResult == TransactionResult.INVALID_ICC_DATA) {
                String message = PosDeviceController.this.context.getString(R.string.progress_invalid_icc_data);
                PosDeviceController.this.showDisplayText(message);
            } else if (transactionResult == TransactionResult.APPLICATION_BLOCKED) {
                // The empty string clears the host's message before the error is sent.
                PosDeviceController.this.showDisplayText("");
                notifyError(MPosErrorMessage.MPOS_E077);
            } else if (transactionResult == TransactionResult.ICC_CARD_REMOVED) {
                // If the host had already approved, removal takes the reversal path through
                // onReaderReady. Otherwise cardRemoved is set so that a later approval in
                // confirmTransaction skips the reader, the message is cleared, and MPOS_E078 is
                // reported.
                if (PosDeviceController.this.transactionApproved)
                    PosDeviceController.this.callback.onReaderReady();
                else {
                    PosDeviceController.this.cardRemoved = true;
                    PosDeviceController.this.showDisplayText("");
                    notifyError(MPosErrorMessage.MPOS_E078);
                }
            }

        }

    }
}
