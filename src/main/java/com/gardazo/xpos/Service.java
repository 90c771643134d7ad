/*
 * Drives card transactions and PIN requests on a POS reader and reports results to a registered
 * TradeListener. Device exchanges build a CommandFrame, send it, wait for a Response with a
 * timeout, and pass it to checkResponse, which turns the device status into pass or fail.
 * startTrade first waits for any disconnect and any busy trade to end, then startTradeFlow checks
 * the amount and cashback set by setTransactionInfo and hands the trade to TradeHandler. Work
 * queued through postMessage runs handleMessage on a new thread, so the busy, reset and disconnect
 * fields are shared across threads and polled with short sleeps. disconnect clears per-trade state
 * and marks DISCONNECTED, which the waiting loops watch for.
 */
package com.gardazo.xpos;

import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Holds the state of one transaction at a time; a second request that finds the trade busy starts
 * a reset instead of running.
 */
public class Service {
    /**
     * Channel for the commands built in this class; the constructor fills both uart and pos from
     * POSUart.getInstance().
     */
    private POSUart uart;
    private Vpos pos;
    private TradeController tradeController;
    private TradeHandler tradeHandler;
    private TradeListener listener;
    /**
     * Set true by checkAmount when the amount is "FFFFFFFF"; checkAmount clears it at the start of
     * every check, and disconnect clears it too.
     */
    private boolean inputAmountFlag = false;
    /**
     * doEmvTrade and setAmountAndTrade set this false and then poll every 30 ms until it reads
     * true before starting the EMV application.
     */
    private boolean userWaitDone = false;
    /**
     * Checked by checkCashbackAmount only when transactionTypeHex is "04", then passed unchanged
     * to emvApp.start.
     */
    private String cashbackAmount = "";
    /**
     * Passed unchanged to tradeHandler.doTrade and emvApp.start.
     */
    private String cardData = "";
    private String tradeExtra1 = "";
    private String tradeExtra2 = "";

    private int tradeIndex = 0;

    /**
     * 卡交易模式
     **/
    private QPOSService.CardTradeMode cardTradeMode = QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD;
    /**
     * Picks the amount rules in checkAmount: "0704"/"704" and "0360"/"360" get their own limits,
     * and every other value gets the 8-digit rule.
     */
    private String currencyCode = "";
    private boolean emvCardFlag = false;

    /**
     * 额外的数据
     */
    private String extraData = "";

    /**
     * 交易结果
     */
    Hashtable<String, String> hashtable = new Hashtable<String, String>();

    /**
     * Volatile because waitForIdle and dispatchBusinessMode read it while handleMessage may be
     * running on a thread started by postMessage.
     */
    private volatile boolean tradeBusy = false;
    private boolean isSaveLog;
    /**
     * Reset to 0 by startTrade and passed to tradeHandler.doTrade.
     */
    private int retryCount = 0;
    /**
     * The old flow in startTradeFlow clears this before calling doTrade; the new flow passes
     * whatever value it holds.
     */
    private String tradeInfo = "";
    /**
     * Default used until startTrade replaces it with its timeout argument; forwarded to
     * tradeHandler.doTrade.
     */
    private int tradeTimeout = 60;

    /**
     * 是否显示交易金额
     */
    private boolean posDisplayAmountFlag = true;
    /**
     * When true, setDoTradeMode ignores its argument and stores IS_DEBIT_OR_CREDIT.
     */
    private boolean debitOrCreditFlag = false;

    protected QPOSService.DoTradeMode doTradeMode = QPOSService.DoTradeMode.COMMON;

    /**
     * Starts at UNKNOW. disconnect moves it to DISCONNECTING and then DISCONNECTED, and the wait
     * loops return early if they see UNKNOW while waiting.
     */
    private volatile DisconnectState disconnectState = DisconnectState.UNKNOW;

    /**
     * Amount as a digit string; checkAmount replaces "00000000" with "" in this field.
     */
    private String amount = "";
    private String cardInfo = "";
    private String formatId;
    /**
     * "01" or "00" after setAmountPoint is called, "" before that.
     */
    private String amountPoint = "";

    /**
     * Hex payload of the most recent PIN command built by getPinBlock.
     */
    private String lastCommand;
    private int timeout;
    /**
     * Message code of the latest dispatch; dispatchBusinessMode ends by posting this value.
     */
    private int lastMessage = 0;
    /**
     * INIT while idle. RESETING from the moment a busy trade forces an exit until handleMessage
     * handles MSG_EXIT_TRADE and sets RESETED. dispatchBusinessMode rejects new work while it is
     * RESETING.
     */
    private ResetState resetState = ResetState.INIT;


    /**
     * Two hex digits from transactionTypeToByte, e.g. CASHBACK gives "04". It stays null until
     * setTransactionInfo runs, and checkAmount and doTradeFlow call equals on it, so
     * setTransactionInfo must come before any trade flow.
     */
    private String transactionTypeHex;
    protected DoEmvApp emvApp;
    /**
     * Static, so the choice is shared by all instances: true sends trades through doTradeFlow and
     * starts the EMV application directly, false uses the direct doTrade call and
     * setAmountAndTrade.
     */
    private static boolean useNewFlow = true;

    /**
     * Both fields are null on a new instance, so both branches run: each Service gets its own
     * TradeController and TradeHandler, each built with this Service.
     */
    public Service() {
        if (uart == null) {
            uart = POSUart.getInstance();
            tradeController = new TradeController(this);
            tradeHandler = new TradeHandler(this);
        }
        if (pos == null) {
            pos = POSUart.getInstance();
        }
    }

    /**
     * Sends command 0x22 with a 30 timeout and returns the raw response without passing it through
     * checkResponse, so the caller must handle a failed or missing reply.
     */
    protected Response queryPos(Vpos pos) {
        pos.sendCommand(new CommandFrame(0x22, 0, 0, 30));
        return pos.receiveResponse(30);
    }

    /**
     * Result comes from uart.isWriteOk() after the write, not from the write call itself.
     */
    public boolean writeAndCheck(String s) {
        uart.write(s);
        if (uart.isWriteOk())
            return true;
        else
            return false;
    }


    /**
     * Builds a hex payload for command 0x10/0x71: "0000", then the low byte of account_str,
     * writeKeyIndex and pinKeyIndex (each int is cut to one byte, so 300 becomes 2C), then three
     * sections. With no pinType each section is the single byte 00; otherwise the sections are
     * pinType, keyboard_str and biv, each preceded by its length. On status and result code 0 it
     * stores the KSN and PIN block in the result table and returns true.
     */
    public boolean getPinBlock(int account_str, int writeKeyIndex, int pinKeyIndex, String pinType, String keyboard_str, String biv, int timeout) throws Exception {
        System.out.println("==========");
        int posType = 0;

        String account = "";
        account = "0000" + ByteUtils.byteArray2Hex(new byte[]{(byte) account_str}) + ByteUtils.byteArray2Hex(new byte[]{(byte) writeKeyIndex}) + ByteUtils.byteArray2Hex(new byte[]{(byte) pinKeyIndex});
        if (pinType == null || pinType.equals("")) {
            account += ByteUtils.byteArray2Hex(new byte[]{(byte) posType});
        } else {
            try {
                // The length byte counts the GBK bytes plus the trailing 00 that follows them, so
                // a 3-byte pinType gives length 04. If GBK is not supported, the exception is
                // printed and this section is left out.
                account += ByteUtils.byteArray2Hex(new byte[]{(byte) (pinType.getBytes("gbk").length + 1)}) + ByteUtils.byteArray2Hex(pinType.getBytes("gbk")) + "00";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (pinType == null || pinType.equals("")) {
            account += ByteUtils.byteArray2Hex(new byte[]{(byte) posType});
        } else {
            // The length byte is the number of characters, while the bytes come from the platform
            // default charset, so the two agree only when every character encodes to one byte.
            account += ByteUtils.byteArray2Hex(new byte[]{(byte) keyboard_str.length()}) + ByteUtils.byteArray2Hex(keyboard_str.getBytes());

        }
        if (pinType == null || pinType.equals("")) {
            account += ByteUtils.byteArray2Hex(new byte[]{(byte) posType});
        } else {
            // biv is already hex text, so its byte count is half its length: 16 hex characters
            // give length 08.
            account += ByteUtils.byteArray2Hex(new byte[]{(byte) (biv.length() / 2)}) + biv;
        }

        lastCommand = account;
        CommandFrame commandFrame = new CommandFrame(0x10, 0x71, timeout, ByteUtils.hexToByteArray(account));
        boolean f;
        uart.sendCommand(commandFrame);
        Response r = uart.receiveResponse(timeout);
        f = checkResponse(r);
        System.out.println("f:" + f);
        if (f) {
            System.out.println("1111");
            // Reply layout: byte 4 is the KSN length, the KSN starts at byte 5, the next byte
            // holds the PIN block length, and the block follows it. For a KSN length of 10, the
            // KSN is bytes 5 to 14, byte 15 is the block length, and the block starts at byte 16.
            if (r.getResultCode() == 0) {
                int pinBlockLength;
                int ksnLength;
                pinBlockLength = ByteUtils.byteArrayToInt(r.subArray(2, 2));
                ksnLength = r.getByte(4);
                String pinKsnStr = ByteUtils.byteArray2Hex(r.subArray(5, ksnLength));
                String pinBlockStr = ByteUtils.byteArray2Hex(r.subArray(6 + ksnLength, r.getByte(5 + ksnLength)));
                // Writes into the table that is already held and sets it again, so keys from
                // earlier calls stay in the table alongside these two.
                hashtable.put("pinKsn", pinKsnStr);
                hashtable.put("pinBlock", pinBlockStr);
                setResultTable(hashtable);
                return true;
            } else if (r.getResultCode() == 1) {
                return false;
            } else if (r.getResultCode() == 2) {
                return false;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * May be null; every callback checks for null before calling the listener.
     */
    public void setListener(TradeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the table reference; later getPinBlock calls write into whatever table was set
     * here.
     */
    public void setResultTable(Hashtable<String, String> hashtable) {
        this.hashtable = hashtable;
    }

    public Hashtable<String, String> getResultTable() {
        return hashtable;
    }


    /**
     * 发送PIN
     */
    public boolean sendCardData(String KSN, String ENCPin, String PINMiWenChangDu, String SheBeiMa, String PINTag, String ERRORID, String Track_Mag, String Track_2, String Track_3, String Ic_Data) {
        String account = "";
        int qpostimeout = 30;
        account = "0000" + KSN + ENCPin + PINMiWenChangDu + SheBeiMa + PINTag + ERRORID + Track_Mag + Track_2 + Track_3 + Ic_Data;
        CommandFrame commandFrame = new CommandFrame(0x10, 0xF2, qpostimeout, ByteUtils.hexToByteArray(account));
        uart.sendCommand(commandFrame);
        Response r = uart.receiveResponse(qpostimeout);
        if (checkResponse(r)) {
            if (r.getResultCode() == 0) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Returns false for a null response. Statuses 32, 36, 65, 66, 67, 73, 82, 136 and 137 return
     * true. Every other status returns false, whether it matches an error branch, the switch or
     * the final return.
     */
    protected boolean checkResponse(Response r) {

        if (r == null) {
            return false;
        }
        if (r.getStatus() == 36 || r.getStatus() == 136) {
            return true;
        } else if (r.getStatus() == 65) {
            // In status 65 the first body byte picks which PIN state is printed: 00 or an empty
            // body print INPUT_PIN_ING, anything else prints INPUT_OFFLINE_PIN_ONLY. The response
            // passes either way.
            if (r.length() > 0) {
                byte state = r.getByte(0);
                if (state == (byte) 0x00) {
                    System.out.println("INPUT_PIN_ING");
                } else {
                    System.out.println("INPUT_OFFLINE_PIN_ONLY");
                }
            } else {
                System.out.println("INPUT_PIN_ING");
            }
            return true;
        } else if (r.getStatus() == 66) {
            System.out.println("MAG_TO_ICC_TRADE");
            return true;
        } else if (r.getStatus() == 67) {
            return true;
        } else if (r.getStatus() == 73) {
            return true;
        } else if (r.getStatus() == 137) {
            return true;

        } else if (r.getStatus() == 82) {
            System.out.println("MSR_DATA_READY");
            return true;
        } else if (r.getStatus() == 38) {
            System.out.println("DEVICE_ERROR");
            return false;
        } else if (r.getStatus() == 37) {
            System.out.println("CMD_TIMEOUT");
            return false;
        } else if (r.getStatus() == 81) { // 拔卡
            System.out.println("CARD_REMOVED");
            return false;
        } else if (r.getStatus() == 40) {
            System.out.println("TRANSACTION_TERMINATED");
            return false;
        } else if (r.getStatus() == 81) {
            System.out.println("CARD_REMOVED");
            return false;
        } else if (r.getStatus() == 41 || r.getStatus() == 52 || r.getStatus() == 51 || r.getStatus() == 72 || r.getStatus() == 53 || r.getStatus() == 0) {
            return false;
        } else if (r.getStatus() == 32) {
            return true;
        } else {
            switch (r.getStatus()) {
                case 49:
                case 57:
                case 55:
                case 56:
                case 64:
                case 68:
                case 69:
                case 70:
                case 71:
                case 48:
                    return false;
            }
        }
        return false;
    }

    public void closeUart() {
        uart.close();
    }


    /**
     * Returns false at once if waitForIdle refuses. Otherwise it clears retryCount, stores the
     * timeout, sets COMMON mode (or IS_DEBIT_OR_CREDIT when that flag is set) and runs the trade
     * flow on the caller's thread, returning the flow's result.
     */
    public boolean startTrade(int timeout) {
        boolean f = waitForIdle();
        if (!f) {
            System.out.println(111);
            return false;
        }
        retryCount = 0;
        this.tradeTimeout = timeout;
        setDoTradeMode(QPOSService.DoTradeMode.COMMON);
        return startTradeFlow();

    }

    public void setDoTradeMode(QPOSService.DoTradeMode doTradeMode) {
        if (debitOrCreditFlag) {
            this.doTradeMode = QPOSService.DoTradeMode.IS_DEBIT_OR_CREDIT;
        } else {
            this.doTradeMode = doTradeMode;
        }
    }

    protected boolean isBusy() {
        return tradeBusy;
    }

    protected void setBusy(boolean busy) {
        tradeBusy = busy;
    }

    /**
     * Waits in two stages. While a disconnect is in progress it polls every 10 ms, giving up the
     * wait after 200 rounds (about 2 s), and returns false if the state drops to UNKNOW. A busy
     * trade is not waited for: it is marked RESETING, disconnected, and MSG_EXIT_TRADE is posted,
     * so the caller gets false and must try again later.
     */
    private boolean waitForIdle() {

        if (disconnectState == DisconnectState.DISCONNECTING) {
            int i = 0;
            while (disconnectState != DisconnectState.DISCONNECTED) {
                if (disconnectState == DisconnectState.UNKNOW) {
                    return false;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // i reaches 200 after about 200 sleeps of 10 ms; the break then lets the code
                // continue as though the disconnect had finished.
                if (i == 20 * 10)
                    break;
                i++;
            }
        }
        if (isBusy()) {
            resetState = ResetState.RESETING;
            disconnect("isPosExistFlag");
            postMessage(MSG_EXIT_TRADE);
            return false;
        }
        // Runs only if the trade became busy again after the check above; each round calls
        // disconnect, and after 200 rounds the method returns false.
        int i = 0;
        while (isBusy()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (i == (20 * 10))
                return false;
            i++;
            disconnect("isPosExistFlag");
        }

        return true;
    }

    /**
     * Repeats waitForIdle's disconnect wait, refuses while a reset is pending, and turns a busy
     * trade into a recorded MSG_EXIT_TRADE without posting it. Otherwise it marks the trade busy,
     * maps the mode to its message code and posts that code. handleMessage acts only on the exit,
     * trade, trade-by-good, EMV and quit-looper codes, so the other codes change lastMessage but
     * do nothing else.
     */
    private void dispatchBusinessMode(BusinessMode mode) {
        if (disconnectState == DisconnectState.DISCONNECTING) {
            int i = 0;
            while (disconnectState != DisconnectState.DISCONNECTED) {
                if (disconnectState == DisconnectState.UNKNOW) {
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i == 20 * 10)
                    break;
                i++;
            }
        }

        if (resetState == ResetState.RESETING) {
            return;
        }
        // Reached only when no reset is pending, so a RESETED state left by an earlier exit goes
        // back to INIT here.
        resetState = ResetState.INIT;
        if (isBusy()) {
            resetState = ResetState.RESETING;
            disconnect("onDoTrade(DDDD)");
            onBeforeMessage(MSG_EXIT_TRADE);
            setLastMessage(MSG_EXIT_TRADE);
            return;
        }
        setBusy(true);
        // Each case records its own code. BusinessMode_DO_MAFIRE has no case, so it falls to
        // default and the previous lastMessage is posted again.
        switch (mode) {
            case BusinessMode_IS_CARD_EXIST:
                onBeforeMessage(MSG_IS_CARD_EXIST);
                setLastMessage(MSG_IS_CARD_EXIST);
                break;
            case BusinessMode_DO_TRADE:
                onBeforeMessage(MSG_DO_TRADE);
                setLastMessage(MSG_DO_TRADE);
                break;
            case BusinessMode_GET_POS_ID:
                onBeforeMessage(MSG_GET_POS_ID);
                setLastMessage(MSG_GET_POS_ID);
                break;
            case BusinessMode_UPDATE_EmvCAPK:
                onBeforeMessage(MSG_UPDATE_EMV_CAPK);
                setLastMessage(MSG_UPDATE_EMV_CAPK);
                break;
            case BusinessMode_UPDATE_EmvAPP:
                onBeforeMessage(MSG_UPDATE_EMV_APP);
                setLastMessage(MSG_UPDATE_EMV_APP);
                break;
            case BusinessMode_GET_POS_INFO:
                onBeforeMessage(MSG_GET_POS_INFO);
                setLastMessage(MSG_GET_POS_INFO);
                break;
            case BusinessMode_UPDATE_RSA:
                onBeforeMessage(MSG_UPDATE_RSA);
                setLastMessage(MSG_UPDATE_RSA);
                break;
            case BusinessMode_GENERATE_SESSIOIN_KEYS:
                onBeforeMessage(MSG_GENERATE_SESSIOIN_KEYS);
                setLastMessage(MSG_GENERATE_SESSIOIN_KEYS);
                break;
            case BusinessMode_GET_PIN:
                onBeforeMessage(MSG_IPPGetPIN);
                setLastMessage(MSG_IPPGetPIN);
                break;
            case BusinessMode_DO_EncryptData:
                onBeforeMessage(MSG_DO_EncryptData);
                setLastMessage(MSG_DO_EncryptData);
                break;
            case BusinessMode_POWER_ON_ICC:
                onBeforeMessage(MSG_POWER_ON_ICC);
                setLastMessage(MSG_POWER_ON_ICC);
                break;
            case BusinessMode_POWER_OFF_ICC:
                onBeforeMessage(MSG_POWER_OFF_ICC);
                setLastMessage(MSG_POWER_OFF_ICC);
                break;
            case BusinessMode_SEND_APDU:
                onBeforeMessage(MSG_SEND_APDU);
                setLastMessage(MSG_SEND_APDU);
                break;
            case BusinessMode_SEND_String_APDU:
                onBeforeMessage(MSG_SEND_STRING_APDU);
                setLastMessage(MSG_SEND_STRING_APDU);
                break;
            case BusinessMode_SET_SLEEP_TIME:
                onBeforeMessage(MSG_SET_SLEEP_TIME);
                setLastMessage(MSG_SET_SLEEP_TIME);
                break;
            case BusinessMode_UPDATE_FIRMWARE:
                onBeforeMessage(MSG_UPDATE_FIRMWARE);
                setLastMessage(MSG_UPDATE_FIRMWARE);
                break;
            case BusinessMode_DO_TRADE_QF:
                onBeforeMessage(MSG_DO_TRADE_QF);
                setLastMessage(MSG_DO_TRADE_QF);
                break;
            case BusinessMode_SIGNATURE:
                onBeforeMessage(MSG_SIGNATURE);
                setLastMessage(MSG_SIGNATURE);
                break;
            case BusinessMode_GET_POS_CARDNO:
                onBeforeMessage(MSG_GET_POS_CARDNO);
                setLastMessage(MSG_GET_POS_CARDNO);
                break;
            case BusinessMode_LCD_SHOW_CUSTOM_DIDPLAY:
                onBeforeMessage(MSG_LCD_SHOW_CUSTOM_DIDPLAY);
                setLastMessage(MSG_LCD_SHOW_CUSTOM_DIDPLAY);
                break;
            case BusinessMode_UPDATE_FIRMWARE_TMK_ZZ:
                onBeforeMessage(MSG_UPDATE_FIRMWARE_ZZ);
                setLastMessage(MSG_UPDATE_FIRMWARE_ZZ);
                break;
            case BusinessMode_UPDATE_WORKKEY:
                onBeforeMessage(MSG_UPDATE_WORKKEY);
                setLastMessage(MSG_UPDATE_WORKKEY);
                break;
            case BusinessMode_UPDATE_FIRMWARE_TSK_ZZ:
                onBeforeMessage(MSG_UPDATE_FIRMWARE_TSK_ZZ);
                setLastMessage(MSG_UPDATE_FIRMWARE_TSK_ZZ);
                break;
            case BusinessMode_CALCULATE_MAC:
                onBeforeMessage(MSG_CALCULATE_MAC);
                setLastMessage(MSG_CALCULATE_MAC);
                break;
            case BusinessMode_UPDATE_EMV_APP_CONFIG:
                onBeforeMessage(MSG_UPDATE_EMV_APP_CONFIG);
                setLastMessage(MSG_UPDATE_EMV_APP_CONFIG);
                break;
            case BusinessMode_UPDATE_EMV_CAPK_CONFIG:
                onBeforeMessage(MSG_UPDATE_EMV_CAPK_CONFIG);
                setLastMessage(MSG_UPDATE_EMV_CAPK_CONFIG);
                break;
            case BusinessMode_READ_EMV_APP_CONFIG:
                onBeforeMessage(MSG_READ_EMV_APP_CONFIG);
                setLastMessage(MSG_READ_EMV_APP_CONFIG);
                break;
            case BusinessMode_READ_EMV_CAPK_CONFIG:
                onBeforeMessage(MSG_READ_EMV_CAPK_CONFIG);
                setLastMessage(MSG_READ_EMV_CAPK_CONFIG);
                break;
            case BusinessMode_UPDATE_EMV_CONFIG:
                onBeforeMessage(MSG_UPDATE_EMV_CONFIG);
                setLastMessage(MSG_UPDATE_EMV_CONFIG);
                break;
            case BusinessMode_GET_ICC_EMV_DATA:
                onBeforeMessage(MSG_GET_ICC_EMV_DATA);
                setLastMessage(MSG_GET_ICC_EMV_DATA);
                break;
            case BusinessMode_DOWNLOAD_RSA_PUBLICKEY:
                onBeforeMessage(MSG_DOWNLOAD_RSA_PUBLICKEY);
                setLastMessage(MSG_DOWNLOAD_RSA_PUBLICKEY);
                break;
            case BusinessMode_DO_INTO_MENU:
                onBeforeMessage(MSG_DO_INTO_MENU);
                setLastMessage(MSG_DO_INTO_MENU);
                break;
            case BusinessMode_DO_UPDATE_MASTER_KEY:
                onBeforeMessage(MSG_DO_UPDATE_MASTER_KEY);
                setLastMessage(MSG_DO_UPDATE_MASTER_KEY);
                break;
            case BusinessMode_DO_UPDATE_MASTER_KEY_2:
                onBeforeMessage(MSG_DO_UPDATE_MASTER_KEY_2);
                setLastMessage(MSG_DO_UPDATE_MASTER_KEY_2);
                break;
            case BusinessMode_DO_UPDATE_MASTER_KEY_3:
                onBeforeMessage(MSG_DO_UPDATE_MASTER_KEY_3);
                setLastMessage(MSG_DO_UPDATE_MASTER_KEY_3);
                break;
            case BusinessMode_DO_UPDATE_MASTER_BY_RANDOM:
                onBeforeMessage(MSG_DO_UPDATE_MASTER_BY_RANDOM);
                setLastMessage(MSG_DO_UPDATE_MASTER_BY_RANDOM);
                break;
            case BusinessMode_DO_PINKEY_TDES:
                onBeforeMessage(MSG_DO_PINKEY_TDES);
                setLastMessage(MSG_DO_PINKEY_TDES);
                break;
            case BusinessMode_SET_MASTER_KEY:
                onBeforeMessage(MSG_SET_MASTER_KEY);
                setLastMessage(MSG_SET_MASTER_KEY);
                break;
            case BusinessMode_VIPOS_BATCH_SEND_APDU:
                onBeforeMessage(MSG_BATCH_SEND_APDU);
                setLastMessage(MSG_BATCH_SEND_APDU);
                break;
            case BusinessMode_SAVE_USER_DATA:
                onBeforeMessage(MSG_SAVE_USER_DATA);
                setLastMessage(MSG_SAVE_USER_DATA);
                break;
            case BusinessMode_READ_USER_DATA:
                onBeforeMessage(MSG_READ_USER_DATA);
                setLastMessage(MSG_READ_USER_DATA);
                break;
            case BusinessMode_UPGRADE_CPU:
                onBeforeMessage(MSG_UPGRADE_CPU);
                setLastMessage(MSG_UPGRADE_CPU);
                break;
            case BusinessMode_SET_MerchantID:
                onBeforeMessage(MSG_SET_MerchantID);
                setLastMessage(MSG_SET_MerchantID);
                break;
            case BusinessMode_SET_TerminalID:
                onBeforeMessage(MSG_SET_TerminalID);
                setLastMessage(MSG_SET_TerminalID);
                break;
            case BusinessMode_SET_TerminalMerchantID:
                onBeforeMessage(MSG_SET_TerminalMerchantID);
                setLastMessage(MSG_SET_TerminalMerchantID);
                break;
            case BusinessMode_Get_Input_Amount:
                onBeforeMessage(MSG_CHECK_INPUT_AMOUNT);
                setLastMessage(MSG_CHECK_INPUT_AMOUNT);
                break;
            case BusinessMode_SET_SystemDateTime:
                onBeforeMessage(MSG_SYSTEM_DATETIME);
                setLastMessage(MSG_SYSTEM_DATETIME);
                break;
            case BusinessMode_POWER_ON_NFC:
                onBeforeMessage(MSG_POWER_ON_NFC);
                setLastMessage(MSG_POWER_ON_NFC);
                break;
            case BusinessMode_SEND_APDU_NFC:
                onBeforeMessage(MSG_SEND_APDU_NFC);
                setLastMessage(MSG_SEND_APDU_NFC);
                break;
            case BusinessMode_POWER_OFF_NFC:
                onBeforeMessage(MSG_POWER_OFF_NFC);
                setLastMessage(MSG_POWER_OFF_NFC);
                break;
            case BusinessMode_getMagneticTrackPlaintext:
                onBeforeMessage(MSG_GetMagneticTrackPlaintext);
                setLastMessage(MSG_GetMagneticTrackPlaintext);
                break;
            case BusinessMode_4011:
                onBeforeMessage(MSG_4011);
                setLastMessage(MSG_4011);
                break;
            case BusinessMode_CBC_MAC:
                onBeforeMessage(MSG_CBCMAC);
                setLastMessage(MSG_CBCMAC);
                break;
            case BusinessMode_READ_BUSINESS_CARD:
                onBeforeMessage(MSG_READ_BUSINESS_CARD);
                setLastMessage(MSG_READ_BUSINESS_CARD);
                break;
            case BusinessMode_WRITE_BUSINESS_CARD:
                onBeforeMessage(MSG_WRITE_BUSINESS_CARD);
                setLastMessage(MSG_WRITE_BUSINESS_CARD);
                break;
            case BusinessMode_Confirm_Amount:
                onBeforeMessage(MSG_Confirm_Amount);
                setLastMessage(MSG_Confirm_Amount);
                break;
            case BusinessMode_GET_PIN1071:
                onBeforeMessage(MSG_GET_PIN1071);
                setLastMessage(MSG_GET_PIN1071);
                break;
            case BusinessMode_CUSTOM_INPUT_DISPLAY:
                onBeforeMessage(MSG_CUSTOM_INPUT_DISPLAY);
                setLastMessage(MSG_CUSTOM_INPUT_DISPLAY);
                break;
            case BusinessMode_DO_TRADE_BY_GOOD:
                onBeforeMessage(MSG_DO_TRADE_BY_GOOD);
                setLastMessage(MSG_DO_TRADE_BY_GOOD);
                break;

            default:
                break;
        }

        // postMessage runs onBeforeMessage and setLastMessage again and starts the work on a new
        // thread, so this method returns before the work runs.
        postMessage(lastMessage);
    }

    /**
     * Each call starts its own thread, so messages posted close together can run at the same time
     * and in any order.
     */
    private void postMessage(final int type) {
        onBeforeMessage(type);
        setLastMessage(type);
        Thread mThread = new Thread() {
            @Override
            public void run() {
                Service.this.handleMessage(type);
            }
        };
        mThread.start();

    }

    /**
     * The new flow checks the amounts and returns the result of doTrade. The old flow clears
     * tradeInfo, calls doTrade with no amount check and always returns false.
     */
    private boolean startTradeFlow() {
        if (useNewFlow) {
            return doTradeFlow();
        } else {
            tradeInfo = "";
            tradeHandler.doTrade(pos, amount, tradeTimeout, "", cardData, extraData, tradeExtra2, retryCount, cardTradeMode, transactionTypeHex, currencyCode, tradeExtra1);
            return false;
        }
    }

    private enum ResetState {
        INIT, RESETING, RESETED,
    }

    protected boolean isPosDisplayAmount() {
        return posDisplayAmountFlag;
    }

    public void setPosDisplayAmountFlag(boolean flag) {
        posDisplayAmountFlag = flag;
    }

    /**
     * Each value is turned into a one-byte device code by transactionTypeToByte.
     */
    public enum TransactionType {
        GOODS, SERVICES, CASH, CASHBACK, INQUIRY, TRANSFER, ADMIN, CASHDEPOSIT, PAYMENT, PBOCLOG, SALE, PREAUTH, ECQ_DESIGNATED_LOAD, ECQ_UNDESIGNATED_LOAD, ECQ_CASH_LOAD, ECQ_CASH_LOAD_VOID, ECQ_INQUIRE_LOG, REFUND, UPDATE_PIN;
    }

    /**
     * Must run before startTrade, because the trade flow reads transactionTypeHex. It also turns
     * the amount display back on, even after setPosDisplayAmountFlag(false), and tells the
     * controller that the transaction info changed.
     */
    public void setTransactionInfo(String amount, String cashbackAmount, String currencyCode, Service.TransactionType transactionType) {
        this.amount = amount;
        this.cashbackAmount = cashbackAmount;
        this.currencyCode = currencyCode;
        // Gives two hex digits, e.g. REFUND becomes byte 0x14 and then "14", the text that
        // checkAmount and doTradeFlow compare against.
        transactionTypeHex = ByteUtils.byteArray2Hex(new byte[]{transactionTypeToByte(transactionType)});
        setPosDisplayAmountFlag(true);
        tradeController.onTransactionInfoChanged();
    }

    /**
     * PBOCLOG and ECQ_INQUIRE_LOG share 0x0A, and codes 0x0D to 0x0F are not used. A null or
     * unmatched type falls through to 0x01, the same as GOODS, because == on null does not throw.
     */
    private byte transactionTypeToByte(Service.TransactionType type) {
        if (type == Service.TransactionType.GOODS) {
            return 0x01;
        } else if (type == Service.TransactionType.SERVICES) {
            return 0x02;
        } else if (type == Service.TransactionType.CASH) {
            return 0x03;
        } else if (type == Service.TransactionType.CASHBACK) {
            return 0x04;
        } else if (type == Service.TransactionType.INQUIRY) {
            return 0x05;
        } else if (type == Service.TransactionType.TRANSFER) {
            return 0x06;
        } else if (type == Service.TransactionType.ADMIN) {
            return 0x07;
        } else if (type == Service.TransactionType.CASHDEPOSIT) {
            return 0x08;
        } else if (type == Service.TransactionType.PAYMENT) {
            return 0x09;
        } else if (type == Service.TransactionType.PBOCLOG || type == Service.TransactionType.ECQ_INQUIRE_LOG) {
            return 0x0A;
        } else if (type == Service.TransactionType.SALE) {
            return 0x0B;
        } else if (type == Service.TransactionType.PREAUTH) {
            return 0x0C;
        } else if (type == Service.TransactionType.ECQ_DESIGNATED_LOAD) {
            return 0x10;
        } else if (type == Service.TransactionType.ECQ_UNDESIGNATED_LOAD) {
            return 0x11;
        } else if (type == Service.TransactionType.ECQ_CASH_LOAD) {
            return 0x12;
        } else if (type == Service.TransactionType.ECQ_CASH_LOAD_VOID) {
            return 0x13;
        } else if (type == Service.TransactionType.REFUND) {
            return 0x14;
        } else if (type == Service.TransactionType.UPDATE_PIN) {
            // 0xF0 is outside the signed byte range, so the cast is needed; it stores the byte
            // whose hex form is F0.
            return (byte) 0xF0;
        } else {
            return 0x01;
        }
    }

    /**
     * errorMessage formats a value as "error : " followed by its name, e.g. "error : DEVICE_BUSY".
     */
    public enum Error {
        TIMEOUT, MAC_ERROR, CMD_TIMEOUT, CMD_NOT_AVAILABLE, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, WR_DATA_ERROR, EMV_APP_CFG_ERROR, EMV_CAPK_CFG_ERROR, APDU_ERROR, ICC_ONLINE_TIMEOUT, AMOUNT_OUT_OF_LIMIT
    }

    /**
     * DoTrade回调接口
     */
    public interface TradeListener {
        void onDisplay(Display msg);

        /**
         * Reached through Service.onDoTradeResult, which may already have disconnected before this
         * is called.
         */
        void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData);

        void onRequestBatchData(String tlv);

        void onRequestOnlineProcess(String tlv);

        void onRequestWaitingUser();

        void onRequestTime();

        void onRequestTransactionResult(QPOSService.TransactionResult transactionResult);

    }

    public enum Display {
        TRY_ANOTHER_INTERFACE, PLEASE_WAIT, REMOVE_CARD, // 拔卡
        CLEAR_DISPLAY_MSG, PROCESSING, PIN_OK, TRANSACTION_TERMINATED, INPUT_PIN_ING, MAG_TO_ICC_TRADE, INPUT_OFFLINE_PIN_ONLY, CARD_REMOVED, MSR_DATA_READY,
    }

    protected void onRequestWaitingUser() {
        if (null != listener) {
            listener.onRequestWaitingUser();
        }
    }

    /**
     * Results other than ICC and BAD_SWIPE disconnect first, so pos is closed (when
     * closePosOnReset is true) and inputAmountFlag and extraData are cleared before the listener
     * sees the result. ICC and BAD_SWIPE keep that state for the next step.
     */
    protected void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData) {
        if (result != QPOSService.DoTradeResult.ICC && result != QPOSService.DoTradeResult.BAD_SWIPE) {
            disconnect("onDoTradeResult");
        }

        if (null != listener) {
            listener.onDoTradeResult(result, decodeData);
        }
    }

    public void setFormatId(String formatId) {
        this.formatId = formatId;
    }

    public String getFormatId() {
        return formatId;
    }

    protected String getCardInfo() {
        return cardInfo;
    }

    /**
     * Stores the device flag as two hex digits: "01" for true, "00" for false.
     */
    public void setAmountPoint(boolean flag) {
        if (flag) {
            amountPoint = "01";
        } else {
            amountPoint = "00";
        }
    }

    protected String getAmountPoint() {
        return amountPoint;
    }

    public void setIsSaveLog(boolean isSaveLog) {
        this.isSaveLog = isSaveLog;
    }

    public boolean getIsSaveLog() {
        return isSaveLog;
    }

    protected QPOSService.DoTradeMode getDoTradeMode() {
        return doTradeMode;
    }

    protected boolean isPosInputAmount() {
        return inputAmountFlag;
    }

    public void setPosInputAmountFlag(boolean flag) {
        inputAmountFlag = flag;
    }

    /**
     * Accepts a non-empty string of at most 8 characters that does not start with "0" and parses
     * as an int. For example "1500" passes, "0150" and "123456789" fail with INPUT_INVALID, and
     * "12a" fails with INPUT_INVALID_FORMAT.
     */
    private boolean checkCashbackAmount(String cashbackAmount) {
        if (cashbackAmount == null || "".equals(cashbackAmount)) {
            Logger.error("amount format error");
            errorMessage(Error.INPUT_INVALID_FORMAT);
            return false;
        }
        if (cashbackAmount.length() > 8 || cashbackAmount.startsWith("0")) {
            errorMessage(Error.INPUT_INVALID);
            return false;
        }
        try {
            Integer.parseInt(cashbackAmount);
        } catch (NumberFormatException e) {
            Logger.error("amount format error");
            errorMessage(Error.INPUT_INVALID_FORMAT);
            return false;
        }
        return true;

    }


    /**
     * Runs on the thread started by postMessage. The exit path reports DEVICE_BUSY, sends a cancel
     * and disconnects, and marks the reset RESETED whether or not that throws, so
     * dispatchBusinessMode can accept work again. Exceptions in the trade and EMV paths become a
     * disconnect plus UNKNOWN. Any other code is ignored.
     */
    private void handleMessage(int message) {

        if (message == MSG_EXIT_TRADE) {
            try {
                errorMessage(Service.Error.DEVICE_BUSY);
                exit();
                disconnect("MSG_EXIT_TRADE");
            } catch (Exception e) {
                disconnect("MSG_EXIT_TRADE222");
                errorMessage(Service.Error.UNKNOWN);
            }
            resetState = ResetState.RESETED;
        } else if (message == MSG_DO_TRADE) {
            try {
                // The returned success flag is dropped; results reach the caller only through the
                // handler and listener callbacks.
                startTradeFlow();
            } catch (Exception e) {
                disconnect("MSG_DO_TRADE");
                errorMessage(Service.Error.UNKNOWN);
            }

        } else if (message == MSG_DO_TRADE_BY_GOOD) {
            try {
                startTradeFlow();
            } catch (Exception e) {
                disconnect("MSG_DO_TRADE_BY_GOOD");
                errorMessage(Service.Error.UNKNOWN);
            }

        } else if (message == MSG_DO_EMV_APP) {
            try {
                doEmvTrade();
            } catch (Exception e) {
                disconnect("MSG_DO_EMV_APP");
                errorMessage(Service.Error.UNKNOWN);
            }
        } else if (message == MSG_QUIT_LOOPER) {
            // Quits the Looper of the thread running this method.
            Looper.myLooper().quit();
        }

    }

    private void setLastMessage(int message) {
        lastMessage = message;
    }


    /**
     * Synchronized so that overlapping calls from the caller thread and message threads do not
     * interleave. It sets DISCONNECTING first so the wait loops see a disconnect in progress,
     * closes pos only when closePosOnReset is true, prints and ignores close errors, and clears
     * the amount-input flag and extraData before it marks DISCONNECTED. The method argument is not
     * read.
     */
    protected synchronized void disconnect(String method) {

        disconnectState = DisconnectState.DISCONNECTING;
        try {
            if (pos != null) {
                if (closePosOnReset)
                    pos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputAmountFlag = false;
        extraData = "";
        disconnectState = DisconnectState.DISCONNECTED;
    }

    /**
     * Only builds and returns the text; nothing is sent to the listener.
     */
    protected String errorMessage(Error error) {
        return "error : " + error;
    }

    /**
     * Disconnects, waits 50 ms, makes one cancel attempt (the loop runs once), then disconnects
     * again. Returns whether the device accepted the cancel.
     */
    private boolean exit() {
        boolean resetResult = false;
        try {
            disconnect("exit disConnect() 1");
            Thread.sleep(50);
            for (int i = 0; i < 1; i++) {

                resetResult = sendCancel(pos);
                if (resetResult) {
                    break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        disconnect("exit disConnect() 2");
        return resetResult;
    }

    /**
     * Sends command 0x20 with a 5 timeout and reports whether checkResponse accepts the reply.
     */
    protected boolean sendCancel(Vpos pos) {
        CommandFrame commandFrame = new CommandFrame(0x20, 0, 0, 5);
        pos.sendCommand(commandFrame);
        Response r = pos.receiveResponse(5);
        if (checkResponse(r)) {
            return true;
        }
        return false;
    }

    private enum DisconnectState {
        UNKNOW, DISCONNECTING, DISCONNECTED
    }


    /**
     * handleMessage and dispatchBusinessMode compare these codes with ==, so each code must differ
     * from all the others; their numeric order has no meaning.
     */
    private static final int MSG_DO_TRADE = 30001;
    private static final int MSG_DO_TRADE_QF = 30002;
    private static final int MSG_DO_EMV_APP = 30003;
    private static final int MSG_IS_CARD_EXIST = 30004;
    private static final int MSG_GET_POS_ID = 30005;
    private static final int MSG_GET_POS_INFO = 30006;
    private static final int MSG_UPDATE_FIRMWARE = 30007;
    private static final int MSG_SIGNATURE = 30008;
    private static final int MSG_IPPGetPIN = 30009;
    private static final int MSG_UPDATE_WORKKEY = 30061;
    private static final int MSG_UPDATE_FIRMWARE_ZZ = 30018;
    private static final int MSG_UPDATE_FIRMWARE_TSK_ZZ = 30040;
    private static final int MSG_UPDATE_EMV_APP = 30068;
    private static final int MSG_UPDATE_EMV_CAPK = 30067;
    private static final int MSG_POWER_ON_ICC = 30012;
    private static final int MSG_POWER_OFF_ICC = 30013;
    private static final int MSG_SEND_APDU = 30014;
    private static final int MSG_SEND_STRING_APDU = 30063;
    private static final int MSG_SET_SLEEP_TIME = 30015;
    private static final int MSG_GET_POS_CARDNO = 30016;
    private static final int MSG_LCD_SHOW_CUSTOM_DIDPLAY = 30017;
    private static final int MSG_UPDATE_EMV_CAPK_CONFIG = 30022;
    private static final int MSG_UPDATE_EMV_APP_CONFIG = 30021;
    private static final int MSG_READ_EMV_CAPK_CONFIG = 30025;
    private static final int MSG_READ_EMV_APP_CONFIG = 30024;
    private static final int MSG_UPDATE_EMV_CONFIG = 30023;
    private static final int MSG_CALCULATE_MAC = 30019;
    private static final int MSG_EXIT_TRADE = 30020;
    private static final int MSG_GET_ICC_EMV_DATA = 30026;
    private static final int MSG_SET_MASTER_KEY = 30027;
    private static final int MSG_BATCH_SEND_APDU = 30028;
    private static final int MSG_QUIT_LOOPER = 30029;
    private static final int MSG_SAVE_USER_DATA = 30030;
    private static final int MSG_READ_USER_DATA = 30031;
    private static final int MSG_UPGRADE_CPU = 30032;
    private static final int MSG_DOWNLOAD_RSA_PUBLICKEY = 30034;
    private static final int MSG_DO_INTO_MENU = 30035;
    private static final int MSG_UPDATE_RSA = 30069;
    private static final int MSG_GENERATE_SESSIOIN_KEYS = 30070;

    private static final int MSG_DO_UPDATE_MASTER_KEY = 30036;
    private static final int MSG_DO_UPDATE_MASTER_KEY_3 = 30038;
    private static final int MSG_DO_UPDATE_MASTER_KEY_2 = 30037;
    private static final int MSG_DO_UPDATE_MASTER_BY_RANDOM = 30042;
    private static final int MSG_DO_PINKEY_TDES = 30039;
    private static final int MSG_SET_MerchantID = 30043;
    private static final int MSG_SET_TerminalID = 30044;
    private static final int MSG_CHECK_INPUT_AMOUNT = 30045;
    private static final int MSG_SYSTEM_DATETIME = 30046;
    private static final int MSG_POWER_ON_NFC = 30047;
    private static final int MSG_SEND_APDU_NFC = 30048;
    private static final int MSG_POWER_OFF_NFC = 30049;
    private static final int MSG_SET_TerminalMerchantID = 30050;
    private static final int MSG_GetMagneticTrackPlaintext = 30051;
    private static final int MSG_4011 = 30052;
    private static final int MSG_CBCMAC = 30053;
    private static final int MSG_READ_BUSINESS_CARD = 30054;
    private static final int MSG_WRITE_BUSINESS_CARD = 30055;
    private static final int MSG_Confirm_Amount = 30056;
    private static final int MSG_GET_PIN1071 = 30057;
    private static final int MSG_CUSTOM_INPUT_DISPLAY = 30058;
    private static final int MSG_DO_EncryptData = 30060;
    private static final int MSG_DO_TRADE_BY_GOOD = 30059;

    /**
     * dispatchBusinessMode maps every mode to its message code except BusinessMode_DO_MAFIRE,
     * which has no case.
     */
    private enum BusinessMode {
        BusinessMode_DO_TRADE, BusinessMode_IS_CARD_EXIST, BusinessMode_GET_POS_ID, BusinessMode_GET_POS_INFO, BusinessMode_DO_TRADE_QF, BusinessMode_UPDATE_FIRMWARE, BusinessMode_SIGNATURE, BusinessMode_GET_PIN, BusinessMode_POWER_ON_ICC, BusinessMode_POWER_OFF_ICC, BusinessMode_SEND_APDU, BusinessMode_SET_SLEEP_TIME, BusinessMode_GET_POS_CARDNO, BusinessMode_LCD_SHOW_CUSTOM_DIDPLAY, BusinessMode_UPDATE_FIRMWARE_TMK_ZZ, BusinessMode_UPDATE_WORKKEY, BusinessMode_CALCULATE_MAC, BusinessMode_UPDATE_EMV_CONFIG, BusinessMode_UPDATE_EMV_APP_CONFIG, BusinessMode_UPDATE_EMV_CAPK_CONFIG, BusinessMode_READ_EMV_APP_CONFIG, BusinessMode_READ_EMV_CAPK_CONFIG, BusinessMode_GET_ICC_EMV_DATA, BusinessMode_SET_MASTER_KEY, BusinessMode_DO_MAFIRE, BusinessMode_VIPOS_BATCH_SEND_APDU, BusinessMode_UPDATE_EmvCAPK, BusinessMode_UPDATE_EmvAPP, BusinessMode_SAVE_USER_DATA, BusinessMode_READ_USER_DATA, BusinessMode_UPGRADE_CPU, BusinessMode_DOWNLOAD_RSA_PUBLICKEY, BusinessMode_DO_INTO_MENU, BusinessMode_UPDATE_RSA, BusinessMode_DO_UPDATE_MASTER_KEY, BusinessMode_DO_UPDATE_MASTER_KEY_2, BusinessMode_DO_UPDATE_MASTER_KEY_3, BusinessMode_DO_PINKEY_TDES, BusinessMode_UPDATE_FIRMWARE_TSK_ZZ, BusinessMode_DO_UPDATE_MASTER_BY_RANDOM, BusinessMode_SET_MerchantID, BusinessMode_SET_TerminalID, BusinessMode_Get_Input_Amount, BusinessMode_SET_SystemDateTime, BusinessMode_POWER_ON_NFC, BusinessMode_SEND_APDU_NFC, BusinessMode_POWER_OFF_NFC, BusinessMode_SET_TerminalMerchantID, BusinessMode_getMagneticTrackPlaintext, BusinessMode_4011, BusinessMode_CBC_MAC, BusinessMode_READ_BUSINESS_CARD, BusinessMode_WRITE_BUSINESS_CARD, BusinessMode_Confirm_Amount, BusinessMode_GET_PIN1071, BusinessMode_CUSTOM_INPUT_DISPLAY, BusinessMode_DO_TRADE_BY_GOOD, BusinessMode_DO_EncryptData, BusinessMode_SEND_String_APDU, BusinessMode_GENERATE_SESSIOIN_KEYS
    }

    /**
     * When true, disconnect closes pos; when false, disconnect only resets the trade state.
     */
    private boolean closePosOnReset = true;

    /**
     * Rules, checked in order. An empty amount is allowed only for inquiry ("05"). "FFFFFFFF" sets
     * inputAmountFlag. "00000000" clears the stored amount. Other amounts must not start with "0",
     * and their maximum length depends on currencyCode. Every call first clears inputAmountFlag.
     */
    private boolean checkAmount(String amount) {
        inputAmountFlag = false;
        if (amount == null || "".equals(amount)) {
            if (transactionTypeHex.equals("05")) {
                return true;
            } else {
                errorMessage(Error.INPUT_INVALID);
                return false;
            }
        }

        if ("FFFFFFFF".equals(amount)) {
            inputAmountFlag = true;
            Logger.debug("===========tradeAmount:" + amount);
            return true;
        } else if ("00000000".equals(amount)) {
            this.amount = "";
            return true;
        }

        // For 704 the amount may have up to 10 digits and must be at most 2000000000: "2500000000"
        // passes the length check but fails with AMOUNT_OUT_OF_LIMIT.
        if (currencyCode.equals("0704") || currencyCode.equals("704")) {
            if (amount.length() > 10 || amount.startsWith("0")) {
                errorMessage(Error.INPUT_INVALID);
                return false;
            }
            try {
                long l = Long.parseLong(amount);
                if (l < 0 || l > 2000000000) {
                    errorMessage(Error.AMOUNT_OUT_OF_LIMIT);
                    Logger.error("amount out of limit");
                    return false;
                }
            } catch (NumberFormatException e) {
                Logger.error("amount format error");
                errorMessage(Error.INPUT_INVALID_FORMAT);
                return false;
            }
        } else if (currencyCode.equals("0360") || currencyCode.equals("360")) {
            Logger.debug("360:000" + amount.length());
            if (amount.length() > 10 || amount.startsWith("0")) {
                Logger.debug("360:111" + amount.length());
                errorMessage(Error.INPUT_INVALID);
                return false;
            }
            try {
                long l = Long.parseLong(amount);
                // A 10-digit string is at most 9999999999, below the 200000000000 cap, so for 360
                // the length check is what bounds the amount.
                if (l < 0 || l > 200000000000l) {
                    errorMessage(Error.AMOUNT_OUT_OF_LIMIT);
                    Logger.error("amount out of limit");
                    return false;
                }
            } catch (NumberFormatException e) {
                Logger.error("amount format error");
                errorMessage(Error.INPUT_INVALID_FORMAT);
                return false;
            }
        } else {
            // Other currencies allow up to 8 characters; only the length, leading-zero and Long
            // parse checks apply here.
            if (amount.length() > 8 || amount.startsWith("0")) {
                errorMessage(Error.INPUT_INVALID);
                return false;
            }
            try {
                Long.parseLong(amount);
            } catch (NumberFormatException e) {
                Logger.error("amount format error");
                errorMessage(Error.INPUT_INVALID_FORMAT);
                return false;
            }
        }
        return true;
    }

    /**
     * If the controller is not ready, it disconnects and returns false. Otherwise the amount is
     * checked, then the cashback amount for type "04", and only when both pass is the trade handed
     * to tradeHandler.doTrade, whose result is returned.
     */
    private boolean doTradeFlow() {

        if (tradeController.isReady()) {
            boolean checkAmount = checkAmount(amount);
            if (checkAmount) {
                if (transactionTypeHex.equals("04")) { // cashback
                    checkAmount = checkCashbackAmount(cashbackAmount);
                }
                if (checkAmount) {
                    boolean result = tradeHandler.doTrade(pos, amount, tradeTimeout, tradeInfo, cardData, extraData, tradeExtra2, retryCount, cardTradeMode, transactionTypeHex, currencyCode, tradeExtra1);
                    if (!result) {
                        return false;
                    }

                    return result;
                }
            }
        } else {
            disconnect("isKeyboardTrade");
        }
        return false;
    }

    public enum EmvOption {
        START, START_WITH_FORCE_ONLINE
    }

    /**
     * The new flow waits for userWaitDone and starts the EMV application without checking the
     * amounts; the old flow checks them in setAmountAndTrade. Both paths disconnect at the end,
     * and the wait has no timeout.
     */
    private void doEmvTrade() {
        if (useNewFlow) {
            userWaitDone = false;
            // 等待 userWaitDone 置位
            while (userWaitDone == false) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("please wait...");
            emvApp.start(amount, transactionTypeHex, cardData, currencyCode, pos, cashbackAmount);
        }else {
            setAmountAndTrade();
        }
        disconnect("doEmvTrade__");
    }

    /**
     * The same checks as doTradeFlow, but a failed amount check or a controller that is not ready
     * sends a cancel to the device. A failed cashback check just skips the start.
     */
    private void setAmountAndTrade() {

        if (tradeController.isReady()) {
            Logger.error("set amount ");
            boolean result = checkAmount(amount);
            if (result) {
                if (transactionTypeHex.equals("04")) // cashback
                    result = checkCashbackAmount(cashbackAmount);
                if (result) {
                    userWaitDone = false;
                    // 等待 userWaitDone 置位
                    while (userWaitDone == false) {
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    emvApp.start(amount, transactionTypeHex, cardData, currencyCode, pos, cashbackAmount);
                }
            } else {
                sendCancel(pos);
            }
        } else {
            sendCancel(pos);
        }

    }


    /**
     * Hook called before every message code is recorded; it does nothing here.
     */
    private void onBeforeMessage(int type) {
    }

}
