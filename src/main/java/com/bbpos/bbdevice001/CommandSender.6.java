/*
 * Builds tagged-hex command frames for a card reader, sends them, and checks and routes the frames
 * the reader returns. Each send method takes bufferLock and returns unless checkReady passes. Most
 * then hand the parameters to DeviceController.activeOperation when one is set. Otherwise each
 * parameter that is present is appended as a tagged hex string in a fixed order, and the first
 * value that fails to encode is reported as INPUT_INVALID with nothing sent. The hex becomes the
 * body of an ApduCommand, which is stored in the static pendingCommand and passed to
 * commandSender. onResponseReceived checks a frame's length and checksum, closes pendingCommand
 * when a non-ACK reply arrives, and then acts on the frame's type and status.
 */
package com.bbpos.bbdevice001;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

final class CommandSender {
   /**
    * Last command handed to commandSender. It is static, so all instances share it, and
    * onResponseReceived clears it when a non-ACK reply arrives unless keepPending is set.
    */
   private static ApduCommand pendingCommand;
   /**
    * Holds a new ApduCommand with no body that carries the command ID of the last pendingCommand
    * closed by a non-ACK reply.
    */
   private static ApduCommand currentRequest;
   /**
    * Held by each send method for the whole build-and-send step, so two calls on the same instance
    * cannot interleave while building and storing a command.
    */
   private final Object bufferLock = new Object();
   private static boolean cancelled = false;
   /**
    * Link that each built command is sent through; sendEncryptData also uses its session ID to
    * look up the value placed under DF39.
    */
   private static CommLink commandSender;
   /**
    * Receives every error and battery report made in these methods.
    */
   static DeviceController controller;
   DeviceContext handler;
   /**
    * Set after a type-1 response so LOW battery is reported once. A response whose type is neither
    * 1 nor 2 clears it, which allows the next type-1 frame to report again.
    */
   static boolean audioPending = false;
   static boolean busy = false;
   static boolean cancelRequested = false;
   /**
    * Reset to 0 by each send method just before a new command goes out.
    */
   private static int sequenceNumber;
   int connectionType = 0;
   static boolean busyFlag = false;
   static String deviceModel = "";
   static String statusText = "";
   private static String pendingMessage = "";
   List<CapkInfo> entries = null;
   static int timeout = 100;

   /**
    * Encodes pin, pan, randomNumber, encPinKey, encDataKey and encMacKey, in that order, into a
    * PIN_ENTRY_PARAMS body, each only if its key is present. Absent keys add nothing, so a null or
    * empty table still sends the command, with no tagged fields in the body.
    */
   void sendPinEntryParams(Hashtable<String, Object> params) {
      synchronized (this.bufferLock) {
         if (this.checkReady()) {
            // While an operation is active, the values go to it instead of into a frame, and
            // nothing is sent from here.
            if (DeviceController.activeOperation != null) {
               DeviceController.activeOperation.onPinParams(params);
               return;
            }

            String data = "";
            if (params != null) {
               try {
                  Object value = params.get("pin");
                  if (value != null) {
                     String tagged = HexUtil.encodeTagged(value, "DF28");
                     // A null from encodeTagged marks a value that could not be encoded. The
                     // method reports it and stops before any command is stored or sent, even if
                     // earlier fields encoded without error.
                     if (tagged == null) {
                        controller.report(
                           DeviceController.ErrorCode.INPUT_INVALID, "Invalid pin"
                        );
                        return;
                     }

                     data = data + tagged;
                  }

                  value = params.get("pan");
                  if (value != null) {
                     String tagged = HexUtil.encodeTagged(value, "DF03");
                     if (tagged == null) {
                        controller.report(
                           DeviceController.ErrorCode.INPUT_INVALID, "Invalid pan"
                        );
                        return;
                     }

                     data = data + tagged;
                  }

                  value = params.get("randomNumber");
                  if (value != null) {
                     String tagged = HexUtil.encodeTagged(value, "CA");
                     if (tagged == null) {
                        controller.report(
                           DeviceController.ErrorCode.INPUT_INVALID, "Invalid randomNumber"
                        );
                        return;
                     }

                     data = data + tagged;
                  }

                  value = params.get("encPinKey");
                  if (value != null) {
                     String tagged = HexUtil.encodeTagged(value, "DF8254");
                     if (tagged == null) {
                        controller.report(
                           DeviceController.ErrorCode.INPUT_INVALID, "Invalid encPinKey"
                        );
                        return;
                     }

                     data = data + tagged;
                  }

                  value = params.get("encDataKey");
                  if (value != null) {
                     String tagged = HexUtil.encodeTagged(value, "DF8255");
                     if (tagged == null) {
                        controller.report(
                           DeviceController.ErrorCode.INPUT_INVALID, "Invalid encDataKey"
                        );
                        return;
                     }

                     data = data + tagged;
                  }

                  value = params.get("encMacKey");
                  if (value != null) {
                     String tagged = HexUtil.encodeTagged(value, "DF8256");
                     if (tagged == null) {
                        controller.report(
                           DeviceController.ErrorCode.INPUT_INVALID, "Invalid encMacKey"
                        );
                        return;
                     }

                     data = data + tagged;
                  }
               } catch (Exception e) {
                  controller.report(
                     DeviceController.ErrorCode.INPUT_INVALID, "" + e.toString()
                  );
                  return;
               }
            }

            // The command is stored in pendingCommand before sending, so onResponseReceived can
            // keep its ID in currentRequest when the reply closes it.
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(
               CommandCode.PIN_ENTRY_PARAMS, (byte)0, (byte)0, HexUtil.hexToBytes(data)
            );
            commandSender.send(pendingCommand);
         }
      }
   }

   /**
    * Asks the reader for a CA public key selected by rid and then index. Unlike the PIN method,
    * the whole table must first pass HexUtil.validateInput, and every failure reports an empty
    * message.
    */
   void queryCaPublicKey(Hashtable<String, String> params) {
      synchronized (this.bufferLock) {
         if (this.checkReady()) {
            // An active operation takes the query parameters and no frame is sent.
            if (DeviceController.activeOperation != null) {
               DeviceController.activeOperation.onQueryParams(params);
               return;
            }

            if (!HexUtil.validateInput(params)) {
               controller.report(DeviceController.ErrorCode.INPUT_INVALID, "Invalid input");
               return;
            }

            String data = "";
            if (params != null) {
               try {
                  Object value = params.get("rid");
                  if (value != null) {
                     String tagged = HexUtil.encodeTagged(value, "DF824B");
                     if (tagged == null) {
                        controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                     }

                     data = data + tagged;
                  }

                  value = params.get("index");
                  if (value != null) {
                     String tagged = HexUtil.encodeTagged(value, "9F22");
                     if (tagged == null) {
                        controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                     }

                     data = data + tagged;
                  }
               } catch (Exception e) {
                  // Exceptions during encoding are reported without the exception text here,
                  // unlike in sendPinEntryParams.
                  controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
                  return;
               }
            }

            sequenceNumber = 0;
            pendingCommand = new ApduCommand(
               CommandCode.QUERY_CA_KEY, (byte)0, (byte)0, HexUtil.hexToBytes(data)
            );
            commandSender.send(pendingCommand);
         }
      }
   }

   /**
    * Checks and routes one received frame. A frame that is too short, truncated, or carries a bad
    * checksum is answered with sendReply(15) and goes no further. keepPending set to true leaves
    * pendingCommand open even for a non-ACK reply.
    */
   void onResponseReceived(byte[] frame, boolean keepPending) {
      if (frame.length <= 5) {
         this.sendReply((byte)15);
      } else {
         // bytes 3 and 4 hold the body length; the checksum byte follows header and body
         int length = (frame[3] & 255) << 8 | frame[4] & 255;
         // The frame must hold the header, the body and the checksum byte. With a body length of
         // 2, that means at least 2 + 5 + 1 = 8 bytes.
         if (frame.length < length + 5 + 1) {
            this.sendReply((byte)15);
         } else {
            // The checksum covers the first length + 5 bytes. For a body length of 2, bytes 0 to 6
            // are summed and compared with frame[7].
            byte[] checked = new byte[length + 4 + 1];
            System.arraycopy(frame, 0, checked, 0, checked.length);
            if (Checksum.compute(checked) != frame[checked.length]) {
               this.sendReply((byte)15);
            } else {
               ApduCommand response = new ApduCommand(frame);
               // An ACK leaves pendingCommand open. Any other reply closes it unless keepPending
               // is set, and its ID is kept in currentRequest.
               if (!Arrays.equals(response.getCommandId(), CommandCode.ACK) && !keepPending) {
                  if (pendingCommand != null) {
                     currentRequest = new ApduCommand(
                        pendingCommand.getCommandId(), (byte)0, (byte)0, null
                     );
                  }

                  pendingCommand = null;
               }

               // Type 1 reports LOW battery once until audioPending is cleared. Type 2 reports
               // CRITICALLY_LOW, writes the payload and returns, unless the command ID is ACK or
               // one of the STATUS codes; those fall through to status handling without changing
               // audioPending.
               if (response.getType() == 1) {
                  if (!audioPending) {
                     controller.report(DeviceController.BatteryLevel.LOW);
                     audioPending = true;
                  }
               } else if (response.getType() == 2) {
                  if (!Arrays.equals(response.getCommandId(), CommandCode.STATUS_A)
                     && !Arrays.equals(response.getCommandId(), CommandCode.ACK)
                     && !Arrays.equals(response.getCommandId(), CommandCode.STATUS_B)
                     && !Arrays.equals(response.getCommandId(), CommandCode.STATUS_C)
                     && !Arrays.equals(response.getCommandId(), CommandCode.STATUS_D)
                     && !Arrays.equals(response.getCommandId(), CommandCode.STATUS_E)) {
                     controller.report(DeviceController.BatteryLevel.CRITICALLY_LOW);
                     OutputSink.write(response.getPayload());
                     return;
                  }
               } else {
                  audioPending = false;
               }

               // Status 0 is dispatched. On Payfun readers, PAYFUN_A and ON_REQUEST_ONLINE_PROCESS
               // replies go to handleResponse first and reach dispatchResponse only when it
               // returns false. All other successful replies are dispatched directly.
               if (response.getStatus() == 0) {
                  if (DeviceController.readerType != DeviceController.ReaderType.Payfun) {
                     this.dispatchResponse(response, keepPending);
                  } else if (!Arrays.equals(response.getCommandId(), CommandCode.PAYFUN_A)
                     && !Arrays.equals(response.getCommandId(), CommandCode.ON_REQUEST_ONLINE_PROCESS)) {
                     this.dispatchResponse(response, keepPending);
                  } else if (!this.handleResponse(response, keepPending)) {
                     this.dispatchResponse(response, keepPending);
                  }
               } else if (response.getStatus() == 15) {
                  // Status 15 is answered with sendReply(0) rather than an error report.
                  this.sendReply((byte)0);
               } else if (response.getStatus() == 13) {
                  controller.report(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
               } else if (response.getStatus() == 12) {
                  controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
               } else if (response.getStatus() == 11) {
                  // Status 11 builds the DEVICE_BUSY text. The ID of the command the reader is
                  // busy with is read from TLV tag DF59 and mapped to an API name. An ID with no
                  // match leaves only the prefix, and an empty payload leaves the message empty
                  // with busyCommandId set to "".
                  String message = "";
                  byte[] payload = response.getPayload();
                  String busyCommandId;
                  if (payload != null && payload.length > 0) {
                     busyCommandId = TlvUtil.pullTlv(TlvUtil.parseTlv(payload), "DF59").value;
                     if (busyCommandId != null) {
                        byte[] busyCommand = HexUtil.hexToBytes(busyCommandId);
                        if (Arrays.equals(busyCommand, CommandCode.CHECK_CARD_A)
                           || Arrays.equals(busyCommand, CommandCode.CHECK_CARD_B)) {
                           message = "checkCard";
                        } else if (Arrays.equals(busyCommand, CommandCode.START_PIN_ENTRY)) {
                           message = "startPinEntry";
                        } else if (Arrays.equals(busyCommand, CommandCode.ENCRYPT_DATA_WITH_SETTINGS)) {
                           message = "encryptDataWithSettings";
                        } else if (Arrays.equals(busyCommand, CommandCode.DISPLAY_PROMPT)) {
                           message = "displayPrompt";
                        } else if (Arrays.equals(busyCommand, CommandCode.ENABLE_ACCOUNT_SELECTION)) {
                           message = "enableAccountSelection";
                        } else if (Arrays.equals(busyCommand, CommandCode.ENABLE_INPUT_AMOUNT)) {
                           message = "enableInputAmount";
                        } else if (Arrays.equals(busyCommand, CommandCode.SET_AMOUNT)) {
                           message = "setAmount";
                        } else if (Arrays.equals(busyCommand, CommandCode.START_GET_PHONE_NUMBER)) {
                           message = "startGetPhoneNumber";
                        } else if (busyCommandId.equalsIgnoreCase("820E")) {
                           message = "onRequestEnablePinEntry";
                        } else if (Arrays.equals(busyCommand, CommandCode.ON_REQUEST_SET_AMOUNT)) {
                           message = "onRequestSetAmount";
                        } else if (Arrays.equals(busyCommand, CommandCode.ON_WAITING_FOR_CARD)) {
                           message = "onWaitingForCard";
                        } else if (Arrays.equals(busyCommand, CommandCode.ON_REQUEST_SELECT_APPLICATION)) {
                           message = "onRequestSelectApplication";
                        } else if (Arrays.equals(busyCommand, CommandCode.ON_REQUEST_PIN_ENTRY_A)
                           || Arrays.equals(busyCommand, CommandCode.ON_REQUEST_PIN_ENTRY_B)) {
                           message = "onRequestPinEntry";
                        } else if (Arrays.equals(busyCommand, CommandCode.ON_REQUEST_FINAL_CONFIRM)) {
                           message = "onRequestFinalConfirm";
                        } else if (Arrays.equals(busyCommand, CommandCode.ON_REQUEST_ONLINE_PROCESS)) {
                           message = "onRequestOnlineProcess/onReturnBatchData/onReturnReversalData/onReturnTransactionResult";
                        }

                        message = "Device busy with command or waiting for callback: " + message;
                     }
                  } else {
                     busyCommandId = "";
                  }

                  // For SEND_COMMAND_ID_CHECK replies, the sent command ID and the busy command ID
                  // are appended to the message.
                  if (Arrays.equals(response.getCommandId(), CommandCode.SEND_COMMAND_ID_CHECK)) {
                     message = message
                        + " (send command ID : "
                        + HexUtil.bytesToHex(response.getCommandId())
                        + ", busy command ID : "
                        + busyCommandId
                        + ")";
                  }

                  // BUSY_CHECK_A replies append the IDs only when TLV tag DF8675 holds AB,
                  // ignoring case.
                  if (Arrays.equals(response.getCommandId(), CommandCode.BUSY_CHECK_A)
                     && payload != null
                     && payload.length > 0) {
                     String busyFlagValue = TlvUtil.pullTlv(TlvUtil.parseTlv(payload), "DF8675").value;
                     if (busyFlagValue != null && busyFlagValue.equalsIgnoreCase("AB")) {
                        message = message
                           + " (send command ID : 0CF5, busy command ID : "
                           + busyCommandId
                           + ")";
                     }
                  }

                  controller.report(DeviceController.ErrorCode.DEVICE_BUSY, message);
               } else if (response.getStatus() == 9) {
                  controller.report(DeviceController.ErrorCode.HARDWARE_NOT_SUPPORTED, "");
               }

               // Every frame that passes the checks writes its payload here, including after
               // dispatch and after any status not handled above. The exception is the type-2 case
               // that already wrote and returned.
               OutputSink.write(response.getPayload());
            }
         }
      }
   }

   /**
    * Builds an ENCRYPT_DATA_WITH_SETTINGS body that starts with the session value under DF39. It
    * then appends data, randomNumber, the encryption settings, the working key, keyUsage and
    * initialVector, in that order. Unlike the other send methods, it has no try/catch around the
    * encoding.
    */
   void sendEncryptData(Hashtable<String, Object> params) {
      synchronized (this.bufferLock) {
         if (!this.checkReady()) {
            return;
         }

         // With an active operation, only the data entry is passed on, cast to String. A missing
         // key, a failed cast, or an exception from the callback is reported as INPUT_INVALID.
         if (DeviceController.activeOperation != null) {
            if (params.containsKey("data")) {
               try {
                  DeviceController.activeOperation.onData((String)params.get("data"));
               } catch (Exception e) {
                  controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
               }
            } else {
               controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
            }

            return;
         }

         String sessionTag = HexUtil.encodeTagged(
            CommLink.sessionTable.get(commandSender.getSessionId()), "DF39"
         );
         // If the session value cannot be encoded, nothing is sent, even when every other
         // parameter is valid.
         if (sessionTag == null) {
            controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
            return;
         }

         String data = "" + sessionTag;
         Object value = params.get("data");
         if (value != null) {
            String tagged = HexUtil.encodeTagged(value, "DF1E");
            if (tagged == null) {
               controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
               return;
            }

            data = data + tagged;
         }

         value = params.get("randomNumber");
         if (value != null) {
            String tagged = HexUtil.encodeTagged(value, "CA");
            if (tagged == null) {
               controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
               return;
            }

            data = data + tagged;
         }

         value = params.get("encryptionMethod");
         Object keySource = params.get("encryptionKeySource");
         Object paddingMethod = params.get("encryptionPaddingMethod");
         Object macLength = params.get("macLength");
         // The four encryption settings are encoded together in one call when any of them is
         // present, so the absent ones are passed as null.
         if (value != null || keySource != null || paddingMethod != null || macLength != null) {
            String tagged = HexUtil.encodeEncryptionSettings(value, keySource, paddingMethod, macLength);
            if (tagged == null) {
               controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
               return;
            }

            data = data + tagged;
         }

         value = params.get("encWorkingKey");
         Object kcv = params.get("kcvOfWorkingKey");
         // kcvOfWorkingKey is used only together with encWorkingKey; on its own it adds nothing.
         if (value != null) {
            String tagged = HexUtil.encodeWorkingKey(value, kcv);
            if (tagged == null) {
               controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
               return;
            }

            data = data + tagged;
         }

         value = params.get("keyUsage");
         if (value != null) {
            String tagged = HexUtil.encodeTagged(value, "DF5A");
            if (tagged == null) {
               controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
               return;
            }

            data = data + tagged;
         }

         value = params.get("initialVector");
         if (value != null) {
            String tagged = HexUtil.encodeTagged(value, "DF1D");
            if (tagged == null) {
               controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
               return;
            }

            data = data + tagged;
         }

         sequenceNumber = 0;
         pendingCommand = new ApduCommand(
            CommandCode.ENCRYPT_DATA_WITH_SETTINGS, (byte)0, (byte)0, HexUtil.hexToBytes(data)
         );
         commandSender.send(pendingCommand);
      }
   }

   /**
    * Sends REPRINT with optional numOfReceipt and reprintTimeout fields. It also returns early
    * unless checkNotBusy passes, and it has no activeOperation hand-off. A null params table
    * throws inside the try and is reported as INPUT_INVALID.
    */
   void sendReprintSettings(Hashtable<String, Object> params) {
      synchronized (this.bufferLock) {
         if (this.checkReady()) {
            if (!this.checkNotBusy()) {
               return;
            }

            String data = "";

            try {
               Object value = params.get("numOfReceipt");
               if (value != null) {
                  String tagged = HexUtil.encodeTagged(value, "DF19");
                  if (tagged == null) {
                     controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
                     return;
                  }

                  data = data + tagged;
               }

               value = params.get("reprintTimeout");
               if (value != null) {
                  String tagged = HexUtil.encodeTagged(value, "DF62");
                  if (tagged == null) {
                     controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
                     return;
                  }

                  data = data + tagged;
               }
            } catch (Exception e) {
               controller.report(DeviceController.ErrorCode.INPUT_INVALID, "");
               return;
            }

            // Reached only when both optional fields encoded or were absent; with neither present,
            // REPRINT is sent with no tagged fields.
            sequenceNumber = 0;
            pendingCommand = new ApduCommand(
               CommandCode.REPRINT, (byte)0, (byte)0, HexUtil.hexToBytes(data)
            );
            commandSender.send(pendingCommand);
         }
      }
   }
}
