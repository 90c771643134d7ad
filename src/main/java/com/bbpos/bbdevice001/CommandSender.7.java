/*
 * Turns caller-supplied settings into hex TLV strings, wraps them in ApduCommand objects and sends
 * them through a static CommLink. Most methods first call checkReady and often checkNotBusy, then
 * validate their inputs; the first failure goes to the shared controller through reportError and
 * the method returns. A path that builds a command resets sequenceNumber to zero, stores the
 * command in pendingCommand and calls send. setWifiConfig hands its final framing to sendTlv.
 * startTransaction2 may park its TLV in pendingData instead of sending it when the link is an
 * audio interface.
 */
package com.bbpos.bbdevice001;

import com.bbpos.bbdevice001.DeviceController.ErrorCode;
import com.bbpos.bbdevice001.DeviceController.InterfaceType;
import com.bbpos.bbdevice001.DeviceController.PromptOption;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.regex.Pattern;

// Builds the request for each device command, checks the device state first,
// and hands the packed request to the communication link.
final class CommandSender {

	/**
	 * Shared target for error reports, connection checks and prompt state; being static, it is the
	 * same for every instance.
	 */
	static DeviceController controller;
	/**
	 * Link that receives every built command; startTransaction2 reports COMM_LINK_UNINITIALIZED
	 * when it is null.
	 */
	private static CommLink commandSender;
	static String firmwareVersion = "";

	static int defaultTimeout = 100;

	/**
	 * Holds the last command passed to send; each sending path overwrites it.
	 */
	private static ApduCommand pendingCommand;

	/**
	 * Set to zero right before every send in this class.
	 */
	private static int sequenceNumber;

	static int keyIndex = 0;

	static String kernelVersion = "";

	static String lastError = "";
	static boolean cancelRequested = false;
	static boolean busyFlag = false;
	/**
	 * TLV held back by startTransaction2 when the link is audio and audioPending is false.
	 */
	private static String pendingData = "";
	/**
	 * While false on an audio link, startTransaction2 stores its TLV instead of sending it; it is
	 * set false again after an immediate send.
	 */
	private static boolean audioPending = false;
	/**
	 * One-shot flag that requestStatus clears when it picks the serial WisePOS_SEVEN status
	 * variant.
	 */
	static boolean cardTypeZero = false;
	/**
	 * Monitor held for the whole body of each command method, so calls on one instance run one at
	 * a time.
	 */
	private final Object lock = new Object();

	int connectionType = 0;

	/**
	 * Returns true when the amount TLV was sent or parked. Returns false on invalid input, a null
	 * link, or a disconnected controller; the disconnected case calls controller.disconnect first.
	 */
	boolean startTransaction2(Hashtable<String, Object> data) {
		synchronized (lock) {
			String tlv = "";
			if (commandSender == null) {
				controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			} else {
				if (!controller.isConnected()) {
					controller.disconnect();
				} else {
					try {
						// At least one of the two amounts must be present, so a map holding only
						// cashbackAmount passes this check.
						if (data.get("amount") == null
								&& data.get("cashbackAmount") == null) {
							controller.reportError(ErrorCode.INPUT_INVALID,
									"");
							return false;
						}
						Object currencyCodeObj = data.get("currencyCode");

						Object transactionType = data.get("transactionType");

						Object currencyExponentObj = data.get("currencyExponent");
						// One-element array used as an out-parameter, so encodeAmount can return a
						// failure code next to its null result.
						int[] exceptionType = new int[1];
						String amountStr = HexUtil.encodeAmount(data.get("amount"),
								data.get("cashbackAmount"),
								currencyCodeObj,
								transactionType,
								exceptionType,
								currencyExponentObj);
						// exceptionType tells why the amount could not be encoded
						if (amountStr == null && exceptionType[0] == 1) {
							controller.reportError(
								ErrorCode.CASHBACK_NOT_SUPPORTED,
								"Cashback not supported");
							return false;
						}

						if (amountStr == null && exceptionType[0] == 2) {
							controller.reportError(
								ErrorCode.INPUT_INVALID,
								"currencyCode is missing");
							return false;
						}

						if (amountStr == null && exceptionType[0] == 3) {
							controller.reportError(
								ErrorCode.INPUT_INVALID,
								"transactionType is missing");
							return false;
						}

						if (amountStr == null && exceptionType[0] == 4) {
							controller.reportError(
								ErrorCode.INPUT_INVALID,
								"Invalid currencyExponent");
							return false;
						}

						if (amountStr == null && exceptionType[0] == 5) {
							controller.reportError(
								ErrorCode.INPUT_INVALID,
								"currencyExponent is out of range");
							return false;
						}

						if (amountStr == null && exceptionType[0] == 6) {
							controller.reportError(
								ErrorCode.INPUT_INVALID,
								"Invalid amount pattern");
							return false;
						}

						if (amountStr == null && exceptionType[0] == 7) {
							controller.reportError(
								ErrorCode.INPUT_INVALID,
								"Invalid cashbackAmount pattern");
							return false;
						}

						// Catches a null result with any code not handled above, including 0, and
						// reports it with an empty message.
						if (amountStr == null) {
							controller.reportError(
								ErrorCode.INPUT_INVALID,
								"");
							return false;
						}

						// The TLV starts with the encoded amount; currency characters are appended
						// under tag DF32 only when they are given.
						tlv = "" + amountStr;
						Object currencyCharactersObj = data
								.get("currencyCharacters");
						if (currencyCharactersObj != null) {
							String currencyCharacters = HexUtil.toTaggedHex(
								currencyCharactersObj, "DF32");
							if (currencyCharacters == null) {
								controller.reportError(
									ErrorCode.INPUT_INVALID,
									"");
								return false;
							} else {
								tlv += currencyCharacters;
							}
						}

					} catch (Exception e) {
						// Any exception thrown while reading or encoding the map is reported as
						// invalid input.
						controller.reportError(
							ErrorCode.INPUT_INVALID,
							"");
						return false;
					}
					// On an audio link with no pending audio step, the TLV is only stored, and the
					// method still returns true without sending.
					if (!(audioPending)
							&& commandSender.getInterfaceType() == InterfaceType.AUDIO) {
						pendingData = tlv;
					} else {
						if (commandSender == null) {
							controller.reportError(
								ErrorCode.COMM_LINK_UNINITIALIZED, "");
						}
						if (!controller.isConnected()) {
							controller.disconnect();
						}

						sequenceNumber = 0;
						pendingCommand = new ApduCommand(
							CommandCode.TRANSACTION_AMOUNT, (byte) 0,
							(byte) 0, HexUtil.hexToBytes(tlv));

						// Cleared so that the next amount on an audio link is parked again.
						audioPending = false;
						commandSender.send(pendingCommand);
					}

					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Delegates entirely to DeviceController.commandSender when it exists. Otherwise the serial
	 * variant is chosen only when the interface is SERIAL, the model is WisePOS_SEVEN and
	 * cardTypeZero is set.
	 */
	void requestStatus() {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if ((DeviceController.commandSender != null)) {
				DeviceController.commandSender.requestStatus();
			} else {
				if (controller.getInterfaceType() == InterfaceType.SERIAL &&
						DeviceController.getDeviceModel() == DeviceController.DeviceModel.WisePOS_SEVEN &&
						cardTypeZero) {
					// Cleared before sending, so only this one request uses the serial variant.
					cardTypeZero = false;
					String cmd = HexUtil.toHex(CommandCode.STATUS_REQUEST_SERIAL);

					// Wraps the command code's hex under tag DF59, with the length given in bytes
					// as hex characters divided by 2; for example, 2 hex characters give a length
					// of 1.
					cmd = "DF59" + HexUtil.toLengthHex(cmd.length() / 2) + cmd;
					sequenceNumber = 0;
					pendingCommand = new ApduCommand(
							CommandCode.STATUS_REQUEST_SERIAL_SEVEN,
							(byte) 0, (byte) 0, HexUtil.hexToBytes(cmd));
					commandSender.send(pendingCommand);
				} else {
					String cmd = HexUtil.toHex(CommandCode.STATUS_REQUEST);

					cmd = "DF59" + HexUtil.toLengthHex(cmd.length() / 2) + cmd;
					sequenceNumber = 0;
					pendingCommand = new ApduCommand(
							CommandCode.STATUS_REQUEST_EXTENDED,
							(byte) 0, (byte) 0, HexUtil.hexToBytes(cmd));
					commandSender.send(pendingCommand);
				}
			}
		}
	}

	/**
	 * The hex string becomes the command bytes as they are, with no TLV framing; there is only the
	 * readiness and busy checks before sending.
	 */
	void sendRawCommand(String cmdString) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if (!checkNotBusy()) {
				return;
			}
			sequenceNumber = 0;
			pendingCommand = new ApduCommand(HexUtil.hexToBytes(cmdString));
			commandSender.send(pendingCommand);
		}
	}

	/**
	 * Passes the string as it is to DeviceController.commandSender when that exists. Otherwise the
	 * PIN must be 4 to 12 decimal digits before it is encoded.
	 */
	void sendPin(String pinPadString) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if ((DeviceController.commandSender != null)) {
				DeviceController.commandSender.sendRawData(pinPadString);
			} else {
				if (pinPadString == null
						|| !Pattern.matches("\\d{4,12}", pinPadString)) {
					// A null or badly formed PIN is reported, then sendSetMode is called before
					// returning.
					controller.reportError(
						ErrorCode.INPUT_INVALID,
						"");
					sendSetMode();
					return;
				}
				// one byte per digit
				ByteArrayOutputStream pinBytes = new ByteArrayOutputStream();
				// Each digit becomes one byte with a value from 0 to 9. For example, "1234" gives
				// bytes 01 02 03 04, hex "01020304", which is sent under DF28 with length 4.
				for (int i = 0; i < pinPadString.length(); i++) {
					pinBytes.write(Integer.parseInt(pinPadString.substring(i, i + 1)));
				}
				String pinPadString2 = HexUtil.toHex(pinBytes.toByteArray());
				String cmd = "DF28" + HexUtil.toLengthHex(pinPadString2.length() / 2) + pinPadString2;
				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.PIN_ENTRY,
						(byte) 0, (byte) 0, HexUtil.hexToBytes(cmd));
				commandSender.send(pendingCommand);
			}
		}
	}

	void setApnConfig(Hashtable<String, String> data) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if (!checkNotBusy()) {
				return;
			}
			// All four keys are required; a Hashtable cannot hold null values, so every key found
			// here yields a non-null string.
			if (!data.containsKey("operator")) {
				controller.reportError(
					ErrorCode.INPUT_INVALID,
					"Missing key \"operator\"");
				return;
			}
			if (!data.containsKey("apn")) {
				controller.reportError(
					ErrorCode.INPUT_INVALID,
					"Missing key \"apn\"");
				return;
			}
			if (!data.containsKey("username")) {
				controller.reportError(
					ErrorCode.INPUT_INVALID,
					"Missing key \"username\"");
				return;
			}
			if (!data.containsKey("password")) {
				controller.reportError(
					ErrorCode.INPUT_INVALID,
					"Missing key \"password\"");
				return;
			}
			String operator = data.get("operator");
			// operator and apn must be 1 to 63 characters long; username and password may be empty
			// but must stay below 64.
			if (operator.length() <= 0) {
				controller
					.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid length \"operator\". Length should be larger than 0 and smaller than 64");
				return;
			}
			if (operator.length() >= 64) {
				controller
					.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid length \"operator\". Length should be larger than 0 and smaller than 64");
				return;
			}
			String apn = data.get("apn");
			if (apn.length() <= 0) {
				controller
					.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid length \"apn\". Length should be larger than 0 and smaller than 64");
				return;
			}
			if (apn.length() >= 64) {
				controller
					.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid length \"apn\". Length should be larger than 0 and smaller than 64");
				return;
			}
			String username = data.get("username");
			if (username.length() >= 64) {
				controller
					.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid length \"username\". Length should be smaller than 64");
				return;
			}
			String password = data.get("password");
			if (password.length() >= 64) {
				controller
					.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid length \"password\". Length should be smaller than 64");
				return;
			}

			// Each field gets a one-byte length prefix, and the lengths below 64 fit in the byte
			// cast. The operator's prefix counts one extra byte for the "01" that follows it. For
			// example, operator "AB" is written as 03, 01, then the hex of "AB".
			String operatorName = HexUtil.toHex((byte) (operator.length() + 1)) + "01";
			operatorName += HexUtil.toHex(operator);
			String apnStr = HexUtil.toHex((byte)apn.length());
			apnStr += HexUtil.toHex(apn);
			String usernameStr = HexUtil.toHex((byte)username.length());
			usernameStr += HexUtil.toHex(username);
			String passwordStr = HexUtil.toHex((byte)password.length());
			passwordStr += HexUtil.toHex(password);
			String tlv = operatorName + apnStr + usernameStr + passwordStr;

			// Two layers of framing: the four fields go under DF8238, and that whole TLV goes
			// under E0, each length in bytes taken from its hex length divided by 2.
			tlv = "DF8238" + HexUtil.toLengthHex(tlv.length() / 2) + tlv;
			tlv = "E0" + HexUtil.toLengthHex(tlv.length() / 2) + tlv;

			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.SEND_CONFIG,
					(byte) 0, (byte) 0, HexUtil.hexToBytes(tlv));
			commandSender.send(pendingCommand);
		}
	}

	/**
	 * promptData must be a valid hex String and option must be a PromptOption; timeout is
	 * optional. Tags are appended in the order DF8522, DF8523, DF8521.
	 */
	void showPrompt(Hashtable<String, Object> data) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if (!checkNotBusy()) {
				return;
			}
			String cmd = "";
			Object promptData = data.get("promptData");
			if (promptData != null) {
				if (promptData instanceof String) {
					if (!HexUtil.isHex((String) promptData)) {
						controller.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid HEX string (promptData)");
						return;
					}
					String cmd2 = HexUtil.toTaggedHex(promptData, "DF8522");
					if (cmd2 != null) {
						cmd += cmd2;
					} else {
						controller.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid promptData");
						return;
					}
				} else {
					controller.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid HEX string (promptData)");
					return;
				}
			} else {
				controller.reportError(
					ErrorCode.INPUT_INVALID,
					"promptData is missing");
				return;
			}

			Object option = data.get("option");
			if (option != null) {
				if (option instanceof PromptOption) {
					// The controller's promptOption is set here, before the option and timeout
					// encodings are checked, so it stays changed even if a later step reports an
					// error.
					controller.promptOption = (PromptOption) option;
					String optionCmd = HexUtil
						.toTaggedHex(option, "DF8523");

					if (optionCmd != null) {
						cmd += optionCmd;
					} else {
						controller.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid option");
						return;
					}
				} else {
					controller.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid option");
					return;
				}
			} else {
				controller.reportError(
					ErrorCode.INPUT_INVALID,
					"option is missing");
				return;
			}

			Object timeout = data.get("timeout");
			if (timeout != null) {
				String timeoutCmd = "";
				// DISPLAY_ONLY_WITHOUT_TIMEOUT always sends a timeout of "0" and ignores the
				// supplied value. For other options the given timeout is encoded as it is.
				if (controller.promptOption == PromptOption.DISPLAY_ONLY_WITHOUT_TIMEOUT) {
					timeoutCmd = HexUtil.toTaggedHex((Object) "0", "DF8521");
				} else {
					timeoutCmd = HexUtil.toTaggedHex(timeout, "DF8521");
				}

				if (timeoutCmd != null) {
					cmd += timeoutCmd;
				} else {
					controller.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid timeout");
					return;
				}
			} else if (controller.promptOption == PromptOption.DISPLAY_ONLY_WITHOUT_TIMEOUT) {
				String timeoutCmd = HexUtil.toTaggedHex((Object) "0", "DF8521");
				if (timeoutCmd != null) {
					cmd += timeoutCmd;
				} else {
					controller.reportError(
						ErrorCode.INPUT_INVALID,
						"Invalid timeout");
					return;
				}
			}

			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.SHOW_PROMPT,
					(byte) 0, (byte) 0, HexUtil.hexToBytes(cmd));
			commandSender.send(pendingCommand);
		}
	}

	/**
	 * Every key is optional, but at least one must produce a tag. The limits are 1 to 63
	 * characters for ssid and url, 0 to 63 for password, and 0 to 65535 for portNumber.
	 */
	void setWifiConfig(Hashtable<String, String> data) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if (!checkNotBusy()) {
				return;
			}
			String cmd = "";
			if (data.containsKey("ssid")) {
				String ssid = data.get("ssid");
				if(ssid.length() <= 0) {
					controller
						.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid length \"ssid\". Length should be larger than 0 and smaller than 64");
					return;
				}
				if(ssid.length() >= 64) {
					controller
						.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid length \"ssid\". Length should be larger than 0 and smaller than 64");
					return;
				}
				String ssidStr = HexUtil.toHex(data.get("ssid"));
				cmd = "DF8209" + HexUtil.toLengthHex(ssidStr.length() / 2) + ssidStr;
			}
			if (data.containsKey("password")) {
				String password = data.get("password");
				if(password.length() < 0) {
					controller
						.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid length \"password\". Length should be larger than or equal to 0 and smaller than 64");
					return;
				}
				if(password.length() >= 64) {
					controller
						.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid length \"password\". Length should be larger than or equal to 0 and smaller than 64");
					return;
				}
				String passwordStr = HexUtil.toHex(data.get("password"));
				cmd += "DF820A" + HexUtil.toLengthHex(passwordStr.length() / 2) + passwordStr;
			}
			if (data.containsKey("url")) {
				String url = data.get("url");
				if(url.length() <= 0) {
					controller
						.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid length \"url\". Length should be larger than 0 and smaller than 64");
					return;
				}
				if(url.length() >= 64) {
					controller
						.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid length \"url\". Length should be larger than 0 and smaller than 64");
					return;
				}
				String urlStr = HexUtil.toHex(data.get("url"));
				cmd += "DF8214" + HexUtil.toLengthHex(urlStr.length() / 2) + urlStr;
			}
			if (data.containsKey("portNumber")) {
				String portNumber = data.get("portNumber");
				try {
					int portNumberInt = Integer.parseInt(portNumber);
					if(portNumberInt < 0) {
						controller
							.reportError(
								ErrorCode.INPUT_INVALID,
								"Invalid length \"portNumber\". Port number should be larger than or equal to 0 and smaller than 65536");
						return;
					}
					if(portNumberInt >= 65536) {
						controller
							.reportError(
								ErrorCode.INPUT_INVALID,
								"Invalid length \"portNumber\". Port number should be larger than or equal to 0 and smaller than 65536");
						return;
					}
					// ByteBuffer writes big-endian by default, so index 3 holds the low byte.
					// Reversing the bytes gives little-endian: 8080 (0x00001F90) becomes
					// "901F0000", sent under DF8212 with length 4.
					byte[] portNumberByte = ByteBuffer.allocate(4).putInt(portNumberInt).array();

					// little-endian order
					String portNumberStr = HexUtil.toHex(portNumberByte[3]) +
						HexUtil.toHex(portNumberByte[2]) + HexUtil.toHex(portNumberByte[1]) + HexUtil.toHex(portNumberByte[0]);
					cmd += "DF8212" + HexUtil.toLengthHex(portNumberStr.length() / 2) + portNumberStr;
				} catch (Exception e) {
					controller
						.reportError(
							ErrorCode.INPUT_INVALID,
							"Invalid \"portNumber\"");
					return;
				}
			}

			// No recognised key was given, so there is nothing to send.
			if (cmd.equalsIgnoreCase("")) {
				controller
					.reportError(
						ErrorCode.INPUT_INVALID,
						"");
				return;
			} else {
				// sendTlv runs the readiness and busy checks again; it is called while this thread
				// holds the lock, and Java monitors are reentrant, so this does not deadlock.
				sendTlv(cmd);
			}
		}
	}

	/**
	 * Wraps a hex TLV string in E1 when it parses into more than one entry, or in E0 otherwise,
	 * then sends it as SEND_CONFIG. For example, setWifiConfig with ssid and url yields two tags
	 * and therefore E1.
	 */
	void sendTlv(String data) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if (!checkNotBusy()) {
				return;
			}
			if (!HexUtil.isHex(data)) {
				controller.reportError(
					ErrorCode.INPUT_INVALID,
					"Invalid HEX string");
				return;
			}
			String cmd = "";
			// The wrapper tag depends only on how many entries TlvParser.parseTlv returns for the
			// data.
			int tags = TlvParser.parseTlv(data).size();
			if (tags > 1) {
				// The outer length is the data's byte count, its hex length divided by 2.
				cmd = "E1" + HexUtil.toLengthHex(data.length() / 2) + data;
			} else {
				cmd = "E0" + HexUtil.toLengthHex(data.length() / 2) + data;
			}

			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.SEND_CONFIG,
					(byte) 0, (byte) 0, HexUtil.hexToBytes(cmd));
			commandSender.send(pendingCommand);
		}
	}

}
