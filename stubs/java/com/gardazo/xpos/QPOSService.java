/*
 * Simulates a card-reader session: each public call updates the session fields and answers through
 * the listener by posting to the handler given to initListener, so initListener must run before
 * anything else. A sale runs in this order: connectBluetoothDevice, doCheckCard (which loads the
 * card and sets trading only for a chip read), doEmvApp, setAmount, sendTime, selectEmvApp,
 * isServerConnected, then sendOnlineProcessResult or resetPosStatus. Each later step reads what
 * earlier steps stored in card, amount, terminalTime, appIndex and onlineTlv. getQposInfo,
 * getQposId and doCheckCard report onRequestNoQposDetected while connected is false. A firmware
 * update runs on its own thread, publishes its progress through a volatile field, and records the
 * new version by MAC address in a static map that getQposInfo reports afterwards.
 */
package com.gardazo.xpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import readersim.SimulatedCard;

/**
 * Stand-in for the QPOS card-reader vendor's API (QPOSService), written from the app's calls in
 * app/gardazo/GardazoReader.java: only the members, enums and listener methods the app uses.
 * It is not the vendor's SDK and drives no device: it simulates a reader that answers the app's
 * calls through the listener from the card and reader of the data file (readersim.SimulatedCard).
 */
public class QPOSService {

    public enum CommunicationMode { BLUETOOTH }

    public enum CardTradeMode {
        ONLY_INSERT_CARD, ONLY_SWIPE_CARD, ONLY_TAP_CARD, SWIPE_TAP_INSERT_CARD, SWIPE_TAP_INSERT_CARD_NOTUP
    }

    public enum Display {
        CLEAR_DISPLAY_MSG, PLEASE_WAIT, REMOVE_CARD, TRY_ANOTHER_INTERFACE, PROCESSING, INPUT_PIN_ING,
        MAG_TO_ICC_TRADE, CARD_REMOVED, INPUT_OFFLINE_PIN_ONLY, TRANSACTION_TERMINATED
    }

    public enum DoTradeResult {
        NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NFC_ONLINE, NFC_OFFLINE, NFC_DECLINED, NO_RESPONSE
    }

    public enum EmvOption { START }

    public enum Error {
        CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR,
        COMM_ERROR, MAC_ERROR, APP_SELECT_TIMEOUT, CMD_TIMEOUT, AMOUNT_OUT_OF_LIMIT, ICC_ONLINE_TIMEOUT
    }

    public enum PanStatus { ENCRYPTED }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR,
        CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_BLOCKED_OR_NO_EMV_APPS, INVALID_ICC_DATA,
        FALLBACK, NFC_TERMINATED, CARD_REMOVED, APP_BLOCKED
    }

    public enum TransactionType { GOODS, CASHBACK }

    public enum UpdateInformationResult {
        UPDATE_SUCCESS, UPDATE_FAIL, UPDATE_PACKET_VEFIRY_ERROR, UPDATE_PACKET_LEN_ERROR, UPDATE_LOWPOWER,
        UPDATING, USB_RECONNECTING
    }

    /** Every callback the app's listener implements. */
    public interface QPOSServiceListener {
        void getMifareCardVersion(Hashtable<String, String> arg0);
        void getMifareFastReadData(Hashtable<String, String> arg0);
        void getMifareReadData(Hashtable<String, String> arg0);
        void onAddKey(boolean arg0);
        void onBatchReadMifareCardResult(String arg0, Hashtable<String, List<String>> arg1);
        void onBatchWriteMifareCardResult(String arg0, Hashtable<String, List<String>> arg1);
        void onBluetoothBoardStateResult(boolean arg0);
        void onBluetoothBondFailed();
        void onBluetoothBondTimeout();
        void onBluetoothBonded();
        void onBluetoothBonding();
        void onCbcMacResult(String arg0);
        void onConfirmAmountResult(boolean arg0);
        void onD20StatusResult(String arg0);
        void onDeviceFound(BluetoothDevice arg0);
        void onDoTradeResult(DoTradeResult arg0, Hashtable<String, String> arg1);
        void onEmvICCExceptionData(String arg0);
        void onEncryptData(String arg0);
        void onError(Error arg0);
        void onFinishMifareCardResult(boolean arg0);
        void onGetBuzzerStatusResult(String arg0);
        void onGetCardNoResult(String arg0);
        void onGetDevicePubKey(String arg0);
        void onGetInputAmountResult(boolean arg0, String arg1);
        void onGetKeyCheckValue(List<String> arg0);
        void onGetPosComm(int arg0, String arg1, String arg2);
        void onGetShutDownTime(String arg0);
        void onGetSleepModeTime(String arg0);
        void onLcdShowCustomDisplay(boolean arg0);
        void onOperateMifareCardResult(Hashtable<String, String> arg0);
        void onPinKey_TDES_Result(String arg0);
        void onQposCertificateInfoResult(List arg0);
        void onQposDoGetTradeLog(String arg0, String arg1);
        void onQposDoGetTradeLogNum(String arg0);
        void onQposDoSetRsaPublicKey(boolean arg0);
        void onQposDoTradeLog(boolean arg0);
        void onQposGenerateSessionKeysResult(Hashtable<String, String> arg0);
        void onQposIdResult(Hashtable<String, String> arg0);
        void onQposInfoResult(Hashtable<String, String> arg0);
        void onQposInitModeResult(boolean arg0);
        void onQposIsCardExist(boolean arg0);
        void onQposIsCardExistInOnlineProcess(boolean arg0);
        void onQposKsnResult(Hashtable<String, String> arg0);
        void onQposPinMapSyncResult(boolean arg0, boolean arg1);
        void onQposRequestPinResult(List<String> arg0, int arg1);
        void onQposRequestPinStartResult(List arg0);
        void onQposTestCommandResult(boolean arg0, String arg1);
        void onQposTestSelfCommandResult(boolean arg0, String arg1);
        void onReadBusinessCardResult(boolean arg0, String arg1);
        void onReadGasCardResult(boolean arg0, String arg1);
        void onReadMifareCardResult(Hashtable<String, String> arg0);
        void onRequestBatchData(String arg0);
        void onRequestCalculateMac(String arg0);
        void onRequestDevice();
        void onRequestDeviceScanFinished();
        void onRequestDisplay(Display arg0);
        void onRequestFinalConfirm();
        void onRequestIsServerConnected();
        void onRequestNFCBatchData(TransactionResult transactionResult, String s);
        void onRequestNoQposDetected();
        void onRequestNoQposDetectedUnbond();
        void onRequestOnlineProcess(String arg0);
        void onRequestQposConnected();
        void onRequestQposDisconnected();
        void onRequestSelectEmvApp(ArrayList<String> arg0);
        void onRequestSendTR31KeyResult(boolean arg0);
        void onRequestSetAmount();
        void onRequestSetPin();
        void onRequestSignatureResult(byte[] arg0);
        void onRequestTime();
        void onRequestTransactionLog(String arg0);
        void onRequestTransactionResult(TransactionResult arg0);
        void onRequestUpdateKey(String arg0);
        void onRequestUpdateWorkKeyResult(UpdateInformationResult arg0);
        void onRequestWaitingUser();
        void onRetuenGetTR31Token(String arg0);
        void onReturnAESTransmissonKeyResult(boolean arg0, String arg1);
        void onReturnApduResult(boolean arg0, String arg1, int arg2);
        void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> arg0);
        void onReturnConverEncryptedBlockFormat(String arg0);
        void onReturnCustomConfigResult(boolean arg0, String arg1);
        void onReturnD20SleepTimeResult(boolean arg0);
        void onReturnDownloadRsaPublicKey(HashMap<String, String> arg0);
        void onReturnGetConnectedShutDownTimeResult(String arg0);
        void onReturnGetCustomEMVListResult(Map<String, String> arg0);
        void onReturnGetEMVListResult(String arg0);
        void onReturnGetKeyBoardInputResult(String arg0);
        void onReturnGetPinInputResult(int arg0);
        void onReturnGetPinResult(Hashtable<String, String> arg0);
        void onReturnGetQuickEmvResult(boolean arg0);
        void onReturnNFCApduResult(boolean arg0, String arg1, int arg2);
        void onReturnPowerOffIccResult(boolean arg0);
        void onReturnPowerOffNFCResult(boolean arg0);
        void onReturnPowerOnIccResult(boolean arg0, String arg1, String arg2, int arg3);
        void onReturnPowerOnNFCResult(boolean arg0, String arg1, String arg2, int arg3);
        void onReturnRSAResult(String arg0);
        void onReturnReversalData(String arg0);
        void onReturnRsaResult(String arg0);
        void onReturnSetAESResult(boolean arg0, String arg1);
        void onReturnSetConnectedShutDownTimeResult(boolean arg0);
        void onReturnSetMasterKeyResult(boolean arg0);
        void onReturnSetSleepTimeResult(boolean arg0);
        void onReturnSignature(boolean arg0, String arg1);
        void onReturnUpdateEMVRIDResult(boolean arg0);
        void onReturnUpdateEMVResult(boolean arg0);
        void onReturnUpdateIPEKResult(boolean arg0);
        void onReturniccCashBack(Hashtable<String, String> arg0);
        void onReturnupdateKeyByTR_31Result(boolean arg0);
        void onSearchMifareCardResult(Hashtable<String, String> arg0);
        void onSetBuzzerResult(boolean arg0);
        void onSetBuzzerStatusResult(boolean arg0);
        void onSetBuzzerTimeResult(boolean arg0);
        void onSetManagementKey(boolean arg0);
        void onSetParamsResult(boolean arg0, Hashtable<String, Object> arg1);
        void onSetPosBlePinCode(boolean arg0);
        void onSetSleepModeTime(boolean arg0);
        void onSetVendorIDResult(boolean arg0, Hashtable<String, String> arg1);
        void onTradeCancelled();
        void onUpdateMasterKeyResult(boolean arg0, Hashtable<String, String> arg1);
        void onUpdatePosFirmwareResult(UpdateInformationResult arg0);
        void onVerifyMifareCardResult(boolean arg0);
        void onWaitingforData(String arg0);
        void onWriteBusinessCardResult(boolean arg0);
        void onWriteGasCardResult(boolean arg0);
        void onWriteMifareCardResult(boolean arg0);
        void transferMifareData(String arg0);
        void verifyMifareULData(Hashtable<String, String> arg0);
        void writeMifareULData(String arg0);
    }

    /** Firmware installed by updatePosFirmware, by reader MAC; it outlives the service objects. */
    private static final Map<String, String> installedFirmware = new HashMap<>();

    private Handler handler;
    private QPOSServiceListener listener;
    private boolean connected;
    private String macAddress;
    private CardTradeMode tradeMode;
    private int maskLeading = 6;
    private int maskTrailing = 4;
    private volatile int updateProgress;

    // the sale in progress: the card presented and what the app has given for it
    private boolean trading;
    private SimulatedCard card;
    private String amount;
    private String cashbackAmount;
    private String currencyCode;
    private String terminalTime;
    private int appIndex;
    private String onlineTlv;

    public static QPOSService getInstance(CommunicationMode mode) {
        return new QPOSService();
    }

    /** The simulated reader needs no context. */
    public void setConext(Context context) {
    }

    /** Callbacks run on the handler's thread. */
    public void initListener(Handler handler, QPOSServiceListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    private void post(Runnable callback) {
        handler.post(callback);
    }

    /** The reader answers when a bonded Bluetooth device has that address. */
    public void connectBluetoothDevice(boolean autoConnect, int timeoutSeconds, String macAddress) {
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(macAddress)) {
                connected = true;
                this.macAddress = macAddress;
                post(() -> listener.onRequestQposConnected());
                return;
            }
        }
        post(() -> listener.onRequestNoQposDetected());
    }

    public void disconnectBT() {
        connected = false;
        trading = false;
        post(() -> listener.onRequestQposDisconnected());
    }

    /** False, after telling the listener no reader is there, when none is connected. */
    private boolean reachable() {
        if (!connected) {
            post(() -> listener.onRequestNoQposDetected());
        }
        return connected;
    }

    public void getQposInfo() {
        if (reachable()) {
            SimulatedCard reader = SimulatedCard.load();
            Hashtable<String, String> info = new Hashtable<>();
            info.put("bootloaderVersion", reader.get("reader.bootloader"));
            String firmware = installedFirmware.get(macAddress);
            info.put("firmwareVersion", firmware != null ? firmware : reader.get("reader.firmware"));
            info.put("hardwareVersion", reader.get("reader.hardware"));
            info.put("batteryPercentage", reader.get("reader.battery") + "%");
            info.put("isCharging", reader.get("reader.charging"));
            post(() -> listener.onQposInfoResult(info));
        }
    }

    public void getQposId() {
        if (reachable()) {
            Hashtable<String, String> id = new Hashtable<>();
            id.put("posId", SimulatedCard.load().get("reader.serial"));
            post(() -> listener.onQposIdResult(id));
        }
    }

    public void setCardTradeMode(CardTradeMode mode) {
        tradeMode = mode;
    }

    /** The simulated reader always hands out the PAN masked. */
    public void setPanStatus(PanStatus status) {
    }

    public void setPanMaskFormat(int leadingDigits, int trailingDigits) {
        maskLeading = leadingDigits;
        maskTrailing = trailingDigits;
    }

    /** Waits for the card of the data file; a card the trade mode doesn't take counts as none. */
    public void doCheckCard(int timeoutSeconds) {
        if (!reachable()) {
            return;
        }
        card = SimulatedCard.load();
        String mode = tradeMode == null ? CardTradeMode.SWIPE_TAP_INSERT_CARD.name() : tradeMode.name();
        post(() -> listener.onRequestWaitingUser());
        if (card.entry().equals("chip") && mode.contains("INSERT")) {
            trading = true;
            post(() -> listener.onDoTradeResult(DoTradeResult.ICC, new Hashtable<>()));
        } else if (card.entry().equals("swipe") && mode.contains("SWIPE")) {
            Hashtable<String, String> swipe = card.swipeData(maskLeading, maskTrailing);
            post(() -> listener.onDoTradeResult(DoTradeResult.MCR, swipe));
        } else {
            post(() -> listener.onDoTradeResult(DoTradeResult.NONE, new Hashtable<>()));
        }
    }

    /** EMV steps: amount, time, application, server check, PIN when the card asks, online request. */
    public void doEmvApp(EmvOption option) {
        if (trading) {
            post(() -> listener.onRequestSetAmount());
        }
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
        this.amount = amount;
        this.cashbackAmount = type == TransactionType.CASHBACK ? cashbackAmount : "";
        this.currencyCode = currencyCode;
        post(() -> listener.onRequestTime());
    }

    /** terminalTime is yyyyMMddHHmmss. */
    public void sendTime(String terminalTime) {
        this.terminalTime = terminalTime.substring(2);
        ArrayList<String> apps = card.appLabels();
        if (apps.size() > 1) {
            post(() -> listener.onRequestSelectEmvApp(apps));
        } else {
            selectEmvApp(0);
        }
    }

    public void selectEmvApp(int index) {
        if (!trading) {
            return;
        }
        if (index < 0 || index >= card.appLabels().size()) {
            trading = false;
            post(() -> listener.onRequestTransactionResult(TransactionResult.SELECT_APP_FAIL));
        } else {
            appIndex = index;
            post(() -> listener.onRequestIsServerConnected());
        }
    }

    public void cancelSelectEmvApp() {
        trading = false;
        post(() -> listener.onRequestTransactionResult(TransactionResult.CANCEL));
    }

    public void isServerConnected(boolean connected) {
        if (connected) {
            if (card.asksPin()) {
                post(() -> listener.onRequestDisplay(Display.INPUT_PIN_ING));
            }
            onlineTlv = card.chipTlv(appIndex, amount, cashbackAmount, currencyCode, terminalTime, maskLeading, maskTrailing);
            post(() -> listener.onRequestOnlineProcess(onlineTlv));
        } else {
            trading = false;
            post(() -> listener.onRequestTransactionResult(TransactionResult.TERMINATED));
        }
    }

    /** Key "tlv": the element of the tag in the last online request, or "". */
    public Hashtable<String, String> getICCTag(int encryptType, int cardType, String tag) {
        Hashtable<String, String> result = new Hashtable<>();
        result.put("tlv", SimulatedCard.find(onlineTlv, tag));
        return result;
    }

    public Hashtable<String, String> getNFCBatchData() {
        Hashtable<String, String> result = new Hashtable<>();
        result.put("tlv", onlineTlv == null ? "" : onlineTlv);
        return result;
    }

    /** The host's answer: approved when its tag 8A says "00", declined otherwise. */
    public void sendOnlineProcessResult(String onlineResult) {
        if (trading) {
            trading = false;
            TransactionResult result = SimulatedCard.approved(onlineResult) ? TransactionResult.APPROVED : TransactionResult.DECLINED;
            post(() -> listener.onRequestTransactionResult(result));
        }
    }

    /** Ends a sale in progress. */
    public void resetPosStatus() {
        if (trading) {
            trading = false;
            post(() -> listener.onRequestTransactionResult(TransactionResult.TERMINATED));
        }
    }

    public void setShutDownTime(int seconds) {
        boolean done = connected && seconds > 0;
        post(() -> listener.onReturnSetSleepTimeResult(done));
    }

    public void setSleepModeTime(int seconds) {
        boolean done = connected && seconds > 0;
        post(() -> listener.onSetSleepModeTime(done));
    }

    /** Takes a profile whose root holds at least one app element with an aid. */
    public void updateEMVConfigByXml(String xml) {
        boolean done = false;
        try {
            NodeList apps = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("app");
            done = connected && apps.getLength() > 0 && !((Element) apps.item(0)).getAttribute("aid").isEmpty();
        } catch (Exception e) {
            // not a profile
        }
        boolean result = done;
        post(() -> listener.onReturnCustomConfigResult(result, result ? "" : "EMV profile not taken"));
    }

    /**
     * Installs the image's firmwareVersion line on the connected reader named by macAddress,
     * reporting progress through getUpdateProgress.
     */
    public void updatePosFirmware(byte[] firmware, String macAddress) {
        String version = null;
        for (String line : new String(firmware, StandardCharsets.UTF_8).split("\\r?\\n")) {
            if (line.startsWith("firmwareVersion=")) {
                version = line.substring("firmwareVersion=".length()).trim();
            }
        }
        if (!connected || version == null || !this.macAddress.equalsIgnoreCase(macAddress)) {
            post(() -> listener.onUpdatePosFirmwareResult(UpdateInformationResult.UPDATE_FAIL));
            return;
        }
        String newVersion = version;
        updateProgress = 0;
        new Thread(() -> {
            for (int progress = 10; progress <= 100; progress += 10) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                updateProgress = progress;
            }
            installedFirmware.put(this.macAddress, newVersion);
            post(() -> listener.onUpdatePosFirmwareResult(UpdateInformationResult.UPDATE_SUCCESS));
        }).start();
    }

    public int getUpdateProgress() {
        return updateProgress;
    }
}
