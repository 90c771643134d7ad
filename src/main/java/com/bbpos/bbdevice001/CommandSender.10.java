/*
 * Builds the device's command packets from caller input and sends them over a shared link, one
 * packet per call. Each method takes the lock, gives up when checkReady fails, and several first
 * hand the request to DeviceController.activeSender when one is set. Otherwise the method
 * validates its input and encodes it as a hex TLV string. It then resets sequenceNumber, stores an
 * ApduCommand in pendingCommand and passes it to commandSender.sendCommand. All of this state is
 * static, so calls from every instance share one pending command and one sequence counter.
 */
package com.bbpos.bbdevice001;
import java.util.Hashtable;
import java.util.List;

final class CommandSender {


	/**
	 * Shared sink for input errors; every validation failure here calls reportError and sends
	 * nothing.
	 */
	static DeviceController controller;

	/**
	 * The link every command built here is sent through; it is also asked for the command key that
	 * picks the DF39 value in startTransaction.
	 */
	private static CommLink commandSender;
	static String firmwareVersion = "";

	static int percentLevel = 100;


	private final Object lock = new Object();



	/**
	 * The command most recently built by any method here; each send overwrites it before it goes
	 * out.
	 */
	private static ApduCommand pendingCommand;

	private static ApduCommand currentRequest;

	int connectionType = 0;

	List<CapkInfo> capkList = null;

	SessionHandler sessionHandler;

	/**
	 * Reset to 0 just before every send in this file, so each command starts a fresh sequence.
	 */
	private static int sequenceNumber;

	/**
	 * Data queued by sendPendingData; it is stored here before sendFirmwareUpdate(0) is called.
	 */
	private static byte[] firmwareChunk;


	/**
	 * Set by sendEmvConfig from its comingBack argument.
	 */
	static boolean busy = false;

	private static boolean initialized = false;

	/**
	 * Recomputed on every native startTransaction call; it is cleared first, so a value left by an
	 * earlier call never carries over.
	 */
	static boolean cardTypeZero = false;

	/**
	 * Set to true by sendPromptData.
	 */
	static boolean cancelled = false;



	void sendPromptData(String promptData) {
		synchronized (lock) {
			if (!checkReady()) return;

			if (HexUtil.isValidHex(promptData) == false) {
				controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid HEX string (promptData)");
				return;
			}



			// The length is a byte count. Each byte is two hex characters, so "0102" (4 chars)
			// gives encodeLength(2) and yields DF45 + length + 0102.
			String supportedOptions = "DF45"+HexUtil.encodeLength(promptData.length()/2) + promptData;
			cancelled = true;
			sequenceNumber = 0;

			pendingCommand = new ApduCommand(CommandCode.PROMPT_DATA, (byte)0, (byte)0, HexUtil.toBytes(supportedOptions));
			commandSender.sendCommand(pendingCommand);
		}
	}

	void abortOperation() {
		synchronized (lock) {
			if (!checkReady()) return;

			// When a delegate sender exists, the abort goes only to it and no packet is built
			// here.
			if (DeviceController.activeSender != null) {
				DeviceController.activeSender.abortOperation();
				return;
			}

			// A DF28 tag with zero length and no value, sent as a GET_STATUS command.
			String tlvString = "DF28"+HexUtil.encodeLength(0);
			sequenceNumber = 0;

			pendingCommand = new ApduCommand(CommandCode.GET_STATUS, (byte)0, (byte)0, HexUtil.toBytes(tlvString));
			commandSender.sendCommand(pendingCommand);
		}
	}

	void startTransaction(Hashtable<String, Object> transactionData) {
		synchronized (lock) {
			if (!checkReady()) return;

			// Delegated path: checkCardMode is converted with revertCardEntryMode and written back
			// into the caller's own table before forwarding. A failed cast or any other exception
			// is reported as INPUT_INVALID.
			if (DeviceController.activeSender != null) {
				try {
					DeviceController.CardCheckMode cardCheckMode = (DeviceController.CardCheckMode)transactionData.get("checkCardMode");
					if (cardCheckMode != null) {
						transactionData.put("checkCardMode", DeviceEnumMapper.revertCardEntryMode(cardCheckMode));
					}
					DeviceController.activeSender.startTransaction(transactionData);
				} catch (Exception e) {
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
				}
				return;
			}



			String tlvString = "";
			// The first TLV is always DF39, with its value looked up in CommLink.tagTable by the
			// link's current command key.
			tlvString  = tlvString + HexUtil.buildTlv(CommLink.tagTable.get(commandSender.getCommandKey()), "DF39");

			cardTypeZero = false;

			// Each optional field is appended in this fixed order, and only if present. If
			// buildTlv returns null for any field, the method reports that field and returns
			// before anything is sent. A null transactionData sends only the DF39 element.
			if (transactionData != null) {
				try {
					Object checkCardMode = transactionData.get("checkCardMode");
					if (checkCardMode != null) {
						String tlv = HexUtil.buildTlv(checkCardMode,"DF0E");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid checkCardMode");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					Object checkCardTimeout = transactionData.get("checkCardTimeout");
					if (checkCardTimeout != null) {
						String tlv = HexUtil.buildTlv(checkCardTimeout,"DF60");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid checkCardTimeout");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					Object orderID = transactionData.get("orderID");
					if (orderID != null) {
						String tlv = HexUtil.buildTlv(orderID,"DF21");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid orderID");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					Object randomNumber = transactionData.get("randomNumber");
					if (randomNumber != null) {
						String tlv = HexUtil.buildTlv(randomNumber,"CA");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid randomNumber");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					Object encPinKey = transactionData.get("encPinKey");
					if (encPinKey != null) {
						String tlv = HexUtil.buildTlv(encPinKey,"DF8254");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid encPinKey");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					Object encDataKey = transactionData.get("encDataKey");
					if (encDataKey != null) {
						String tlv = HexUtil.buildTlv(encDataKey,"DF8255");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid encDataKey");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					Object encMacKey = transactionData.get("encMacKey");
					if (encMacKey != null) {
						String tlv = HexUtil.buildTlv(encMacKey,"DF8256");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid encMacKey");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					Object amount = transactionData.get("amount");
					if (amount != null) {
						String tlv = HexUtil.buildTlv(amount,"9F02");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid amount");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					Object data = transactionData.get("data");
					if (data != null) {
						String tlv = HexUtil.buildTlv(data,"DF8314");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid data");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					Object qrCodeData = transactionData.get("qrCodeData");
					if (qrCodeData != null) {
						String tlv = HexUtil.buildTlv(qrCodeData,"DF851F");
						if (tlv == null) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid qrCodeData");
							return;
						} else {
							tlvString = tlvString + tlv;
						}
					}

					// a card type of 0 (as Integer or numeric String) is remembered for command selection below
					Object cardType = transactionData.get("cardType");
					if (cardType != null) {
						try {

							// Parse failures are swallowed, so a non-numeric string such as "abc"
							// leaves cardTypeZero false and the transaction still proceeds.
							if (cardType instanceof Integer) {
								int cardValue = ((Integer)cardType).intValue();
								if (cardValue == 0) {
									cardTypeZero = true;
								}
							} else if (cardType instanceof String) {
								int cardValue = Integer.parseInt((String)cardType);
								if (cardValue == 0) {
									cardTypeZero = true;
								}
							}

						} catch (Exception e) {

						}
					}
				} catch (Exception e) {
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Exception");
					return;
				}
			}

			initialized = false;
			sequenceNumber = 0;

			// The serial check-card variant is used only when all three hold: a serial interface,
			// the WisePOS_SEVEN model, and a cardType of 0. Any other combination sends CHECK_CARD
			// with the same TLV payload.
			if (controller.getInterfaceType() == DeviceController.InterfaceType.SERIAL && DeviceController.getDeviceModel() == DeviceController.DeviceModel.WisePOS_SEVEN && cardTypeZero == true) {

				pendingCommand = new ApduCommand(CommandCode.CHECK_CARD_SERIAL, (byte)0, (byte)0, HexUtil.toBytes(tlvString));
			} else {

				pendingCommand = new ApduCommand(CommandCode.CHECK_CARD, (byte)0, (byte)0, HexUtil.toBytes(tlvString));
			}
			commandSender.sendCommand(pendingCommand);
		}
	}

	void sendEmvConfig(boolean comingBack) {
		synchronized (lock) {
			if (!checkReady()) return;
			// The payload is a bare list of twelve 3-byte tags with no values. That is 36 bytes,
			// or 72 hex characters, so the DF0A wrapper below gets encodeLength(36).
			String term_emv_data = "";
			term_emv_data += "DF871E"+"DF8712"+"DF8713";

			term_emv_data += "DF8714";

			term_emv_data += "DF8715";
			term_emv_data += "DF8716";

			term_emv_data += "DF8717";
			term_emv_data += "DF8718";
			term_emv_data += "DF8719";
			term_emv_data += "DF8645";

			term_emv_data += "DF871F";

			term_emv_data += "DF8551";
			term_emv_data = "DF0A"+HexUtil.encodeLength(term_emv_data.length()/2) + term_emv_data;

			sequenceNumber = 0;
			// Records the caller's comingBack flag before the command is sent.
			busy = comingBack;
			pendingCommand = new ApduCommand(CommandCode.EMV_CONFIG, (byte)0, (byte)0, HexUtil.toBytes(term_emv_data));
			commandSender.sendCommand(pendingCommand);
		}
	}

	void sendAuthResult(int authToken) {
		synchronized (lock) {
			if (!checkReady()) return;

			if (!checkNotBusy()) return;


			sequenceNumber = 0;
			// Only 0 selects the approved command; any other token, negative or positive, selects
			// declined. Both carry an empty payload.
			if(authToken == 0){
				pendingCommand = new ApduCommand(CommandCode.AUTH_APPROVED, (byte)0, (byte)0, HexUtil.toBytes(""));
			} else {
				pendingCommand = new ApduCommand(CommandCode.AUTH_DECLINED, (byte)0, (byte)0, HexUtil.toBytes(""));
			}
			commandSender.sendCommand(pendingCommand);
		}
	}

	void sendOnlineResponse(int authToken, String onlineResponse) {
		synchronized (lock) {
			if (!checkReady()) return;

			if (!checkNotBusy()) return;


			// The response is used as raw hex; its byte length is half its character count, as in
			// sendPromptData.
			String tlvString = "DF74" + HexUtil.encodeLength(onlineResponse.length()/2) + onlineResponse;
			sequenceNumber = 0;

			// As in sendAuthResult, 0 means approved and any other value means declined; the DF74
			// payload is the same in both cases.
			if(authToken == 0){
				pendingCommand = new ApduCommand(CommandCode.ONLINE_APPROVED, (byte)0, (byte)0, HexUtil.toBytes(tlvString));
			} else {
				pendingCommand = new ApduCommand(CommandCode.ONLINE_DECLINED, (byte)0, (byte)0, HexUtil.toBytes(tlvString));
			}
			commandSender.sendCommand(pendingCommand);
		}
	}


	void sendIssuerData(final boolean onlineResult, final String tlv) {
		synchronized (lock) {
			if (!checkReady()) return;

			if (DeviceController.activeSender != null) {
				DeviceController.activeSender.sendIssuerData(onlineResult, tlv);
				return;
			}

			String tlvString = "";
			String status = "";

			// The status byte is 00 for an online success and 01 otherwise. It is wrapped as DE +
			// encodeLength(1) + status, for example DE0100 after encoding.
			if (onlineResult) {
				status = "00";
			} else {
				status = "01";
			}
			tlvString = tlvString + "DE" + HexUtil.encodeLength(status.length()/2) + status;

			if (HexUtil.isValidHex(tlv) == false) {
				controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"Invalid HEX string");
				return;
			}
			// An empty tlv sends only the status element. A non-empty one must be valid hex that
			// TlvParser splits into at least one element, and is then nested whole under DF3B.
			if (tlv != null && !tlv.equals("")) {
				if (TlvParser.parseTlv(tlv).size() == 0) {
					controller.reportError(DeviceController.ErrorKind.INVALID_TLV_FORMAT);
					return;
				}
				tlvString = tlvString + "DF3B" + HexUtil.encodeLength(tlv.length()/2) + tlv;
			}
			sequenceNumber = 0;

			pendingCommand = new ApduCommand(CommandCode.ISSUER_DATA, (byte)0, (byte)0, HexUtil.toBytes(tlvString));
			commandSender.sendCommand(pendingCommand);
		}
	}



	// runs on a background thread; the data is sent starting from chunk 0
	void sendPendingData(final byte[] data) {
		// The caller returns at once; the lock is taken on the new thread, so this send waits
		// behind any command currently being built. If either check fails, the data is dropped
		// without being stored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (!checkReady()) return;

					if (!checkNotBusy()) return;

					firmwareChunk = data;
					sendFirmwareUpdate(0);
				}
			}
		}).start();
	}


	void loadCapk(CapkInfo capk) {
		synchronized (lock) {
			if (!checkReady()) return;

			// The delegate receives the CAPK after conversion by
			// DeviceEnumMapper.convertTlvResult, and none of the local checks below run for it.
			if (DeviceController.activeSender != null) {
				DeviceController.activeSender.loadCapk(DeviceEnumMapper.convertTlvResult(capk));
				return;
			}

			if (!HexUtil.isCapkFormatValid(capk)) {
				controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid input. CAPK format error");
				return;
			}
			// The checksum computed from the CAPK fields must match the supplied checksum,
			// ignoring case, so "AB12" and "ab12" count as equal.
			if (!HexUtil.capkChecksum(capk).equalsIgnoreCase(capk.checksum)) {
				controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid input. CAPK checksum error");
				return;
			}


			// Fields are appended in a fixed order: checksum, modulus, key index, exponent, hash,
			// expiry, RID. Null fields are skipped, and a field that fails to encode stops the
			// whole load.
			String tlvString = "";
			try {
				if (capk.checksum != null) {
					String tlv = HexUtil.buildTlv(capk.checksum,"DF824F");
					if (tlv == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"");
						return;
					} else {
						tlvString = tlvString + tlv;
					}
				}
				if (capk.modulus != null) {
					String tlv = HexUtil.buildTlv(capk.modulus,"DF824D");
					if (tlv == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"");
						return;
					} else {
						tlvString = tlvString + tlv;
					}
				}
				if (capk.keyIndex != null) {
					String tlv = HexUtil.buildTlv(capk.keyIndex,"9F22");
					if (tlv == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"");
						return;
					} else {
						tlvString = tlvString + tlv;
					}
				}
				if (capk.exponent != null) {
					String tlv = HexUtil.buildTlv(capk.exponent,"DF824A");
					if (tlv == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"");
						return;
					} else {
						tlvString = tlvString + tlv;
					}
				}
				if (capk.hash != null) {
					String tlv = HexUtil.buildTlv(capk.hash,"DF824E");
					if (tlv == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"");
						return;
					} else {
						tlvString = tlvString + tlv;
					}
				}
				if (capk.expiry != null) {
					String tlv = HexUtil.buildTlv(capk.expiry,"DF824B");
					if (tlv == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"");
						return;
					} else {
						tlvString = tlvString + tlv;
					}
				}
				if (capk.rid != null) {
					String tlv = HexUtil.buildTlv(capk.rid,"DF8250");
					if (tlv == null) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"");
						return;
					} else {
						tlvString = tlvString + tlv;
					}
				}
			} catch (Exception e) {
				controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,"");
				return;
			}

			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.LOAD_CAPK, (byte)0, (byte)0, HexUtil.toBytes(tlvString));
			commandSender.sendCommand(pendingCommand);
		}
	}
}
