/*
 * Simulates a card reader by posting each listener callback to a main-thread Handler, so the app
 * gets replies after its call returns, in the order they were posted. A connected flag, set by
 * connectBT and cleared by disconnectBT, gates getDeviceInfo, checkCard and startEmv; without it
 * they report COMM_LINK_UNINITIALIZED. A trading flag, set by startEmv, gates the later EMV steps
 * and is cleared whenever a transaction result is posted or the link drops. A sale runs checkCard,
 * startEmv, sendTerminalTime when asked, setAmount, selectApplication when several applications
 * exist, sendFinalConfirmResult and sendOnlineProcessResult. Each step stores what the next one
 * reads.
 */
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import readersim.SimulatedCard;

/**
 * Stand-in for the WALKER_BT card-reader vendor's API (BBDeviceController), written from the
 * app's calls in app/gardazo/PosDeviceController.java: only the members, enums and listener
 * methods the app uses. It is not the vendor's SDK and drives no device: it simulates a reader
 * that answers the app's calls through the listener from the card and reader of the data file
 * (readersim.SimulatedCard).
 */
public class BBDeviceController {

    public enum CheckCardMode { INSERT, SWIPE, SWIPE_OR_INSERT, TAP, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP }

    public enum CheckCardResult {
        NO_CARD, INSERTED_CARD, NOT_ICC, BAD_SWIPE, MSR, MAG_HEAD_FAIL, CARD_NOT_SUPPORTED, USE_ICC_CARD,
        TAP_CARD_DETECTED
    }

    public enum DisplayText {
        APPROVED, CALL_YOUR_BANK, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED,
        PIN_OK, PLEASE_WAIT, REMOVE_CARD, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE,
        TRANSACTION_TERMINATED, PROCESSING, LAST_PIN_TRY, SELECT_ACCOUNT, PRESENT_CARD, APPROVED_PLEASE_SIGN,
        PRESENT_CARD_AGAIN, AUTHORISING, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, INSERT_OR_SWIPE_CARD,
        MULTIPLE_CARDS_DETECTED, TIMEOUT, FINAL_CONFIRM, SHOW_THANK_YOU, PIN_TRY_LIMIT_EXCEEDED, NOT_ICC_CARD,
        CARD_INSERTED, CARD_REMOVED, NO_EMV_APPS, CTL_NO_EMV_APPS, CTL_APP_NOT_SUPPORTED,
        CTL_TRANSACTION_LIMIT_EXCEEDED
    }

    public enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_INVALID,
        CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO,
        INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, COMM_LINK_UNINITIALIZED, BLUETOOTH_PERMISSION_DENIED,
        TAMPER, AUDIO_PERMISSION_DENIED, TIMEOUT, NFC_NOT_SUPPORTED, NFC_PERMISSION_DENIED, NFC_DISABLED,
        FAIL_TO_START_BT
    }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCELED, TIMEOUT, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR,
        SELECT_APP_FAIL, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA,
        APPLICATION_BLOCKED, ICC_CARD_REMOVED
    }

    public enum TransactionType { GOODS }

    // Types the listener's methods take; the app reads none of their values.
    public enum AccountSelectionResult { }

    public enum AudioAutoConfigError { }

    public enum BatteryStatus { }

    public enum ContactlessStatusTone { }

    public enum DisplayPromptResult { }

    public enum FunctionKey { }

    public enum NfcDetectCardResult { }

    public enum PhoneEntryResult { }

    public enum PinEntryResult { }

    public enum PinEntrySource { }

    public enum PrintResult { }

    public enum SessionError { }

    public enum TerminalSettingStatus { }

    public enum VASResult { }

    /** Every callback the app's listener implements. */
    public interface BBDeviceControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onWaitingReprintOrPrintNext();
        void onBTReturnScanResults(List btDevices);
        void onBTScanTimeout();
        void onBTScanStopped();
        void onBTConnected(BluetoothDevice bluetoothDevice);
        void onBTDisconnected();
        void onBTRequestPairing();
        void onUsbConnected();
        void onUsbDisconnected();
        void onSerialConnected();
        void onSerialDisconnected();
        void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnDeviceInfo(Hashtable<String, String> decodeData);
        void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> decodeData);
        void onReturnPrintResult(PrintResult printResult);
        void onReturnAccountSelectionResult(AccountSelectionResult result, int index);
        void onReturnAmount(Hashtable<String, String> result);
        void onReturnUpdateAIDResult(Hashtable<String, String> result);
        void onReturnUpdateGprsSettingsResult(boolean result, Hashtable<String, String> gprsSettings);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus);
        void onReturnUpdateWiFiSettingsResult(boolean result, Hashtable<String, String> wifiSettings);
        void onReturnReadAIDResult(Hashtable<String, String> result);
        void onReturnReadGprsSettingsResult(boolean result, Hashtable<String, String> gprsSettings);
        void onReturnReadTerminalSettingResult(Hashtable<String, String> terminal);
        void onReturnReadWiFiSettingsResult(boolean result, Hashtable<String, String> wifiSettings);
        void onReturnEnableAccountSelectionResult(boolean result);
        void onReturnEnableInputAmountResult(boolean result);
        void onReturnCAPKList(List list);
        void onReturnCAPKDetail(CAPK result);
        void onReturnCAPKLocation(String result);
        void onReturnUpdateCAPKResult(boolean arg0);
        void onReturnRemoveCAPKResult(boolean arg0);
        void onReturnEmvReportList(Hashtable<String, String> decodeData);
        void onReturnEmvReport(String strreport);
        void onReturnDisableAccountSelectionResult(boolean result);
        void onReturnDisableInputAmountResult(boolean result);
        void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);
        void onReturnEmvCardDataResult(boolean isSuccess, String cardData);
        void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);
        void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onReturnPowerOnIccResult(boolean b, String s, String s2, int i);
        void onReturnPowerOffIccResult(boolean b);
        void onReturnApduResult(boolean b, Hashtable<String, String> hashtable);
        void onRequestSelectApplication(ArrayList<String> arrayList);
        void onRequestSetAmount();
        void onRequestPinEntry(PinEntrySource pinEntrySource);
        void onRequestOnlineProcess(String tlv);
        void onRequestTerminalTime();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestProduceAudioTone(ContactlessStatusTone contactlessStatusTone);
        void onRequestClearDisplay();
        void onRequestFinalConfirm();
        void onRequestPrintData(int i, boolean b);
        void onPrintDataCancelled();
        void onPrintDataEnd();
        void onBatteryLow(BatteryStatus batteryStatus);
        void onAudioDevicePlugged();
        void onAudioDeviceUnplugged();
        void onError(Error errorState, String errorMessage);
        void onSessionInitialized();
        void onSessionError(SessionError sessionError, String s);
        void onAudioAutoConfigProgressUpdate(double v);
        void onAudioAutoConfigCompleted(boolean b, String s);
        void onAudioAutoConfigError(AudioAutoConfigError audioAutoConfigError);
        void onNoAudioDeviceDetected();
        void onDeviceHere(boolean b);
        void onPowerDown();
        void onPowerButtonPressed();
        void onDeviceReset();
        void onEnterStandbyMode();
        void onReturnNfcDataExchangeResult(boolean b, Hashtable<String, Object> hashtable);
        void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> hashtable);
        void onReturnControlLEDResult(boolean b, String s);
        void onReturnVasResult(VASResult vasResult, Hashtable<String, String> hashtable);
        void onRequestStartEmv();
        void onDeviceDisplayingPrompt();
        void onRequestKeypadResponse();
        void onReturnDisplayPromptResult(DisplayPromptResult displayPromptResult);
        void onReturnFunctionKey(FunctionKey functionKey);
        void onBarcodeReaderConnected();
        void onBarcodeReaderDisconnected();
        void onReturnBarcode(String s);
        void onReturnReversalData(String tlv);
        void onReturnBatchData(String tlv);
        void onReturnTransactionResult(TransactionResult transactionResult);
    }

    private final BBDeviceControllerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    // the sale in progress: the card presented and what the app has given for it
    private boolean trading;
    private SimulatedCard card;
    private String terminalTime;
    private String amount;
    private String cashbackAmount;
    private String currencyCode;
    private int appIndex;

    private BBDeviceController(BBDeviceControllerListener listener) {
        this.listener = listener;
    }

    /** Callbacks run on the main thread. */
    public static BBDeviceController getInstance(Context context, BBDeviceControllerListener listener) {
        return new BBDeviceController(listener);
    }

    /** The simulated reader writes no debug log. */
    public static void setDebugLogEnabled(boolean enabled) {
    }

    private void post(Runnable callback) {
        handler.post(callback);
    }

    /** Connects to a bonded device; null (no such device) fails to start Bluetooth. */
    public void connectBT(BluetoothDevice device) {
        if (device == null) {
            post(() -> listener.onError(Error.FAIL_TO_START_BT, "no device to connect"));
        } else {
            connected = true;
            post(() -> listener.onBTConnected(device));
        }
    }

    public void disconnectBT() {
        connected = false;
        trading = false;
        post(() -> listener.onBTDisconnected());
    }

    /** False, after telling the listener, when no reader is connected. */
    private boolean reachable() {
        if (!connected) {
            post(() -> listener.onError(Error.COMM_LINK_UNINITIALIZED, "no reader connected"));
        }
        return connected;
    }

    public void getDeviceInfo() {
        if (reachable()) {
            SimulatedCard reader = SimulatedCard.load();
            Hashtable<String, String> info = new Hashtable<>();
            info.put("bootloaderVersion", reader.get("reader.bootloader"));
            info.put("firmwareVersion", reader.get("reader.firmware"));
            info.put("hardwareVersion", reader.get("reader.hardware"));
            info.put("serialNumber", reader.get("reader.serial"));
            info.put("batteryPercentage", reader.get("reader.battery"));
            info.put("isCharging", reader.get("reader.charging"));
            post(() -> listener.onReturnDeviceInfo(info));
        }
    }

    /** Waits for the card of the data file; a card the checkCardMode doesn't take counts as none. */
    public void checkCard(Hashtable<String, Object> options) {
        if (!reachable()) {
            return;
        }
        card = SimulatedCard.load();
        CheckCardMode mode = (CheckCardMode) options.get("checkCardMode");
        post(() -> listener.onWaitingForCard(mode));
        if (card.entry().equals("chip") && mode.name().contains("INSERT")) {
            post(() -> listener.onReturnCheckCardResult(CheckCardResult.INSERTED_CARD, new Hashtable<>()));
        } else if (card.entry().equals("swipe") && mode.name().contains("SWIPE")) {
            Hashtable<String, String> swipe = card.swipeData(6, 4);
            post(() -> listener.onReturnCheckCardResult(CheckCardResult.MSR, swipe));
        } else {
            post(() -> listener.onReturnCheckCardResult(CheckCardResult.NO_CARD, new Hashtable<>()));
        }
    }

    /** EMV steps: time (unless given), amount, application, final confirmation, online request. */
    public void startEmv(Hashtable<String, Object> options) {
        if (!reachable()) {
            return;
        }
        trading = true;
        terminalTime = (String) options.get("terminalTime");
        if (terminalTime == null) {
            post(() -> listener.onRequestTerminalTime());
        } else {
            post(() -> listener.onRequestSetAmount());
        }
    }

    /** terminalTime is yyyyMMddHHmmss. */
    public void sendTerminalTime(String terminalTime) {
        if (trading) {
            this.terminalTime = terminalTime.substring(2);
            post(() -> listener.onRequestSetAmount());
        }
    }

    /** Keys amount, cashbackAmount, transactionType, currencyCode. */
    public void setAmount(Hashtable<String, Object> amountConfig) {
        if (!trading) {
            return;
        }
        amount = (String) amountConfig.get("amount");
        cashbackAmount = (String) amountConfig.get("cashbackAmount");
        currencyCode = (String) amountConfig.get("currencyCode");
        ArrayList<String> apps = card.appLabels();
        if (apps.size() > 1) {
            post(() -> listener.onRequestSelectApplication(apps));
        } else {
            selectApplication(0);
        }
    }

    public void selectApplication(int index) {
        if (!trading) {
            return;
        }
        if (index < 0 || index >= card.appLabels().size()) {
            trading = false;
            post(() -> listener.onReturnTransactionResult(TransactionResult.SELECT_APP_FAIL));
        } else {
            appIndex = index;
            post(() -> listener.onRequestFinalConfirm());
        }
    }

    public void cancelSelectApplication() {
        trading = false;
        post(() -> listener.onReturnTransactionResult(TransactionResult.CANCELED));
    }

    public void sendFinalConfirmResult(boolean confirmed) {
        if (!trading) {
            return;
        }
        if (confirmed) {
            String tlv = card.chipTlv(appIndex, amount, cashbackAmount, currencyCode, terminalTime, 6, 4);
            post(() -> listener.onRequestOnlineProcess(tlv));
        } else {
            trading = false;
            post(() -> listener.onReturnTransactionResult(TransactionResult.CANCELED));
        }
    }

    /**
     * The host's answer: approved when its tag 8A says "00", declined otherwise; null ends the
     * sale in progress.
     */
    public void sendOnlineProcessResult(String onlineResult) {
        if (trading) {
            trading = false;
            TransactionResult result = onlineResult == null ? TransactionResult.TERMINATED
                : SimulatedCard.approved(onlineResult) ? TransactionResult.APPROVED : TransactionResult.DECLINED;
            post(() -> listener.onReturnTransactionResult(result));
        }
    }
}
