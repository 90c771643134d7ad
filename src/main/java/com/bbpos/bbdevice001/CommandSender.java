/*
 * Builds hex-encoded TLV payloads for device commands and hands each one, wrapped in a Command, to
 * the shared CommLink. Most senders follow the same order: take the instance lock, check that the
 * link and controller are ready, reject or delegate while a transaction handler is active, build
 * the hex string, reset the sequence number, record the command as the last one sent, and send it.
 * Mode and option requests are passed to the active transaction handler instead of being built
 * here. Problems are reported through the controller's error callbacks, never by exceptions, and
 * every field except the lock, the NFC index, the record list and the response handler is static,
 * so it is shared by all instances.
 */
package com.bbpos.bbdevice001;
import android.graphics.Rect;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.VASMerchantConfig;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

final class CommandSender {

    /**
     * Static, so each new instance replaces the controller that all instances use for callbacks.
     */
    static DeviceController controller;

    /**
     * Link every sender writes to; while it is null, each sender reports COMM_LINK_UNINITIALIZED
     * and sends nothing.
     */
    private static CommLink commandSender;

    static String deviceModel = "";
    static String firmwareVersion = "";
    static int timeoutInSecs = 100;

    /**
     * The last command that was sent.
     */
    private static Command commandToSend;

    /**
     * Read by sendSetMode to decide whether to repeat the activation request or to start a
     * transaction.
     */
    private static Command currentCommand;

    /**
     * Reset to 0 by every sender just before it builds a new Command.
     */
    private static int sequenceNumber;

    private static int[] tagList;
    private static String[] commandNameList;
    private static String[] commandValueList;
    private static String[] checkCodeList;
    private static String[] commands;

    private static int commandNameIndex;
    private static int commandValueIndex;

    private static Hashtable<Integer, String> tagNameTable;

    /**
     * Whole firmware image; sendFirmwareUpdate reads it in 512-byte slices, so it must be set
     * before any chunk is sent.
     */
    private static byte[] firmwareChunk;

    private static List<String> listCommand;

    private static Object waitingSync;
    private static Object waitForLock;
    private static Object sync;
    private static Object responseSync;

    private final static double[] voltageLevels = new double[] { 3.397D, 3.442D,
            3.475D, 3.5D, 3.518D, 3.534D, 3.546D, 3.555D, 3.565D, 3.573D,
            3.579D, 3.584D, 3.588D, 3.596D, 3.601D, 3.605D, 3.609D, 3.613D,
            3.618D, 3.621D, 3.626D, 3.629D, 3.634D, 3.637D, 3.641D, 3.644D,
            3.648D, 3.651D, 3.654D, 3.657D, 3.661D, 3.663D, 3.665D, 3.669D,
            3.672D, 3.675D, 3.678D, 3.681D, 3.684D, 3.688D, 3.692D, 3.695D,
            3.698D, 3.702D, 3.706D, 3.71D, 3.714D, 3.717D, 3.721D, 3.726D,
            3.73D, 3.734D, 3.738D, 3.743D, 3.748D, 3.753D, 3.758D, 3.763D,
            3.768D, 3.773D, 3.778D, 3.784D, 3.787D, 3.795D, 3.801D, 3.806D,
            3.812D, 3.819D, 3.823D, 3.83D, 3.837D, 3.843D, 3.85D, 3.856D,
            3.862D, 3.869D, 3.877D, 3.884D, 3.889D, 3.899D, 3.907D, 3.914D,
            3.922D, 3.932D, 3.94D, 3.948D, 3.955D, 3.966D, 3.975D, 3.982D,
            3.993D, 4.002D, 4.011D, 4.022D, 4.033D, 4.043D, 4.054D, 4.066D,
            4.077D, 4.092D, 4.11D };

    static DeviceController.DeviceStatus deviceStatus = DeviceController.DeviceStatus.UNKNOWN;

    static int progressCount = 0;
    static int errCount = 0;

    static String kernelVersion = "";
    static String timeStamp = "";
    static String sendCountStr = "";

    static boolean getEmvStartFlag = false;
    static boolean stopLdt = false;
    static boolean isNfcCmdQueued = false;
    static boolean nfcTxnEnabled = false;
    private static boolean isBusy = false;
    private static String getNfcCommands = "";
    private static boolean isBatLow = false;
    static boolean stopNfcLogs = false;
    static boolean isPendingCmdAvailable = false;
    static boolean isCmdCancelled = false;
    private static boolean isEmvReady = false;

    /**
     * Per-instance monitor that keeps one instance from interleaving two build-and-send sequences.
     */
    private final Object lock = new Object();
    int getNfcCommandIndex = 0;
    List<DeviceRecord> recordList = null;
    ResponseHandler responseHandler;

    /**
     * Stores the controller in the shared static field and creates a fresh response handler for
     * this instance.
     */
    CommandSender(DeviceController newController) {
        controller = newController;
        responseHandler = new ResponseHandler();
    }

    /**
     * Sends one 512-byte chunk of the firmware image.
     */
    void sendFirmwareUpdate(int firmwareUpdateTaskPointer) {
        // Does its own link and readiness checks rather than calling checkReady, so the audio
        // wake-up is skipped and an active transaction handler does not block a chunk.
        synchronized (this.lock) {
            if (commandSender == null) {
                controller.onError(DeviceController.ErrorType.COMM_LINK_UNINITIALIZED, "");
                return;
            } else if (!controller.isReady()) {
                controller.onNotReady();
                return;
            }
            
            // Index of the last chunk
            int numOfChunks = (int) (Math.ceil((double) firmwareChunk.length / 512) - 1);
            // Each value is turned into hex and the length field counts bytes, which is why every
            // hex length here is halved.
            String translatedLen = ISO7816.valueToHex(Integer.valueOf(numOfChunks), Integer.class);
            String lenLV = "DF8223" + ISO7816.encodeLength(translatedLen.length() / 2) + translatedLen;
            
            // Chunk Index
            String chunkIndex = ISO7816.valueToHex(Integer.valueOf(firmwareUpdateTaskPointer), Integer.class);
            lenLV += "DF8222" + ISO7816.encodeLength(chunkIndex.length() / 2) + chunkIndex;
            
            // Chunk Size
            int arrayLen = firmwareChunk.length;
            // Callers must pass a pointer between 0 and the last chunk index; a larger one makes
            // dataLen negative and the array allocation throws.
            int copyFromIndex = firmwareUpdateTaskPointer * 512;
            // Only the last chunk is short: with a 1300-byte image, pointer 2 starts at 1024 and
            // copies min(512, 276) = 276 bytes.
            int dataLen = (Math.min(512, (arrayLen - copyFromIndex)));
            byte[] chunkData = new byte[dataLen];
            System.arraycopy(firmwareChunk, copyFromIndex, chunkData, 0, dataLen);
            
            // Chunk Data
            String data = ISO7816.valueToHex(chunkData, byte[].class);
            // The payload carries three TLVs in order: last chunk index, current chunk index, then
            // the chunk bytes.
            lenLV += "DF1C" + ISO7816.encodeLength(data.length() / 2) + data;
            
            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.FIRMWARE_UPDATE_COMMAND, 
                    (byte) 0, (byte) 0, ISO7816.hex2Bytes(lenLV));
            commandSender.send(commandToSend);
        }
    }
    
    /**
     * Sends the start-session control byte inside a DF59 TLV on the generic command, unless a
     * transaction handler is active.
     */
    void startSession(){
        synchronized (this.lock) {

            if (!checkReady()) return;
            
            if (!checkNotBusy()) return;

            String controlByte = ISO7816.bytes2Hex(CommandCodes.MODE_CONTROL_START_SESSION);
            controlByte = "DF59" + ISO7816.encodeLength(controlByte.length()/2) + controlByte;

            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.GENERIC_COMMAND, 
                    (byte) 0, (byte) 0, ISO7816.hex2Bytes(controlByte));
            commandSender.send(commandToSend);
        }
    }

    /**
     * Same as startSession but with the stop-session control byte.
     */
    void stopSession(){
        synchronized (this.lock) {

            if (!checkReady()) return;

            if (!checkNotBusy()) return;

            String controlByte = ISO7816.bytes2Hex(CommandCodes.MODE_CONTROL_STOP_SESSION);
            controlByte = "DF59" + ISO7816.encodeLength(controlByte.length()/2) + controlByte;

            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.GENERIC_COMMAND, 
                    (byte) 0, (byte) 0, ISO7816.hex2Bytes(controlByte));
            commandSender.send(commandToSend);
        }
    }

    /**
     * With a transaction handler active, the request is passed to it and nothing is built here;
     * checkNotBusy is not applied.
     */
    void sendSetMode() {
        synchronized (this.lock) {

            if (!checkReady()) return;

            if (DeviceController.transactionHandler != null) {
                DeviceController.transactionHandler.setMode();
                return;
            }

            String controlByte = "";
            // If the current command is the activation request, that same control byte is sent
            // again; otherwise, including when no command is current, the start-transaction byte
            // is used.
            if (currentCommand != null && Arrays.equals(currentCommand.getInstruction(), CommandCodes.MODE_CONTROL_STARTING_ACTIVATION)) {
                controlByte = ISO7816.bytes2Hex(CommandCodes.MODE_CONTROL_STARTING_ACTIVATION);
            } else {
                controlByte = ISO7816.bytes2Hex(CommandCodes.MODE_CONTROL_START_TRANSACTION);
            }
            controlByte = "DF59" + ISO7816.encodeLength(controlByte.length()/2) + controlByte;

            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.GENERIC_COMMAND, 
                    (byte) 0, (byte) 0, ISO7816.hex2Bytes(controlByte));
            commandSender.send(commandToSend);
        }
    }

    /**
     * Asks for the device's mode, passing the request to an active transaction handler as
     * sendSetMode does.
     */
    void sendGetMode() {
        synchronized (this.lock) {
            
            if (!checkReady()) return;

            if (DeviceController.transactionHandler != null) {
                DeviceController.transactionHandler.getMode();
                return;
            }

            String controlByte = "";
            controlByte = ISO7816.bytes2Hex(CommandCodes.MODE_CONTROL_GET_MODE);
            controlByte = "DF59" + ISO7816.encodeLength(controlByte.length()/2) + controlByte;

            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.GENERIC_COMMAND, 
                    (byte) 0, (byte) 0, ISO7816.hex2Bytes(controlByte));
            commandSender.send(commandToSend);
        }
    }

    /**
     * Sends the set-option control byte, again passing the request to an active transaction
     * handler first.
     */
    void sendSetOption() {
        synchronized (this.lock) {

            if (!checkReady()) return;

            if (DeviceController.transactionHandler != null) {
                DeviceController.transactionHandler.setOption();
                return;
            }

            String controlByte = "";
            controlByte = ISO7816.bytes2Hex(CommandCodes.MODE_CONTROL_SET_OPTION);
            controlByte = "DF59" + ISO7816.encodeLength(controlByte.length()/2) + controlByte;

            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.GENERIC_COMMAND, 
                    (byte) 0, (byte) 0, ISO7816.hex2Bytes(controlByte));
            commandSender.send(commandToSend);
        }
    }

    /**
     * Reports why sending is impossible and returns false; callers simply return when it does.
     */
    boolean checkReady() {
        if (commandSender == null) {
            controller.onError(DeviceController.ErrorType.COMM_LINK_UNINITIALIZED, "");
            return false;
        } else if (!controller.isReady()) {
            controller.onNotReady();
            return false;
        } else {
            // Only the audio link needs waking; other connection modes pass once the link exists
            // and the controller is ready.
            if (commandSender.getConnectionMode() == DeviceController.ConnectionMode.AUDIO) {
                // audio link not ready yet: try to wake it up once
                if (!commandSender.audioReady && DeviceController.transactionHandler == null) {
                    // wakeUp is tried once and audioReady is checked again; if still not ready,
                    // false is returned with no error callback.
                    commandSender.wakeUp();
                    if (!commandSender.audioReady && DeviceController.transactionHandler == null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * An active transaction handler makes the shared link unavailable for these commands, so the
     * caller gets CMD_NOT_SUPPORT.
     */
    boolean checkNotBusy() {
        if (DeviceController.transactionHandler != null) {
            controller.onError(DeviceController.ErrorType.CMD_NOT_SUPPORT, "");
            return false;
        }
        return true;
    }
    
    /**
     * Forgets the last command sent, so nothing is held for reuse.
     */
    void clearLastCommand() {
        commandToSend = null;
    }
    
    void sendReset() {
        synchronized (this.lock) {

            if (!checkReady()) return;

            if (!checkNotBusy()) return;

            String controlByte = ISO7816.bytes2Hex(CommandCodes.MODE_CONTROL_RESET);
            controlByte = "DF59" + ISO7816.encodeLength(controlByte.length()/2) + controlByte;

            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.GENERIC_COMMAND, 
                    (byte) 0, (byte) 0, ISO7816.hex2Bytes(controlByte));
            commandSender.send(commandToSend);
        }
    }

    void sendAbort() {
        synchronized (this.lock) {

            if (!checkReady()) return;

            if (!checkNotBusy()) return;

            String controlByte = ISO7816.bytes2Hex(CommandCodes.MODE_CONTROL_ABORT);
            controlByte = "DF59" + ISO7816.encodeLength(controlByte.length()/2) + controlByte;

            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.GENERIC_COMMAND, 
                    (byte) 0, (byte) 0, ISO7816.hex2Bytes(controlByte));
            commandSender.send(commandToSend);
        }
    }

    /**
     * Builds a polling command sized to fill one packet of the current link.
     */
    boolean sendNfcDetectionConfig() {
        // Unlike the other senders, this checks only the link and controller readiness, locks only
        // around building and sending the command, and returns true once it has been handed to the link.
        if (commandSender == null) {
            controller.onError(DeviceController.ErrorType.COMM_LINK_UNINITIALIZED, "");
            return false;
        }
        if (!controller.isReady()) {
            controller.onNotReady();
            return false;
        }
        
        String tlvData = "";
        // The link's packet size itself is sent in the DF39 TLV.
        tlvData += ISO7816.encodeTlv(CommLink.packetSizes.get(commandSender.getConnectionMode()), "DF39");
        // pad the packet with filler bytes up to the link's packet size
        int len = (CommLink.packetSizes.get(commandSender.getConnectionMode()).intValue() - 10 - tlvData.length()/2);
        byte[] tmpByte = new byte[len];
        for (int i=0; i<len; i++) {
            // Filler bytes count upward and wrap to 0 after 255.
            tmpByte[i] = (byte)(i & 0xFF);
        }
        tlvData += ISO7816.encodeTlv(tmpByte, "DF45");
        
        // For these two firmware versions the audio link is marked not ready, so on an audio link
        // with no transaction handler the next checkReady will try wakeUp again.
        if (firmwareVersion.equalsIgnoreCase("9.00.13.21") || firmwareVersion.equalsIgnoreCase("9.00.12.20")) {
            commandSender.audioReady = false;
        }

        synchronized (this.lock) {
            // Clears any earlier cancellation before the polling command goes out.
            isCmdCancelled = false;
            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.DEVICE_POLLING_COMMAND, (byte) 0,
                                  (byte) 0, ISO7816.hex2Bytes(tlvData));
            commandSender.send(commandToSend);
        }
        return true;
    }
    
    /**
     * Sends the key values and key coordinates taken from the same table as two TLVs in one
     * command.
     */
    void sendKeyLayout(Hashtable<String, Rect> keyLayoutData) {
        synchronized (this.lock) {

            if (!checkReady()) return;

            if (!checkNotBusy()) return;

            // A null or empty table is rejected before any encoding is tried.
            if (keyLayoutData == null) {
                controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Input is null");
                return;
            }

            if (keyLayoutData.size() == 0) {
                controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Input size is zero");
                return;
            }

            String data;
            // encodeTlv returns null for input it cannot encode, and each null aborts the send
            // with its own message.
            String keyList = ISO7816.encodeTlv(keyLayoutData, "DF850C");
            if (keyList != null) {
                data = "";
                data += keyList;
            } else {
                controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Invalid key value list");
                return;
            }

            String coordinateList = ISO7816.encodeTlv(keyLayoutData, "DF850D");
            if (coordinateList != null) {
                data += coordinateList;
            } else {
                controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Invalid key coordinate list");
                return;
            }

            sequenceNumber = 0;
            // A serial connection to this one device type uses the long-delay variant of the
            // key-layout command; every other combination uses the plain one.
            if (controller.getConnectionMode() == DeviceController.ConnectionMode.SERIAL
                    && DeviceController.getDeviceType() == DeviceController.DeviceType.WisePOS_SEVEN) {
                commandToSend = new Command(CommandCodes.DELAY_SET_KEY_LAYOUT_LONG, (byte) 0,
                        (byte) 0, ISO7816.hex2Bytes(data));
            } else {
                commandToSend = new Command(CommandCodes.SET_KEY_LAYOUT, (byte) 0,
                                      (byte) 0, ISO7816.hex2Bytes(data));
            }
            commandSender.send(commandToSend);
        }
    }
    
    /**
     * Sends DF73 with the value 01 on the display command; sendStopCommand sends the same tag with
     * 00.
     */
    void sendDisplayReset() {
        synchronized (this.lock) {

            if (!checkReady()) return;

            if (!checkNotBusy()) return;

            String data = "DF73" + ISO7816.encodeLength(1);
            data += "01";

            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.DISPLAY_IPEK_COMMAND, (byte) 0,
                                      (byte) 0, ISO7816.hex2Bytes(data));
            commandSender.send(commandToSend);
        }
    }
    
    /**
     * Each parameter below is optional; the ones present are encoded in a fixed order and appended
     * to one payload.
     */
    void sendNfcConfig(Hashtable<String, Object> params) {
        synchronized (this.lock) {

            if (!checkReady()) return;

            if (!checkNotBusy()) return;

            String data = "";

            // The outer catch turns any failure, such as a null params table or a value of the
            // wrong type, into INPUT_INVALID with nothing sent.
            try{
                Object obj1 = params.get("nfcCardDetectionTimeout");
                if (obj1 != null) {
                    String value = ISO7816.encodeTlv(obj1, "DF60");
                    if (value != null) {
                        data += value;
                    } else {
                        controller.onError(DeviceController.ErrorType.INPUT_INVALID, "");
                        return;
                    }
                }

                List<TlvItem> tlvList = null;
                Object obj2 = params.get("nfcOperationMode");
                if (obj2 != null) {
                    String value = ISO7816.encodeTlv(obj2, "DF8361");
                    if (value != null) {
                        data += value;
                        // The encoded operation mode is parsed back so the terminal-mode check
                        // below can read its value.
                        tlvList = TlvParser.parse(value);
                    } else {
                        controller.onError(DeviceController.ErrorType.INPUT_INVALID, "");
                        return;
                    }
                }

                Object obj3 = params.get("vasTerminalMode");
                if (obj3 != null) {
                    String value = ISO7816.encodeTlv(obj3, "DF8610");
                    if (value != null) {
                        data += value;
                        try{
                            DeviceController.VasTerminalMode mode = (DeviceController.VasTerminalMode) obj3;
                            // When the operation mode's first TLV value is 0, the DUAL, SINGLE and
                            // PAYMENT terminal modes are rejected; other modes, or no operation
                            // mode at all, pass.
                            if (tlvList != null && tlvList.size() > 0 && Integer.parseInt(tlvList.get(0).value, 16) == 0 && (mode == DeviceController.VasTerminalMode.DUAL || mode == DeviceController.VasTerminalMode.SINGLE || mode == DeviceController.VasTerminalMode.PAYMENT)) {
                                controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Invalid vasTerminalMode");
                                return;
                            }
                        } catch (Exception e) {
                            controller.onError(DeviceController.ErrorType.INPUT_INVALID, "");
                            return;
                        }
                    } else {
                        controller.onError(DeviceController.ErrorType.INPUT_INVALID, "");
                        return;
                    }
                }

                Object obj4 = params.get("vasMerchantConfigs");
                if (obj4 != null) {
                    List configList = (List) obj4;
                    // At most the first 200 merchant configs are encoded; any further entries are
                    // ignored without an error.
                    for (int i = 0; i < configList.size() && i < 200; i++) {
                        VASMerchantConfig config = (VASMerchantConfig) configList.get(i);
                        if (config.protocolMode == null) {
                            controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Missing protocolMode");
                            return;
                        }
                        // each merchant config is wrapped in its own E6 template
                        String configData = "";
                        String str = ISO7816.encodeTlv(config.protocolMode, "DF8620");
                        if (str != null) {
                            configData += str;
                            // The URL protocol mode requires a non-empty url; for other modes the
                            // url is optional.
                            if (config.protocolMode == BBDeviceController.VASProtocolMode.URL && (config.url == null || config.url.equals(""))) {
                                controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Missing url");
                                return;
                            }
                        } else {
                            controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Invalid protocolMode");
                            return;
                        }

                        // merchantID is required for every protocol mode and is checked before it
                        // is encoded.
                        if (config.merchantID == null || config.merchantID.equalsIgnoreCase("")) {
                            controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Missing merchantID");
                            return;
                        }
                        str = ISO7816.encodeTlv((Object) config.merchantID, "DF8611");
                        if (str != null) {
                            configData += str;
                        } else {
                            controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Invalid merchantID");
                            return;
                        }

                        // The index is 1-based: the first config in the list is sent as 1.
                        str = ISO7816.encodeTlv(Integer.valueOf(i + 1), "DF861A");
                        if (str != null) {
                            configData += str;
                        } else {
                            controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Invalid index");
                            return;
                        }

                        if (config.url != null && !config.url.equalsIgnoreCase("")) {
                            str = ISO7816.encodeTlv((Object) config.url, "DF8612");
                            if (str != null) {
                                configData += str;
                            } else {
                                controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Invalid url");
                                return;
                            }
                        }

                        if (config.filter != null && !config.filter.equalsIgnoreCase("")) {
                            str = ISO7816.encodeTlv((Object) config.filter, "DF8613");
                            if (str != null) {
                                configData += str;
                            } else {
                                controller.onError(DeviceController.ErrorType.INPUT_INVALID, "Invalid filter");
                                return;
                            }
                        }

                        if (!configData.equalsIgnoreCase("")) {
                            // Each config is wrapped in an E6 template whose length is its byte
                            // count, so several configs follow one another in the payload.
                            data += "E6" + ISO7816.encodeLength(configData.length() / 2) + configData;
                        }
                    }
                }
            } catch (Exception e) {
                controller.onError(DeviceController.ErrorType.INPUT_INVALID, "");
                return;
            }

            // Reached only if every parameter present encoded cleanly; no parameters at all sends
            // an empty NFC_CONFIG payload.
            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.NFC_CONFIG, (byte) 0,
                                      (byte) 0, ISO7816.hex2Bytes(data));
            commandSender.send(commandToSend);
        }
    }
    
    /**
     * Sends DF73 with a one-byte value of 00 on the display command, the counterpart of
     * sendDisplayReset.
     */
    void sendStopCommand() {
        synchronized (this.lock) {

            if (!checkReady()) return;

            if (!checkNotBusy()) return;

            String data = "DF73";
            data += ISO7816.encodeLength(1);
            data += "00";

            sequenceNumber = 0;
            commandToSend = new Command(CommandCodes.DISPLAY_IPEK_COMMAND, (byte) 0,
                                  (byte) 0, ISO7816.hex2Bytes(data));
            commandSender.send(commandToSend);
        }
    }
}
