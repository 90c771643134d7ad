/*
 * Builds and sends device commands, each one a payload of hex TLV fields wrapped in an ApduCommand
 * and handed to the shared CommLink. Every public method takes the instance lock, returns early
 * when checkReady fails, and most also return when checkNotBusy fails. Bad input is reported
 * through controller.reportError instead of being thrown. setTransactionLimit, sendDigits and
 * readTagData pass the request to DeviceController.delegate whenever one is set. Each command
 * resets sequenceNumber to zero and stores the new command in pendingCommand before sending it, so
 * those statics always describe the most recent command.
 */
package com.bbpos.bbdevice001;

import com.bbpos.bbdevice001.DeviceController.ErrorCode;
import com.bbpos.bbdevice001.DeviceController.ErrorKind;
import com.bbpos.bbdevice001.DeviceController.ReadMode;

import java.util.Hashtable;
import java.util.List;

final class CommandSender {

	/**
	 * Shared receiver for error reports and tag reads; every path here dereferences it, so it must
	 * be assigned before any method is called.
	 */
	static DeviceController controller = null;
	/**
	 * Held for the whole body of each command method, so the checks, the assignment of
	 * pendingCommand and the send run as one step per instance.
	 */
	private final Object lock = new Object();

	/**
	 * Transport that every command is sent through; it must be set before a command reaches the
	 * send step.
	 */
	private static CommLink commandSender = null;
	/**
	 * Holds the most recently built command; each method overwrites it just before sending.
	 */
	private static ApduCommand pendingCommand = null;
	private static int sequenceNumber = 0;
	static int errorCount = 0;
	static String lastError = "";
	static boolean busy = false;

	static String deviceModel = "";
	static String firmwareVersion = "";
	static int defaultTimeout = 100;

	List<CapkInfo> entries = null;

	/**
	 * Expects the limit as hex; for example "000000010000" is 6 bytes and becomes "DF24" +
	 * encodeLength(6) + "000000010000". setAppParams also uses DF24, for
	 * contactlessTransactionLimit.
	 */
	void setTransactionLimit(String amount) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}

			// A delegate, when present, takes the raw string, so no hex check or wrapping is done
			// here.
			if (DeviceController.delegate != null) {
				DeviceController.delegate.setTransactionLimit(amount);
				return;
			}

			if (!HexUtil.isHex(amount)) {
				controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
				return;
			}

			// The length passed on is in bytes, which is half the hex length; an odd-length string
			// loses its last digit from the count.
			amount = "DF24" + HexUtil.encodeLength(amount.length() / 2) + amount;
			sequenceNumber = 0;
			CommandSender.pendingCommand = new ApduCommand(CommandCode.SET_TRANSACTION_LIMIT, (byte) 0, (byte) 0, HexUtil.toBytes(amount));
			commandSender.send(pendingCommand);
		}
	}

	/**
	 * Takes exactly 12 decimal digits and packs each pair into one byte, giving a 6-byte value
	 * under tag DF04.
	 */
	void sendDigits(String digits) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}

			if (DeviceController.delegate != null) {
				DeviceController.delegate.sendDigits(digits);
				return;
			}

			// Any length other than 12 is refused before parsing, so the loop below always fills
			// all 6 bytes.
			if (digits.length() != 12) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;
			}

			byte[] bytes;
			try {
				bytes = new byte[digits.length() / 2];
				// each pair of decimal digits becomes one byte
				for (int i = 0; i < digits.length() - 1; i += 2) {
					// For example "123456789012" gives the bytes 12, 34, 56, 78, 90, 12 in decimal
					// (0x0C, 0x22, 0x38, 0x4E, 0x5A, 0x0C); a non-digit pair makes parseInt throw
					// and lands in the catch.
					bytes[i / 2] = (byte) (Integer.parseInt(digits.substring(i, i + 2)) & 0xFF);
				}

			} catch (Exception e) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			// The packed bytes are turned back into hex so they can be wrapped as DF04 + byte
			// length (6) + value.
			digits = HexUtil.toHex(bytes);
			digits = "DF04" + HexUtil.encodeLength(digits.length() / 2) + digits;

			sequenceNumber = 0;
			CommandSender.pendingCommand = new ApduCommand(CommandCode.SEND_DIGITS, (byte) 0, (byte) 0, HexUtil.toBytes(digits));
			commandSender.send(pendingCommand);
		}
	}

	/**
	 * @param tags a series of tlv object(s) of the EMV tag as a hex string, i.e. "5F2A5F3482257F"
	 */
	void readTagData(String tags) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}

			if (DeviceController.delegate != null) {
				DeviceController.delegate.readTagData(tags);
				return;
			}

			// An empty string and an odd number of hex characters are refused separately but with
			// the same error code.
			if (tags.length() == 0) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;

			} else if ((tags.length() % 2) != 0) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (!HexUtil.isHex(tags)) {
				controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
				return;
			}

			// More than one tag is passed whole to controller.readMultipleTags, so the allow-list
			// below is applied only to a single tag.
			List<String> tagList = HexUtil.splitTlv(tags);
			if (tagList.size() > 1) {
				controller.readMultipleTags(tags);
				return;
			} else if (tagList.size() == 0) {
				controller.reportError(ErrorKind.INVALID_TLV_FORMAT, "");
				return;
			}
			int tagValue = 0;
			try {
				// The whole string is parsed as a number only for the range test below; "DF8410"
				// gives 0xDF8410, which falls inside the allowed block.
				tagValue = Integer.parseInt(tags, 16);
			} catch (Exception e) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
			}

			// The allow-list compares case-insensitively, so "9f1a" and "9F1A" both pass; any tag
			// not listed and outside the DF8400–DF847F block is refused.
			if (!tags.equalsIgnoreCase("9F01")  //TAG_acquirer_identifier
				&& !tags.equalsIgnoreCase("9F1A") //TAG_terminal_country_code
				&& !tags.equalsIgnoreCase("5F2A") //TAG_currency_code_of_transaction
				&& !tags.equalsIgnoreCase("5F36") //TAG_transaction_currency_exponent
				&& !tags.equalsIgnoreCase("9F4E") //TAG_merchant_name_and_location
				&& !tags.equalsIgnoreCase("9F16") //TAG_merchant_identifier
				&& !tags.equalsIgnoreCase("9F1C") //TAG_terminal_id
				&& !tags.equalsIgnoreCase("DF8238")
				&& !tags.equalsIgnoreCase("DF8272")
				&& !tags.equalsIgnoreCase("DF8273")
				&& !tags.equalsIgnoreCase("DF8274")
				&& !tags.equalsIgnoreCase("DF8275")
				&& !tags.equalsIgnoreCase("DF8276")
				&& !tags.equalsIgnoreCase("DF8277")
				&& !tags.equalsIgnoreCase("9F33") //TAG_terminal_capabilities
				&& !tags.equalsIgnoreCase("9F35") //TAG_terminal_type

				&& !tags.equalsIgnoreCase("DF8367")
				&& !tags.equalsIgnoreCase("DF8370")
				&& !tags.equalsIgnoreCase("DF837B")

				&& !tags.equalsIgnoreCase("DFDF02")
				&& !tags.equalsIgnoreCase("DFDF05")
				&& !tags.equalsIgnoreCase("DFDF45")
				&& !tags.equalsIgnoreCase("DFDF46")

				// tags DF8400 to DF847F are also readable
				&& !(tagValue >= 0xDF8400 && tagValue <= 0xDF847F)
			) {
				controller.reportError(ErrorCode.INPUT_INVALID, "Tag " + tags + " not allowed to read");
				return;
			}

			// For example "9F1A" is 2 bytes, so the payload is "DF0A" + encodeLength(2) + "9F1A".
			tags = "DF0A" + HexUtil.encodeLength(tags.length() / 2) + tags;

			sequenceNumber = 0;
			CommandSender.pendingCommand = new ApduCommand(CommandCode.READ_TAGS, (byte) 0, (byte) 0, HexUtil.toBytes(tags));
			commandSender.send(pendingCommand);
		}
	}

	/**
	 * @param tags a series of tlv object(s) of the EMV tag as a hex string, i.e. "5F2A5F3482257F"
	 */
	void readTags(String tags) {
		// Unlike readTagData this has no delegate path, also requires checkNotBusy, and sends any
		// number of tags in a single READ_TAGS command.
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}

			if (!checkNotBusy()) {
				return;
			}

			if (tags.length() == 0) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;

			} else if ((tags.length() % 2) != 0) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (!HexUtil.isHex(tags)) {
				controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
				return;
			}

			List<String> tagList = HexUtil.splitTlv(tags);
			if (tagList.size() > 0) {
				int tagValue = 0;
				// The allow-list is enforced only in GENERAL read mode; in any other mode every
				// tag produced by splitTlv is sent unchecked.
				if (controller.readMode == ReadMode.GENERAL) {
					for (int i = 0; i < tagList.size(); i++) {
						String item = tagList.get(i);
						try {
							// Each tag is parsed separately; if parsing fails an error is reported
							// and tagValue becomes 0, so the range test cannot pass and only the
							// name list can admit the tag.
							tagValue = Integer.parseInt(item, 16);
						} catch (Exception e) {
							controller.reportError(ErrorCode.INPUT_INVALID, "");
							tagValue = 0;
						}

						if (!item.equalsIgnoreCase("9F01")  //TAG_acquirer_identifier
							&& !item.equalsIgnoreCase("9F1A") //TAG_terminal_country_code
							&& !item.equalsIgnoreCase("5F2A") //TAG_currency_code_of_transaction
							&& !item.equalsIgnoreCase("5F36") //TAG_transaction_currency_exponent
							&& !item.equalsIgnoreCase("9F4E") //TAG_merchant_name_and_location
							&& !item.equalsIgnoreCase("9F16") //TAG_merchant_identifier
							&& !item.equalsIgnoreCase("9F1C") //TAG_terminal_id
							&& !item.equalsIgnoreCase("DF8238")
							&& !item.equalsIgnoreCase("DF8272")
							&& !item.equalsIgnoreCase("DF8273")
							&& !item.equalsIgnoreCase("DF8274")
							&& !item.equalsIgnoreCase("DF8275")
							&& !item.equalsIgnoreCase("DF8276")
							&& !item.equalsIgnoreCase("DF8277")
							&& !item.equalsIgnoreCase("9F33") //TAG_terminal_capabilities
							&& !item.equalsIgnoreCase("9F35") //TAG_terminal_type

							&& !item.equalsIgnoreCase("DF8367")
							&& !item.equalsIgnoreCase("DF8370")
							&& !item.equalsIgnoreCase("DF837B")

							&& !item.equalsIgnoreCase("DFDF02")
							&& !item.equalsIgnoreCase("DFDF05")
							&& !item.equalsIgnoreCase("DFDF45")
							&& !item.equalsIgnoreCase("DFDF46")

							// tags DF8400 to DF847F are also readable
							&& !(tagValue >= 0xDF8400 && tagValue <= 0xDF847F)
						) {
							// The first tag that is not allowed stops the whole request, so
							// nothing is sent even when the other tags are allowed.
							controller.reportError(ErrorCode.INPUT_INVALID, "Tag " + item + " not allowed to read");
							return;
						}
					}
				}

			} else if (tagList.size() == 0) {
				controller.reportError(ErrorKind.INVALID_TLV_FORMAT, "");
				return;
			}

			// The original string, not the split list, is wrapped, so the tags go out in the order
			// and case the caller gave them.
			tags = "DF0A" + HexUtil.encodeLength(tags.length() / 2) + tags;

			sequenceNumber = 0;
			CommandSender.pendingCommand = new ApduCommand(CommandCode.READ_TAGS, (byte) 0, (byte) 0, HexUtil.toBytes(tags));
			commandSender.send(pendingCommand);
		}
	}

	void sendRawData(String rawData) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}

			if (!checkNotBusy()) {
				return;
			}

			// A null argument is treated as empty, which skips the hex check and sends only the
			// fixed prefix.
			if (rawData == null) {
				rawData = "";
			}

			if (!rawData.equals("")) {
				if (!HexUtil.isHex(rawData)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
					return;
				}
			}

			// The fixed six-byte prefix comes before any caller data, and no length field is added
			// for that data.
			rawData = "DD0400000000" + rawData;

			sequenceNumber = 0;
			CommandSender.pendingCommand = new ApduCommand(CommandCode.RAW_DATA, (byte) 0, (byte) 0, HexUtil.toBytes(rawData));
			commandSender.send(pendingCommand);
		}
	}

	void setAppParams(java.util.Hashtable<String, String> appParams) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}

			if (!checkNotBusy()) {
				return;
			}

			// appIndex is the only required key; every other key is optional and is added only
			// when present.
			if (!appParams.containsKey("appIndex")) {
				controller.reportError(ErrorCode.INPUT_INVALID, "Missing appIndex");
				return;
			}

			String setAppParams;
			String tmpStr = appParams.get("appIndex");
			if (!HexUtil.isHex(tmpStr)) {
				controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (appIndex)");
				return;
			}
			// The index is forced to 8 hex characters: "123456789A" keeps its last 8 as
			// "3456789A", and "1" is left-padded to "00000001".
			if (tmpStr.length() > 8) {
				tmpStr = tmpStr.substring(tmpStr.length() - 8); // last 4 bytes
			}
			while (tmpStr.length() < 8) { // padding
				tmpStr = "0" + tmpStr;
			}
			// DF837C with a 4-byte value always starts the payload, so the later tags are appended
			// after it in the fixed order of the checks below, whatever order the table holds.
			setAppParams = "DF837C" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;

			if (appParams.containsKey("aid")) {
				tmpStr = appParams.get("aid");
				// A missing or empty aid is replaced by 32 'F' characters, a 16-byte value, before
				// the hex check.
				if (tmpStr == null || tmpStr.equalsIgnoreCase("")) {
					tmpStr = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
				}
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (aid)");
					return;
				}
				// Each optional field follows the same pattern: check it is hex, then append tag +
				// byte length (hex length / 2) + value; the first value that is not hex ends the
				// call without sending anything.
				setAppParams += "9F06" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("appVersion")) {
				tmpStr = appParams.get("appVersion");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (appVersion)");
					return;
				}
				setAppParams += "9F09" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("terminalFloorLimit")) {
				tmpStr = appParams.get("terminalFloorLimit");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (terminalFloorLimit)");
					return;
				}
				setAppParams += "9F1B" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactTACDefault")) {
				tmpStr = appParams.get("contactTACDefault");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactTACDefault)");
					return;
				}
				setAppParams += "DF8120" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactTACDenial")) {
				tmpStr = appParams.get("contactTACDenial");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactTACDenial)");
					return;
				}
				setAppParams += "DF8121" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactTACOnline")) {
				tmpStr = appParams.get("contactTACOnline");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactTACOnline)");
					return;
				}
				setAppParams += "DF8122" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("defaultTDOL")) {
				tmpStr = appParams.get("defaultTDOL");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (defaultTDOL)");
					return;
				}
				setAppParams += "97" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("defaultDDOL")) {
				tmpStr = appParams.get("defaultDDOL");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (defaultDDOL)");
					return;
				}
				setAppParams += "9F49" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactlessTransactionLimit")) {
				tmpStr = appParams.get("contactlessTransactionLimit");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactlessTransactionLimit)");
					return;
				}
				setAppParams += "DF24" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactlessCVMRequiredLimit")) {
				tmpStr = appParams.get("contactlessCVMRequiredLimit");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactlessCVMRequiredLimit)");
					return;
				}
				setAppParams += "DF26" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactlessFloorLimit")) {
				tmpStr = appParams.get("contactlessFloorLimit");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactlessFloorLimit)");
					return;
				}
				setAppParams += "DF23" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactlessTACDefault")) {
				tmpStr = appParams.get("contactlessTACDefault");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactlessTACDefault)");
					return;
				}
				setAppParams += "DF20" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactlessTACDenial")) {
				tmpStr = appParams.get("contactlessTACDenial");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactlessTACDenial)");
					return;
				}
				setAppParams += "DF21" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactlessTACOnline")) {
				tmpStr = appParams.get("contactlessTACOnline");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactlessTACOnline)");
					return;
				}
				setAppParams += "DF22" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("contactlessTransactionLimitODCV")) {
				tmpStr = appParams.get("contactlessTransactionLimitODCV");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (contactlessTransactionLimitODCV)");
					return;
				}
				setAppParams += "DF25" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("terminalCapabilities")) {
				tmpStr = appParams.get("terminalCapabilities");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (terminalCapabilities)");
					return;
				}
				setAppParams += "9F33" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (appParams.containsKey("terminalType")) {
				tmpStr = appParams.get("terminalType");
				if (!HexUtil.isHex(tmpStr)) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (terminalType)");
					return;
				}
				setAppParams += "9F35" + HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			}

			if (setAppParams.equalsIgnoreCase("")) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;
			}

			// The joined TLV string is handed to sendTlv instead of being wrapped and sent here as
			// the other methods do.
			sendTlv(setAppParams);
		}
	}

	/**
	 * Builds a READ_TAGS request for the parameters stored under one application index: the index
	 * TLV first, followed by a DF0A tag list.
	 */
	void requestAppData(String appIndex) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}

			if (!checkNotBusy()) {
				return;
			}

			if (!HexUtil.isHex(appIndex)) {
				controller.reportError(ErrorCode.INPUT_INVALID, "Invalid HEX string (appIndex)");
				return;
			}

			// The index is normalized the same way as in setAppParams, so both methods address the
			// same entry for the same input.
			if (appIndex.length() > 8) {
				appIndex = appIndex.substring(appIndex.length() - 8); // last 4 bytes
			}
			while (appIndex.length() < 8) { // padding
				appIndex = "0" + appIndex;
			}
			appIndex = "DF837C" + HexUtil.encodeLength(appIndex.length() / 2) + appIndex;

			String requestAppParams;
			requestAppParams = "DF0A";
			// The list names the same fields that setAppParams writes, apart from
			// terminalCapabilities and terminalType; it is 64 hex characters, so encodeLength
			// receives 32.
			String tmpStr = "9F069F099F1B" // aid, appVersion, terminalFloorLimit
							+ "DF8120DF8121DF8122" + "97".toUpperCase() + "9F49".toUpperCase() // TACs, defaultTDOL, defaultDDOL
							+ "DF24DF26" // contactlessTransactionLimit, contactlessCVMRequiredLimit
							+ "DF23" // contactlessFloorLimit
							+ "DF20DF21DF22" // TACs (contactless)
							+ "DF25"; // contactlessTransactionLimitODCV
			requestAppParams += HexUtil.encodeLength(tmpStr.length() / 2) + tmpStr;
			// The final payload is DF837C + length + 4-byte index, followed by DF0A + length + the
			// 32-byte tag list.
			appIndex += requestAppParams;

			sequenceNumber = 0;
			CommandSender.pendingCommand = new ApduCommand(CommandCode.READ_TAGS, (byte) 0, (byte) 0, HexUtil.toBytes(appIndex));
			commandSender.send(pendingCommand);
		}
	}

	/**
	 * Sends ABORT with no data, but like the other commands it is refused when checkReady or
	 * checkNotBusy fails.
	 */
	void abort() {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}

			if (!checkNotBusy()) {
				return;
			}

			sequenceNumber = 0;
			CommandSender.pendingCommand = new ApduCommand(CommandCode.ABORT, (byte) 0, (byte) 0, null);
			commandSender.send(pendingCommand);
		}
	}

}
