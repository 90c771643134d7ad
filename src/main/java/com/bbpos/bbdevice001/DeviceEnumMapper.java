/*
 * Translates status, result and mode values from the legacy reader layer into DeviceController
 * enums, and maps controller-side request values back to legacy ones. Every method is static and
 * reads no shared state, so the methods can be called in any order. Each enum conversion is a
 * switch that returns null both for a null argument and for any constant without its own case, so
 * a null result does not tell the caller which of the two happened. Several legacy constants
 * collapse onto one controller value, so those conversions cannot be undone exactly. Only the card
 * entry mode and the CardInfo/CapkInfo pair have inverses written here.
 */
package com.bbpos.bbdevice001;

import com.bbpos.legacy.CardInfo;
import com.bbpos.legacy.DeviceEventListener.LegacyBatteryLevel;
import com.bbpos.legacy.DeviceEventListener.LegacyCardDetectResult;
import com.bbpos.legacy.DeviceEventListener.LegacyCardEntryMode;
import com.bbpos.legacy.DeviceEventListener.LegacyDisplayMessage;
import com.bbpos.legacy.DeviceEventListener.LegacyErrorCode;
import com.bbpos.legacy.DeviceEventListener.LegacyInterruptReason;
import com.bbpos.legacy.DeviceEventListener.LegacyStartMode;
import com.bbpos.legacy.DeviceEventListener.LegacyTlvResult;
import com.bbpos.legacy.DeviceEventListener.LegacyTransactionResult;
import com.bbpos.legacy.DeviceEventListener.LegacyTransactionType;

// Converts between the legacy device API types and the DeviceController types; null maps to null.
final class DeviceEnumMapper {

    /**
     * Maps a legacy error code to the controller's ErrorCode. Most constants keep their name, but
     * the input-validation family is merged into one value, so the finer legacy detail is lost
     * after conversion.
     */
    static DeviceController.ErrorCode convertErrorCode(LegacyErrorCode code) {
        if (code == null) return null;
        switch (code) {
            // A legacy cashback refusal is reported as a plain invalid-input error, not as a
            // separate code, so callers see it exactly as they would a malformed argument.
            case CASHBACK_NOT_SUPPORTED: return DeviceController.ErrorCode.INPUT_INVALID;
            case CMD_NOT_AVAILABLE: return DeviceController.ErrorCode.CMD_NOT_AVAILABLE;
            case COMM_ERROR: return DeviceController.ErrorCode.COMM_ERROR;
            case CRC_ERROR: return DeviceController.ErrorCode.CRC_ERROR;
            case DEVICE_BUSY: return DeviceController.ErrorCode.DEVICE_BUSY;
            case FAIL_TO_START_AUDIO: return DeviceController.ErrorCode.FAIL_TO_START_AUDIO;
            case INPUT_INVALID: return DeviceController.ErrorCode.INPUT_INVALID;
            // INPUT_INVALID_FORMAT, INPUT_OUT_OF_RANGE and INPUT_ZERO_VALUES all land on
            // INPUT_INVALID here. For example, a legacy INPUT_OUT_OF_RANGE and a legacy
            // INPUT_ZERO_VALUES both come out as ErrorCode.INPUT_INVALID.
            case INPUT_INVALID_FORMAT: return DeviceController.ErrorCode.INPUT_INVALID;
            case INPUT_OUT_OF_RANGE: return DeviceController.ErrorCode.INPUT_INVALID;
            case INPUT_ZERO_VALUES: return DeviceController.ErrorCode.INPUT_INVALID;
            case TIMEOUT: return DeviceController.ErrorCode.TIMEOUT;
            case UNKNOWN: return DeviceController.ErrorCode.UNKNOWN;
            case VOLUME_WARNING_NOT_ACCEPTED: return DeviceController.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED;
            // Any legacy constant not named above yields null, the same result as a null argument.
            default: return null;
        }
    }

    /**
     * Only the two low-battery levels have a controller counterpart. Any other legacy level
     * converts to null, so callers must treat null as "no mapped warning" and not as a failure.
     */
    static DeviceController.BatteryLevel convertBatteryLevel(LegacyBatteryLevel level) {
        if (level == null) return null;
        switch (level) {
            case CRITICALLY_LOW: return DeviceController.BatteryLevel.CRITICALLY_LOW;
            case LOW: return DeviceController.BatteryLevel.LOW;
            default: return null;
        }
    }

    /**
     * Maps each listed legacy prompt one-to-one onto the DisplayMessage constant of the same name.
     * No two legacy messages share a target, so the mapping keeps every distinction among the
     * listed constants.
     */
    static DeviceController.DisplayMessage convertDisplayMessage(LegacyDisplayMessage message) {
        if (message == null) return null;
        switch (message) {
            case AMOUNT: return DeviceController.DisplayMessage.AMOUNT;
            case AMOUNT_OK_OR_NOT: return DeviceController.DisplayMessage.AMOUNT_OK_OR_NOT;
            case APPROVED: return DeviceController.DisplayMessage.APPROVED;
            case APPROVED_PLEASE_SIGN: return DeviceController.DisplayMessage.APPROVED_PLEASE_SIGN;
            case AUTHORISING: return DeviceController.DisplayMessage.AUTHORISING;
            case CALL_YOUR_BANK: return DeviceController.DisplayMessage.CALL_YOUR_BANK;
            case CANCEL_OR_ENTER: return DeviceController.DisplayMessage.CANCEL_OR_ENTER;
            case CAPK_LOADING_FAILED: return DeviceController.DisplayMessage.CAPK_LOADING_FAILED;
            case CARD_ERROR: return DeviceController.DisplayMessage.CARD_ERROR;
            case DECLINED: return DeviceController.DisplayMessage.DECLINED;
            case ENTER_AMOUNT: return DeviceController.DisplayMessage.ENTER_AMOUNT;
            case ENTER_PIN: return DeviceController.DisplayMessage.ENTER_PIN;
            case INCORRECT_PIN: return DeviceController.DisplayMessage.INCORRECT_PIN;
            case INSERT_CARD: return DeviceController.DisplayMessage.INSERT_CARD;
            case INSERT_OR_SWIPE_CARD: return DeviceController.DisplayMessage.INSERT_OR_SWIPE_CARD;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD: return DeviceController.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
            case INSERT_OR_TAP_CARD: return DeviceController.DisplayMessage.INSERT_OR_TAP_CARD;
            case LAST_PIN_TRY: return DeviceController.DisplayMessage.LAST_PIN_TRY;
            case MULTIPLE_CARDS_DETECTED: return DeviceController.DisplayMessage.MULTIPLE_CARDS_DETECTED;
            case NOT_ACCEPTED: return DeviceController.DisplayMessage.NOT_ACCEPTED;
            case ONLINE_REQUIRED: return DeviceController.DisplayMessage.ONLINE_REQUIRED;
            case PIN_OK: return DeviceController.DisplayMessage.PIN_OK;
            case PLEASE_WAIT: return DeviceController.DisplayMessage.PLEASE_WAIT;
            case PRESENT_ONLY_ONE_CARD: return DeviceController.DisplayMessage.PRESENT_ONLY_ONE_CARD;
            case PROCESSING: return DeviceController.DisplayMessage.PROCESSING;
            case PROCESSING_ERROR: return DeviceController.DisplayMessage.PROCESSING_ERROR;
            case REFER_TO_YOUR_PAYMENT_DEVICE: return DeviceController.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
            case REMOVE_CARD: return DeviceController.DisplayMessage.REMOVE_CARD;
            case SELECT_ACCOUNT: return DeviceController.DisplayMessage.SELECT_ACCOUNT;
            case TAP_CARD_AGAIN: return DeviceController.DisplayMessage.TAP_CARD_AGAIN;
            case TRANSACTION_TERMINATED: return DeviceController.DisplayMessage.TRANSACTION_TERMINATED;
            case TRY_AGAIN: return DeviceController.DisplayMessage.TRY_AGAIN;
            case TRY_ANOTHER_INTERFACE: return DeviceController.DisplayMessage.TRY_ANOTHER_INTERFACE;
            case USE_CHIP_READER: return DeviceController.DisplayMessage.USE_CHIP_READER;
            case USE_MAG_STRIPE: return DeviceController.DisplayMessage.USE_MAG_STRIPE;
            case WELCOME: return DeviceController.DisplayMessage.WELCOME;
            case TIMEOUT: return DeviceController.DisplayMessage.TIMEOUT;
            case APPLICATION_EXPIRED: return DeviceController.DisplayMessage.APPLICATION_EXPIRED;
            case FINAL_CONFIRM: return DeviceController.DisplayMessage.FINAL_CONFIRM;
            case SHOW_THANK_YOU: return DeviceController.DisplayMessage.SHOW_THANK_YOU;
            case PIN_TRY_LIMIT_EXCEEDED: return DeviceController.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED;
            // A legacy message with no case above returns null, so a caller showing prompts must
            // be ready to receive nothing to show.
            default: return null;
        }
    }

    /**
     * Builds a fresh CapkInfo from a legacy CardInfo by copying each of the seven fields by plain
     * assignment. Any reference-typed field ends up shared between the two objects, not
     * duplicated.
     */
    static CapkInfo convertCardInfo(CardInfo legacyInfo) {
        if (legacyInfo == null) return null;
        CapkInfo info = new CapkInfo();
        // The assignments are independent of one another, so their order has no effect. A field
        // added to both classes must also be added here and in revertCapkInfo, or it is silently
        // dropped on conversion.
        info.field005 = legacyInfo.field005;
        info.field003 = legacyInfo.field003;
        info.field002 = legacyInfo.field002;
        info.field000 = legacyInfo.field000;
        info.field004 = legacyInfo.field004;
        info.field001 = legacyInfo.field001;
        info.field006 = legacyInfo.field006;
        return info;
    }

    /**
     * Inverse of convertCardInfo. It creates a new CardInfo and assigns the same seven fields
     * back, so converting and then reverting yields a distinct object whose fields equal the
     * original's.
     */
    static CardInfo revertCapkInfo(CapkInfo info) {
        if (info == null) return null;
        CardInfo legacyInfo = new CardInfo();
        legacyInfo.field005 = info.field005;
        legacyInfo.field003 = info.field003;
        legacyInfo.field002 = info.field002;
        legacyInfo.field000 = info.field000;
        legacyInfo.field004 = info.field004;
        legacyInfo.field001 = info.field001;
        legacyInfo.field006 = info.field006;
        return legacyInfo;
    }

    /**
     * Maps a legacy card-detection outcome onto CardCheckResultCode. Two legacy outcomes share one
     * target, and one target is renamed, so the mapping cannot be reversed exactly.
     */
    static DeviceController.CardCheckResultCode convertCardDetectResult(LegacyCardDetectResult result) {
        if (result == null) return null;
        switch (result) {
            case BAD_SWIPE: return DeviceController.CardCheckResultCode.BAD_SWIPE;
            case INSERTED_CARD: return DeviceController.CardCheckResultCode.INSERTED_CARD;
            case MAG_HEAD_FAIL: return DeviceController.CardCheckResultCode.MAG_HEAD_FAIL;
            case MCR: return DeviceController.CardCheckResultCode.MCR;
            // The legacy NONE outcome is exposed under the controller name NO_CARD, the only
            // renamed constant in this switch.
            case NONE: return DeviceController.CardCheckResultCode.NO_CARD;
            case NOT_ICC: return DeviceController.CardCheckResultCode.NOT_ICC;
            case TAP_CARD_DETECTED: return DeviceController.CardCheckResultCode.TAP_CARD_DETECTED;
            // A track-2-only read is reported as MCR, the same code as an ordinary magnetic read,
            // so callers cannot tell the two apart after conversion.
            case TRACK2_ONLY: return DeviceController.CardCheckResultCode.MCR;
            case USE_ICC_CARD: return DeviceController.CardCheckResultCode.USE_ICC_CARD;
            case MANUAL_PAN_ENTRY: return DeviceController.CardCheckResultCode.MANUAL_PAN_ENTRY;
            case CARD_NOT_SUPPORTED: return DeviceController.CardCheckResultCode.CARD_NOT_SUPPORTED;
            default: return null;
        }
    }

    /**
     * Maps a legacy TLV operation result onto ErrorKind. SUCCESS also has an ErrorKind value, so a
     * successful operation returns a non-null ErrorKind.SUCCESS. Callers must therefore test the
     * value itself, not just whether it is null.
     */
    static DeviceController.ErrorKind convertTlvResult(LegacyTlvResult result) {
        if (result == null) return null;
        switch (result) {
            // Two legacy names are changed here: LENGTH_INCORRECT becomes INVALID_LENGTH, and
            // TLV_INCORRECT further down becomes INVALID_TLV_FORMAT.
            case LENGTH_INCORRECT: return DeviceController.ErrorKind.INVALID_LENGTH;
            case SUCCESS: return DeviceController.ErrorKind.SUCCESS;
            case TAG_NOT_FOUND: return DeviceController.ErrorKind.TAG_NOT_FOUND;
            case TLV_INCORRECT: return DeviceController.ErrorKind.INVALID_TLV_FORMAT;
            case BOOTLOADER_NOT_SUPPORT: return DeviceController.ErrorKind.BOOTLOADER_NOT_SUPPORTED;
            case TAG_NOT_ALLOWED_TO_ACCESS: return DeviceController.ErrorKind.TAG_NOT_ALLOWED_TO_ACCESS;
            case USER_DEFINED_DATA_NOT_ENALBLED: return DeviceController.ErrorKind.USER_DEFINED_DATA_NOT_ENALBLED;
            case TAG_NOT_WRITTEN_CORRECTLY: return DeviceController.ErrorKind.TAG_NOT_WRITTEN_CORRECTLY;
            case INVALID_VALUE: return DeviceController.ErrorKind.INVALID_VALUE;
            default: return null;
        }
    }

    /**
     * Maps a legacy transaction outcome onto the controller's TransactionResult. Most constants
     * keep their name, with one merge noted below.
     */
    static DeviceController.TransactionResult convertTransactionResult(LegacyTransactionResult result) {
        if (result == null) return null;
        switch (result) {
            case APPLICATION_BLOCKED: return DeviceController.TransactionResult.APPLICATION_BLOCKED;
            case APPROVED: return DeviceController.TransactionResult.APPROVED;
            case CANCELED_OR_TIMEOUT: return DeviceController.TransactionResult.CANCELED_OR_TIMEOUT;
            case CAPK_FAIL: return DeviceController.TransactionResult.CAPK_FAIL;
            case CARD_BLOCKED: return DeviceController.TransactionResult.CARD_BLOCKED;
            case CARD_NOT_SUPPORTED: return DeviceController.TransactionResult.CARD_NOT_SUPPORTED;
            case CONDITION_NOT_SATISFIED: return DeviceController.TransactionResult.CONDITION_NOT_SATISFIED;
            case DECLINED: return DeviceController.TransactionResult.DECLINED;
            // A legacy DEVICE_ERROR is reported as DECLINED, so a hardware-side failure and a real
            // decline look identical to callers of this method.
            case DEVICE_ERROR: return DeviceController.TransactionResult.DECLINED;
            case ICC_CARD_REMOVED: return DeviceController.TransactionResult.ICC_CARD_REMOVED;
            case INVALID_ICC_DATA: return DeviceController.TransactionResult.INVALID_ICC_DATA;
            case MISSING_MANDATORY_DATA: return DeviceController.TransactionResult.MISSING_MANDATORY_DATA;
            case NOT_ICC: return DeviceController.TransactionResult.NOT_ICC;
            case NO_EMV_APPS: return DeviceController.TransactionResult.NO_EMV_APPS;
            case TERMINATED: return DeviceController.TransactionResult.TERMINATED;
            // CANCELED and TIMEOUT are passed through as separate results, while the combined
            // legacy CANCELED_OR_TIMEOUT keeps its own combined target above.
            case CANCELED: return DeviceController.TransactionResult.CANCELED;
            case TIMEOUT: return DeviceController.TransactionResult.TIMEOUT;
            default: return null;
        }
    }

    /**
     * Converts a legacy card entry mode into CardCheckMode. The same nine constants are covered in
     * both directions, so this method and revertCardEntryMode are exact inverses for each of them.
     */
    static DeviceController.CardCheckMode convertCardEntryMode(LegacyCardEntryMode mode) {
        if (mode == null) return null;
        switch (mode) {
            case INSERT: return DeviceController.CardCheckMode.INSERT;
            case SWIPE: return DeviceController.CardCheckMode.SWIPE;
            case SWIPE_OR_INSERT: return DeviceController.CardCheckMode.SWIPE_OR_INSERT;
            case TAP: return DeviceController.CardCheckMode.TAP;
            case SWIPE_OR_TAP: return DeviceController.CardCheckMode.SWIPE_OR_TAP;
            case INSERT_OR_TAP: return DeviceController.CardCheckMode.INSERT_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP: return DeviceController.CardCheckMode.SWIPE_OR_INSERT_OR_TAP;
            case MANUAL_PAN_ENTRY: return DeviceController.CardCheckMode.MANUAL_PAN_ENTRY;
            case QR_CODE: return DeviceController.CardCheckMode.QR_CODE;
            default: return null;
        }
    }

    /**
     * Inverse of convertCardEntryMode. For example, SWIPE_OR_TAP goes to
     * LegacyCardEntryMode.SWIPE_OR_TAP and converts back to CardCheckMode.SWIPE_OR_TAP. A
     * CardCheckMode with no case here yields null.
     */
    static LegacyCardEntryMode revertCardEntryMode(DeviceController.CardCheckMode mode) {
        if (mode == null) return null;
        switch (mode) {
            case INSERT: return LegacyCardEntryMode.INSERT;
            case SWIPE: return LegacyCardEntryMode.SWIPE;
            case SWIPE_OR_INSERT: return LegacyCardEntryMode.SWIPE_OR_INSERT;
            case TAP: return LegacyCardEntryMode.TAP;
            case SWIPE_OR_TAP: return LegacyCardEntryMode.SWIPE_OR_TAP;
            case INSERT_OR_TAP: return LegacyCardEntryMode.INSERT_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP: return LegacyCardEntryMode.SWIPE_OR_INSERT_OR_TAP;
            case MANUAL_PAN_ENTRY: return LegacyCardEntryMode.MANUAL_PAN_ENTRY;
            case QR_CODE: return LegacyCardEntryMode.QR_CODE;
            default: return null;
        }
    }

    /**
     * Translates the EMV start option into the legacy start mode. Only START and
     * START_WITH_FORCE_ONLINE are handled, so any other EmvOptionCode reaches the legacy side as
     * null.
     */
    static LegacyStartMode revertStartMode(DeviceController.EmvOptionCode option) {
        if (option == null) return null;
        switch (option) {
            case START: return LegacyStartMode.START;
            case START_WITH_FORCE_ONLINE: return LegacyStartMode.START_WITH_FORCE_ONLINE;
            default: return null;
        }
    }

    /**
     * Translates a controller transaction type into its legacy equivalent, one-to-one for the
     * eight listed types. An unlisted type returns null, just as a null argument does.
     */
    static LegacyTransactionType revertTransactionType(DeviceController.TransactionType type) {
        if (type == null) return null;
        switch (type) {
            case CASHBACK: return LegacyTransactionType.CASHBACK;
            case GOODS: return LegacyTransactionType.GOODS;
            case INQUIRY: return LegacyTransactionType.INQUIRY;
            case PAYMENT: return LegacyTransactionType.PAYMENT;
            case REFUND: return LegacyTransactionType.REFUND;
            case CASH: return LegacyTransactionType.CASH;
            case SERVICES: return LegacyTransactionType.SERVICES;
            case TRANSFER: return LegacyTransactionType.TRANSFER;
            default: return null;
        }
    }

    /**
     * Maps the legacy interrupt reason. Only INTERRUPTED and PHONE_NOT_SUPPORTED carry over, and
     * anything else returns null.
     */
    static DeviceController.InterruptReason convertInterruptReason(LegacyInterruptReason reason) {
        if (reason == null) return null;
        switch (reason) {
            case INTERRUPTED: return DeviceController.InterruptReason.INTERRUPTED;
            case PHONE_NOT_SUPPORTED: return DeviceController.InterruptReason.PHONE_NOT_SUPPORTED;
            default: return null;
        }
    }
}
