/*
 * Builds command payloads for the device, sends them over a shared static link and handles the
 * device's TLV responses. Each request method works the same way: it takes the instance lock and
 * runs checkReady and checkNotBusy. It then packs each supplied value as a hex TLV string in a
 * fixed order, resets sequenceNumber, stores the command in pendingCommand and sends it.
 * handleResponse parses a reply, acknowledges it through sendStatus and passes extracted data or
 * errors to the static controller. The lock is an instance field, while the link, the pending
 * command and the sequence number are static and shared by every instance.
 */
package com.bbpos.bbdevice001;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

final class CommandSender {

	/**
	 * Link used to send every command. handleResponse falls back to a 2-byte filler buffer when it
	 * is null, and cancelSession closes it and sets it to null.
	 */
	private static CommLink commandSender;
	static DeviceController.DeviceStatus deviceStatus = DeviceController.DeviceStatus.UNKNOWN;
	static DeviceController controller;
	/**
	 * Set to 0 before each new command is sent by the request methods.
	 */
	private static int sequenceNumber;
	static int defaultTimeout = 100;
	static String lastError = "";
	static String firmwareVersion = "";
	static boolean emvStarted = false;
	/**
	 * Monitor held by the request methods and cancelSession, so that only one of them builds and
	 * sends at a time on this instance.
	 */
	private final Object lock = new Object();
	/**
	 * Last command sent. handleResponse reads it on a first FETCH_DATA reply carrying track 1
	 * data, to decide whether to send an extra status.
	 */
	private static ApduCommand pendingCommand;
	private static String pendingData = "";
	private static boolean audioPending = false;
	int connectionType = 0;
	List<CapkInfo> entries = null;
	DeviceContext listener;

	// Processes the TLV payload of a device response and acknowledges it
	boolean handleResponse(ApduCommand command, boolean first) {
		// If parsing yields null and the command is not one of the four READ_RECORD codes, only
		// status byte 12 is sent and the method returns true without reporting anything.
		List<TlvEntry> elements = TlvUtil.parse(command.getData());
		if(elements == null &&
				!Arrays.equals(command.getCommand(), CommandCode.READ_RECORD_A) &&
				!Arrays.equals(command.getCommand(), CommandCode.READ_RECORD_B) &&
				!Arrays.equals(command.getCommand(), CommandCode.READ_RECORD_C) &&
				!Arrays.equals(command.getCommand(), CommandCode.READ_RECORD_D)) {
			sendStatus((byte) 12);
			return true;
		}

		// Tag DF822D is checked first. When it is non-empty for SELECT_FILE or FETCH_DATA, the
		// reply is acknowledged with status 0, its text is reported as hex under INPUT_INVALID,
		// and handling stops there. For any other command the code falls through.
		OutputSink outputBlock = new OutputSink(TlvUtil.find(elements, "DF822D").value());
		if(outputBlock.length() > 0) {
			if(Arrays.equals(command.getCommand(), CommandCode.SELECT_FILE)) {
				sendStatus(CommandCode.RESPONSE_OK, (byte) 0x00);
				controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, HexUtil.toHexString(outputBlock.text()));
				outputBlock.close();
				return true;
			}
			else if(Arrays.equals(command.getCommand(), CommandCode.FETCH_DATA)) {
				sendStatus(CommandCode.RESPONSE_DATA, (byte) 0x00);
				controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, HexUtil.toHexString(outputBlock.text()));
				outputBlock.close();
				return true;
			}
		}

		// For SELECT_FILE, TAG_DATA is read and the parsed list released. An empty value returns
		// false, which is the only false result of this method.
		if(Arrays.equals(command.getCommand(), CommandCode.SELECT_FILE)) {
			outputBlock = new OutputSink(TlvUtil.find(elements, TagConstants.TAG_DATA).value());
			OutputSink.release(elements);
			if(outputBlock.length() > 0) {
				byte[] tempBytes = null;
				if(commandSender != null) {
					// The filler length comes from the link's maxPayloadSize through
					// HexUtil.lengthOf. Without a link it is 2 bytes.
					tempBytes = new byte[HexUtil.lengthOf(commandSender.maxPayloadSize)];
				}
				else {
					tempBytes = new byte[2];
				}
				// Random bytes are wrapped as a DF45 TLV in hex, then turned back into bytes to
				// form the acknowledgement payload.
				RandomFiller.fill(tempBytes);
				
				sendStatus(CommandCode.RESPONSE_OK, (byte) 0x00, HexUtil.fromHex(HexUtil.tagValue(tempBytes, "DF45")));
				// The acknowledgement is sent before the value is reported as an MCR card-check
				// result.
				controller.reportResult(DeviceController.CardCheckResultCode.MCR, outputBlock.value());
				
				outputBlock.close();
				// Pending finalizers are run and a garbage collection requested after the sink is
				// closed, before returning.
				Runtime.getRuntime().runFinalization();
				Runtime.getRuntime().gc();
				return true;
			}
			else
				return false;
		}
		else if(Arrays.equals(command.getCommand(), CommandCode.FETCH_DATA)) {
			// For FETCH_DATA, DF3B, DF3C and DF3D are tested in that order and only the first
			// non-empty one is handled. For example, if DF3B is empty and DF3C holds data, only
			// track 2 is delivered, even if DF3D also has data.
			outputBlock = new OutputSink(TlvUtil.find(elements, "DF3B").value());
			OutputSink outputBlock2 = new OutputSink(TlvUtil.find(elements, "DF3C").value());
			OutputSink outputBlock3 = new OutputSink(TlvUtil.find(elements, "DF3D").value());
			
			byte[] tempBytes = null;
			if(commandSender != null)
				tempBytes = new byte[HexUtil.lengthOf(commandSender.maxPayloadSize)];
			else
				tempBytes = new byte[2];
			RandomFiller.fill(tempBytes);
			// Each data branch acknowledges with status 0 and the DF45 filler. The track callback
			// fires only when first is false.
			if(outputBlock.length() > 0) {
				sendStatus(CommandCode.RESPONSE_DATA, (byte) 0x00, HexUtil.fromHex(HexUtil.tagValue(tempBytes, "DF45")));
				if(!first) {
					controller.onTrack1Data(outputBlock.value());
				}
				else {
					// On a first reply with track 1 data, the track is not reported. If the
					// pending command is STATUS_READY, a bare status 0 is sent in addition.
					if(Arrays.equals(pendingCommand.getCommand(), CommandCode.STATUS_READY))
						sendStatus((byte) 0x00);
				}
			}
			else if(outputBlock2.length() > 0) {
				sendStatus(CommandCode.RESPONSE_DATA, (byte) 0x00, HexUtil.fromHex(HexUtil.tagValue(tempBytes, "DF45")));
				if(!first) {
					controller.onTrack2Data(outputBlock2.value());
				}
			}
			else if(outputBlock3.length() > 0) {
				sendStatus(CommandCode.RESPONSE_DATA, (byte) 0x00, HexUtil.fromHex(HexUtil.tagValue(tempBytes, "DF45")));
				if(!first) {
					controller.onTrack3Data(outputBlock3.value());
				}
			}
			else {
				// When no track tag holds data, the reply is still acknowledged with the filler,
				// but with status byte 12.
				sendStatus(CommandCode.RESPONSE_DATA, (byte) 12, HexUtil.fromHex(HexUtil.tagValue(tempBytes, "DF45")));
			}
			// All three sinks are closed, whichever branch ran.
			outputBlock.close();
			outputBlock2.close();
			outputBlock3.close();
			return true;
		}
		// Replies to other commands that parsed successfully return true without sending any
		// acknowledgement.
		return true;
	}

	/**
	 * Packs the optional NFC and Mifare entries of the table into one command payload. Each entry
	 * is wrapped by HexUtil.tagValue under its own tag, and absent keys are skipped. Because keys
	 * are checked in a fixed order, the payload follows that order, not the table's order. For
	 * example, with readNdefRecord and mifareCardKey set, the payload is the DF8358 TLV followed
	 * by the DF8500 TLV. A table without any of these keys still sends the command, with an empty
	 * payload.
	 */
	void sendNfcRequest(Hashtable<String, Object> data) {
		synchronized (lock) {
			if(!checkReady())
				return;
			if(!checkNotBusy())
				return;

			String packedData = "";
			try {
				// readNdefRecord goes to tagValue as the raw object, without the String and hex
				// checks applied to the later keys. A null result aborts with INPUT_INVALID.
				Object obj = data.get("readNdefRecord");
				if(obj != null) {
					String result = HexUtil.tagValue(obj, "DF8358");
					if(result == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += result;
				}

				obj = data.get("writeNdefRecord");
				if(obj != null) {
					// From here on, a non-String or non-hex value is rejected with a message
					// naming the key, and nothing is sent.
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (writeNdefRecord)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (writeNdefRecord)");
						return;
					}
					// A null result from wrapping aborts with an empty INPUT_INVALID message.
					obj = HexUtil.tagValue(obj, "DF8359");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

				obj = data.get("mifareCardKey");
				if(obj != null) {
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardKey)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardKey)");
						return;
					}
					obj = HexUtil.tagValue(obj, "DF8500");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

				obj = data.get("mifareCardKeyNumber");
				if(obj != null) {
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardKeyNumber)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardKeyNumber)");
						return;
					}
					obj = HexUtil.tagValue(obj, "DF8502");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

				obj = data.get("mifareCardBlockNumber");
				if(obj != null) {
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardBlockNumber)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardBlockNumber)");
						return;
					}
					obj = HexUtil.tagValue(obj, "DF8501");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

				obj = data.get("mifareDesFireCardAID");
				if(obj != null) {
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareDesFireCardAID)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareDesFireCardAID)");
						return;
					}
					obj = HexUtil.tagValue(obj, "DF8503");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

				obj = data.get("mifareDesFireCardFID");
				if(obj != null) {
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareDesFireCardFID)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareDesFireCardFID)");
						return;
					}
					obj = HexUtil.tagValue(obj, "DF8504");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

				obj = data.get("mifareDesFireCardFileOffset");
				if(obj != null) {
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareDesFireCardFileOffset)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareDesFireCardFileOffset)");
						return;
					}
					obj = HexUtil.tagValue(obj, "DF8505");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

				// The generic key wins over its DesFire alias, so an alias is read only when the
				// generic key is absent. Error messages name the generic key even when the alias
				// value was used.
				obj = data.get("mifareCardDataLength");
				if(obj == null)
					obj = data.get("mifareDesFireCardDataLength");
				if(obj != null) {
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardDataLength)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardDataLength)");
						return;
					}
					obj = HexUtil.tagValue(obj, "DF8506");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

				// Same precedence as the data length: mifareCardCommand first, then the DesFire
				// alias. The result is wrapped under DF8509.
				obj = data.get("mifareCardCommand");
				if(obj == null)
					obj = data.get("mifareDesFireCardCommand");
				if(obj != null) {
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardCommand)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardCommand)");
						return;
					}
					obj = HexUtil.tagValue(obj, "DF8509");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

				// The command data is packed last, under DF850A, with the same
				// generic-before-alias rule.
				obj = data.get("mifareCardCommandData");
				if(obj == null)
					obj = data.get("mifareDesFireCardCommandData");
				if(obj != null) {
					if(!(obj instanceof String)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardCommandData)");
						return;
					}
					String encoded = (String) obj;
					if(!HexUtil.isHex(encoded)) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string (mifareCardCommandData)");
						return;
					}
					obj = HexUtil.tagValue(obj, "DF850A");
					if(obj == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += (String) obj;
				}

			} catch(Exception e) {
				// Any exception while packing, including the one a null table raises on its first
				// lookup, is reported as INPUT_INVALID and nothing is sent.
				controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
				return;
			}

			sequenceNumber = 0;
			// The command is stored in pendingCommand before sending, so that handleResponse can
			// consult it when the reply arrives.
			pendingCommand = new ApduCommand(CommandCode.CMD_NFC_REQUEST, (byte) 0x00, (byte) 0x00, HexUtil.fromHex(packedData));
			commandSender.send(pendingCommand);
			return;
		}
	}

	/**
	 * Chooses between two key-loading commands. If the table has all of index, encSK and kcv,
	 * CMD_LOAD_KEY is sent with DF47, DF4A and DF4B. Otherwise CMD_LOAD_KEYS_RAW is sent with
	 * whichever of encDataKey, encPinKey, encMacKey and data are present. For example, a table
	 * with index and encSK but no kcv takes the raw branch, and those two entries are dropped.
	 */
	void loadKeys(Hashtable<String, String> data) {
		synchronized (lock) {
			if(!checkReady())
				return;
			if(!checkNotBusy())
				return;
			String packedData = "";
			
			if(data != null && data.containsKey("index") && data.containsKey("encSK") && data.containsKey("kcv")) {
				if(data != null) {
					try {
						Object obj = data.get("index");
						if(obj != null) {
							String result = HexUtil.tagValue(obj, "DF47");
							if(result == null) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							packedData += result;
						}

						obj = data.get("encSK");
						if(obj != null) {
							String result = HexUtil.tagValue(obj, "DF4A");
							if(result == null) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							packedData += result;
						}
						
						obj = data.get("kcv");
						if(obj != null) {
							String result = HexUtil.tagValue(obj, "DF4B");
							if(result == null) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							packedData += result;
						}
					} catch(Exception e) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
				
				sequenceNumber = 0;
				// The payload order is always DF47, DF4A, DF4B, set by the order of the lookups
				// above.
				pendingCommand = new ApduCommand(CommandCode.CMD_LOAD_KEY, (byte) 0x00, (byte) 0x00, HexUtil.fromHex(packedData));
				commandSender.send(pendingCommand);
				return;
				
			} else {
				// A null table reaches this branch and sends CMD_LOAD_KEYS_RAW with an empty
				// payload.
				if(data != null) {
					try {
						Object obj = data.get("encDataKey");
						if(obj != null) {
							String result = HexUtil.tagValue(obj, "DF8255");
							if(result == null) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							packedData += result;
						}

						obj = data.get("encPinKey");
						if(obj != null) {
							String result = HexUtil.tagValue(obj, "DF8254");
							if(result == null) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							packedData += result;
						}
						
						obj = data.get("encMacKey");
						if(obj != null) {
							String result = HexUtil.tagValue(obj, "DF8256");
							if(result == null) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							packedData += result;
						}
						
						obj = data.get("data");
						if(obj != null) {
							// The generic data entry is appended last, under DF827D, after any of
							// the three encrypted keys.
							String result = HexUtil.tagValue(obj, "DF827D");
							if(result == null) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							packedData += result;
						}
					} catch(Exception e) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
				
				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.CMD_LOAD_KEYS_RAW, (byte) 0x00, (byte) 0x00, HexUtil.fromHex(packedData));
				commandSender.send(pendingCommand);
				return;
			}
		}
	}

	/**
	 * Sends CMD_CARD_REMOVAL with nfcCardRemovalTimeout wrapped under DF60. If the key is absent,
	 * the command is still sent with an empty payload. A null table raises an exception inside the
	 * try, which is reported as INPUT_INVALID.
	 */
	void setCardRemovalTimeout(Hashtable<String, Object> data) {
		synchronized (lock) {
			if(!checkReady())
				return;
			if(!checkNotBusy())
				return;
			String packedData = "";
			try {
				Object obj = data.get("nfcCardRemovalTimeout");
				if(obj != null) {
					String result = HexUtil.tagValue(obj, "DF60");
					if(result == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					packedData += result;
				}
			} catch(Exception e) {
				controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
				return;
			}

			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.CMD_CARD_REMOVAL, (byte) 0x00, (byte) 0x00, HexUtil.fromHex(packedData));
			commandSender.send(pendingCommand);
			return;
		}
	}

	/**
	 * Closes the link only when the requested interface type matches the link's own. A mismatch
	 * reports INVALID_FUNCTION_IN_CURRENT_MODE and leaves the link open. With no link, the method
	 * returns silently. Unlike the request methods, it does not call checkReady or checkNotBusy.
	 */
	void cancelSession(DeviceController.InterfaceType interfaceType) {
		synchronized (lock) {
			if(commandSender == null)
				return;
			if(interfaceType == commandSender.getInterfaceType()) {
				if(commandSender != null) {
					commandSender.close();
					// Setting the link to null after closing means a later cancelSession returns
					// early, and handleResponse uses its 2-byte filler.
					commandSender = null;
				}
			} else {
				controller.reportError(DeviceController.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			}
			return;
		}
	}
}
