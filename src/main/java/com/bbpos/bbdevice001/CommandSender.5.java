/*
 * Builds and sends device commands: each entry point checks a caller's Hashtable, encodes its
 * fields as hex with HexUtil.formatField under fixed tag strings, wraps the result in an
 * ApduCommand and hands it to the static CommLink. Every entry point runs inside a block
 * synchronized on lock and returns at once unless checkReady passes. Some entry points hand the
 * call to DeviceController.currentRequest when one exists instead of building a command. Bad input
 * is reported through controller.reportError with INPUT_INVALID, and nothing is sent after that.
 * loadTlvTable does not send directly: it fills static parallel arrays, resets their cursors and
 * then calls sendTlvSet.
 */
package com.bbpos.bbdevice001;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import com.bbpos.bbdevice001.DeviceController.AmountInputType;
import com.bbpos.bbdevice001.DeviceController.ErrorCode;

final class CommandSender {
	/**
	 * Shared by every instance; receives all INPUT_INVALID reports raised here.
	 */
	static DeviceController controller;
	/**
	 * Link that every built ApduCommand is passed to through send.
	 */
	private static CommLink commandSender;
	
	static String firmwareVersion = "";
	
	static int defaultTimeout = 100;

	static int keyIndex = 0;
	static int errorCount = 0;

	private static boolean initialized = false;

	/**
	 * Monitor taken by each entry point, so the build of one command and the static fields it
	 * writes are not interleaved with another call on the same instance.
	 */
	private final Object lock = new Object();

	/**
	 * Holds the most recently sent command; each sending method replaces it just before calling
	 * send.
	 */
	private static ApduCommand pendingCommand;
	private static int sequenceNumber;

	private static boolean tlvSetInProgress = false;

	/**
	 * tagIds, tagNames, tagValues and checkValues are parallel and indexed in ascending key order
	 * of the table given to loadTlvTable; index i holds the key, element 0, element 1 and element
	 * 2 of the same entry.
	 */
	private static int[] tagIds;
	private static String[] tagNames;
	private static String[] tagValues;
	private static String[] checkValues;
	/**
	 * Extra hex strings taken from a "15" entry; kept from an earlier load when a new table has no
	 * "15" entry.
	 */
	private static String[] commandList;
	private static int dataOffset;
	private static int commandIndex;
	private static Hashtable<Integer, String> pendingResults;

	List<CapkInfo> entries = null;

	
	/**
	 * Validates every entry before touching any static field, so a rejected table leaves the
	 * previous arrays, cursors and commandList unchanged.
	 */
	void loadTlvTable(Hashtable<Integer, String[]> tlvTable) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}

			// With a request already active, the table goes to that request unvalidated and no TLV
			// set is started.
			if (DeviceController.currentRequest != null) {
				DeviceController.currentRequest.processRequest(tlvTable);
				return;
			}
			
			if (tlvTable == null || tlvTable.size() == 0) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			
			List<String> commandNameList = new ArrayList<String>();
			List<String> timeoutList = new ArrayList<String>();
			List<String> tlvList = new ArrayList<String>();
			String[] newCommandList = null;
			// Keys are sorted so the arrays are filled in key order; e.g. keys {3, 1} give index 0
			// for key 1 and index 1 for key 3.
			Object[] set = tlvTable.keySet().toArray();
			Arrays.sort(set);
			
			for (int i=0; i<set.length; i++) {
				String[] commandSet = tlvTable.get(set[i]);
				// Every entry needs at least name, 14-character value and hex data; only a "15"
				// entry (matched ignoring case) may carry more than three elements.
				if (commandSet == null || commandSet.length < 3) {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				if (!commandSet[0].equalsIgnoreCase("15") && commandSet.length != 3) {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				// Rejects a null or empty string at any position, including the extra elements of
				// a "15" entry.
				for (int j=0; j<commandSet.length; j++) {
					if (commandSet[j] == null || commandSet[j].length() == 0) {
						controller.reportError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
				if (commandSet[0].length() != 2) {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				if (commandSet[1].length() != 14) {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				if (!HexUtil.isHex(commandSet[2])) {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				commandNameList.add(commandSet[0]);
				timeoutList.add(commandSet[1]);
				tlvList.add(commandSet[2]);
				
				// Command "15" carries extra hex entries after the first three
				if (commandSet[0].equalsIgnoreCase("15")) {
					// If several entries are "15", each one replaces newCommandList, so the one
					// with the highest key wins; a "15" entry of exactly three elements yields an
					// empty array.
					newCommandList = new String[commandSet.length - 3];
					for (int j=0; j<newCommandList.length; j++) {
						if (!HexUtil.isHex(commandSet[j + 3])) {
							controller.reportError(ErrorCode.INPUT_INVALID, "");
							return;
						}
						newCommandList[j] = commandSet[j + 3];
					}
				}
			}
			
			if (newCommandList != null) {
				commandList = newCommandList;
			}
			// Cursors restart at zero so sendTlvSet begins with the first entry of the new table.
			dataOffset = 0;
			commandIndex = 0;
			tagIds = new int[tlvList.size()];
			// tagIds has tlvList.size() slots, which equals set.length here because every accepted
			// key added one element to tlvList.
			for (int i=0; i<set.length; i++) {
				tagIds[i] = (Integer)set[i];
			}
			
			tagNames = new String[commandNameList.size()];
			for (int i=0; i<commandNameList.size(); i++) {
				tagNames[i] = commandNameList.get(i);
			}
			
			tagValues = new String[timeoutList.size()];
			for (int i=0; i<timeoutList.size(); i++) {
				tagValues[i] = timeoutList.get(i);
			}
			
			checkValues = new String[tlvList.size()];
			for (int i=0; i<tlvList.size(); i++) {
				checkValues[i] = tlvList.get(i);
			}
			
			// Fresh result table for this run, so results from an earlier set are not mixed in.
			pendingResults = new Hashtable<Integer, String>();
			sendTlvSet();
			// Flag is set only after sendTlvSet returns.
			tlvSetInProgress = true;
		}
	}
	
	/**
	 * Unlike loadTlvTable, refuses to start while busy rather than delegating to an active
	 * request.
	 */
	void startAccountSelection(Hashtable<String, Object> configList) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if (!checkNotBusy()) {
				return;
			}
			// Reads "numberOfAccounTypes" as a second key when "numberOfAccountTypes" is absent;
			// either one must be present.
			Object numberOfAccountTypes = configList.get("numberOfAccountTypes");
			if (numberOfAccountTypes == null) {
				numberOfAccountTypes = configList.get("numberOfAccounTypes");
			}
			String data = "";
			if (numberOfAccountTypes != null) {
				String s = HexUtil.formatField(numberOfAccountTypes, "DF860D");
				if (s != null) {
					data += s;
				} else {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			} else {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			// Both fields are required; data ends up as the DF860D field followed by the DF860B
			// field.
			Object selectionTimeout = configList.get("selectionTimeout");
			if (selectionTimeout != null) {
				String s = HexUtil.formatField(selectionTimeout, "DF860B");
				if (s != null) {
					data += s;
				} else {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			} else {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;
			}

			// Sequence counter restarts for each new command sent.
			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.SELECT_ACCOUNT_TYPE, (byte)0x00, (byte)0x00, HexUtil.hexToBytes(data));
			commandSender.send(pendingCommand);
		}
	}
	
	/**
	 * Appends fields in a fixed order: input type, tips fields, exponent, currency characters,
	 * currency code, timeout, amount; only currencyCode is always required.
	 */
	void setAmount(Hashtable<String, Object> configList) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if (!checkNotBusy()) {
				return;
			}
			String data = "";
			// Stays null when no amountInputType is given, so neither tips branch runs.
			AmountInputType inputType = null;
			Object amountInputType = configList.get("amountInputType");
			if (amountInputType != null) {
				String s = HexUtil.formatField(amountInputType, "DF851E");
				if (s != null) {
					data += s;
					inputType = (AmountInputType) amountInputType;
				} else {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid amountInputType");
					return;
				}
			}
			if (inputType == AmountInputType.AMOUNT_AND_TIPS) {
				Object tipsAmount = configList.get("tipsAmount1");
				if (tipsAmount != null) {
					// One-element array lets formatField report why it returned null; codes 2, 4,
					// 5 and 6 get their own messages and any other code gets the generic one.
					int[] returnValue = new int[1];
					String s = HexUtil.formatField(tipsAmount, "DF852D", 
							configList.get("currencyCode"), 
							configList.get("currencyExponent"),
							returnValue);
					if (s == null && returnValue[0] == 2) {
						controller.reportError(ErrorCode.INPUT_INVALID, "currencyCode is missing");
						return;
					}
					if (s == null && returnValue[0] == 4) {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid currencyExponent");
						return;
					}
					if (s == null && returnValue[0] == 5) {
						controller.reportError(ErrorCode.INPUT_INVALID, "currencyExponent is out of range");
						return;
					}
					if (s == null && returnValue[0] == 6) {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid tipsAmount1 pattern");
						return;
					}
					if (s == null) {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid tipsAmount1");
						return;
					}
					
					data += s;
				}
				// The three tips amounts are optional and independent; each present one is checked
				// with the same currencyCode and currencyExponent as the main amount.
				tipsAmount = configList.get("tipsAmount2");
				if (tipsAmount != null) {
					int[] returnValue = new int[1];
					String s = HexUtil.formatField(tipsAmount, "DF852E", 
							configList.get("currencyCode"), 
							configList.get("currencyExponent"),
							returnValue);
					if (s == null && returnValue[0] == 2) {
						controller.reportError(ErrorCode.INPUT_INVALID, "currencyCode is missing");
						return;
					}
					if (s == null && returnValue[0] == 4) {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid currencyExponent");
						return;
					}
					if (s == null && returnValue[0] == 5) {
						controller.reportError(ErrorCode.INPUT_INVALID, "currencyExponent is out of range");
						return;
					}
					if (s == null && returnValue[0] == 6) {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid tipsAmount2 pattern");
						return;
					}
					if (s == null) {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid tipsAmount2");
						return;
					}
					
					data += s;
				}
				tipsAmount = configList.get("tipsAmount3");
				if (tipsAmount != null) {
					int[] returnValue = new int[1];
					String s = HexUtil.formatField(tipsAmount, "DF852F", 
							configList.get("currencyCode"), 
							configList.get("currencyExponent"),
							returnValue);
					if (s == null && returnValue[0] == 2) {
						controller.reportError(ErrorCode.INPUT_INVALID, "currencyCode is missing");
						return;
					}
					if (s == null && returnValue[0] == 4) {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid currencyExponent");
						return;
					}
					if (s == null && returnValue[0] == 5) {
						controller.reportError(ErrorCode.INPUT_INVALID, "currencyExponent is out of range");
						return;
					}
					if (s == null && returnValue[0] == 6) {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid tipsAmount3 pattern");
						return;
					}
					if (s == null) {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid tipsAmount3");
						return;
					}
					
					data += s;
				}
			} else if (inputType == AmountInputType.AMOUNT_AND_TIPS_IN_PERCENTAGE) {
				// Percentage tips are formatted without currency data, so only a null result is
				// checked.
				Object tipsPercentage = configList.get("tipsPercentage1");
				if (tipsPercentage != null) {
					String s = HexUtil.formatField(tipsPercentage, "DF8542");
					if (s != null) {
						data += s;
					} else {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid tipsPercentage1");
						return;
					}
				}
				tipsPercentage = configList.get("tipsPercentage2");
				if (tipsPercentage != null) {
					String s = HexUtil.formatField(tipsPercentage, "DF8543");
					if (s != null) {
						data += s;
					} else {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid tipsPercentage2");
						return;
					}
				}
				tipsPercentage = configList.get("tipsPercentage3");
				if (tipsPercentage != null) {
					String s = HexUtil.formatField(tipsPercentage, "DF8544");
					if (s != null) {
						data += s;
					} else {
						controller.reportError(ErrorCode.INPUT_INVALID, "Invalid tipsPercentage3");
						return;
					}
				}
			}
			boolean hasCurrencyExponent = false;
			Object currencyExponent = configList.get("currencyExponent");
			if (currencyExponent != null) {
				String s = HexUtil.formatField(currencyExponent, "5F36");
				if (s != null) {
					data += s;
					hasCurrencyExponent = true;
				} else {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid currencyExponent");
					return;
				}
			} else {
				// Both tips modes require currencyExponent; plain amount entry may omit it.
				if (inputType == AmountInputType.AMOUNT_AND_TIPS || inputType == AmountInputType.AMOUNT_AND_TIPS_IN_PERCENTAGE) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Missing currencyExponent");
					return;
				}
			}
			Object currencyCharacters = configList.get("currencyCharacters");
			if (currencyCharacters != null) {
				String s = HexUtil.formatField(currencyCharacters, "DF32");
				if (s != null) {
					data += s;
				} else {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid currencyCharacters");
					return;
				}
			}
			Object currencyCode = configList.get("currencyCode"); // compulsory field
			if (currencyCode != null) {
				String s = HexUtil.formatField(currencyCode, "5F2A");
				if (s != null) {
					// the exponent was already added above, so drop it from the currency code field
					if (hasCurrencyExponent) {
						s = s.substring(0, s.indexOf("5F36"));
					}
					data += s;
				} else {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid currencyCode");
					return;
				}
			} else {
				controller.reportError(ErrorCode.INPUT_INVALID, "Missing currencyCode");
				return;
			}
			Object setAmountTimeout = configList.get("setAmountTimeout");
			if (setAmountTimeout != null) {
				String s = HexUtil.formatField(setAmountTimeout, "DF65");
				if (s != null) {
					data += s;
				} else {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid setAmountTimeout");
					return;
				}
			}
			// Amount is optional here; when present it goes through the same currency-aware
			// formatting and error codes as the tips amounts.
			Object amount = configList.get("amount");
			if (amount != null) {
				int[] returnValue = new int[1];
				String s = HexUtil.formatField(amount, "9F02", 
						configList.get("currencyCode"), 
						configList.get("currencyExponent"),
						returnValue);
				if (s == null && returnValue[0] == 2) {
					controller.reportError(ErrorCode.INPUT_INVALID, "currencyCode is missing");
					return;
				}
				if (s == null && returnValue[0] == 4) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid currencyExponent");
					return;
				}
				if (s == null && returnValue[0] == 5) {
					controller.reportError(ErrorCode.INPUT_INVALID, "currencyExponent is out of range");
					return;
				}
				if (s == null && returnValue[0] == 6) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid amount pattern");
					return;
				}
				if (s == null) {
					controller.reportError(ErrorCode.INPUT_INVALID, "Invalid amount");
					return;
				}
				
				data += s;
			}
			
			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.SET_AMOUNT, (byte)0x00, (byte)0x00, HexUtil.hexToBytes(data));
			commandSender.send(pendingCommand);
		}
	}
	
	/**
	 * With a request already active, the call cancels that request and sends nothing.
	 */
	void selectSamSlot(Hashtable<String, Object> configList) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			if (DeviceController.currentRequest != null) {
				DeviceController.currentRequest.cancelRequest();
				return;
			}
			String data = "";
			// A null configList or a missing samCardSlotNumber still sends SELECT_SAM_SLOT, with
			// empty data.
			if (configList != null) {
				try {
					Object selectedSlot = configList.get("samCardSlotNumber");
					if (selectedSlot != null) {
						String s = HexUtil.formatField(selectedSlot, "DF8354");
						if (s != null) {
							data += s;
						} else {
							controller.reportError(ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
				} catch (Exception e) {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			}
			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.SELECT_SAM_SLOT, (byte)0x00, (byte)0x00, HexUtil.hexToBytes(data));
			commandSender.send(pendingCommand);
		}
	}
	
	void sendApdu(Hashtable<String, Object> configList) {
		synchronized (lock) {
			if (!checkReady()) {
				return;
			}
			// An active request takes the raw apdu string and its length directly; a missing or
			// non-numeric apduLength turns into the text "null" or another unparsable value, so
			// parseInt throws and INPUT_INVALID is reported.
			if (DeviceController.currentRequest != null) {
				try {
					String apdu = (String)configList.get("apdu");
					int apduLen = Integer.parseInt(configList.get("apduLength") + "");
					DeviceController.currentRequest.sendApduWithLength(apdu, apduLen);
				} catch (Exception e) {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				return;
			}
			String data = "";
			try {
				// apdu is required and becomes the DF14 field; apduLength is optional and is
				// appended as DF43.
				Object apdu = configList.get("apdu");
				if (apdu != null) {
					String s = HexUtil.formatField(apdu, "DF14");
					if (s != null) {
						data += s;
					} else {
						controller.reportError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				} else {
					controller.reportError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				Object apduListLength = configList.get("apduLength");
				if (apduListLength != null) {
					String s = HexUtil.formatField(apduListLength, "DF43");
					if (s != null) {
						data += s;
					} else {
						controller.reportError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
			} catch (Exception e) {
				controller.reportError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			
			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.SEND_APDU, (byte)0x00, (byte)0x00, HexUtil.hexToBytes(data));
			commandSender.send(pendingCommand);
		}
	}

}
