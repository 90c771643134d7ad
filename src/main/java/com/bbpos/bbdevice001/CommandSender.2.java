/*
 * Builds device commands and sends them over one shared CommLink, keeping session and transaction
 * state in static fields. Most operations follow one pattern. Each takes the instance lock and
 * checks readiness. It then hands the call to DeviceController.eventListener when one is
 * installed. Otherwise it resets sequenceNumber, stores a new ApduCommand in pendingCommand and
 * sends it. Transaction-style commands carry a hex tag list wrapped in a DF0A TLV whose length is
 * the byte count. connect creates the link that every send goes through, and closeLink drops it so
 * a later connect can build a new one.
 */
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Hashtable;
import java.util.List;

final class CommandSender {
	/**
	 * Shared controller used for error reports, link-ready checks and result dispatch.
	 * sendNextCommand, sendTlvSet and startAudio call it without a null check, so it must be set
	 * before they run.
	 */
	static DeviceController controller = null;

	/**
	 * The one link for all instances. Only connect creates it, and only when it is null; closeLink
	 * clears it.
	 */
	private static CommLink commandSender = null;

	static String deviceModel = "";
	static String firmwareVersion = "";

	static int defaultTimeout = 100;

	/**
	 * The command most recently built for commandSender.send; every sending method overwrites it
	 * just before sending.
	 */
	private static ApduCommand pendingCommand = null;
	private static ApduCommand currentRequest = null;

	/**
	 * Every sending method resets this to 0 just before building its command.
	 */
	private static int sequenceNumber = 0;

	private static int[] tagIds;
	/**
	 * tagNames, tagValues and checkValues are parallel arrays read at the same index, dataOffset,
	 * by sendTlvSet. All three need an entry at that index.
	 */
	private static String[] tagNames;
	private static String[] tagValues;
	private static String[] checkValues;
	/**
	 * Hex TLV bodies that sendNextCommand sends in order, one per call, with commandIndex pointing
	 * at the next unsent entry.
	 */
	private static String[] commandList;
	private static int dataOffset;
	private static int commandIndex;
	/**
	 * Handed to controller.dispatchResults once commandList is null or fully sent.
	 */
	private static Hashtable<Integer, String> pendingResults;
	private static byte[] dataBuffer;
	private static List<String> itemNames;

	private static Object monitor;

	static DeviceController.DeviceStatus deviceStatus = DeviceController.DeviceStatus.UNKNOWN;

	static String kernelVersion = "";

	static boolean busyWorking = false;
	static boolean cancelRequested = false;
	static boolean aidSelected = false;
	static boolean busy = false;
	/**
	 * Set true by enablePowerSave and false by disablePowerSave. Both send the same POWER_SAVE
	 * command, so this flag alone records which one was asked for.
	 */
	private static boolean initialized = false;
	private static String pendingData = "";
	private static boolean audioPending = false;
	static boolean cardTypeZero = false;
	static boolean flagC = false;
	static boolean cancelled = false;
	private static boolean flagE = false;

	/**
	 * Serializes command building and sending. It is per instance while the fields it guards are
	 * static, so it only orders calls made through the same CommandSender.
	 */
	private final Object lock = new Object();

	int connectionType = 0; // 1 when connected over USB, else 0

	List<CapkInfo> listContent = null;

	DeviceContext listener;

	/**
	 * Sends DEVICE_INFO. Over USB the body is a DF824A TLV holding a one-byte value; on other
	 * links there is no body. Example: the value "00" has 2 hex characters, so toHexLength gets 1.
	 * connectionType and listContent are set first so later code sees the current link kind and no
	 * list from an earlier session.
	 */
	void startSession2() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			// With a listener installed, the call is only forwarded to it and nothing is sent.
			// Most methods below use the same hand-off.
			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onStartSession();
			} else {
				sequenceNumber = 0;
				if (this.getMode() == DeviceController.InterfaceType.USB) {
					this.connectionType = 1;
					this.listContent = null;

					String dfoValue = "00";
					dfoValue = "DF824A" + Utility.toHexLength(dfoValue.length() / 2) + dfoValue;

					pendingCommand = new ApduCommand(CommandCode.DEVICE_INFO, (byte) 0x00, (byte) 0x00, Utility.hexToBytes(dfoValue));
				} else {
					this.connectionType = 0;
					this.listContent = null;
					pendingCommand = new ApduCommand(CommandCode.DEVICE_INFO, (byte) 0x00, (byte) 0x00, null);
				}
				commandSender.send(pendingCommand);
			}
		}
	}

	/**
	 * Reports NONE when no link exists, so callers can test the link type before connect or after
	 * closeLink.
	 */
	DeviceController.InterfaceType getMode() {
		return commandSender != null ? commandSender.getInterfaceType() : DeviceController.InterfaceType.NONE;
	}

	/**
	 * Sends TRANSACTION with the longest tag list and clears busyWorking and cancelRequested after
	 * the send. The list must stay an even number of hex characters, because its byte length is
	 * taken as characters divided by two.
	 */
	void startTransaction() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onStartTransaction();
			} else {
				String tlvList = "D3DF12D7";
				tlvList += "D6";
				tlvList += "D8";
				tlvList += "D9";
				tlvList += "DF8239";
				tlvList += "DA";
				tlvList += "DB";
				tlvList += "DF05";
				tlvList += "DF06";
				tlvList += "DF07";
				tlvList += "DF31";
				tlvList += "DF3F";
				tlvList += "DF40";
				tlvList += "D4";
				tlvList += "DF5D";
				tlvList += "DF5E";
				tlvList += "DF25";
				tlvList += "DF10";
				tlvList += "DF0F";
				tlvList += "DF826E";
				tlvList += "DF8328";
				tlvList += "DF8237";
				tlvList += "DF08";
				tlvList += "DF8349";
				tlvList += "DF834A";
				tlvList += "DF834F";
				tlvList += "DF8363";
				tlvList += "DF5F";
				tlvList += "DF8625";
				tlvList += "DF8626";
				tlvList += "DF8645";
				tlvList += "DF8704";
				tlvList += "DF871A";
				tlvList += "DF871B";
				tlvList += "DF871C";
				tlvList += "DF871D";
				tlvList += "DF8718";
				tlvList += "DF8719";
				tlvList += "DF854B";
				tlvList += "DF854C";
				tlvList += "DF866B";
				// Wrap the tag list in DF0A with its length in bytes
				tlvList = "DF0A" + Utility.toHexLength(tlvList.length() / 2) + tlvList;

				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.TRANSACTION, (byte) 0x00, (byte) 0x00, Utility.hexToBytes(tlvList));
				commandSender.send(pendingCommand);
				busyWorking = false;
				cancelRequested = false;
			}
		}
	}

	/**
	 * Works like startTransaction with a shorter tag list. It sets cancelRequested to true, and
	 * does so before sending; busyWorking is still cleared after the send.
	 */
	void startOnlineTransaction() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onStartTransaction();
			} else {
				String tlvList = "D3DF12D7";
				tlvList += "D6";
				tlvList += "D8";
				tlvList += "D9";
				tlvList += "DF8239";
				tlvList += "DA";
				tlvList += "DB";
				tlvList += "DF05";
				tlvList += "DF06";
				tlvList += "DF07";
				tlvList += "DF31";
				tlvList += "DF3F";
				tlvList += "DF40";
				tlvList += "D4";
				tlvList += "DF5D";
				tlvList += "DF5E";
				tlvList += "DF25";
				tlvList += "DF10";
				tlvList += "DF0F";
				tlvList += "DF826E";
				tlvList += "DF8328";
				tlvList += "DF8237";
				tlvList += "DF8349";
				tlvList += "DF834A";
				tlvList += "DF08";
				tlvList += "DF834F";
				tlvList += "DF8629";
				tlvList += "DF8664";
				tlvList += "DF866B";
				tlvList += "DF8645";
				tlvList += "DF8704";
				// Wrap the tag list in DF0A with its length in bytes
				tlvList = "DF0A" + Utility.toHexLength(tlvList.length() / 2) + tlvList;

				sequenceNumber = 0;
				cancelRequested = true;
				pendingCommand = new ApduCommand(CommandCode.TRANSACTION, (byte) 0x00, (byte) 0x00, Utility.hexToBytes(tlvList));
				commandSender.send(pendingCommand);
				busyWorking = false;
			}
		}
	}

	/**
	 * Sends TRANSACTION with a list that holds both the DF8629/DF8664 pair from
	 * startOnlineTransaction and the DF871x tags from startTransaction, but not DF854B or DF854C.
	 * cancelRequested is cleared before sending and busyWorking after.
	 */
	void startEmvTransaction() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onStartTransaction();
			} else {
				String tlvList = "D3DF12D7";
				tlvList += "D6";
				tlvList += "D8";
				tlvList += "D9";
				tlvList += "DF8239";
				tlvList += "DA";
				tlvList += "DB";
				tlvList += "DF05";
				tlvList += "DF06";
				tlvList += "DF07";
				tlvList += "DF31";
				tlvList += "DF3F";
				tlvList += "DF40";
				tlvList += "D4";
				tlvList += "DF5D";
				tlvList += "DF5E";
				tlvList += "DF25";
				tlvList += "DF10";
				tlvList += "DF0F";
				tlvList += "DF826E";
				tlvList += "DF8328";
				tlvList += "DF8237";
				tlvList += "DF08";
				tlvList += "DF8349";
				tlvList += "DF834A";
				tlvList += "DF834F";
				tlvList += "DF8363";
				tlvList += "DF5F";
				tlvList += "DF8625";
				tlvList += "DF8626";
				tlvList += "DF8629";
				tlvList += "DF8664";
				tlvList += "DF866B";
				tlvList += "DF8645";
				tlvList += "DF8704";
				tlvList += "DF871A";
				tlvList += "DF871B";
				tlvList += "DF871C";
				tlvList += "DF871D";
				tlvList += "DF8718";
				tlvList += "DF8719";
				// Wrap the tag list in DF0A with its length in bytes
				tlvList = "DF0A" + Utility.toHexLength(tlvList.length() / 2) + tlvList;

				sequenceNumber = 0;
				cancelRequested = false;
				pendingCommand = new ApduCommand(CommandCode.TRANSACTION, (byte) 0x00, (byte) 0x00, Utility.hexToBytes(tlvList));
				commandSender.send(pendingCommand);
				busyWorking = false;
			}
		}
	}

	/**
	 * Sends POWER_SAVE with no body. enablePowerSave sends the identical command; only the
	 * initialized flag set beforehand tells the two apart.
	 */
	void disablePowerSave() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onDisablePowerSave();
			} else {
				initialized = false;

				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.POWER_SAVE, (byte) 0x00, (byte) 0x00, null);
				commandSender.send(pendingCommand);
			}
		}
	}

	void enablePowerSave() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onEnablePowerSave();
			} else {
				initialized = true;

				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.POWER_SAVE, (byte) 0x00, (byte) 0x00, null);
				commandSender.send(pendingCommand);
			}
		}
	}

	void stopOperation() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onStopOperation();
			} else {
				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.STOP, (byte) 0x00, (byte) 0x00, null);
				commandSender.send(pendingCommand);
			}
		}
	}

	/**
	 * Asks for five tags. Example: "DF05DF06DF07D8DF31" is 18 hex characters, so the DF0A wrapper
	 * gets a length of 9 bytes.
	 */
	void readCardData() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onReadCardData();
			} else {
				String tlvList = "DF05DF06DF07" + "D8" + "DF31";
				tlvList = "DF0A" + Utility.toHexLength(tlvList.length() / 2) + tlvList;

				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.READ_CARD, (byte) 0x00, (byte) 0x00, Utility.hexToBytes(tlvList));
				commandSender.send(pendingCommand);
			}
		}
	}

	/**
	 * Never forwards to eventListener, and refuses to send unless checkNotBusy passes as well as
	 * checkReady. requestStatus2, sendCardReset and sendPowerDown have the same shape.
	 */
	void requestVersion() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (!checkNotBusy()) {
				return;
			}

			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.VERSION, (byte) 0x00, (byte) 0x00, null);
			commandSender.send(pendingCommand);
		}
	}

	/**
	 * Reuses the TRANSACTION command with a reduced tag list. It is the only sender here that sets
	 * busyWorking to true.
	 */
	void startPinEntry() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onStartPinEntry();
			} else {
				String tlvList = "D3DF12D7";
				tlvList += "D8";
				tlvList += "D9";
				tlvList += "DA";
				tlvList += "DB";
				tlvList += "DF05";
				tlvList += "DF06";
				tlvList += "DF07";
				tlvList += "DF31";
				tlvList += "DF3F";
				tlvList += "DF40";
				tlvList += "DF10";
				tlvList += "DF0F";
				// Wrap the tag list in DF0A with its length in bytes
				tlvList = "DF0A" + Utility.toHexLength(tlvList.length() / 2) + tlvList;

				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.TRANSACTION, (byte) 0x00, (byte) 0x00, Utility.hexToBytes(tlvList));
				commandSender.send(pendingCommand);
				busyWorking = true;
				cancelRequested = false;
			}
		}
	}

	void requestStatus2() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (!checkNotBusy()) {
				return;
			}

			sequenceNumber = 0;

			pendingCommand = new ApduCommand(CommandCode.STATUS, (byte) 0x00, (byte) 0x00, null);
			commandSender.send(pendingCommand);
		}
	}

	void cancelOperation() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onCancelOperation();
			} else {
				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.CANCEL, (byte) 0x00, (byte) 0x00, null);
				commandSender.send(pendingCommand);
			}
		}
	}

	void resetDevice() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (null != DeviceController.eventListener) {
				DeviceController.eventListener.onResetDevice();
			} else {
				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.RESET, (byte) 0x00, (byte) 0x00, null);
				commandSender.send(pendingCommand);
			}
		}
	}

	void sendSerialRequest() {
		readTagData("DF8238");
	}

	void sendConfigRequest() {
		readTags("DF8209DF820ADF8214DF8212");
	}

	/**
	 * A present listener is notified but does not replace the work. The background thread starts
	 * in every case, and no lock is taken.
	 */
	void startBackgroundTask() {
		if (null != DeviceController.eventListener) {
			DeviceController.eventListener.onStartBackgroundTask();
		}
		new Thread(new Runnable() {
			public void run() {
				AudioTask.runBackground(true);
			}
		}).start();
	}

	/**
	 * Sends the next commandList entry wrapped in DF2B, one entry per call. Once the list is null
	 * or used up, the call dispatches pendingResults instead of sending. Example: with three
	 * entries and commandIndex at 3, results are dispatched and nothing is sent. That path runs
	 * without the lock or any link check.
	 */
	void sendNextCommand() {
		if ((commandList == null) || (commandIndex >= commandList.length)) {
			controller.dispatchResults(pendingResults);
		} else {
			synchronized (this.lock) {
				if (commandSender == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}

				if (!controller.isLinkReady()) {
					controller.onLinkNotReady();
					return;
				}

				String tlvList = commandList[commandIndex];
				tlvList = "DF2B" + Utility.toHexLength(tlvList.length() / 2) + tlvList;

				// The index moves on before the send, so the following call goes to the next entry
				// whatever happens inside send.
				commandIndex++;

				sequenceNumber = 0;
				pendingCommand = new ApduCommand(CommandCode.TLV, (byte) 0x00, (byte) 0x00, Utility.hexToBytes(tlvList));
				commandSender.send(pendingCommand);
			}
		}
	}

	/**
	 * Builds one body from three TLVs, each with its own byte length: the tag name under DF2E, the
	 * value under DF4F and the check value under DF2B. dataOffset is read but never advanced here,
	 * so repeated calls resend the same entry until other code moves it.
	 */
	void sendTlvSet() {
		synchronized (this.lock) {
			if (commandSender == null) {
				controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				return;
			}

			if (!controller.isLinkReady()) {
				controller.onLinkNotReady();
				return;
			}

			String tag = tagNames[dataOffset];
			String value = tagValues[dataOffset];
			String check = checkValues[dataOffset];

			tag = "DF2E" + Utility.toHexLength(tag.length() / 2) + tag;
			value = tag + "DF4F" + Utility.toHexLength(value.length() / 2) + value;
			value = value + "DF2B" + Utility.toHexLength(check.length() / 2) + check;

			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.TLV, (byte) 0x00, (byte) 0x00, Utility.hexToBytes(value));
			commandSender.send(pendingCommand);
		}
	}

	/**
	 * Checks run in a fixed order, and the first one that fails decides the outcome: no link, a
	 * non-audio link, link not ready, listener hand-off, then an AudioTask already running. Only
	 * when all pass does AudioTask.start run, on a new thread. This method takes no lock.
	 */
	void startAudio() {
		if (commandSender == null) {
			controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
		} else if (commandSender.getInterfaceType() != DeviceController.InterfaceType.AUDIO) {
			controller.reportError(DeviceController.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (!controller.isLinkReady()) {
			controller.onLinkNotReady();
		} else if (null != DeviceController.eventListener) {
			DeviceController.eventListener.onStartAudio();
		} else if (AudioTask.running) {
			controller.reportError(DeviceController.ErrorCode.DEVICE_BUSY, "");
		} else {
			new Thread(new Runnable() {
				public void run() {
					AudioTask.start();
				}
			}).start();
		}
	}

	void sendCardReset() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (!checkNotBusy()) {
				return;
			}

			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.CARD_RESET, (byte) 0x00, (byte) 0x00, null);
			commandSender.send(pendingCommand);
		}
	}

	void sendPowerDown() {
		synchronized (this.lock) {
			if (!checkReady()) {
				return;
			}

			if (!checkNotBusy()) {
				return;
			}

			sequenceNumber = 0;
			pendingCommand = new ApduCommand(CommandCode.POWER_DOWN, (byte) 0x00, (byte) 0x00, null);
			commandSender.send(pendingCommand);
		}
	}

	void closeLink() {
		synchronized (this.lock) {
			if (commandSender != null) {
				// The link is closed and dropped, so getMode reports NONE and a later connect
				// builds a new link.
				commandSender.close();
				commandSender = null;
			}
		}
	}

	/**
	 * Creates the shared CommLink from the given handles only when none exists. If a link is
	 * already open, every argument is ignored, so switching interfaces needs closeLink first.
	 */
	void connect(DeviceController.InterfaceType interfaceType, BluetoothSocket bluetoothSocket, BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, PipedInputStream pipedInputStream,
			boolean toSendDeviceName, Object extraData, Hashtable<String, String> serialNumberHashtable,
			InputStream audioIS, OutputStream audioOS, PipedInputStream audioPIS, PipedOutputStream audioPOS,
			Object usbDevice, BluetoothGattCharacteristic gdnGattCharacteristic) {
		synchronized (this.lock) {
			if (commandSender == null) {
				commandSender = new CommLink(controller, this, interfaceType, bluetoothSocket, bluetoothGatt,
						bluetoothGattCharacteristic, pipedInputStream, toSendDeviceName, extraData,
						serialNumberHashtable, audioIS, audioOS, audioPIS, audioPOS, usbDevice,
						gdnGattCharacteristic);
			}
		}
	}

}
