/*
 * Builds hex TLV payloads (tag, byte-length, value), wraps them in ApduCommand objects and hands
 * them to the static CommLink. Each high-level send method runs inside `lock`, returns early when
 * `checkReady` or `checkNotBusy` refuses, and stores the command in `pendingCommand` with
 * `sequenceNumber` reset to 0. `resendWithStatus` can then resend copies of that command with a
 * new status, up to two times, before reporting an error. Most send methods stop once
 * `DeviceController.eventListener` is set: they pass the raw value to the matching listener
 * callback and send nothing to the device.
 */
package com.bbpos.bbdevice001;
import com.bbpos.bbdevice001.DeviceController.ErrorCode;
import com.bbpos.bbdevice001.DeviceController.ErrorKind;
import java.util.Arrays;
import java.util.Hashtable;

final class CommandSender {

    static DeviceController controller;

    /**
     * Link that every command goes out on. `sendApduBytes` and `resendWithStatus` skip sending
     * when it is null; the other send methods call it directly.
     */
    private static CommLink commandSender;
    static String statusText = "";
    static int timeout = 100;

    static DeviceController.DeviceState deviceStatus = DeviceController.DeviceState.UNKNOWN;
    static String kernelVersion = "";
    static String extraData = "";
    /**
     * Both flags are set to false by `sendTransactionData` right after the start command is handed
     * to the link.
     */
    static boolean emvStarted = false;
    static boolean busy = false;

    /**
     * Last command built by a high-level send method, kept so `resendWithStatus` can clone and
     * resend it. `sendVendorToken` sets it to null, so a later retry has nothing to resend.
     */
    private static ApduCommand pendingCommand;
    /**
     * Retry count for `pendingCommand`. Every new send sets it to 0, so each command gets two
     * resends before `resendWithStatus` reports an error.
     */
    private static int sequenceNumber;
    /**
     * Guards the build-and-send steps and the reads and writes of `pendingCommand` and
     * `sequenceNumber`.
     */
    private final Object lock = new Object();

    int connectionType = 0;

    DeviceContext listener;

    // ================================================================
    // Core send API
    // ================================================================

    void sendText(String text) {
        // Text is refused with DEVICE_BUSY while audio playback is running. Otherwise the
        // listener, if there is one, is told of the text, and the text is played whether or not a
        // listener exists.
        if (AudioTask.running) {
            controller.reportError(ErrorCode.DEVICE_BUSY, "");
            return;
        }
        if (DeviceController.eventListener != null) {
            DeviceController.eventListener.onText(text);
        }
        AudioTask.play(text);
    }

    /**
     * Starts a transaction by asking the device for a fixed list of tags (DF0A) and attaching the
     * caller's data (DF8675). `txnData` is appended unchanged, so it must already be an
     * even-length hex string.
     */
    void sendTransactionData(String txnData) {
        synchronized (lock) {
            if (!checkReady()) return;

            // With a listener registered, only `onReset` is called and no transaction command is
            // built.
            if (DeviceController.eventListener != null) {
                DeviceController.eventListener.onReset();
                return;
            }
            // Tags requested back from the device
            String tagSet = "";
            tagSet += "D3DF12D7";
            tagSet += "D6";
            tagSet += "D8";
            tagSet += "D9";
            tagSet += "DF8239";
            tagSet += "DA";
            tagSet += "DB";
            tagSet += "DF05";
            tagSet += "DF06";
            tagSet += "DF07";
            tagSet += "DF31";
            tagSet += "DF3F";
            tagSet += "DF40";
            tagSet += "D4";
            tagSet += "DF5D";
            tagSet += "DF5E";
            tagSet += "DF25";
            tagSet += "DF10";
            tagSet += "DF0F";
            tagSet += "DF826E";
            tagSet += "DF8328";
            tagSet += "DF8237";
            tagSet += "DF08";
            tagSet += "DF8349";
            tagSet += "DF834A";
            tagSet += "DF834F";
            tagSet += "DF8363";
            tagSet += "DF5F";
            tagSet += "DF8625";
            tagSet += "DF8626";
            tagSet += "DF8645";
            tagSet += "DF8704";
            // The tag list is 144 hex characters, so the length field is built from 72 bytes. Each
            // length counts bytes, which is why the hex length is halved.
            String request = "DF0A" + HexUtil.toLengthHex(tagSet.length() / 2) + tagSet;
            request += "DF8675" + HexUtil.toLengthHex(txnData.length() / 2) + txnData;

            // Clearing the retry count here lets `resendWithStatus` retry this new command twice.
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(CommandCode.START_TRANSACTION, (byte) 0, (byte) 0, HexUtil.hexToBytes(request));
            commandSender.send(pendingCommand);
            // The flags are cleared only after the send call returns, and they are not touched if
            // an early check returns first.
            emvStarted = false;
            busy = false;
        }
    }

    void sendResetCommand() {
        synchronized (lock) {
            if (!checkReady()) return;
            // Reset is refused while the device is busy, in addition to the readiness check.
            if (!checkNotBusy()) return;
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(CommandCode.RESET, (byte) 0, (byte) 0, null);
            commandSender.send(pendingCommand);
        }
    }

    /**
     * Sends a vendor token as a raw hex string rather than as an ApduCommand. It is rejected when
     * null, empty or not valid hex.
     */
    void sendVendorToken(String token) {
        synchronized (lock) {
            if (!checkReady()) return;
            if (!checkNotBusy()) return;

            if (token == null) {
                controller.reportError(ErrorCode.INPUT_INVALID, "Vendor Token is null");
                return;
            }
            if (token.equalsIgnoreCase("")) {
                controller.reportError(ErrorCode.INPUT_INVALID, "Vendor Token is empty");
                return;
            }
            if (!HexUtil.isValidHex(token)) {
                controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
                return;
            }

            sequenceNumber = 0;
            // Nulling the pending command means a later `resendWithStatus` still counts the
            // attempt but sends nothing.
            pendingCommand = null;
            commandSender.send(token);
        }
    }

    /**
     * Sends opaque hex data wrapped in tag DF3B. With a listener registered, the data goes to
     * `onVendorToken` instead.
     */
    void sendCommandData(String data) {
        synchronized (lock) {
            if (!checkReady()) return;
            if (DeviceController.eventListener != null) {
                DeviceController.eventListener.onVendorToken(data);
                return;
            }
            // A null value becomes empty, and empty skips the hex check, so an empty DF3B with a
            // zero length is sent.
            data = data == null ? "" : data;
            if (!data.equals("") && !HexUtil.isValidHex(data)) {
                controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
                return;
            }

            // For example, "0102" becomes DF3B, a length of 2 bytes, then "0102".
            data = "DF3B" + HexUtil.toLengthHex(data.length() / 2) + data;
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(CommandCode.COMMAND_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
            commandSender.send(pendingCommand);
        }
    }

    /**
     * Accepts exactly one TLV whose tag is on an allowed list or in the range DF8400..DF847F.
     * Allowed tags with a fixed size also have their value length checked. The whole input is then
     * wrapped in tag E0 and sent as SET_TLV.
     */
    void sendTlvData(String tlvData) {
        synchronized (lock) {
            if (!checkReady()) return;
            if (DeviceController.eventListener != null) {
                DeviceController.eventListener.onDigits(tlvData);
                return;
            }
            if (!HexUtil.isValidHex(tlvData)) {
                controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
                return;
            }
            Hashtable<String, String> tlvMap = TlvParser.parse(tlvData);
            // More than one tag is rejected with INPUT_INVALID. An input that parses to no tags is
            // rejected with INVALID_TLV_FORMAT.
            if (tlvMap.size() > 1) {
                controller.reportError(ErrorCode.INPUT_INVALID, "Multiple TLV");
                return;
            }
            if (tlvMap.size() == 0) {
                controller.reportError(ErrorKind.INVALID_TLV_FORMAT);
                return;
            }

            // Sorting gives a fixed order. After the size checks above, the loop sees a single
            // tag.
            Object[] keys = tlvMap.keySet().toArray();
            Arrays.sort(keys);
            for (int i = 0, n = keys.length; i < n; i++) {
                String tag = (String) keys[i];
                int tagInt;
                try {
                    tagInt = Integer.parseInt(tag, 16);
                } catch (Exception e) {
                    // A tag that is not hex reports INPUT_INVALID and continues with 0. Unless
                    // that tag is on the allowed list, 0 falls outside the allowed range, so
                    // TAG_NOT_ALLOWED_TO_ACCESS is reported as well.
                    controller.reportError(ErrorCode.INPUT_INVALID, "");
                    tagInt = 0;
                }
                boolean knownValidTag = tag.equalsIgnoreCase("9F01") || tag.equalsIgnoreCase("9F1A") || tag.equalsIgnoreCase("5F2A")
                        || tag.equalsIgnoreCase("5F36") || tag.equalsIgnoreCase("9F4E") || tag.equalsIgnoreCase("9F16")
                        || tag.equalsIgnoreCase("9F1C") || tag.equalsIgnoreCase("DF8238") || tag.equalsIgnoreCase("DF8272")
                        || tag.equalsIgnoreCase("DF8273") || tag.equalsIgnoreCase("DF8274") || tag.equalsIgnoreCase("DF8275")
                        || tag.equalsIgnoreCase("DF8276") || tag.equalsIgnoreCase("DF8277") || tag.equalsIgnoreCase("DF8367")
                        || tag.equalsIgnoreCase("DF8370") || tag.equalsIgnoreCase("DF837B")
                        || tag.equalsIgnoreCase("DFDF02") || tag.equalsIgnoreCase("DFDF05") || tag.equalsIgnoreCase("DFDF45")
                        || tag.equalsIgnoreCase("DFDF46");
                if (knownValidTag) {
                    String value = tlvMap.get(tag);
                    if (tag.equalsIgnoreCase("9F01")) {
                        // Lengths are counted in hex characters, so 12 characters is the 6 bytes
                        // named in the message. The checks below use the same halving.
                        if (value.length() != 12) {
                            controller.reportError(ErrorCode.INPUT_INVALID, "The length of 9F01 is not equal to 6");
                            return;
                        }
                        continue;
                    }
                    if (tag.equalsIgnoreCase("9F1A")) {
                        if (value.length() != 4) {
                            controller.reportError(ErrorCode.INPUT_INVALID, "The length of 9F1A is not equal to 2");
                            return;
                        }
                        continue;
                    }
                    if (tag.equalsIgnoreCase("5F2A")) {
                        if (value.length() != 4) {
                            controller.reportError(ErrorCode.INPUT_INVALID, "The length of 5F2A is not equal to 2");
                            return;
                        }
                        continue;
                    }
                    if (tag.equalsIgnoreCase("5F36")) {
                        if (value.length() != 2) {
                            controller.reportError(ErrorCode.INPUT_INVALID, "The length of 5F36 is not equal to 1");
                            return;
                        }
                        continue;
                    }
                    // 9F4E, and any listed tag without its own branch below, such as DF8238 or the
                    // DFDF tags, is accepted without a length check.
                    if (!tag.equalsIgnoreCase("9F4E")) {
                        if (tag.equalsIgnoreCase("9F16")) {
                            if (value.length() != 30) {
                                controller.reportError(ErrorCode.INPUT_INVALID, "The length of 9F16 is not equal to 15");
                                return;
                            }
                            continue;
                        }
                        if (tag.equalsIgnoreCase("9F1C")) {
                            if (value.length() != 16) {
                                controller.reportError(ErrorCode.INPUT_INVALID, "The length of 9F1C is not equal to 8");
                                return;
                            }
                            continue;
                        }
                        if (tag.equalsIgnoreCase("DF8367")) {
                            if (value.length() != 2) {
                                controller.reportError(ErrorCode.INPUT_INVALID, "The length of DF8367 is not equal to 1");
                                return;
                            }
                            continue;
                        }
                        if (tag.equalsIgnoreCase("DF8370")) {
                            // DF8370 accepts either 1 byte (2 characters) or 4 bytes (8
                            // characters).
                            if (value.length() != 2 && value.length() != 8) {
                                controller.reportError(ErrorCode.INPUT_INVALID, "The length of DF8370 is not equal to 1 or 4");
                                return;
                            }
                            continue;
                        }
                        if (tag.equalsIgnoreCase("DF837B")) {
                            if (value.length() != 2) {
                                controller.reportError(ErrorCode.INPUT_INVALID, "The length of DF837B is not equal to 1");
                                return;
                            }
                            continue;
                        }
                        continue;
                    }
                    continue;
                }
                // Other tags are only accepted within DF8400..DF847F
                if (tagInt >= 0xDF8400 && tagInt <= 0xDF847F) continue;
                controller.reportError(ErrorKind.TAG_NOT_ALLOWED_TO_ACCESS);
                return;
            }

            // The original input, not a rebuilt one, is wrapped. For example, 5F36 with value "02"
            // becomes E0, a length of 4 bytes, then that TLV.
            tlvData = "E0" + HexUtil.toLengthHex(tlvData.length() / 2) + tlvData;
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(CommandCode.SET_TLV, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlvData));
            commandSender.send(pendingCommand);
        }
    }

    /**
     * Runs without taking `lock`. With no listener, it cancels only while audio playback is
     * running, aborting the link first and then stopping playback; otherwise it does nothing.
     */
    void cancelCurrent() {
        if (DeviceController.eventListener != null) {
            DeviceController.eventListener.onCancel();
            return;
        }
        if (AudioTask.running) {
            commandSender.abort();
            AudioTask.stop();
        }
    }

    void sendCapkLocation(String location) {
        synchronized (lock) {
            if (!checkReady()) return;
            if (DeviceController.eventListener != null) {
                DeviceController.eventListener.onLocation(location);
                return;
            }
            if (!HexUtil.isValidHex(location)) {
                controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
                return;
            }
            // The location is placed in a one-entry map under the key "location", which is what
            // `isValidCapkLocation` is given to check.
            Hashtable<String, String> tlvMap = new Hashtable<String, String>();
            tlvMap.put("location", location);
            if (!HexUtil.isValidCapkLocation(tlvMap)) {
                controller.reportError(ErrorCode.INPUT_INVALID, "Invalid CAPK location");
                return;
            }
            // A location that passes both checks is wrapped in tag DF824A with its byte length.
            location = "DF824A" + HexUtil.toLengthHex(location.length() / 2) + location;
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(CommandCode.CAPK_LOCATION, (byte) 0, (byte) 0, HexUtil.hexToBytes(location));
            commandSender.send(pendingCommand);
        }
    }

    /**
     * Sends track data wrapped in DF74. The command code depends on the track type and on whether
     * the data is exactly "52" or "57". `data` is used without checks, so it must be a non-null,
     * even-length hex string.
     */
    void sendTrackData(int trackType, String data) {
        synchronized (lock) {
            if (!checkReady()) return;
            if (!checkNotBusy()) return;
            String tlv = "DF74" + HexUtil.toLengthHex(data.length() / 2) + data;
            sequenceNumber = 0;
            // Track type 0 uses the TRACK_0 codes. Any other value, not only 1, uses the TRACK_1
            // codes.
            if (trackType == 0) {
                // The match ignores case, so "52" is the only value that selects the tag-52 code
                // on track 0.
                boolean clearTrack = data.equalsIgnoreCase("52");
                if (clearTrack) {
                    pendingCommand = new ApduCommand(CommandCode.TRACK_0_TAG_52, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlv));
                } else {
                    pendingCommand = new ApduCommand(CommandCode.TRACK_0, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlv));
                }
            } else {
                boolean emvTrack = data.equalsIgnoreCase("57");
                if (emvTrack) {
                    pendingCommand = new ApduCommand(CommandCode.TRACK_1_TAG_57, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlv));
                } else {
                    pendingCommand = new ApduCommand(CommandCode.TRACK_1, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlv));
                }
            }
            commandSender.send(pendingCommand);
        }
    }

    void sendNumericValue(int value) {
        synchronized (lock) {
            if (!checkReady()) return;
            if (DeviceController.eventListener != null) {
                DeviceController.eventListener.onNumber(value);
                return;
            }
            // The value is turned into hex by `HexUtil` and then wrapped in DF24 with its byte
            // length.
            String valueStr = HexUtil.convertToString(Integer.valueOf(value), Integer.class);
            valueStr = "DF24" + HexUtil.toLengthHex(valueStr.length() / 2) + valueStr;
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(CommandCode.NUMERIC_VALUE, (byte) 0, (byte) 0, HexUtil.hexToBytes(valueStr));
            commandSender.send(pendingCommand);
        }
    }

    void sendFlag(boolean flag) {
        synchronized (lock) {
            if (!checkReady()) return;
            if (DeviceController.eventListener != null) {
                DeviceController.eventListener.onFlag(flag);
                return;
            }
            // `true` is encoded as 00 and `false` as 01. The result is always 1 byte, so the
            // payload is DE, a length of 1 byte, then that byte.
            String flagValue = flag ? "00" : "01";
            flagValue = "DE" + HexUtil.toLengthHex(flagValue.length() / 2) + flagValue;
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(CommandCode.FLAG, (byte) 0, (byte) 0, HexUtil.hexToBytes(flagValue));
            commandSender.send(pendingCommand);
        }
    }

    /**
     * Builds an LED pattern from a map. It holds a required "duration" (tag DF8616) and one or
     * more "ledIndexN" entries, and each entry becomes an E5 group. Any missing key, failed
     * conversion or exception reports INPUT_INVALID and sends nothing.
     */
    void sendLedPattern(Hashtable<String, Object> params) {
        synchronized (lock) {
            if (!checkReady()) return;
            if (!checkNotBusy()) return;

            String tlv = "";
            // The one-pass loop lets a null map break out and fall through to sending an
            // LED_PATTERN command whose payload is empty.
            do {
                if (params == null) break;
                try {
                    // The "duration" key is required even though its value is only encoded when it
                    // is non-null.
                    if (!params.containsKey("duration")) {
                        controller.reportError(ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    Object duration = params.get("duration");
                    if (duration != null) {
                        String timing = HexUtil.convertToString(duration, "DF8616");
                        if (timing == null) {
                            controller.reportError(ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlv = "" + timing;
                    }
                    // Keys are sorted as strings, so "ledIndex10" is placed before "ledIndex2".
                    // The E5 groups follow that order.
                    Object[] keys = params.keySet().toArray();
                    Arrays.sort(keys);
                    int ledCount = 0;
                    for (int i = 0, n = keys.length; i < n; i++) {
                        String key = (String) keys[i];
                        // Only keys starting with "ledIndex" describe LEDs; other keys, such as
                        // "duration", are skipped here.
                        if (!key.startsWith("ledIndex")) continue;
                        ledCount++;
                        Hashtable<String, Object> entry = (Hashtable<String, Object>) params.get(key);
                        if (!entry.containsKey("mode")) {
                            controller.reportError(ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        String entryTlv = "";
                        // The text after "ledIndex" is read as a 1-based number. For example,
                        // "ledIndex2" gives index 1 in DF8614. A part that is not a number throws,
                        // and the catch below reports it.
                        Integer index = Integer.parseInt(key.substring(8)) - 1;
                        if (index != null) {
                            String indexStr = HexUtil.convertToString(index, "DF8614");
                            if (indexStr == null) {
                                controller.reportError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                            entryTlv = "" + indexStr;
                        }
                        Object mode = entry.get("mode");
                        if (mode != null) {
                            String modeStr = HexUtil.convertToString(mode, "DF8615");
                            if (modeStr == null) {
                                controller.reportError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                            entryTlv = entryTlv + modeStr;
                        }
                        Object onTime = entry.get("flashOnInterval");
                        if (onTime != null) {
                            String onTimeStr = HexUtil.convertToString(onTime, "DF8617");
                            if (onTimeStr == null) {
                                controller.reportError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                            entryTlv = entryTlv + onTimeStr;
                        }
                        Object offTime = entry.get("flashOffInterval");
                        if (offTime != null) {
                            String offTimeStr = HexUtil.convertToString(offTime, "DF8618");
                            if (offTimeStr == null) {
                                controller.reportError(ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                            entryTlv = entryTlv + offTimeStr;
                        }
                        // Each LED's index, mode and optional on and off intervals are grouped
                        // under E5 with their combined byte length, then appended after the
                        // duration.
                        tlv = tlv + "E5" + HexUtil.toLengthHex(entryTlv.length() / 2) + entryTlv;
                    }
                    // A map with a duration but no ledIndex entries is rejected.
                    if (ledCount == 0) {
                        controller.reportError(ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                } catch (Exception e) {
                    // Malformed entries are reported and nothing is sent.
                    controller.reportError(ErrorCode.INPUT_INVALID, "");
                    return;
                }
            } while (false);

            // The command is built and sent only when every check above has passed, or when the
            // map was null.
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(CommandCode.LED_PATTERN, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlv));
            commandSender.send(pendingCommand);
        }
    }

    /**
     * Sends a prebuilt command with the given status byte and payload. It does not update
     * `pendingCommand` or `sequenceNumber`, so these commands are never retried.
     */
    void sendApduBytes(byte[] command, byte status, byte[] payload) {
        ApduCommand apdu = new ApduCommand(command, (byte) 0, status, payload);
        synchronized (lock) {
            if (commandSender != null) {
                commandSender.send(apdu);
            }
        }
    }

    /**
     * Same as the three-argument form, with no payload.
     */
    void sendApduBytes(byte[] command, byte status) {
        sendApduBytes(command, status, null);
    }

    /**
     * Answers a failed exchange by resending `pendingCommand` with a new status. Only the first
     * two calls after a send resend. From the third call on, each call reports an error instead.
     */
    void resendWithStatus(byte status) {
        synchronized (lock) {
            // Trace: after a send the count is 0, the first call sends with the count at 1, the
            // second with the count at 2, and the third reaches the error reporting below. The
            // count is not reset here, so errors repeat until the next new send.
            if (sequenceNumber < 2) {
                sequenceNumber++;
                if (pendingCommand != null) {
                    // The copy gets the new status, so the stored command keeps its original
                    // status for the next retry.
                    ApduCommand retry = pendingCommand.clone();
                    retry.setStatus(status);
                    if (commandSender != null) {
                        commandSender.send(retry);
                    }
                }
                return;
            }
        }
        // Once retries are used up, statuses 0 and 0x0F are reported as CRC_ERROR and every other
        // status as COMM_ERROR. The report happens after `lock` is released.
        if (status != 0 && status != 0x0F) {
            controller.reportError(ErrorCode.COMM_ERROR, "");
            return;
        }
        controller.reportError(ErrorCode.CRC_ERROR, "");
    }


}
