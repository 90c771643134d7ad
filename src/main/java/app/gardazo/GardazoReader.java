/*
 * Drives a Bluetooth card reader through the QPOSService SDK for pairing, card transactions,
 * firmware and EMV-configuration updates and power timers, and reports to a ReaderEvents callback.
 * Entry methods set flags and send one SDK request. The nested ServiceListener receives the SDK's
 * asynchronous answers and picks the next step from those flags. The transaction, serial-number
 * and update flows all begin with getQposInfo. Its answer fills infoDevice and then leads to a
 * firmware update, an EMV update, or getQposId, which either returns the serial number or starts
 * card detection. The static reversalPending, cancelled and connected flags decide what late
 * transaction callbacks report.
 */
package app.gardazo;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.gardazo.xpos.QPOSService;

import app.util.AssetFileLoader;
import app.util.AssetReader;
import app.util.MposHelper;
import app.util.PaymentFormatter;
import app.util.TlvParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.BeanCardInformation;
import mx.com.telvinix.mposintegration.beans.BeanTLV;
import mx.com.telvinix.mposintegration.beans.MPosBeanBondedDevices;
import mx.com.telvinix.mposintegration.beans.MPosBeanReader;
import mx.com.telvinix.mposintegration.beans.MPosError;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;
import mx.com.telvinix.mposintegration.enums.MPosQPOSProcess;
import mx.com.telvinix.mposintegration.enums.MPosReadingType;
import mx.com.telvinix.mposintegration.enums.ProcessStatus;
import mx.com.telvinix.mposintegration.enums.ReadingType;
import mx.com.telvinix.mposintegration.utilities.Constants;

import org.json.JSONObject;

/**
 * Lector Gardazo QPOS conectado por Bluetooth mediante el SDK QPOSService.
 */
public class GardazoReader implements Constants {

    /**
     * Receives every result, message and error. Only reportError and showDisplayText check it for
     * null; every other path calls it directly.
     */
    private ReaderEvents callback;
    /**
     * SDK handle, obtained in the constructor in Bluetooth mode. Every reader command goes through
     * it, and its answers arrive in ServiceListener.
     */
    private QPOSService qposService;
    private Context context;

    /**
     * Set when the reader asks for PIN entry in onRequestDisplay, and copied into the card info by
     * onRequestOnlineProcess. startTransaction clears it for each new sale.
     */
    private boolean chipAndPin;
    /**
     * Parsed contactlessAmount from startTransaction. It is read only as the limit in the
     * contactless amount check of onDoTradeResult.
     */
    private double amountValue;
    /**
     * Static, like cancelled and connected, so its value is shared by every GardazoReader
     * instance.
     */
    private static boolean reversalPending;
    /**
     * Reader clock value built in onQposInfoResult as yyyyMMddHHmmss (14 digits) just before
     * getQposId. It is sent back when the reader calls onRequestTime.
     */
    private String timestamp;
    /**
     * Digit-only amount produced by formatAmount and sent in onRequestSetAmount.
     * onRequestTransactionResult sets it to empty once a result arrives, so each sale takes its
     * amount from a fresh startTransaction.
     */
    private String amount;
    private MPosDeviceReader deviceReader;
    /**
     * Card data for the current read. onDoTradeResult replaces it with a new object, and
     * onRequestOnlineProcess fills that object for chip reads, so chip handling relies on
     * onDoTradeResult having run first.
     */
    private BeanCardInformation cardInfo;
    /**
     * True from startTransaction until an update starter or onRequestNoQposDetected clears it.
     * Only the latter turns it into an MPOS_E007 transaction error.
     */
    private boolean transactionStarted;
    /**
     * Static, so it is shared by every instance. stopTransaction sets it; startTransaction,
     * beginFirmwareUpdate and beginEmvUpdate clear it. While it is true, reportError sends nothing
     * and onRequestDisplay shows nothing.
     */
    private static boolean cancelled;
    /**
     * The approved flag given to confirmTransaction. When a TERMINATED or DECLINED result arrives
     * with a reversal pending, it chooses onReaderReady over onReaderReset.
     */
    private boolean transactionApproved;
    /**
     * Tells onQposInfoResult that the info request came from beginFirmwareUpdate. It is cleared
     * when that branch runs, or when onRequestNoQposDetected reports the lost reader to the
     * firmware callback.
     */
    private boolean updatingFirmware;
    /**
     * EMV counterpart of updatingFirmware. onQposInfoResult checks it after updatingFirmware, so
     * if both were set only the firmware branch would run.
     */
    private boolean updatingEmv;
    /**
     * Card interfaces chosen by the app. Null selects the all-interfaces NOTUP trade mode in
     * onQposIdResult and the combined prompt in onRequestWaitingUser. startTransaction does not
     * reset it, so it persists until setReadingType changes it.
     */
    private MPosReadingType readingType;
    /**
     * True when the reader's hardware version starts with A29, as computed in onQposInfoResult. It
     * selects the firmware threshold and upgrader file, the EMV profile, and the way the expiry
     * date is read in onRequestOnlineProcess.
     */
    private boolean cuteDevice;
    /**
     * Set by readSerialNumber so that onQposIdResult returns the device info instead of starting
     * card detection. onQposIdResult clears it after that single use.
     */
    private boolean readingSerialOnly;
    /**
     * Reader description, created anew before each getQposInfo and filled by onQposInfoResult and
     * onQposIdResult. It travels with the card data to onCardDataRead and alone to
     * onTransactionRead.
     */
    private MPosBeanReader infoDevice;
    /**
     * Last message chosen by onRequestDisplay or onRequestTransactionResult. A display code with
     * no mapping leaves it unchanged, so the previous text is shown again.
     */
    private String displayText;
    /**
     * Static, and set to true only by onRequestQposConnected. confirmTransaction reads it to
     * decide whether an approved result can still be sent to the reader.
     */
    private static boolean connected;
    /**
     * Currency code as given to startTransaction. onRequestSetAmount converts it with
     * currencyCodeToIso before handing it to the reader.
     */
    private String currencyCode;
    /**
     * Cashback amount after formatAmount. When it is non-null, onRequestSetAmount switches the
     * transaction type from GOODS to CASHBACK.
     */
    private String cashbackAmount;
    /**
     * Created for each transaction in startTransaction. onRequestSetAmount and
     * onRequestOnlineProcess use it, so both callbacks need startTransaction to have run on this
     * instance.
     */
    private PaymentFormatter amountFormatter;
    /**
     * Copy of stopTransaction's detectCard argument. On a TERMINATED result after a cancellation,
     * it decides whether the canceled message is shown and MPOS_E039 is passed to reportError.
     */
    private boolean stopRequested;
    /**
     * Poller started by performFirmwareUpdate. onUpdatePosFirmwareResult stops it on each final
     * status it recognizes.
     */
    private FirmwareProgressPoller firmwareThread;
    /** Última dirección MAC con la que se llamó a connectDevice(). */
    private String macAddress;
    /**
     * Which timer request is outstanding, set by setShutdownTime or setSleepTime.
     * onReturnSetSleepTimeResult and onSetSleepModeTime echo it back together with the reader's
     * success flag.
     */
    private MPosQPOSProcess pendingProcess;

    /**
     * The listener is registered together with a Handler built on the calling thread's Looper.
     * Looper.myLooper() returns null on a thread without a Looper, so construct this from a thread
     * that has one.
     */
    protected GardazoReader(Context context, ReaderEvents callback) {
        MposHelper.log("ReaderGardaZo instance");
        this.callback = callback;
        this.context = context;

        ServiceListener serviceListener = new ServiceListener();
        qposService = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH);
        qposService.setConext(context);
        Handler handler = new Handler(Looper.myLooper());
        qposService.initListener(handler, serviceListener);

    }

    /**
     * Logs the code and turns it into an MPosError, but delivers it only when no cancellation is
     * in effect and a callback exists. Errors raised after stopTransaction are therefore dropped.
     */
    private void reportError(MPosErrorMessage errorCode) {
        MposHelper.log("Service Error " + errorCode);
        MPosError err = MposHelper.getErrorMessage(context, errorCode);

        if (!cancelled && callback != null)
            callback.onError(err);

    }

    /**
     * Builds the error without delivering it. Callers pass the result to the callback themselves,
     * so it reaches the app even while cancelled is set.
     */
    private MPosError buildError(MPosErrorMessage errorCode) {
        MposHelper.log("Error " + errorCode);
        return MposHelper.getErrorMessage(context, errorCode);
    }

    /**
     * Turns a decimal amount into the digit string the reader takes by deleting the dots. For
     * example, 12.34 gives 1234 and 1.00 gives 100. 0.50 gives 050, which is below 100, so the
     * first character is dropped to give 50. 0.05 gives 005, then 05, and because 5 is below 10
     * only the last digit, 5, remains. Values of 1000000000 or more report MPOS_E144 and return
     * empty.
     */
    private String formatAmount(String transactionAmount) {
        // Se quitan los puntos del decimal
        String amount = transactionAmount.replace(".", "");
        MposHelper.log("monto " + amount);
        // Long.valueOf throws NumberFormatException if the text still holds anything but digits
        // once the dots are removed, and this happens before the range check.
        long longAmount = Long.valueOf(amount);
        MposHelper.log("monto long" + longAmount);


        if (Double.valueOf(amount) < 1000000000) {
            String amountADK = transactionAmount.replace(".", "");
            if (longAmount < 100) {
                MposHelper.log("monto longitud 3");
                amount = amountADK.substring(1);

                MposHelper.log("monto reducido " + amount);

                int x = Integer.valueOf(amount);
                if (x < 10) {
                    MposHelper.log("monto de centavos ");
                    amount = amount.substring(amount.length() - 1);
                }

            }
            MposHelper.log("monto con formato " + amount);

            return amount;

        } else {
            reportError(MPosErrorMessage.MPOS_E144);
            return "";
        }
    }

    /**
     * Forwards a progress message to onMessage when a callback exists. Unlike reportError it
     * ignores the cancelled flag, so a caller that must stay quiet after a stop, such as
     * onRequestDisplay, checks that flag itself.
     */
    private void showDisplayText(String message) {
        MposHelper.log("setDisplayText");
        if (callback != null) {

            callback.onMessage(message);
        }
    }

    /**
     * Marks a firmware update and asks for reader info. Once the battery check passes,
     * onQposInfoResult sees updatingFirmware and calls performFirmwareUpdate. transactionStarted
     * is cleared so that a lost reader is reported through the firmware progress callback rather
     * than as a transaction error.
     */
    protected void beginFirmwareUpdate() {
        updatingFirmware = true;
        cancelled = false;
        updatingEmv = false;
        transactionStarted = false;
        infoDevice = new MPosBeanReader();
        qposService.getQposInfo();
    }

    /**
     * Follows the same sequence as beginFirmwareUpdate but flags an EMV update instead. The
     * outcome reaches the app through onReturnUpdateDeviceSetting.
     */
    public void beginEmvUpdate() {
        // La actualización del EMV se hace en onQposInfoResult, tras obtener la info del lector.
        updatingFirmware = false;
        cancelled = false;
        updatingEmv = true;
        transactionStarted = false;
        infoDevice = new MPosBeanReader();
        qposService.getQposInfo();
    }

    /**
     * Compares the reader's firmware version against a fixed threshold. The version is read as a
     * long with its dots removed, so 1.2.3 becomes 123, and the cute model uses a higher
     * threshold. At or above the threshold the update is refused with MPOS_E151 and the link is
     * closed. Below it, with good battery, the model's upgrader asset is sent to the stored MAC
     * and the progress poller starts. With low battery it disconnects and reports MPOS_E150.
     */
    protected void performFirmwareUpdate() {

        long releasedVersion = 568400;

        if (cuteDevice) {
            releasedVersion = 5912024164L;
        }
        MposHelper.log("released version " + releasedVersion);
        MposHelper.log("device version " + infoDevice.getFirmwareVersion());
        MposHelper.log("device version sin puntos " + infoDevice.getFirmwareVersion().replace(".", ""));
        MposHelper.log("device version long " + Long.valueOf(infoDevice.getFirmwareVersion().replace(".", "")));


        // Si la versión del dispositivo ya es la actual no se actualiza.
        if (Long.valueOf(infoDevice.getFirmwareVersion().replace(".", "")) >= releasedVersion) {
            reportError(MPosErrorMessage.MPOS_E151);
            disconnect();

        } else if (infoDevice.hasGoodBattery()) {

            // The mini asset is always read first and replaced by the cute asset for the cute
            // model, so exactly one file is sent.
            byte[] file = AssetFileLoader.readAsset("upgrader_qpos_mini.asc",context);
            if(cuteDevice) {
                MposHelper.log("Se escoge asc cute");
                file = AssetFileLoader.readAsset("upgrader_qpos_cute.asc",context);
            }


          // Uses the MAC stored by the last connectDevice call. The poller starts right after the
          // request is issued and keeps polling until onUpdatePosFirmwareResult stops it.
          qposService.updatePosFirmware(file, macAddress);
            firmwareThread = new FirmwareProgressPoller();
            firmwareThread.start();

        } else {
            disconnect();
            reportError(MPosErrorMessage.MPOS_E150);
        }
    }

    /**
     * Lists paired readers without connecting to any. It reports MPOS_E004 when Bluetooth is off,
     * MPOS_E068 without the connect permission on Android 12 and later, and MPOS_E005 when nothing
     * suitable is paired. Otherwise it hands the filtered list to onReturnBondedDevices, and the
     * caller then picks one and calls connectDevice.
     */
    protected void promptForConnection() {
        MposHelper.log("prompForConnection");

        // Cleared first, so the shared flag is false on every exit from this method.
        connected = false;

        if (!MposHelper.isBluetoothEnabled()) {
            callback.onError(buildError(MPosErrorMessage.MPOS_E004));
            callback.onDeviceConnected(false);
            return;
        }

        // From API 31, reading bonded devices needs the BLUETOOTH_CONNECT runtime permission. This
        // path returns after onError alone, without calling onDeviceConnected(false).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MposHelper.log("Android 12 getBondedDevices");
            if (ActivityCompat.checkSelfPermission(context,Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
                MposHelper.log("No hay permisos");
                callback.onError(buildError(MPosErrorMessage.MPOS_E068));
                return;
            }
            MposHelper.log("pairedObjects " + BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray().length);
        }
        Object[] pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray();

        BluetoothDevice[] pairedObjects = new BluetoothDevice[pairedDevices.length];
        List<MPosBeanBondedDevices> pairedObjectsCopied = new ArrayList<>();
        MPosBeanBondedDevices beanBonded = null;

        if (pairedObjects.length == 0) {
            callback.onError(buildError(MPosErrorMessage.MPOS_E005));
            callback.onDeviceConnected(false);
        } else {
            for (int counter = 0; counter < pairedDevices.length; counter++) {
                beanBonded = new MPosBeanBondedDevices();
                pairedObjects[counter] = (BluetoothDevice) pairedDevices[counter];
                // Only devices whose name is non-null and contains one of the two fixed substrings
                // are offered; unnamed devices are skipped.
                if (pairedObjects[counter].getName() != null && (pairedObjects[counter].getName().contains("MPOS") || pairedObjects[counter].getName().contains("BANORTE"))) {
                    beanBonded.setName(pairedObjects[counter].getName());
                    beanBonded.setAddress(pairedObjects[counter].getAddress());
                    pairedObjectsCopied.add(beanBonded);
                }
            }

            // Bonded devices exist but none pass the name filter. This case is reported exactly
            // like having no bonded devices at all.
            if (pairedObjectsCopied.size() == 0) {
                callback.onError(buildError(MPosErrorMessage.MPOS_E005));
                callback.onDeviceConnected(false);
            } else if (pairedObjectsCopied.size() > 0) {
                callback.onReturnBondedDevices(pairedObjectsCopied);
            }
        }

    }

    /**
     * Either reports success at once or sends the model's EMV profile XML to the reader. The cute
     * model at or above its firmware threshold skips the upload and calls
     * onReturnUpdateDeviceSetting with null, the same value onReturnCustomConfigResult uses for
     * success.
     */
    private void updateEmvConfig() {
        MposHelper.log("updateSettingsDevice ");

        try {
            // Uses the same dot-stripped version comparison as performFirmwareUpdate, with the
            // cute threshold.
            if (cuteDevice && Long.valueOf(infoDevice.getFirmwareVersion().replace(".", ""))>= 5912024164L) {
                callback.onReturnUpdateDeviceSetting(null);
            } else {
                String file = "emv_profile_tlv_mini.xml";
                if (cuteDevice) {
                    file = "emv_profile_tlv_cute.xml";
                }
                final String emvFile = file;
                // The asset read and updateEMVConfigByXml run on a new thread. The surrounding try
                // covers only the version parse and the thread start, and on an exception there it
                // reports MPOS_E152.
                Thread update = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MposHelper.log("updating emv ");
                        MposHelper.log("file " + emvFile);
                        // new String(byte[]) decodes the asset bytes with the platform default
                        // charset.
                        qposService.updateEMVConfigByXml(new String(AssetReader.INSTANCE.readAsset(emvFile, context)));
                    }
                });
                update.start();
            }
        } catch (Exception ex) {
            MposHelper.logException(ex);
            callback.onReturnUpdateDeviceSetting(MposHelper.getErrorMessage(context, MPosErrorMessage.MPOS_E152));
        }

    }

    /**
     * Common end of every successful read. It shows the waiting-for-authorization message and then
     * hands the card and reader info to onCardDataRead. confirmTransaction later carries the
     * authorization result back to the reader.
     */
    private void deliverCardInformation(BeanCardInformation card, MPosBeanReader readerInfo) {
        MposHelper.log("setCardInformation");

        showDisplayText(context.getString(R.string.progress_waiting_authorization));
        callback.onCardDataRead(card, readerInfo);

    }

    /**
     * Remembers the MAC for later use by performFirmwareUpdate and onQposInfoResult, then starts
     * the connection on another thread. The listener's connection callbacks update connected
     * afterwards.
     */
    protected void connectDevice(String macAddress) {
        MposHelper.log("Mac a conectar " + macAddress);
        this.macAddress = macAddress;
        connectBluetoothAsync(macAddress);

    }

    /**
     * Clears the shared connected flag before asking the SDK to drop the link, so
     * confirmTransaction treats the reader as gone at once.
     */
    protected void disconnect() {
        connected = false;
        qposService.disconnectBT();
    }

    /**
     * Resets all per-transaction state and formats the sale and cashback amounts. If the sale
     * amount is accepted, it requests reader info, and onQposInfoResult then leads through
     * getQposId to card detection. An amount that formatAmount refuses stops the flow here, after
     * MPOS_E144 has been reported.
     */
    protected void startTransaction(String amountTransaction,
                                    String currencyCode,
                                    MPosDeviceReader deviceReader,
                                    String contactlessAmount,
                                    String cashbackAmount) {

        amount = amountTransaction;
        this.deviceReader = deviceReader;
        this.currencyCode = currencyCode;
        // Cleared here and set again only if the reader asks for a PIN during this transaction.
        chipAndPin = false;
         // contactlessAmount must parse as a double. It is kept for the contactless amount check in
         // onDoTradeResult.
         amountValue = Double.valueOf(contactlessAmount);
        this.cashbackAmount = cashbackAmount;
        cancelled = false;
        transactionApproved = false;
        updatingEmv = false;
        updatingFirmware = false;
          // Clearing the static flag here keeps a reversal left over from an earlier transaction
          // from changing how this transaction's results are reported.
          reversalPending = false;
             transactionStarted = true;
        amountFormatter = new PaymentFormatter();

        MposHelper.log("qué monto llega " + amountTransaction + " currencyCode " + this.currencyCode);
        amount = formatAmount(amountTransaction);
        // Cashback is optional. A null value keeps onRequestSetAmount on the GOODS type with an
        // empty cashback.
        if (cashbackAmount != null) {
            this.cashbackAmount = formatAmount(cashbackAmount);
        }
        // formatAmount returns an empty string only after reporting MPOS_E144, so in that case no
        // reader request is made and the progress message is not shown.
        if (!amount.equals("")) {
            infoDevice = new MPosBeanReader();
            qposService.getQposInfo();
            showDisplayText(context.getString(R.string.progress_init_transaction));
        }

    }

    /**
     * Requests reader info with readingSerialOnly set. onQposIdResult then returns infoDevice
     * through onTransactionRead and does not start card detection.
     */
    protected void readSerialNumber() {
        readingSerialOnly = true;
        infoDevice = new MPosBeanReader();

        qposService.getQposInfo();
    }

    /**
     * Cancels the current read. It shows the terminated message, sets the shared cancelled flag
     * that silences later errors and display updates, and asks the reader to reset. detectCard
     * decides what a later TERMINATED result shows.
     */
    protected void stopTransaction(boolean detectCard) {

        MposHelper.log("stopTransaction " + detectCard);

        showDisplayText(context.getString(R.string.progress_transaction_terminated));
        cancelled = true;
        stopRequested = detectCard;

        qposService.resetPosStatus();


    }

    /**
     * Passes the online authorization result to the reader and marks a reversal as pending until
     * the reader's final result clears it. If the result was approved but the reader is no longer
     * connected, nothing is sent; the reversing message is shown and onReaderReady is called at
     * once. Later, DECLINED or TERMINATED after an approval, an SDK error, or a disconnect all
     * lead to the same onReaderReady path. APPROVED clears the flag and calls onReaderReset.
     */
    protected void confirmTransaction(String emvData, boolean approved) {
        MposHelper.log("confirmTransaction " + emvData);

        // Set before the connected check and cleared again on the not-connected path, so the flag
        // stays true only while a result is on its way to the reader.
        reversalPending = true;
        transactionApproved = approved;
        MposHelper.log("isTransactionApproved " + transactionApproved);
        MposHelper.log("isConnected " + connected);
        if (transactionApproved && !connected) {
            MposHelper.log("No está conectada y se manda directamente el reverso");
            showDisplayText(context.getString(R.string.progress_reversing_transaction));
            reversalPending = false;
            callback.onReaderReady();
        } else {
            qposService.sendOnlineProcessResult(emvData);
        }

    }

    /**
     * Runs the SDK connect call on a new thread so it does not run on the caller's thread. The
     * arguments true and 25 are passed through unchanged.
     */
    private void connectBluetoothAsync(final String macAddress) {

        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                qposService.connectBluetoothDevice(true, 25, macAddress);

            }
        });
        connectThread.start();

    }

    /**
     * Answers onReturnEMVApplications. A null index cancels application selection; any other value
     * is an index into the list that was offered.
     */
    protected void selectApplication(Integer indexApp) {
        if (indexApp == null) {
            qposService.cancelSelectEmvApp();
        } else {
            qposService.selectEmvApp(indexApp);
        }
    }

    /**
     * Takes minutes and sends the value that MposHelper.minutesToSeconds returns. It records
     * PROCESS_SHUTDOWN_TIME so that the result callback can say which request it answers.
     */
    protected void setShutdownTime(int shutdownTime) {
        MposHelper.log("updateShutdownTime");

        shutdownTime = MposHelper.minutesToSeconds(shutdownTime);

        pendingProcess = MPosQPOSProcess.PROCESS_SHUTDOWN_TIME;

        qposService.setShutDownTime(shutdownTime);
    }

    /**
     * Works like setShutdownTime but for the sleep timer. Keep only one timer request outstanding
     * at a time, because a second call overwrites pendingProcess before the first result arrives.
     */
    protected void setSleepTime(int sleepTime) {
        MposHelper.log("updateSleepTime");

        sleepTime = MposHelper.minutesToSeconds(sleepTime);

        pendingProcess = MPosQPOSProcess.PROCESS_SLEEP_TIME;

        qposService.setSleepModeTime(sleepTime);
    }

    /**
     * The stored type takes effect at the next onQposIdResult and onRequestWaitingUser.
     * startTransaction does not reset it.
     */
    protected void setReadingType(MPosReadingType type) {
        readingType = type;
    }

    /**
     * Thread de polling del progreso de firmware; se detiene con requestStop().
     */
    class FirmwareProgressPoller extends Thread {
        /**
         * volatile because requestStop is called from the listener's thread while run() reads the
         * flag on this thread.
         */
        private volatile boolean stopped = false;

        public void requestStop() { stopped = true; }

        @Override
        public void run() {
            while (!stopped) {
                for (int i = 0; i < 100 && !stopped; i++) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        MposHelper.logException(ex);
                    }
                }
                if (stopped) break;
                int advance = qposService.getUpdateProgress();
                // Progress of 100 or more ends polling without a report. On success, the value 100
                // is sent by onUpdatePosFirmwareResult instead.
                if (advance >= 100) break;
                // This call runs on the worker thread, so the receiver must accept progress calls
                // coming from off the main thread.
                callback.onReturnFirmwareProcessResult(advance, ProcessStatus.UPDATING);
            }
        }
    }


    /**
     * Receives every SDK event. Most handlers only log; the ones that act read and update the
     * outer reader's fields.
     */
    class ServiceListener implements QPOSService.QPOSServiceListener {
        @Override
        public void getMifareCardVersion(Hashtable<String, String> arg0) {
            MposHelper.log("72**** getMifareCardVersion " + arg0);

        }

        @Override
        public void getMifareFastReadData(Hashtable<String, String> arg0) {
            MposHelper.log("73**** getMifareFastReadData " + arg0);
        }

        @Override
        public void getMifareReadData(Hashtable<String, String> arg0) {
            MposHelper.log("74**** getMifareReadData " + arg0);

        }

        @Override
        public void onAddKey(boolean arg0) {
            MposHelper.log("75**** onAddKey" + arg0);

        }

        @Override
        public void onBatchReadMifareCardResult(String arg0, Hashtable<String, List<String>> arg1) {
            MposHelper.log("63**** onBatchReadMifareCardResult " + arg0 + "--" + arg1.toString());

        }

        @Override
        public void onBatchWriteMifareCardResult(String arg0, Hashtable<String, List<String>> arg1) {
            MposHelper.log("64**** onBatchWriteMifareCardResult " + arg0 + "--" + arg1.toString());

        }

        @Override
        public void onBluetoothBoardStateResult(boolean arg0) {
            MposHelper.log("55**** onBluetoothBoardStateResult " + arg0);


        }

        @Override
        public void onBluetoothBondFailed() {
            MposHelper.log("33****onBluetoothBondFailed");

        }

        @Override
        public void onBluetoothBondTimeout() {
            MposHelper.log("34****onBluetoothBondTimeout");

        }

        @Override
        public void onBluetoothBonded() {
            MposHelper.log("35****onBluetoothBonded");

        }

        @Override
        public void onBluetoothBonding() {
            MposHelper.log("36****onBluetoothBonding");

        }

        @Override
        public void onCbcMacResult(String arg0) {
            MposHelper.log("50****onCbcMacResult " + arg0);

            if (arg0 != null) {
                "".equals(arg0);
            }

        }

        @Override
        public void onConfirmAmountResult(boolean arg0) {
            MposHelper.log("53****onConfirmAmountResult " + arg0);

        }

        @Override
        public void onD20StatusResult(String arg0) {
            MposHelper.log("****onD20StatusResult " + arg0);

        }

        @Override
        public void onDeviceFound(BluetoothDevice arg0) {
            MposHelper.log("56**** onDeviceFound " + arg0);

        }

        /**
         * Routes on how the card was presented. Chip cards continue with doEmvApp, and their data
         * is handled in onRequestOnlineProcess. Swipes and taps build the card info here from the
         * SDK's key-value data. NONE, NOT_ICC, BAD_SWIPE, NFC_DECLINED and NO_RESPONSE each report
         * their own error.
         */
        @Override
        public void onDoTradeResult(QPOSService.DoTradeResult arg0, Hashtable<String, String> arg1) {
            MposHelper.log("2****onDoTradeResult " + arg0);
            // A new object for each detection result, so fields from a previous card never carry
            // over into this one.
            cardInfo = new BeanCardInformation();

            if (arg0 == QPOSService.DoTradeResult.NONE) {
                reportError(MPosErrorMessage.MPOS_E030);
            } else if (arg0 == QPOSService.DoTradeResult.ICC) {
                showDisplayText(context.getString(R.string.progress_reading_card));

                qposService.doEmvApp(QPOSService.EmvOption.START);

            } else if (arg0 == QPOSService.DoTradeResult.NOT_ICC) {
                reportError(MPosErrorMessage.MPOS_E031);

            } else if (arg0 == QPOSService.DoTradeResult.BAD_SWIPE) {
                reportError(MPosErrorMessage.MPOS_E032);

            } else if (arg0 == QPOSService.DoTradeResult.MCR) {
                showDisplayText(context.getString(R.string.progress_swiping_card));

                // Swipe handling depends on formatID. The listed IDs and FF are only logged and
                // deliver nothing; any other ID is parsed into card info.
                String formatID = arg1.get("formatID");
                if (formatID.equals("31") || formatID.equals("40")
                    || formatID.equals("37")
                    || formatID.equals("17")
                    || formatID.equals("11")
                    || formatID.equals("10")) {
                 MposHelper.log("ID 31");
                } else if (formatID.equals("FF")) {
                   MposHelper.log("ID FF");
                } else {
                    MposHelper.log("ID otro");
                    String maskedPAN2 = arg1.get("maskedPAN");
                    String name = arg1.get("cardholderName");
                    String expirationDate = arg1.get("expiryDate");
                    // serialNo holds the ksn value and is only logged; the XML block uses trackksn
                    // instead.
                    String serialNo = arg1.get("ksn");
                    String serviceCode = arg1.get("serviceCode");
                    String track1 = arg1.get("encTrack1");
                    String track2 = arg1.get("encTrack2");
                    String trackksn = arg1.get("trackksn");

                    // A service code starting with 2 or 6 is refused with MPOS_E033, and nothing
                    // is delivered for that swipe.
                    if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
                        reportError(MPosErrorMessage.MPOS_E033);
                    } else {
                        try {
                            String trackOneEncrypted = track1;
                            String trackTwoEncrypted = track2;
                            MposHelper.log("ksn " + serialNo);
                            MposHelper.log("trackksn " + trackksn);

                            // The encrypted tracks and the track KSN are upper-cased, trimmed and
                            // wrapped in a small w_data XML block that becomes the card's TLV
                            // field. A missing track makes toUpperCase throw, and the catch
                            // reports that as MPOS_E034.
                            String xml = "<w_data>";
                            String t1 = "<t1>" + trackOneEncrypted.toUpperCase().trim() + "</t1>";
                            String t2 = "<t2>" + trackTwoEncrypted.toUpperCase().trim() + "</t2>";
                            String ksn = "<ksn>" + trackksn.toUpperCase().trim() + "</ksn>";
                            String data = xml + t1 + t2 + ksn + "</w_data>";

                            // An absent or blank cardholder name is replaced by the fixed
                            // placeholder CLIENTE. The NFC and chip paths apply the same rule.
                            if (name == null || name.trim().equals("")) {
                                name = "CLIENTE";
                            }

                            cardInfo.setCardHolderName("" + name);
                            cardInfo.setMaskedPan(maskedPAN2);
                            cardInfo.setCardExpiration(expirationDate);
                            cardInfo.setTlv(data);
                            cardInfo.setReadingType(ReadingType.SWIPE);

                            deliverCardInformation(cardInfo, infoDevice);

                        } catch (Exception ex) {
                            MposHelper.logException(ex);
                            reportError(MPosErrorMessage.MPOS_E034);
                        }

                    }
                }
            } else if (arg0 == QPOSService.DoTradeResult.NFC_ONLINE || arg0 == QPOSService.DoTradeResult.NFC_OFFLINE) {

                    showDisplayText(context.getString(R.string.progress_taping_card));

                    // Tag 82 is read from the reader before the formatID branch. It later decides
                    // between a contactless swipe and a contactless chip reading.
                    Hashtable<String, String> decodeData = qposService.getICCTag(1, 1, "82");
                    String enmvTagResult = decodeData.get("tlv");
                    MposHelper.log("tag82: " + enmvTagResult);

                    String formatID = arg1.get("formatID");
                    // Uses the same formatID list as the swipe branch, negated. Those IDs deliver
                    // nothing on a tap, while FF, which the swipe branch only logs, is parsed
                    // here.
                    if (!(formatID.equals("31") || formatID.equals("40")
                        || formatID.equals("37")
                        || formatID.equals("17")
                        || formatID.equals("11")
                        || formatID.equals("10"))) {
                        MposHelper.log("ID Otro NFC");
                        String maskedPAN2 = arg1.get("maskedPAN");
                        String expirationDate = arg1.get("expiryDate");
                        String name = arg1.get("cardholderName");

                        try {

                            // This batch TLV becomes the card's TLV only when the tag 82 check
                            // selects CONTACTLESS_CHIP.
                            String resultInfoTlv = qposService.getNFCBatchData().get("tlv");

                            if (name == null || name.trim().equals("")) {
                                name = "CLIENTE";
                            }

                            // Validación de monto AMEX
                            if (maskedPAN2 != null && maskedPAN2.startsWith("3")
                                && maskedPAN2.length() == 15) {
                                // The limit check applies only to a 15-digit masked PAN beginning
                                // with 3.
                                MposHelper.log("Es AMEX NFC");
                                MposHelper.log("Valor de monto " + amount);
                                // amount is the formatted digit string from formatAmount, and
                                // amountValue is the parsed contactlessAmount. When the first is
                                // larger, the read is refused with MPOS_E061 and nothing is
                                // delivered.
                                if (Double.valueOf(amount) > amountValue) {
                                    // For example, a formatted amount of 1234 (from 12.34) against
                                    // a contactlessAmount of 500 gives 1234 > 500, so the tap is
                                    // refused. With a contactlessAmount of 1500 the read proceeds.
                                    reportError(MPosErrorMessage.MPOS_E061);
                                    return;
                                }


                            }

                            String track1 = arg1.get("encTrack1");
                            String track2 = arg1.get("encTrack2");
                            String trackksn = arg1.get("trackksn");
                            String xml = "<w_data>";
                            String t1 = "<t1>" + track1.toUpperCase().trim() + "</t1>";
                            String t2 = "<t2>" + track2.toUpperCase().trim() + "</t2>";
                            String ksn = "<ksn>" + trackksn.toUpperCase().trim() + "</ksn>";
                            String data = xml + t1 + t2 + ksn + "</w_data>";


                            cardInfo.setCardHolderName("" + name);
                            cardInfo.setMaskedPan(maskedPAN2);
                            cardInfo.setCardExpiration(expirationDate);

                            // When the tag 82 TLV equals this fixed value, the tap is recorded as
                            // CONTACTLESS_SWIPE with the track XML. Any other value gives
                            // CONTACTLESS_CHIP with the batch TLV.
                            if (enmvTagResult.equals("82021800")) {
                                cardInfo.setReadingType(ReadingType.CONTACTLESS_SWIPE);
                                cardInfo.setTlv(data);
                            } else {
                                cardInfo.setReadingType(ReadingType.CONTACTLESS_CHIP);

                                cardInfo.setTlv(resultInfoTlv);
                            }
                            deliverCardInformation(cardInfo, infoDevice);
                        } catch (Exception ex) {
                            MposHelper.logException(ex);
                            reportError(MPosErrorMessage.MPOS_E034);
                        }
                    }


            } else if (arg0 == QPOSService.DoTradeResult.NFC_DECLINED) {
                reportError(MPosErrorMessage.MPOS_E035);
            } else if (arg0 == QPOSService.DoTradeResult.NO_RESPONSE) {
                reportError(MPosErrorMessage.MPOS_E036);
            }

        }

        @Override
        public void onEmvICCExceptionData(String arg0) {
            MposHelper.log("44****onEmvICCExceptionData " + arg0);

        }

        @Override
        public void onEncryptData(String arg0) {
            MposHelper.log("76**** onEncryptData " + arg0);

        }

        /**
         * Maps each listed SDK error to its MPOS code; any other value leaves the code null, and
         * nothing is reported. While a reversal is pending, any SDK error instead ends the
         * transaction through onReaderReady with a fixed reversing message, and the mapped code is
         * not reported.
         */
        @Override
        public void onError(QPOSService.Error arg0) {
            MposHelper.log("18****onError " + arg0);

            MPosErrorMessage mPosError = null;
            if (arg0 == QPOSService.Error.CMD_NOT_AVAILABLE) {
                mPosError = MPosErrorMessage.MPOS_E044;
            } else if (arg0 == QPOSService.Error.TIMEOUT) {
                mPosError = MPosErrorMessage.MPOS_E045;
            } else if (arg0 == QPOSService.Error.DEVICE_RESET) {
                mPosError = MPosErrorMessage.MPOS_E046;
            } else if (arg0 == QPOSService.Error.UNKNOWN) {
                mPosError = MPosErrorMessage.MPOS_E047;
            } else if (arg0 == QPOSService.Error.DEVICE_BUSY) {
                mPosError = MPosErrorMessage.MPOS_E048;
            } else if (arg0 == QPOSService.Error.INPUT_OUT_OF_RANGE) {
                mPosError = MPosErrorMessage.MPOS_E049;
            } else if (arg0 == QPOSService.Error.INPUT_INVALID_FORMAT) {
                mPosError = MPosErrorMessage.MPOS_E050;
            } else if (arg0 == QPOSService.Error.INPUT_ZERO_VALUES) {
                mPosError = MPosErrorMessage.MPOS_E051;
            } else if (arg0 == QPOSService.Error.INPUT_INVALID) {
                mPosError = MPosErrorMessage.MPOS_E052;
            } else if (arg0 == QPOSService.Error.CASHBACK_NOT_SUPPORTED) {
                mPosError = MPosErrorMessage.MPOS_E053;
            } else if (arg0 == QPOSService.Error.CRC_ERROR) {
                mPosError = MPosErrorMessage.MPOS_E054;
            } else if (arg0 == QPOSService.Error.COMM_ERROR) {
                mPosError = MPosErrorMessage.MPOS_E055;
            } else if (arg0 == QPOSService.Error.MAC_ERROR) {
                mPosError = MPosErrorMessage.MPOS_E056;
            } else if (arg0 == QPOSService.Error.APP_SELECT_TIMEOUT) {
                mPosError = MPosErrorMessage.MPOS_E057;
            } else if (arg0 == QPOSService.Error.CMD_TIMEOUT) {
                mPosError = MPosErrorMessage.MPOS_E058;
            } else if (arg0 == QPOSService.Error.AMOUNT_OUT_OF_LIMIT) {
                mPosError = MPosErrorMessage.MPOS_E059;
            } else if (arg0 == QPOSService.Error.ICC_ONLINE_TIMEOUT) {
                mPosError = MPosErrorMessage.MPOS_E060;
            }

            if (reversalPending) {
                reversalPending = false;
                showDisplayText("Reversando transacción");
                callback.onReaderReady();

            } else {
                if (mPosError != null) {
                    reportError(mPosError);
                }
            }
        }

        @Override
        public void onFinishMifareCardResult(boolean arg0) {
            MposHelper.log("77**** onFinishMifareCardResult " + arg0);

        }

        @Override
        public void onGetBuzzerStatusResult(String arg0) {
            MposHelper.log("68**** onGetBuzzerStatusResult " + arg0);

        }

        @Override
        public void onGetCardNoResult(String arg0) {
            MposHelper.log("25****onGetCardNoResult");

        }

        @Override
        public void onGetDevicePubKey(String arg0) {
            MposHelper.log("84**** onGetDevicePubKey " + arg0);

        }

        @Override
        public void onGetInputAmountResult(boolean arg0, String arg1) {
            MposHelper.log("46****onGetInputAmountResult " + arg0 + " -- " + arg1);

        }

        @Override
        public void onGetKeyCheckValue(List<String> arg0) {
            MposHelper.log("83**** onGetKeyCheckValue " + arg0);

        }

        @Override
        public void onGetPosComm(int arg0, String arg1, String arg2) {
            MposHelper.log("41****onGetPosComm " + arg0 + " -- " + arg1 + " -- " + arg2);

        }

        @Override
        public void onGetShutDownTime(String arg0) {
            MposHelper.log("78**** onGetShutDownTime " + arg0);
        }

        @Override
        public void onGetSleepModeTime(String arg0) {
            MposHelper.log("79****onGetSleepModeTime " + arg0);

        }

        @Override
        public void onLcdShowCustomDisplay(boolean arg0) {
            MposHelper.log("38****onLcdShowCustomDisplay " + arg0);

        }

        @Override
        public void onOperateMifareCardResult(Hashtable<String, String> arg0) {
            MposHelper.log("80**** onOperateMifareCardResult " + arg0);

        }

        @Override
        public void onPinKey_TDES_Result(String arg0) {
            MposHelper.log("42****onPinKey_TDES_Result " + arg0);

        }

        @Override
        public void onQposCertificateInfoResult(List arg0) {
            MposHelper.log("****onQposCertificateInfoResult " + arg0);

        }

        @Override
        public void onQposDoGetTradeLog(String arg0, String arg1) {
            MposHelper.log("81**** onQposDoGetTradeLog " + arg0);

        }

        @Override
        public void onQposDoGetTradeLogNum(String arg0) {
            MposHelper.log("85**** onQposDoGetTradeLogNum " + arg0);

        }

        @Override
        public void onQposDoSetRsaPublicKey(boolean arg0) {
            MposHelper.log("86**** onQposDoSetRsaPublicKey " + arg0);

        }

        @Override
        public void onQposDoTradeLog(boolean arg0) {
            MposHelper.log("87**** onQposDoTradeLog " + arg0);

        }

        @Override
        public void onQposGenerateSessionKeysResult(Hashtable<String, String> arg0) {
            MposHelper.log("88**** onQposGenerateSessionKeysResult " + arg0);

        }

        /**
         * Final step of the info flow. It stores the serial, using an empty string when posId is
         * absent. It then either returns infoDevice for a serial-only request, or sets the trade
         * mode, encrypted PAN and a setPanMaskFormat(8, 4) mask and starts detection with
         * doCheckCard(120).
         */
        @Override
        public void onQposIdResult(Hashtable<String, String> arg0) {
            MposHelper.log("7****onQposIdResult**** " + arg0);

            String posId = arg0.get("posId") == null ? "" : arg0.get("posId");
            MposHelper.log("posID " + posId);
            infoDevice.setSerialNumber(posId);
            if (readingSerialOnly) {
                readingSerialOnly = false;
                callback.onTransactionRead(infoDevice, false);
            } else {
                // A readingType that matches none of these branches leaves setCardTradeMode
                // uncalled for this check.
                if (readingType == null) {
                    qposService.setCardTradeMode(QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD_NOTUP);
                   } else if (readingType == MPosReadingType.CHIP) {
                    qposService.setCardTradeMode(QPOSService.CardTradeMode.ONLY_INSERT_CARD);
                } else if (readingType == MPosReadingType.SWIPE) {
                    qposService.setCardTradeMode(QPOSService.CardTradeMode.ONLY_SWIPE_CARD);
                } else if (readingType == MPosReadingType.NFC) {
                    qposService.setCardTradeMode(QPOSService.CardTradeMode.ONLY_TAP_CARD);
                } else if (readingType == MPosReadingType.CHIP) {
                    qposService.setCardTradeMode(QPOSService.CardTradeMode.ONLY_INSERT_CARD);
                } else if (readingType == MPosReadingType.ALL_NFC_UP) {
                    qposService.setCardTradeMode(QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD);
                }

                // PAN encryption and masking are set before every card check, not once per
                // connection.
                qposService.setPanStatus(QPOSService.PanStatus.ENCRYPTED);
                qposService.setPanMaskFormat(8, 4);
                qposService.doCheckCard(120);
            }

        }

        /**
         * Fills infoDevice from the info map, using empty strings for absent keys, and sets
         * cuteDevice. A battery level below 10 percent stops every flow with MPOS_E037. Otherwise
         * the pending flags choose a firmware update, an EMV update, or the serial-number request
         * that leads to card detection.
         */
        @Override
        public void onQposInfoResult(Hashtable<String, String> arg0) {
            MposHelper.log("3****onQposInfoResult " + arg0);

            String bootLoaderVersion = arg0.get("bootloaderVersion") == null ? "" : arg0.get("bootloaderVersion");
            String firmwareVersion = arg0.get("firmwareVersion") == null ? "" : arg0.get("firmwareVersion");
            // The isSupportedTrack variables hold isCharging, batteryPercentage and
            // hardwareVersion, in that order.
            String isSupportedTrack1 = arg0.get("isCharging") == null ? "" : arg0.get("isCharging");
            String isSupportedTrack2 = arg0.get("batteryPercentage") == null ? "" : arg0.get("batteryPercentage");
            String isSupportedTrack3 = arg0.get("hardwareVersion") == null ? "" : arg0.get("hardwareVersion");

            // The percent sign is stripped so the value parses as an integer below; for example,
            // 85% becomes 85.
            isSupportedTrack2 = isSupportedTrack2.replace("%", "");
            infoDevice.setBootLoaderVersion(bootLoaderVersion);
            infoDevice.setFirmwareVersion(firmwareVersion);
            infoDevice.setHardwareVersion(isSupportedTrack3);
            infoDevice.setLevelBattery(isSupportedTrack2);
            infoDevice.setHasKeyboard(true);
            infoDevice.setContactless(true);

            // Only the exact text true sets onCharging; any other value leaves it unset on the new
            // bean.
            if (isSupportedTrack1.equals("true")) {
                infoDevice.setOnCharging(true);
            }

            infoDevice.setModelDevice("QPOS");
            infoDevice.setMarkDevice("GARDAZO");
            // The MAC from the last connectDevice call, or null if this instance never connected
            // through it.
            infoDevice.setMac(macAddress);

            cuteDevice = infoDevice.getHardwareVersion().startsWith("A29");
            infoDevice.setCute(cuteDevice);

            MposHelper.log("QPOS infoDevice " + infoDevice.toString());

            if (Integer.parseInt(isSupportedTrack2) < 10) {
                reportError(MPosErrorMessage.MPOS_E037);
            } else {
                if (updatingFirmware) {
                    updatingFirmware = false;
                    MposHelper.log("Se obtiene info del lector y se procede a actualizar firmware");
                    performFirmwareUpdate();

                } else if (updatingEmv) {
                    updatingEmv = false;
                    MposHelper.log("Se obtiene info del lector y se procede a actualizar emv");
                    updateEmvConfig();
                } else {
                    timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
                    qposService.getQposId();
                }

            }

        }

        @Override
        public void onQposInitModeResult(boolean arg0) {
            MposHelper.log("****onQposInitModeResult " + arg0);

        }

        @Override
        public void onQposIsCardExist(boolean arg0) {
            MposHelper.log("54****onQposIsCardExist " + arg0);


        }

        @Override
        public void onQposIsCardExistInOnlineProcess(boolean arg0) {
            MposHelper.log("****onQposIsCardExistInOnlineProcess " + arg0);


        }

        @Override
        public void onQposKsnResult(Hashtable<String, String> arg0) {
            MposHelper.log("89**** onQposKsnResult " + arg0);

        }

        @Override
        public void onQposPinMapSyncResult(boolean arg0, boolean arg1) {
            MposHelper.log("****onQposPinMapSyncResult " + arg0 + " " + arg1);

        }

        @Override
        public void onQposRequestPinResult(List<String> arg0, int arg1) {
            MposHelper.log("****onQposRequestPinResult " + arg0 + " " + arg1);

        }

        @Override
        public void onQposRequestPinStartResult(List arg0) {
            MposHelper.log("****onQposRequestPinStartResult " + arg0);

        }

        @Override
        public void onQposTestCommandResult(boolean arg0, String arg1) {
            MposHelper.log("****onQposTestCommandResult " + arg0 + " " + arg1);

        }

        @Override
        public void onQposTestSelfCommandResult(boolean arg0, String arg1) {
            MposHelper.log("****onQposTestSelfCommandResult " + arg0 + " " + arg1);

        }

        @Override
        public void onReadBusinessCardResult(boolean arg0, String arg1) {
            MposHelper.log("51****onReadBusinessCardResult " + arg0 + " -- " + arg1);

        }

        @Override
        public void onReadGasCardResult(boolean arg0, String arg1) {
            MposHelper.log("****onReadGasCardResult " + arg0 + " " + arg1);

        }

        @Override
        public void onReadMifareCardResult(Hashtable<String, String> arg0) {
            MposHelper.log("90**** onReadMifareCardResult " + arg0);

        }

        @Override
        public void onRequestBatchData(String arg0) {
            MposHelper.log("5****onRequestBatchData");

        }

        @Override
        public void onRequestCalculateMac(String arg0) {
            MposHelper.log("26****onRequestCalculateMac " + arg0);

        }

        @Override
        public void onRequestDevice() {
            MposHelper.log("82**** onRequestDevice ");

        }

        @Override
        public void onRequestDeviceScanFinished() {
            MposHelper.log("91**** onRequestDeviceScanFinished ");

        }

        /**
         * Translates the reader's display codes into localized messages. The two PIN prompts also
         * set chipAndPin, which onRequestOnlineProcess copies into the card info. No message is
         * forwarded after stopTransaction.
         */
        @Override
        public void onRequestDisplay(QPOSService.Display arg0) {

            MposHelper.log("13****onRequestDisplay " + arg0);

            // The empty string is still forwarded, so onMessage receives an empty text for this
            // code.
            if (arg0 == QPOSService.Display.CLEAR_DISPLAY_MSG) {
                displayText = "";
            } else if (arg0 == QPOSService.Display.PLEASE_WAIT) {
                displayText = context.getString(R.string.progress_please_wait);
            } else if (arg0 == QPOSService.Display.REMOVE_CARD) {
                displayText = context.getString(R.string.progress_please_remove_card);
            } else if (arg0 == QPOSService.Display.TRY_ANOTHER_INTERFACE) {
                displayText = context.getString(R.string.progress_try_another_interface);
            } else if (arg0 == QPOSService.Display.PROCESSING) {
                displayText = context.getString(R.string.progress_in_process);
            } else if (arg0 == QPOSService.Display.INPUT_PIN_ING) {
                displayText = context.getString(R.string.progress_insert_pin);
                chipAndPin = true;

            } else if (arg0 == QPOSService.Display.MAG_TO_ICC_TRADE) {
                displayText = context.getString(R.string.progress_insert_chip);

            } else if (arg0 == QPOSService.Display.CARD_REMOVED) {
                displayText = context.getString(R.string.progress_card_removed);

            } else if (arg0 == QPOSService.Display.INPUT_OFFLINE_PIN_ONLY) {
                displayText = context.getString(R.string.progress_insert_pin);
                chipAndPin = true;
            } else if (arg0 == QPOSService.Display.TRANSACTION_TERMINATED) {
                displayText = context.getString(R.string.progress_transaction_terminated);
            }
            if (!cancelled)
                showDisplayText(displayText);

        }

        @Override
        public void onRequestFinalConfirm() {
            MposHelper.log("14****onRequestFinalConfirm");

        }

        /**
         * Answers true unconditionally, so the reader continues to the online step.
         */
        @Override
        public void onRequestIsServerConnected() {
            MposHelper.log("10****onRequestIsServerConnected");
            qposService.isServerConnected(true);

        }

        @Override
        public void onRequestNFCBatchData(QPOSService.TransactionResult transactionResult, String s) {
            MposHelper.log("****onRequestNFCBatchData " + transactionResult + " " + s);

        }

        /**
         * Reports the disconnect and then notifies only the first active flow, checked in the
         * order transaction, firmware update, EMV update, clearing that flow's flag. With no flow
         * active, only onDeviceConnected(false) is sent.
         */
        @Override
        public void onRequestNoQposDetected() {
            MposHelper.log("15****onRequestNoQposDetected");
            connected = false;
            callback.onDeviceConnected(connected);
            if (transactionStarted) {
                transactionStarted = false;
                callback.onError(buildError(MPosErrorMessage.MPOS_E007));
            } else if (updatingFirmware) {
                updatingFirmware = false;
                callback.onReturnFirmwareProcessResult(0, ProcessStatus.NO_CONNECTED);
            } else if (updatingEmv) {
                updatingEmv = false;
                callback.onReturnUpdateDeviceSetting(buildError(MPosErrorMessage.MPOS_E007));
            }

        }

        /**
         * Reported as MPOS_E005, the same code used when no paired reader is found. The connected
         * flag is not changed here.
         */
        @Override
        public void onRequestNoQposDetectedUnbond() {
            MposHelper.log("15.2****onRequestNoQposDetectedUnbond");
            callback.onError(buildError(MPosErrorMessage.MPOS_E005));

        }

        /**
         * Completes a chip read from the reader's TLV string. Tag C4 gives the masked PAN, 5F20
         * the name (decoded with hexToUtf8) and 5F24 the expiry, and the tag 8E TLV is appended to
         * the raw data. Any exception is only logged, and deliverCardInformation runs anyway with
         * whatever fields were already set.
         */
        @Override
        public void onRequestOnlineProcess(String arg0) {
            MposHelper.log("11****onRequestOnlineProcess");
            try {

                List<BeanTLV> listTlv = TlvParser.parseTlv(arg0);
                BeanTLV tlv = TlvParser.findTlv(listTlv, "C4");
                BeanTLV name = TlvParser.findTlv(listTlv, "5F20");

                String expirationDate;

                if (cuteDevice) {
                    // On the cute model, expiry is taken from the reader's own tag 5F24 TLV string
                    // from character 6 onward, not from the parsed list.
                    String datosExpirationDate = new JSONObject(qposService.getICCTag(0, 1, "5F24")).get("tlv").toString();
                    // A TLV string starts with the four-character tag 5F24 and a two-character
                    // length, so substring(6) keeps only the value characters.
                    expirationDate = datosExpirationDate.substring(6);
                } else {
                    expirationDate = TlvParser.findTlv(listTlv, "5F24").value;
                }

                Hashtable<String, String> tag8E_infoS = qposService.getICCTag(0, 1, "8E");

                JSONObject jsonObject = new JSONObject(tag8E_infoS);

                // The name is decoded from the trimmed value only to test whether it is blank. A
                // name that is not blank is decoded again from the untrimmed value.
                String cardHolderName = name == null ? null : amountFormatter.hexToUtf8(name.value.trim());

                if (cardHolderName == null || cardHolderName.trim().equals("")) {
                    cardHolderName = "CLIENTE";
                } else {
                    cardHolderName = amountFormatter.hexToUtf8(name.value);
                }
                // The raw TLV and the 8E TLV text are joined with no separator.
                cardInfo.setTlv(arg0 + jsonObject.get("tlv").toString());
                // Only the first four characters of the expiry are used, as two pairs; for
                // example, 123456 becomes 12/34.
                cardInfo.setCardExpiration(expirationDate.substring(0, 2) + "/" + expirationDate.substring(2, 4));
                cardInfo.setCardHolderName(cardHolderName);
                cardInfo.setMaskedPan(tlv.value);
                cardInfo.setReadingType(ReadingType.CHIP);
                if (chipAndPin) {
                    cardInfo.setChipAndPin(true);
                }

            } catch (Exception ex) {
                MposHelper.logException(ex);
            }
            deliverCardInformation(cardInfo, infoDevice);

        }

        /**
         * Sets the shared connected flag that confirmTransaction checks, and tells the app.
         */
        @Override
        public void onRequestQposConnected() {
            MposHelper.log("16****onRequestQposConnected");
            connected = true;

            callback.onDeviceConnected(connected);


        }

        /**
         * A disconnect while a reversal is pending finishes the transaction through onReaderReady.
         * onError and confirmTransaction use the same path when the reader cannot take the result.
         */
        @Override
        public void onRequestQposDisconnected() {
            MposHelper.log("17****onRequestQposDisconnected");
            connected = false;
            callback.onDeviceConnected(connected);
            if (reversalPending) {
                reversalPending = false;
                showDisplayText("Reversando transacción");

                callback.onReaderReady();
            }
        }

        /**
         * A single application is selected at once. With several, the list goes to the app, which
         * must answer through selectApplication.
         */
        @Override
        public void onRequestSelectEmvApp(ArrayList<String> arg0) {
            MposHelper.log("8****onRequestSelectEmvApp**** " + arg0);

            if (arg0.size() == 1) {
                qposService.selectEmvApp(0);
            } else {
                callback.onReturnEMVApplications(arg0);
            }

        }

        @Override
        public void onRequestSendTR31KeyResult(boolean arg0) {
            MposHelper.log("****onRequestSendTR31KeyResult " + arg0);

        }

        /**
         * Answers the reader's amount request with the formatted amount, the optional cashback and
         * the ISO currency. With a cashback of 2.50, formatted to 250, the call becomes
         * setAmount(amount, 250, code, CASHBACK). Without cashback, the cashback is empty and the
         * type is GOODS.
         */
        @Override
        public void onRequestSetAmount() {
            MposHelper.log("9****onRequestSetAmount****");
            QPOSService.TransactionType transactionType = QPOSService.TransactionType.GOODS;

            // The field currencyCode is read through GardazoReader.this because this local
            // variable shadows it. The value is converted with currencyCodeToIso before being
            // sent.
            String currencyCode = amountFormatter.currencyCodeToIso(GardazoReader.this.currencyCode);

            String cashbackA = "";
            if (cashbackAmount != null) {
                cashbackA = cashbackAmount;
                transactionType = QPOSService.TransactionType.CASHBACK;
            }
            MposHelper.log("Se setea amount " + amount + " - " + cashbackA + " - " + currencyCode + " - " + transactionType);

            qposService.setAmount(amount, cashbackA, currencyCode, transactionType);


        }

        @Override
        public void onRequestSetPin() {
            MposHelper.log("30****onRequestSetPin");

        }

        @Override
        public void onRequestSignatureResult(byte[] arg0) {
            MposHelper.log("27****onRequestSignatureResult " + arg0);

        }

        /**
         * Sends the timestamp captured in onQposInfoResult. It is null if that branch has not yet
         * run on this instance.
         */
        @Override
        public void onRequestTime() {
            MposHelper.log("12****onRequestTime");
            qposService.sendTime(timestamp);

        }

        @Override
        public void onRequestTransactionLog(String arg0) {
            MposHelper.log("6****onRequestTransactionLog**** " + arg0);

        }

        /**
         * Ends a transaction. APPROVED clears any pending reversal and calls onReaderReset.
         * TERMINATED and DECLINED check first for a pending reversal, then for a cancellation, and
         * otherwise report MPOS_E038. The other results show a message, and some of them also
         * report an error.
         */
        @Override
        public void onRequestTransactionResult(QPOSService.TransactionResult arg0) {
            MposHelper.log("4****onRequestTransactionResult " + arg0);

            if (arg0 == QPOSService.TransactionResult.APPROVED) {
                displayText = context.getString(R.string.progress_transaction_approved);
                reversalPending = false;

                showDisplayText(displayText);
                callback.onReaderReset();
            } else if (arg0 == QPOSService.TransactionResult.TERMINATED) {
                MposHelper.log("4****TERMINATED " + reversalPending + " " + transactionApproved + " " + stopRequested);

                // A TERMINATED reply to confirmTransaction. An approved outcome goes to
                // onReaderReady with the reversing message; a declined one goes to onReaderReset.
                if (reversalPending) {
                    reversalPending = false;

                    if (transactionApproved) {
                        MposHelper.log("Se somete reverso_TERMINATED");
                        displayText = context.getString(R.string.progress_transaction_canceled);

                        showDisplayText(context.getString(R.string.progress_reversing_transaction));

                        callback.onReaderReady();
                    } else {
                        callback.onReaderReset();
                    }


                } else if (cancelled) {
                    // Only when stopTransaction was called with detectCard true is the canceled
                    // message shown and MPOS_E039 passed to reportError.
                    if (stopRequested) {
                        displayText = context.getString(R.string.progress_transaction_canceled);

                        showDisplayText(displayText);
                        reportError(MPosErrorMessage.MPOS_E039);
                    }

                } else {
                    displayText = context.getString(R.string.progress_transaction_terminated);
                    showDisplayText(displayText);
                    reportError(MPosErrorMessage.MPOS_E038);
                }

            } else if (arg0 == QPOSService.TransactionResult.DECLINED) {
                MposHelper.log("4****DECLINED " + reversalPending + " " + transactionApproved);
                if (reversalPending) {
                    reversalPending = false;

                    if (transactionApproved) {
                        MposHelper.log("Se somete reverso");
                        displayText = context.getString(R.string.progress_transaction_canceled);

                        showDisplayText(context.getString(R.string.progress_reversing_transaction));
                        callback.onReaderReady();
                    } else {
                        callback.onReaderReset();
                    }


                } else if (cancelled) {
                    // A decline after stopTransaction only clears displayText. Nothing is shown or
                    // reported.
                    displayText = "";
                } else {
                    displayText = context.getString(R.string.progress_transaction_denied);

                    showDisplayText(displayText);
                    reportError(MPosErrorMessage.MPOS_E038);
                }

            } else if (arg0 == QPOSService.TransactionResult.CANCEL) {
                displayText = context.getString(R.string.progress_transaction_terminated);
                showDisplayText(displayText);
                reportError(MPosErrorMessage.MPOS_E039);
            } else if (arg0 == QPOSService.TransactionResult.CAPK_FAIL) {
                displayText = context.getString(R.string.progress_capk_fail);
                showDisplayText(displayText);
            } else if (arg0 == QPOSService.TransactionResult.NOT_ICC) {
                displayText = context.getString(R.string.progress_not_icc);
                showDisplayText(displayText);
            } else if (arg0 == QPOSService.TransactionResult.SELECT_APP_FAIL) {
                displayText = context.getString(R.string.progress_select_app_fail);
                showDisplayText(displayText);
                reportError(MPosErrorMessage.MPOS_E040);
            } else if (arg0 == QPOSService.TransactionResult.DEVICE_ERROR) {
                displayText = context.getString(R.string.progress_device_error);
                showDisplayText(displayText);
                reportError(MPosErrorMessage.MPOS_E041);
            } else if (arg0 == QPOSService.TransactionResult.CARD_NOT_SUPPORTED) {
                displayText = context.getString(R.string.progress_card_not_supported);
                showDisplayText(displayText);
                reportError(MPosErrorMessage.MPOS_E042);
            } else if (arg0 == QPOSService.TransactionResult.MISSING_MANDATORY_DATA) {
                displayText = context.getString(R.string.progress_missing_data);
                showDisplayText(displayText);
            } else if (arg0 == QPOSService.TransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS) {
                displayText = context.getString(R.string.progress_card_blocked);
                showDisplayText(displayText);
                reportError(MPosErrorMessage.MPOS_E043);
            } else if (arg0 == QPOSService.TransactionResult.INVALID_ICC_DATA) {
                displayText = context.getString(R.string.progress_invalid_icc_data);
                showDisplayText(displayText);
            } else if (arg0 == QPOSService.TransactionResult.FALLBACK) {
                displayText = context.getString(R.string.progress_falback);
                showDisplayText(displayText);
            } else if (arg0 == QPOSService.TransactionResult.NFC_TERMINATED) {
                displayText = context.getString(R.string.progress_nfc_terminated);
                showDisplayText(displayText);
                reportError(MPosErrorMessage.MPOS_E063);
            } else if (arg0 == QPOSService.TransactionResult.CARD_REMOVED) {
                displayText = context.getString(R.string.progress_card_removed);
                showDisplayText(displayText);
            } else if (arg0 == QPOSService.TransactionResult.APP_BLOCKED) {
                displayText = context.getString(R.string.progress_card_blocked);
                showDisplayText(displayText);
                reportError(MPosErrorMessage.MPOS_E043);
            }

            MposHelper.log("Valor de isTransactionCanceled " + cancelled);
            // Cleared after every result, so the next sale always takes its amount from a new
            // startTransaction.
            amount = "";

        }

        @Override
        public void onRequestUpdateKey(String arg0) {
            MposHelper.log("92****  onRequestUpdateKey" + arg0);

        }

        @Override
        public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult arg0) {
            MposHelper.log("28****onRequestUpdateWorkKeyResult " + arg0);

            if (arg0 == QPOSService.UpdateInformationResult.UPDATE_SUCCESS) {
            } else if (arg0 == QPOSService.UpdateInformationResult.UPDATE_FAIL) {
            } else if (arg0 == QPOSService.UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR) {
            } else if (arg0 == QPOSService.UpdateInformationResult.UPDATE_PACKET_LEN_ERROR) {
            }

        }

        /**
         * Prompts for the card interfaces chosen by setReadingType. Null asks the user to insert,
         * tap or swipe.
         */
        @Override
        public void onRequestWaitingUser() {
            MposHelper.log("1****onRequestWaitingUser");
            if (readingType == null) {
                showDisplayText(context.getString(R.string.progress_insert_tap_swipe_card));
            } else if (readingType == MPosReadingType.CHIP) {

                showDisplayText(context.getString(R.string.progress_insert_card));

            } else if (readingType == MPosReadingType.SWIPE) {

                showDisplayText(context.getString(R.string.progress_swipe_card));

            } else if (readingType == MPosReadingType.NFC) {
                showDisplayText(context.getString(R.string.progress_tap_card));

            } else if (readingType == MPosReadingType.ALL_NFC_UP) {
                showDisplayText(context.getString(R.string.progress_insert_swipe_card));

            }

        }

        @Override
        public void onRetuenGetTR31Token(String arg0) {
            MposHelper.log("****onRetuenGetTR31Token " + arg0);

        }

        @Override
        public void onReturnAESTransmissonKeyResult(boolean arg0, String arg1) {

            MposHelper.log("****onReturnAESTransmissonKeyResult " + arg0 + " " + arg1);
        }

        @Override
        public void onReturnApduResult(boolean arg0, String arg1, int arg2) {
            MposHelper.log("21****onReturnApduResult " + arg0 + " -- " + arg1 + " -- " + arg2);

        }

        @Override
        public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> arg0) {
            MposHelper.log("32****onReturnBatchSendAPDUResult " + arg0);

        }

        @Override
        public void onReturnConverEncryptedBlockFormat(String arg0) {
            MposHelper.log("****onReturnConverEncryptedBlockFormat " + arg0);
        }

        /**
         * Reports the configuration outcome through onReturnUpdateDeviceSetting: null on success,
         * MPOS_E152 on failure. updateEmvConfig follows the same convention.
         */
        @Override
        public void onReturnCustomConfigResult(boolean arg0, String arg1) {
            MposHelper.log("29****onReturnCustomConfigResult " + arg0 + " -- " + arg1);
            MPosError err = null;
            if (!arg0) {
                err = MposHelper.getErrorMessage(context, MPosErrorMessage.MPOS_E152);

            }
            callback.onReturnUpdateDeviceSetting(err);

        }

        @Override
        public void onReturnD20SleepTimeResult(boolean arg0) {
            MposHelper.log("****onReturnD20SleepTimeResult " + arg0);

        }

        @Override
        public void onReturnDownloadRsaPublicKey(HashMap<String, String> arg0) {
            MposHelper.log("40****onReturnDownloadRsaPublicKey " + arg0);

        }

        @Override
        public void onReturnGetConnectedShutDownTimeResult(String arg0) {
            MposHelper.log("****onReturnGetConnectedShutDownTimeResult " + arg0);

        }

        @Override
        public void onReturnGetCustomEMVListResult(Map<String, String> arg0) {
            MposHelper.log("****onReturnGetCustomEMVListResult " + arg0);

        }

        @Override
        public void onReturnGetEMVListResult(String arg0) {
            MposHelper.log("57**** onReturnGetEMVListResult " + arg0);

        }

        @Override
        public void onReturnGetKeyBoardInputResult(String arg0) {
            MposHelper.log("****onReturnGetKeyBoardInputResult " + arg0);

        }

        @Override
        public void onReturnGetPinInputResult(int arg0) {
            MposHelper.log("****onReturnGetPinInputResult " + arg0);

        }

        @Override
        public void onReturnGetPinResult(Hashtable<String, String> arg0) {
            MposHelper.log("20****onReturnGetPinResult");

        }

        @Override
        public void onReturnGetQuickEmvResult(boolean arg0) {
            MposHelper.log("93**** onReturnGetQuickEmvResult " + arg0);

        }

        @Override
        public void onReturnNFCApduResult(boolean arg0, String arg1, int arg2) {
            MposHelper.log("47****onReturnNFCApduResult " + arg0 + " -- " + arg1 + " -- " + arg2);

        }

        @Override
        public void onReturnPowerOffIccResult(boolean arg0) {
            MposHelper.log("22****onReturnPowerOffIccResult " + arg0);

        }

        @Override
        public void onReturnPowerOffNFCResult(boolean arg0) {
            MposHelper.log("48****onReturnPowerOffNFCResult " + arg0);

        }

        @Override
        public void onReturnPowerOnIccResult(boolean arg0, String arg1, String arg2, int arg3) {
            MposHelper.log("23****onReturnPowerOnIccResult " + arg0 + " -- " + arg1 + " -- " + arg2 + " -- " + arg3);

        }

        @Override
        public void onReturnPowerOnNFCResult(boolean arg0, String arg1, String arg2, int arg3) {
            MposHelper.log("49****onReturnPowerOnNFCResult " + arg0 + " -- " + arg1 + " -- " + arg2 + " -- " + arg3);

        }

        @Override
        public void onReturnRSAResult(String arg0) {
            MposHelper.log("61**** onReturnRSAResult " + arg0);

        }

        /**
         * Only logged. The reversal flow is driven by reversalPending, not by this data.
         */
        @Override
        public void onReturnReversalData(String arg0) {
            MposHelper.log("19****onReturnReversalData " + arg0);

        }

        @Override
        public void onReturnRsaResult(String arg0) {
            MposHelper.log("****onReturnRsaResult " + arg0);

        }

        @Override
        public void onReturnSetAESResult(boolean arg0, String arg1) {
            MposHelper.log("****onReturnSetAESResult " + arg0 + " " + arg1);

        }

        @Override
        public void onReturnSetConnectedShutDownTimeResult(boolean arg0) {
            MposHelper.log("****onReturnSetConnectedShutDownTimeResult " + arg0);

        }

        @Override
        public void onReturnSetMasterKeyResult(boolean arg0) {
            MposHelper.log("31****onReturnSetMasterKeyResult " + arg0);

        }

        /**
         * Reports pendingProcess, the last timer request made, together with the reader's success
         * flag.
         */
        @Override
        public void onReturnSetSleepTimeResult(boolean arg0) {
            MposHelper.log("24****onReturnSetSleepTimeResult " + arg0);
            callback.onQposProcessStateChanged(pendingProcess, arg0);
        }

        @Override
        public void onReturnSignature(boolean arg0, String arg1) {
            MposHelper.log("****onReturnSignature " + arg0 + " " + arg1);

        }

        @Override
        public void onReturnUpdateEMVRIDResult(boolean arg0) {
            MposHelper.log("58**** onReturnUpdateEMVRIDResult " + arg0);

        }

        @Override
        public void onReturnUpdateEMVResult(boolean arg0) {
            MposHelper.log("59**** onReturnUpdateEMVResult " + arg0);

        }

        @Override
        public void onReturnUpdateIPEKResult(boolean arg0) {
            MposHelper.log("60**** onReturnUpdateIPEKResult " + arg0);
        }

        @Override
        public void onReturniccCashBack(Hashtable<String, String> arg0) {
            MposHelper.log("37****onReturniccCashBack " + arg0);

        }

        @Override
        public void onReturnupdateKeyByTR_31Result(boolean arg0) {
            MposHelper.log("****onReturnupdateKeyByTR_31Result " + arg0);

        }

        @Override
        public void onSearchMifareCardResult(Hashtable<String, String> arg0) {
            MposHelper.log("62**** onSearchMifareCardResult " + arg0);

        }

        @Override
        public void onSetBuzzerResult(boolean arg0) {
            MposHelper.log("65**** onSetBuzzerResult " + arg0);

        }

        @Override
        public void onSetBuzzerStatusResult(boolean arg0) {
            MposHelper.log("67**** onSetBuzzerStatusResult " + arg0);

        }

        @Override
        public void onSetBuzzerTimeResult(boolean arg0) {
            MposHelper.log("66**** onSetBuzzerTimeResult " + arg0);

        }

        @Override
        public void onSetManagementKey(boolean arg0) {
            MposHelper.log("69**** onSetManagementKey " + arg0);

        }

        @Override
        public void onSetParamsResult(boolean arg0, Hashtable<String, Object> arg1) {
            MposHelper.log("45****onSetParamsResult " + arg0 + " -- " + arg1);

        }

        @Override
        public void onSetPosBlePinCode(boolean arg0) {
            MposHelper.log("****onSetPosBlePinCode " + arg0);

        }

        @Override
        public void onSetSleepModeTime(boolean arg0) {
            MposHelper.log("70**** onSetSleepModeTime " + arg0);
            // Forwards the same pendingProcess and success flag as onReturnSetSleepTimeResult.
            callback.onQposProcessStateChanged(pendingProcess, arg0);
        }

        @Override
        public void onSetVendorIDResult(boolean arg0, Hashtable<String, String> arg1) {
            MposHelper.log("****onSetVendorIDResult " + arg0 + " " + arg1);

        }

        /**
         * Only logged. Cancellation state comes from stopTransaction and from the TERMINATED or
         * CANCEL transaction results.
         */
        @Override
        public void onTradeCancelled() {
            MposHelper.log("****onTradeCancelled");
        }

        @Override
        public void onUpdateMasterKeyResult(boolean arg0, Hashtable<String, String> arg1) {
            MposHelper.log("43****onUpdateMasterKeyResult " + arg0 + " -- " + arg1);

        }

        /**
         * Translates the SDK's firmware status into a ProcessStatus for
         * onReturnFirmwareProcessResult. A status outside the listed ones sends a null status with
         * progress 0 and leaves the poller running.
         */
        @Override
        public void onUpdatePosFirmwareResult(QPOSService.UpdateInformationResult arg0) {
            MposHelper.log("39****onUpdatePosFirmwareResult " + arg0);
            ProcessStatus firmwareProcess = null;
            int progress = 0;
            // Every status except UPDATING stops the progress poller.
            // Only success reports 100; every other status reports 0.
            if (arg0 == QPOSService.UpdateInformationResult.UPDATE_FAIL) {
                firmwareProcess = ProcessStatus.UPDATE_FAIL;
                firmwareThread.requestStop();
            } else if (arg0 == QPOSService.UpdateInformationResult.UPDATE_SUCCESS) {
                firmwareProcess = ProcessStatus.UPDATE_SUCCESS;
                firmwareThread.requestStop();
                progress = 100;
            } else if (arg0 == QPOSService.UpdateInformationResult.UPDATE_LOWPOWER) {
                firmwareProcess = ProcessStatus.UPDATE_LOWPOWER;
                firmwareThread.requestStop();
            } else if (arg0 == QPOSService.UpdateInformationResult.UPDATE_PACKET_LEN_ERROR || arg0 == QPOSService.UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR
                || arg0 == QPOSService.UpdateInformationResult.USB_RECONNECTING) {
                firmwareProcess = ProcessStatus.UPDATE_ERROR;
                firmwareThread.requestStop();
            } else if (arg0 == QPOSService.UpdateInformationResult.UPDATING) {
                // UPDATING reports progress 0 here, while the poller supplies the actual
                // percentage.
                firmwareProcess = ProcessStatus.UPDATING;

            }
            callback.onReturnFirmwareProcessResult(progress, firmwareProcess);


        }

        @Override
        public void onVerifyMifareCardResult(boolean arg0) {
            MposHelper.log("94****onVerifyMifareCardResult " + arg0);

        }

        @Override
        public void onWaitingforData(String arg0) {
            MposHelper.log("95****onWaitingforData " + arg0);

        }

        @Override
        public void onWriteBusinessCardResult(boolean arg0) {
            MposHelper.log("52****onWriteBusinessCardResult " + arg0);

        }

        @Override
        public void onWriteGasCardResult(boolean arg0) {
            MposHelper.log("****onWriteGasCardResult " + arg0);
        }

        @Override
        public void onWriteMifareCardResult(boolean arg0) {
            MposHelper.log("96****onWriteMifareCardResult " + arg0);

        }

        @Override
        public void transferMifareData(String arg0) {
            MposHelper.log("97****transferMifareData " + arg0);

        }

        @Override
        public void verifyMifareULData(Hashtable<String, String> arg0) {
            MposHelper.log("98****verifyMifareULData " + arg0);

        }

        @Override
        public void writeMifareULData(String arg0) {
            MposHelper.log("99****writeMifareULData " + arg0);

        }

    }

}
