/*
 * Builds and sends device commands to start a transaction, set transaction parameters and request
 * PIN entry, each under one instance lock. Each entry method checks readiness and encodes the
 * caller's Hashtable values as hex TLV text through HexUtil. It then wraps the bytes in an
 * ApduCommand, records it in the static lastCommand with retryCount set back to zero, and hands it
 * to the static CommLink. A value HexUtil cannot encode makes the method report INPUT_INVALID to
 * the static controller and return before anything is sent. Static fields hold state shared by all
 * instances, such as the key values from beginTransaction and the pendingData fragment used by a
 * later parameter call.
 */
package com.bbpos.bbdevice001;

import java.util.Hashtable;

/**
 * Validates request parameters, encodes them as TLV data and sends the resulting
 * commands over the {@link CommLink}.
 */
final class CommandSender {
	/**
	 * Held for the whole body of each of the three entry methods, so on one instance building and
	 * sending a command is not interleaved with another call.
	 */
	private final Object lock = new Object();

	/**
	 * Link every command goes out on; requestPinEntry reports COMM_LINK_UNINITIALIZED when it is
	 * null.
	 */
	private static CommLink commandSender;

	DeviceContext listener;
	
	/**
	 * Receives error reports and answers connection queries; each method calls it without a null
	 * check, so it must be assigned before any entry method runs.
	 */
	static DeviceController controller;

	/**
	 * Cleared to false each time a SET_PARAMS command is sent from this class.
	 */
	static boolean cancelRequested = false;

	/**
	 * Reset to false alongside cancelRequested just before a SET_PARAMS command is sent.
	 */
	private static boolean initialized = false;
	static String statusText = "";
	static String resultText = "";
	/**
	 * TLV fragment appended to a later SET_PARAMS payload when that request has no amount or
	 * cashback, then cleared.
	 */
	private static String pendingData = "";
	static int timeout = 100;
	/**
	 * Recomputed on every PIN request: true only for a serial connection to the one DeviceModel
	 * checked there, otherwise false.
	 */
	static boolean flagC = false;

	/**
	 * retryCount is zeroed and lastCommand replaced immediately before each CommLink.send in this
	 * class, so both always describe the most recent outgoing command.
	 */
	private static ApduCommand currentRequest;
	private static int retryCount;
	private static ApduCommand lastCommand;

	/**
	 * Filled from the beginTransaction map; only the session key value is encoded and sent, and
	 * the other three are kept as the raw objects given.
	 */
	private static Object monitor; // "tsk"
	private static Object keyEncKey; // "tkek"
	private static Object stateC; // "tcmack"
	private static Object keyBundle; // "keyBundle"

	private static String[] commandList;

	/**
	 * Loads a session key: after the ready and not-busy checks, the tsk value is hex-encoded and
	 * sent as LOAD_SESSION_KEY with both parameter bytes set to zero.
	 */
	void beginTransaction(Hashtable<String, Object> values) {
		synchronized (lock) {
			if (!checkReady())
				return;
			if (!checkNotBusy())
				return;

			//Setup TSK
			String tskP = HexUtil.toHex(monitor = values.get("tsk"), byte[].class);
			// A null hex result is replaced by an empty string, so the command is still sent, with
			// an empty payload, instead of failing.
			if (tskP == null) {
				tskP = "";
			}

			// Hashtable.get returns null for an absent key, so a call without these entries
			// overwrites any earlier stored value with null.
			keyEncKey = values.get("tkek");
			stateC = values.get("tcmack");

			keyBundle = values.get("keyBundle");

			retryCount = 0;
			lastCommand = new ApduCommand(CommandCode.LOAD_SESSION_KEY, (byte) 0x00, (byte) 0x00,
					HexUtil.hexToBytes(tskP));
			commandSender.send(lastCommand);
		}
	}

	/**
	 * Takes one of two paths. When DeviceController.commandSender is null, the parameters are
	 * encoded here into one TLV string and sent as SET_PARAMS. Otherwise enum values are converted
	 * and the map is handed to DeviceController.commandSender.sendPinEntryParams. Nothing happens
	 * when checkReady fails.
	 */
	void setTransactionParameters(Hashtable<String, Object> params) {
		//converts map values to a TLV encoded String
		synchronized (lock) {
			if (checkReady()) {
				if (DeviceController.commandSender == null) {
					// Every locally built payload starts with the interface name, looked up in
					// CommLink.commandNames by the link's interface type and encoded under DF39.
					String tlv = "" + HexUtil.toTlv(CommLink.commandNames.get(commandSender.getInterfaceType()), "DF39");
					// Each optional key follows one pattern: absent keys are skipped, and present
					// ones are encoded under a fixed tag and appended. A null encoding reports
					// INPUT_INVALID naming the key and abandons the request. Tags appear in the
					// payload in the order of these checks, not the order of the map.
					try{
						if (params.get("emvOption") != null) {
							Object obja = params.get("emvOption");
							String hexa = HexUtil.toTlv(obja, "DF20");
							if (hexa != null) {
								tlv += hexa;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid emvOption");
								return;
							}
						}
						if (params.get("orderID") != null) {
							Object objb = params.get("orderID");
							String hexb = HexUtil.toTlv(objb, "DF21");
							if (hexb != null) {
								tlv += hexb;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid orderID");
								return;
							}
						}
						if (params.get("randomNumber") != null) {
							Object objc = params.get("randomNumber");
							String hexc = HexUtil.toTlv(objc, "CA");
							if (hexc != null) {
								tlv += hexc;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid randomNumber");
								return;
							}
						}
						if (params.get("epbRandomNumber") != null) {
							Object objd = params.get("epbRandomNumber");
							String hexd = HexUtil.toTlv(objd, "DF8321");
							if (hexd != null) {
								tlv += hexd;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid epbRandomNumber");
								return;
							}
						}
						if (params.get("checkCardMode") != null) {
							Object obje = params.get("checkCardMode");
							String hexe = HexUtil.toTlv(obje, "DF0E");
							if (hexe != null) {
								tlv += hexe;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid checkCardMode");
								return;
							}
						}
						if (params.get("checkCardTimeout") != null) {
							Object objf = params.get("checkCardTimeout");
							String hexf = HexUtil.toTlv(objf, "DF60");
							if (hexf != null) {
								tlv += hexf;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid checkCardTimeout");
								return;
							}
						}
						if (params.get("pinEntryTimeout") != null) {
							Object objg = params.get("pinEntryTimeout");
							String hexg = HexUtil.toTlv(objg, "DF61");
							if (hexg != null) {
								tlv += hexg;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid pinEntryTimeout");
								return;
							}
						}
						if (params.get("selectApplicationTimeout") != null) {
							Object objh = params.get("selectApplicationTimeout");
							String hexh = HexUtil.toTlv(objh, "DF64");
							if (hexh != null) {
								tlv += hexh;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid selectApplicationTimeout");
								return;
							}
						}
						if (params.get("setAmountTimeout") != null) {
							Object obji = params.get("setAmountTimeout");
							String hexi = HexUtil.toTlv(obji, "DF65");
							if (hexi != null) {
								tlv += hexi;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid setAmountTimeout");
								return;
							}
						}
						if (params.get("onlineProcessTimeout") != null) {
							Object objj = params.get("onlineProcessTimeout");
							String hexj = HexUtil.toTlv(objj, "DF67");
							if (hexj != null) {
								tlv += hexj;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid onlineProcessTimeout");
								return;
							}
						}
						if (params.get("finalConfirmTimeout") != null) {
							Object objk = params.get("finalConfirmTimeout");
							String hexk = HexUtil.toTlv(objk, "DF68");
							if (hexk != null) {
								tlv += hexk;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid finalConfirmTimeout");
								return;
							}
						}
						// Amount or cashback triggers one combined fragment built from amount,
						// cashback, currency code, transaction type and currency exponent.
						// amountToTlv gives its failure reason in returnValue[0]: for example, a
						// null result with code 3 reports "transactionType is missing". A null
						// result with any code outside 1 to 7, including the untouched initial 0,
						// reports INPUT_INVALID with an empty message.
						if ((params.get("amount") != null) || (params.get("cashbackAmount") != null)) {
							//manual validation here
							Object objl = params.get("amount");
							Object objm = params.get("cashbackAmount");
							Object objn = params.get("currencyCode");
							Object objo = params.get("transactionType");
							Object objp = params.get("currencyExponent");

							int[] returnValue = new int[1];
							String hexy = HexUtil.amountToTlv(objl, objm, objn, objo, returnValue, objp);
							if ((hexy == null) && (returnValue[0] == 1)) {
								controller.reportError(DeviceController.ErrorCode.CASHBACK_NOT_SUPPORTED, "Cashback not supported");
								return;
							}
							if ((hexy == null) && (returnValue[0] == 2)) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "currencyCode is missing");
								return;
							}
							if ((hexy == null) && (returnValue[0] == 3)) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "transactionType is missing");
								return;
							}
							if ((hexy == null) && (returnValue[0] == 4)) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid currencyExponent");
								return;
							}
							if ((hexy == null) && (returnValue[0] == 5)) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "currencyExponent is out of range");
								return;
							}
							if ((hexy == null) && (returnValue[0] == 6)) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid amount pattern");
								return;
							}
							if ((hexy == null) && (returnValue[0] == 7)) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid cashbackAmount pattern");
								return;
							}
							if (hexy != null) {
								tlv += hexy;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							// A freshly encoded amount replaces any stored fragment, which is
							// discarded rather than appended.
							pendingData = "";
						} else {
							// Without a new amount, a non-empty stored fragment is appended once
							// and then cleared, so it cannot be sent twice.
							if ((pendingData != null) && (!pendingData.equals(""))) {
								tlv += pendingData;
								pendingData = "";
							}
						}
						if (params.get("terminalTime") != null) {
							Object objq = params.get("terminalTime");
							String hexq = HexUtil.toTlv(objq, "DF04");
							if (hexq != null) {
								tlv += hexq;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid terminalTime");
								return;
							}
						}
						if (params.get("currencyCharacters") != null) {
							Object objr = params.get("currencyCharacters");
							String hexr = HexUtil.toTlv(objr, "DF32");
							if (hexr != null) {
								tlv += hexr;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid currencyCharacters");
								return;
							}
						}
						if (params.get("enableDisplayText") != null) {
							Object objs = params.get("enableDisplayText");
							String hexs = HexUtil.toTlv(objs, "DF22");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid enableDisplayText");
								return;
							}
						}
						if (params.get("encOnlineMessageTags") != null) {
							Object objs = params.get("encOnlineMessageTags");
							String hexs = HexUtil.toTlv(objs, "DFDF02");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid encOnlineMessageTags");
								return;
							}
						}
						if (params.get("encBatchDataTags") != null) {
							Object objs = params.get("encBatchDataTags");
							String hexs = HexUtil.toTlv(objs, "DFDF45");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid encBatchDataTags");
								return;
							}
						}
						if (params.get("encReversalDataTags") != null) {
							Object objs = params.get("encReversalDataTags");
							String hexs = HexUtil.toTlv(objs, "DFDF46");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid encReversalDataTags");
								return;
							}
						}
						if (params.get("encPinKey") != null) {
							Object objs = params.get("encPinKey");
							String hexs = HexUtil.toTlv(objs, "DF8254");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid encPinKey");
								return;
							}
						}
						if (params.get("encDataKey") != null) {
							Object objs = params.get("encDataKey");
							String hexs = HexUtil.toTlv(objs, "DF8255");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid encDataKey");
								return;
							}
						}
						if (params.get("encMacKey") != null) {
							Object objs = params.get("encMacKey");
							String hexs = HexUtil.toTlv(objs, "DF8256");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid encMacKey");
								return;
							}
						}
						if (params.get("data") != null) {
							Object objs = params.get("data");
							String hexs = HexUtil.toTlv(objs, "DF8314");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid data");
								return;
							}
						}
						//Agnos Extra TLV
						//agnosInitTransactionParameter
						if (params.get("agnosInitTransactionParameter") != null) {
							Object objs = params.get("agnosInitTransactionParameter");
							String hexs = HexUtil.toTlv(objs, "DF825B");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid agnosInitTransactionParameter");
								return;
							}
						}
						//disableQuickChip
						if (params.get("disableQuickChip") != null) {
							Object objs = params.get("disableQuickChip");
							String hexs = HexUtil.toTlv(objs, "DF8356");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid disableQuickChip");
								return;
							}
						}
						//set qrCodeData 
						if (params.get("qrCodeData") != null) {
							Object objs = params.get("qrCodeData");
							String hexs = HexUtil.toTlv(objs, "DF851F");
							if (hexs != null) {
								tlv += hexs;
							} else {
								// These last three keys report INPUT_INVALID with an empty message
								// instead of the key name.
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
						if (params.get("terminalCapabilities") != null) {
							Object objs = params.get("terminalCapabilities");
							String hexs = HexUtil.toTlv(objs, "9F33");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
						if (params.get("terminalType") != null) {
							Object objs = params.get("terminalType");
							String hexs = HexUtil.toTlv(objs, "9F35");
							if (hexs != null) {
								tlv += hexs;
							} else {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
						}	
					} catch (Exception ee) {
						// Any exception thrown while building the payload is reported as
						// INPUT_INVALID with an empty message, and nothing is sent.
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					// State is reset only after the whole payload has been built, so a rejected
					// parameter leaves cancelRequested, initialized and the link untouched; the
					// link reset comes before the send.
					cancelRequested = false;
					initialized = false;
					commandSender.reset();
					retryCount = 0;
					lastCommand = new ApduCommand(CommandCode.SET_PARAMS, (byte) 0x00, (byte) 0x00,
							HexUtil.hexToBytes(tlv));
					commandSender.send(lastCommand);
					return;
				}
				// Delegation path: enum values under these three keys are replaced in the caller's
				// own map by their DeviceEnumMapper forms, so the map passed in is modified. A
				// value of another type under those keys causes a ClassCastException, which is
				// reported as INPUT_INVALID.
				try {
					DeviceController.EmvOptionCode emvOptioncode = (DeviceController.EmvOptionCode)params.get("emvOption");
					if (emvOptioncode != null)
						params.put("emvOption", DeviceEnumMapper.revertStartMode(emvOptioncode));
					DeviceController.CardCheckMode cardEntryModecode = (DeviceController.CardCheckMode)params.get("checkCardMode");
					if (cardEntryModecode != null)
						params.put("checkCardMode", DeviceEnumMapper.revertCardEntryMode(cardEntryModecode));
					DeviceController.TransactionType transactionTypecode = (DeviceController.TransactionType)params.get("transactionType");
					if (transactionTypecode != null)
						params.put("transactionType", DeviceEnumMapper.revertTransactionType(transactionTypecode));
					DeviceController.commandSender.sendPinEntryParams(params);
				}catch(Exception ee) {
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
				}
			}
		}
	}

	/**
	 * Sends REQUEST_PIN with a payload holding the optional PIN timeout, random number and PAN, in
	 * that order. It checks the link and the connection itself before checkNotBusy, instead of
	 * calling checkReady.
	 */
	void requestPinEntry(Hashtable<String, Object> values) {
		synchronized (lock) {
			if (commandSender != null) {
				// A link that exists but has no connection is reported through notifyNotConnected,
				// not reportError.
				if (!controller.isConnected()) {
					controller.notifyNotConnected();
					return;
				}
				// For an audio link that is not ready, one preparation attempt is made. If the
				// link is still not ready and no DeviceController.commandSender exists, the
				// request is dropped with no error report.
				if (commandSender.getInterfaceType() == DeviceController.InterfaceType.AUDIO) {
					if (!commandSender.audioReady && (DeviceController.commandSender == null)) {
						commandSender.prepareAudio();
						if (!commandSender.audioReady && (DeviceController.commandSender == null)) {
							return;
						}
					}
				}
				if (!checkNotBusy())
					return;
				// An empty map gives an empty payload, and the command is still sent.
				String tlv = "";
				try{
					if (values.get("pinEntryTimeout") != null) {
						Object objb = values.get("pinEntryTimeout");
						String hexb = HexUtil.toTlv(objb, "DF61");
						if (hexb != null)
							tlv = tlv + hexb;
						else {
							// Encoding failures here report INPUT_INVALID with an empty message
							// rather than the key name.
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
					if (values.get("randomNumber") != null) {
						Object obja = values.get("randomNumber");
						String hexa = HexUtil.toTlv(obja, "CA");
						if (hexa != null)
							tlv = tlv + hexa;
						else  {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
					if (values.get("pan") != null) {
						Object objc = values.get("pan");
						String hexc = HexUtil.toTlv(objc, "DF03");
						if (hexc != null)
							tlv = tlv + hexc;
						else  {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
				}catch (Exception e) {      
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
					return;
				}
				// Cleared before the connection type is read, so a non-serial connection or any
				// other model leaves it false for this request.
				flagC = false;
				DeviceController.InterfaceType interfaceType = controller.getConnectionType(); 
				if(interfaceType == DeviceController.InterfaceType.SERIAL) {
					if(DeviceController.getDeviceModel() == DeviceController.DeviceModel.WisePOS_SEVEN) {
						flagC = true;
					}
				}
				// As in the other methods, the retry count is reset and the outgoing command
				// recorded before it is handed to the link.
				retryCount = 0;
				lastCommand = new ApduCommand(CommandCode.REQUEST_PIN, (byte) 0x00, (byte) 0x00,
						HexUtil.hexToBytes(tlv));
				commandSender.send(lastCommand);
			} else {
				// Reached only when no CommLink has been assigned.
				controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED,
						"");
			}
		}
	}

}
