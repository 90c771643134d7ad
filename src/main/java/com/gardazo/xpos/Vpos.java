package com.gardazo.xpos;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.Set;

public abstract class Vpos {
    private Context context;
    protected QPOSService posService;
    protected DspFingerPrint fingerPrint;
    private volatile boolean packetReceived = false;
    private boolean crcError = false;
    private volatile boolean needQuit = false;
    private int timeout = 10;
    private volatile Frame receivedPacket = null;
    private boolean updating = false;
    private boolean receiver = true;
    private boolean openStatusOk = true;
    private int packetTimeout = 20;
    private boolean sending = false;
    private int extraTimeout = 5;
    private CommandFrame pendingCommand = null;
    private boolean waitingResult = false;
    private int sendIndex = 0;
    private int mode = 1;
    private boolean retryEnabled = true;
    protected boolean audioControl = true;
    private volatile byte[] receivedData = new byte[0];
    private int upgradeRemaining = 0;
    private byte[] upgradeData = new byte[0];
    private int upgradeIndex = 0;
    private int upgradeTotal;
    private int updateTime = 10;
    protected QPOSService.BTCONNTYPE connType = QPOSService.BTCONNTYPE.AUTO;
    private boolean delayDone = false;
    private int upgradeDelay = 0;
    int index;
    long waitStartMillis;
    long pendingStartMillis;
    private boolean ledWaitActive;
    private boolean cancelWait;

    protected abstract boolean checkReady();

    protected abstract String getDeviceName();

    public abstract boolean tryOpen();

    protected abstract void destroy();

    public abstract void close();

    protected int getMode() {
        return this.mode;
    }

    protected void setMode(int mode) {
        this.mode = mode;
    }

    protected void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    protected boolean isRetryEnabled() {
        return this.retryEnabled;
    }

    protected int getSendIndex() {
        return this.sendIndex;
    }

    protected void setSendIndex(int sendIndex) {
        this.sendIndex = sendIndex;
    }

    protected boolean isSending() {
        return this.sending;
    }

    protected void setSending(boolean sending) {
        this.sending = sending;
    }

    protected void resetState() {
    }

    protected Context getContext() {
        return this.context;
    }

    protected boolean isWaitingResult() {
        return this.waitingResult;
    }

    protected void setWaitingResult(boolean waitingResult) {
        this.waitingResult = waitingResult;
    }

    protected boolean setContext(Context context) {
        this.context = context;
        return true;
    }

    protected int getPacketTimeout() {
        return this.packetTimeout;
    }

    protected void setPacketTimeout(int packetTimeout) {
        this.packetTimeout = packetTimeout;
    }

    protected void onError(String message) {
    }

    protected abstract void connect(String address);

    protected Set<BluetoothSocket> getConnectedSocketList() {
        return null;
    }

    protected void setOpenReceiver(boolean openReceiver) {
    }

    protected boolean isOpenStatusOk() {
        return this.openStatusOk;
    }

    protected void setOpenStatusOk(boolean openStatusOk) {
        this.openStatusOk = openStatusOk;
    }

    public boolean isReceiver() {
        return this.receiver;
    }

    public void setReceiver2(boolean receiver) {
        TraceLog.debug("setReceiver;;;;;;;;;;;;;;;;;; "+receiver);
        this.receiver = receiver;
    }

    public void setCancelWait(boolean cancelWait) {
        TraceLog.debug("setCancelWait;;;;;;;;;;;;;;;;;; "+cancelWait);
        this.cancelWait = cancelWait;
    }

    protected boolean isUpdate() {
        return this.updating;
    }

    protected void setUpdate(boolean updating) {
        this.updating = updating;
    }

    private void clear() {
        this.setNeedQuit(false);
        this.receivedPacket = null;
        this.setCrcError(false);
        this.packetReceived = false;
        this.receivedData = new byte[0];
    }

    public boolean isCrcError() {
        return this.crcError;
    }

    public void setCrcError(boolean crcError) {
        this.crcError = crcError;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isNeedQuit() {
        return this.needQuit;
    }

    public void setNeedQuit(boolean needQuit) {
        this.needQuit = needQuit;
        TraceLog.debug("setNeedQuit;;;;;;;;;;;;;;;;;; "+needQuit);
    }

    public abstract void write(byte[] data);

    public abstract byte[] read();

    public void setKeepAlive(boolean keepAlive) {
    }

    public boolean checkAddress(String address) {
        return false;
    }

    protected void setAudioControl(boolean audioControl) {
        this.audioControl = audioControl;
    }

    protected boolean getAudioControl() {
        return this.audioControl;
    }

    private Frame readPacket() {
        byte[] data = this.read();
        this.receivedData = data;
        if (data == null || data.length == 0) {
            TraceLog.debug("receivePacket====b == null");
        }

        Frame frame = new Frame(data);
        return frame;
    }

    private void sendBytes(byte[] data) {

        this.write(data);
    }

    public void sendCommand(CommandFrame frame) {
        this.setSending(false);
        this.setUpdate(false);
        this.pendingCommand = frame;
        byte[] buf = frame.getBytes();
        this.sendBytes(buf);
    }

    /**
     * 发送原始字节
     */
    protected void sendRaw(byte[] data) {
        this.setSending(false);
        this.setUpdate(false);
        this.sendBytes(data);
    }

    private Response receiveCommand(int timeout) {
        this.clear();
        Thread thread = new Thread(new ReceivePacketTask());
        thread.start();

        int tie = timeout * 1000;
        while (!this.packetReceived) {
            --tie;
            sleepMs(1);
            if (tie != 0 && !this.isNeedQuit()) {
                continue;
            }
            TraceLog.debug("[Vpos] receiveCommand: timeout: " + this.isNeedQuit() + ", tie: " + tie);
            this.setNeedQuit(true);

            try {
                thread.interrupt();
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            TraceLog.debug("--------------receiveCommand-----------");
            return null;
        }
        if (this.receivedPacket != null && this.receivedPacket.getBytes().length != 0) {
            if (this.receivedPacket.checkCrc()) {
                Response response = new Response(this.receivedPacket);
                this.setCrcError(false);
                return response;
            } else {
                TraceLog.debug("Vpos: read packet crc error");
                this.setCrcError(true);
                return null;
            }
        } else {
            TraceLog.debug("[Vpos] receiveCommand: Packet no content");
            return null;
        }
    }

    protected Response parseResponse(byte[] data) {
        Frame frame = new Frame(data);
        if (frame.getBytes().length == 0) {
            return null;
        }
        if (frame.checkCrc()) {
            Response response = new Response(frame);
            TraceLog.debug("[READ:" + ByteUtils.byteArray2Hex(response.getPacketBytes()) + "]");
            this.setCrcError(false);
            return response;
        }
        TraceLog.debug("Vpos: read packet crc error");
        this.setCrcError(true);
        return null;
    }

    public Response receiveCommandWaitResult2(int timeout) {
        Response response = null;
        try {
            response = receiveCommand(timeout+extraTimeout);

            if (response == null) {
                TraceLog.debug("[Vpos] receiveCommandWaitResult time out");
                if (response == null) {

                    setReceiver2(true);
                    resetState();
                    TraceLog.info("receiveCommandWaitResult(1)setReceiver(true);");

                }
                return response;
            }

            this.setNeedQuit(false);
            int t = (timeout+extraTimeout) * 1000;

            while (response.getCommandId() == 35 && !this.cancelWait) {
                if(this.posService.isQuitRequested()){
                    this.setNeedQuit(true);
                }
                if (this.posService.isKeepWaiting()) {
                    this.posService.setKeepWaiting(true);
                } else {
                    this.posService.setKeepWaiting(false);
                }
                --t;
                sleepMs(1);
                if (t == 0 || this.isNeedQuit()) {
                    response = null;
                    break;
                }
                TraceLog.verbose("11111111");
                this.sendCommand(new CommandFrame(34, 0, 0, 15));
                ledWaitActive = true;
                waitStartMillis = System.currentTimeMillis();
                response = this.receiveCommand(timeout + 13+extraTimeout);
                if (response == null && posService.isQuitRequested()) {
                    return null;
                }
                if (response == null && !cancelWait) {
                    this.sendCommand(new CommandFrame(34, 0, 0, 12));
                    response = this.receiveCommand(2);
                    break;
                }
            }
            while (response != null && response.getCommandId() == 85) {
                TraceLog.verbose("this is 0x55");
                this.resetState();
                response = this.receiveCommand(timeout + 13+extraTimeout);
            }
            while (response != null && response.getCommandId() == 84) {
                TraceLog.verbose("led uc.commandID() = " + response.getCommandId() + "result = " + ByteUtils.byteArray2Hex(response.readBytes(0, response.length())));
                String color = ByteUtils.byteArray2Hex(response.readBytes(0, 1));
                String status = ByteUtils.byteArray2Hex(response.readBytes(1, 1));
                TraceLog.verbose("ledColor = " + color + "ledStatus = " + status);
                if (this.posService.getLedIndicator() == null) {
                    if (!status.equals("00") && color.equals("01")) {
                        this.posService.onBlueLedOn();
                    }
                } else if (status.equals("00")) {  // turn the light off
                    switch (color) {
                        case "01":
                            this.posService.getLedIndicator().showBlue(false);
                            break;
                        case "02": // red
                            this.posService.getLedIndicator().showRed(false);
                            break;
                        case "04": // yellow
                            this.posService.getLedIndicator().showYellow(false);
                            break;
                        case "08": // green
                            this.posService.getLedIndicator().showGreen(false);
                            break;
                        case "0F": // all lights
                            setAllLeds(false);
                            break;

                    }
                } else {  // turn the light on
                    switch (color) {
                        case "01":
                            this.posService.onBlueLedOn();
                            this.posService.getLedIndicator().showBlue(true);
                            break;
                        case "02": // red
                            this.posService.getLedIndicator().showRed(true);
                            break;
                        case "04": // yellow
                            this.posService.getLedIndicator().showYellow(true);
                            break;
                        case "08": // green
                            this.posService.getLedIndicator().showGreen(true);
                            break;
                        case "0F": // all lights
                            setAllLeds(true);
                            break;
                    }
                }
                this.sendCommand(new CommandFrame(34, 0, 0, 15));
                response = this.receiveCommand(extraTimeout + 15);
                if (response != null && response.getCommandId() == 85) {
                    this.resetState();
                    response = this.receiveCommand(extraTimeout + 15);
                }
            }

            if (response != null && response.getCommandId() == 54) {
                byte subCommand = response.getSubCommand();
                byte parameter = response.getParameter();
                byte[] tmp = new byte[20480];
                System.arraycopy(response.readBytes(0, response.length()), 0, tmp, 0, response.length());
                int dstPos = response.length();
                int tt = 15000;
                while (response.getCommandId() == 54) {
                    --tt;
                    sleepMs(10);
                    if (tt == 0 || this.isNeedQuit()) {
                        response = null;
                        break;
                    }
                    this.sendCommand(new CommandFrame(54, 0, 0, 15));
                    response = this.receiveCommand(extraTimeout + 15);
                    if (response != null) {
                        if (response.length() < 0 || response.length() > tmp.length - dstPos) {
                            TraceLog.debug("Vpos: multi-packet response exceeds buffer");
                            response = null;
                            break;
                        }
                        System.arraycopy(response.readBytes(0, response.length()), 0, tmp, dstPos, response.length());
                        dstPos += response.length();
                    } else {
                        break;
                    }
                }

                if (response != null) {
                    byte[] data = new byte[dstPos];
                    System.arraycopy(tmp, 0, data, 0, dstPos);
                    this.receivedPacket = new Frame(20480);
                    this.receivedPacket.setCommandId((byte) 36);
                    this.receivedPacket.setSubCommand(subCommand);
                    this.receivedPacket.setParameter(parameter);
                    this.receivedPacket.setTimeout((byte) '\u000f');
                    this.receivedPacket.setData(data);
                    this.receivedPacket.calculateCrc();
                    response = new Response(this.receivedPacket);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TraceLog.debug("Vpos: receiveCommandWaitResult Exception");
        }

        this.resetState();
        this.setReceiver2(true);
        TraceLog.info("receiveCommandWaitResult(2)");
        return response;
    }

    private void setAllLeds(boolean on) {
        if (posService.getLedIndicator() != null) {
            if (on) {
                posService.getLedIndicator().showBlue(true);
                posService.getLedIndicator().showYellow(true);
                posService.getLedIndicator().showGreen(true);
                posService.getLedIndicator().showRed(true);
            } else {
                posService.getLedIndicator().showBlue(false);
                posService.getLedIndicator().showYellow(false);
                posService.getLedIndicator().showGreen(false);
                posService.getLedIndicator().showRed(false);
            }
        }
    }

    private static void sleepMs(int ms) {
        try {
            Thread.sleep((long) ms);
        } catch (InterruptedException e) {
            TraceLog.debug("Vpos sleepMs: " + e.toString());
            e.printStackTrace();
        }

    }

    public void loadUpgradeData(byte[] file) {
        int length = file.length - 32;
        this.upgradeData = new byte[length];
        System.arraycopy(file, 32, this.upgradeData, 0, length);
        this.upgradeTotal = length;
        this.upgradeRemaining = length;
        TraceLog.debug("data len:" + this.upgradeRemaining);
        this.upgradeIndex = 0;
    }

    protected UPDATE_STATE upgrade(String address, boolean isUsb) {
        UPDATE_STATE state = UPDATE_STATE.FAIL;
        this.delayDone = false;

        UPDATE_STATE result = this.runUpgradeProcess((byte[]) null, 0, address, isUsb);

        this.close();
        this.connect("");
        this.setUpdate(false);
        return result;
    }

    protected int getUpgradePercent() {
        if (this.upgradeTotal == 0) {
            return 0;
        } else {
            float ratio = (float) this.upgradeIndex / (float) this.upgradeTotal;
            return (int) (ratio * 100.0F);
        }
    }

    public byte[] receiveUpgradeData(int timeout) {
        byte[] empty = new byte[0];
        this.clear();
        Thread thread = new Thread(new ReceivePacketTask());
        thread.start();

        int tie = timeout * 1000;

        while (true) {
            while (!this.packetReceived) {
                --tie;
                sleepMs(1);
                if (tie == 0 || this.isNeedQuit()) {
                    TraceLog.debug("[Vpos] receiveUpgradeData: timeout");
                    this.setNeedQuit(true);
                    thread.interrupt();

                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                    }

                    TraceLog.debug("[Vpos] receiveUpgradeData: timeout end");
                    return empty;
                }
            }

            return this.receivedData;
        }
    }

    public int getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    // Each upgrade record is a 1-byte tag, a 2-byte length and the value.
    private UPDATE_STATE runUpgradeProcess(byte[] data, int offset, String address, boolean isUsb) {
        TraceLog.warn("Vpos UpgradeProcess address: " + address);

        while (true) {
            if (this.upgradeIndex < 0 || this.upgradeIndex > this.upgradeData.length - 3) {
                TraceLog.warn("Vpos UpgradeProcess: record header out of range");
                return UPDATE_STATE.FAIL;
            }
            byte tag = this.upgradeData[this.upgradeIndex];
            int length = ByteUtils.bytesToInt(new byte[]{this.upgradeData[this.upgradeIndex + 1], this.upgradeData[this.upgradeIndex + 2]});
            if (length < 0 || length > this.upgradeData.length - this.upgradeIndex - 3) {
                TraceLog.warn("Vpos UpgradeProcess: record length out of range");
                return UPDATE_STATE.FAIL;
            }
            byte[] value = new byte[length];

            try {
                System.arraycopy(this.upgradeData, this.upgradeIndex + 3, value, 0, length);
            } catch (Exception e) {
                boolean outOfBounds = e instanceof ArrayIndexOutOfBoundsException;
            }

            TraceLog.debug("g_UpgPackDataIndex: " + this.upgradeIndex + "T: " + tag + " ,L: " + length + " ,V: " + ByteUtils.byteArray2Hex(value));
            this.upgradeIndex += 3 + length;
            this.upgradeRemaining -= 3 + length;
            TraceLog.debug("开始升级-----------");

            switch (tag) {
                case 17:
                    this.setUpdate(true);

                    if (isUsb) {
                        try {
                            Thread.sleep(2L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(2L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!this.delayDone) {
                            try {
                                this.delayDone = true;
                                Thread.sleep(this.upgradeDelay * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    this.write(value);

                    try {
                        byte[] reply = this.receiveUpgradeData(50);
                        TraceLog.debug(" 0x11Read: " + ByteUtils.byteArray2Hex(reply));
                        if (reply.length == 0 || reply[6] != 0) {
                            TraceLog.warn("0x11升级失败");
                            TraceLog.warn("data legth:" + reply.length);
                            TraceLog.warn("data [6]:" + reply[6]);
                            return UPDATE_STATE.FAIL;
                        }
                    } catch (Exception e) {
                        TraceLog.info(" 0x11Read ex: " + e.toString());
                        return UPDATE_STATE.FAIL;
                    }
                    break;
                case 1:
                    TraceLog.debug("升级Waitting Connection ...");

                    try {
                        this.receiveUpgradeData(5);
                    } catch (Exception e) {
                        return UPDATE_STATE.FAIL;
                    }
                    break;
                case 2:
                    TraceLog.debug("休眠Thread.sleep(" + ByteUtils.bytesToInt(value) + ")");

                    try {
                        Thread.sleep((long) (ByteUtils.bytesToInt(value) * 1000));
                    } catch (InterruptedException e) {
                    }

                    TraceLog.debug("----------->升级后");
                    break;
                case 3:
                    TraceLog.debug("打开连接open ...");

                    try {
                        if (!isUsb) {
                            Thread.sleep(3000L);
                        } else {
                            Thread.sleep(200L);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    this.connect(address);
                    if (isUsb) {
                        this.posService.prepareUsb();
                    }

                    boolean opened = this.tryOpen();
                    TraceLog.debug("+++++++++++++++111111111: open f = " + opened);
                    if (opened) {
                        break;
                    }

                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (isUsb) {
                        this.posService.prepareUsb();
                    }

                    opened = this.tryOpen();
                    TraceLog.debug("+++++++++++++++222222222: open f = " + opened);
                    if (opened) {
                        break;
                    }

                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (isUsb) {
                        this.posService.prepareUsb();
                    }

                    opened = this.tryOpen();
                    TraceLog.debug("+++++++++++++++33333333: open f = " + opened);
                    if (!opened) {
                        TraceLog.warn("+++++++++++++++4444444: open f = " + opened);
                        if (isUsb) {
                            return UPDATE_STATE.USBRECONNECT;
                        }

                        return UPDATE_STATE.FAIL;
                    }
                    break;
                case 4:
                    TraceLog.debug("关闭连接open ...");

                    this.close();
                    this.connect("");
                    break;
                case 18:
                    TraceLog.debug("开始升级");
                    this.setUpdate(false);
                    this.write(value);

                    try {
                        byte[] reply = this.receiveUpgradeData(5);
                        TraceLog.debug(" 12Read: " + ByteUtils.byteArray2Hex(reply));
                        if (reply.length != 0) {
                            byte status = reply[3];
                            if (status != 36) {
                                if (status == 39) {
                                    return UPDATE_STATE.PACKED_ERROR;
                                }

                                TraceLog.warn("0x12电量低!");
                                return UPDATE_STATE.LOWPOWER;
                            }
                        }
                    } catch (Exception e) {
                        TraceLog.warn("0x12升级失败 ...");
                        return UPDATE_STATE.FAIL;
                    }
                    break;
            }

            if (this.upgradeRemaining == 0) {
                if (this.upgradeRemaining == 0) {
                    TraceLog.debug("升级Success!");
                    return UPDATE_STATE.SUCCESS;
                }

                return UPDATE_STATE.FAIL;
            }
        }
    }

    public void setPosService(QPOSService posService) {
        this.posService = posService;
    }

    public void setFingerPrint(DspFingerPrint fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setConnType(QPOSService.BTCONNTYPE connType) {
        this.connType = connType;
    }

    protected byte[] receiveUpgradeChunk(int timeout, int offset, int length) {
        byte[] empty = new byte[0];
        this.clear();
        Thread thread = new Thread(new ReceivePacketTask());
        thread.start();
        int tie = timeout * 1000;

        byte[] result;
        while (true) {
            if (this.packetReceived) {
                byte[] data = this.receivedData;
                if (offset + length > data.length) {
                    length = data.length - offset;
                }

                result = new byte[length];
                System.arraycopy(data, offset, result, 0, length);
                break;
            }

            --tie;
            sleepMs(1);
            if (tie == 0 || this.isNeedQuit()) {
                TraceLog.debug("[Vpos] receiveUpgradeData: timeout");
                this.setNeedQuit(true);
                thread.interrupt();

                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                TraceLog.debug("[Vpos] receiveUpgradeData: timeout end");
                result = empty;
                break;
            }
        }

        return result;
    }

    void setUpgradeDelay(int upgradeDelay) {
        this.upgradeDelay = upgradeDelay;
    }

    protected enum UPDATE_STATE {
        SUCCESS,
        FAIL,
        LOWPOWER,
        PACKED_ERROR,
        AGAIN,
        USBRECONNECT
    }

    private class ReceivePacketTask implements Runnable {
        @Override
        public void run() {
            try {
                Vpos.this.receivedPacket = Vpos.this.readPacket();
                Vpos.this.packetReceived = true;
            } catch (Exception e) {
                e.printStackTrace();
                TraceLog.debug("Vpos: receivePacket Exception");
            }

        }
    }
}
