/*
 * Translates enum values between the device library's BBDeviceController types and this package's
 * DeviceController types, with one static method per enum pair. The toLibrary methods turn
 * internal card-check modes, currency characters, transaction types and EMV options into library
 * values. The toInternal methods turn library card-check modes, results, display texts, battery
 * states, errors and PIN sources into internal values; card-check mode is the only pair converted
 * both ways. Each method returns null for null input and for any constant its switch does not
 * name, so callers must treat null as no mapping. The class holds no fields, so calls share no
 * state and need no order.
 */
package com.bbpos.bbdevice001;

import com.bbpos.bbdevice.BBDeviceController;

/**
 * Package-private and final, so the converters can be reached only from within
 * com.bbpos.bbdevice001 and the class cannot be subclassed.
 */
final class EnumConverter {

    /**
     * Maps a library card-check mode to the internal one by matching constant names one to one;
     * for example SWIPE_OR_TAP returns DeviceController.CardCheckMode.SWIPE_OR_TAP. For the nine
     * named modes it is the exact inverse of toLibraryCheckCardMode, so converting TAP to internal
     * and back returns library TAP again.
     */
    static DeviceController.CardCheckMode toInternalCheckCardMode(final BBDeviceController.CheckCardMode mode) {
        // The guard is needed because a switch on a null enum reference throws
        // NullPointerException; here null passes straight through as null instead.
        if (mode == null) {
            return null;
        }

        // Each case returns directly, so no break is needed and no case can fall into the next.
        switch (mode) {
            case INSERT:
                return DeviceController.CardCheckMode.INSERT;
            case SWIPE:
                return DeviceController.CardCheckMode.SWIPE;
            case SWIPE_OR_INSERT:
                return DeviceController.CardCheckMode.SWIPE_OR_INSERT;
            case TAP:
                return DeviceController.CardCheckMode.TAP;
            case SWIPE_OR_TAP:
                return DeviceController.CardCheckMode.SWIPE_OR_TAP;
            case INSERT_OR_TAP:
                return DeviceController.CardCheckMode.INSERT_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP:
                return DeviceController.CardCheckMode.SWIPE_OR_INSERT_OR_TAP;
            case MANUAL_PAN_ENTRY:
                return DeviceController.CardCheckMode.MANUAL_PAN_ENTRY;
            case QR_CODE:
                return DeviceController.CardCheckMode.QR_CODE;

        }

        // Reached only by a library mode the switch does not name; the caller gets null, the same
        // as for null input, so the two cases cannot be told apart from the result.
        return null;
    }

    /**
     * Mirror of toInternalCheckCardMode with the same nine modes mapped by identical names in the
     * opposite direction, so adding a mode means editing both switches to keep the round trip
     * intact.
     */
    static BBDeviceController.CheckCardMode toLibraryCheckCardMode(
            final DeviceController.CardCheckMode mode) {
        if (mode == null) {
            return null;
        }

        switch (mode) {
            case INSERT:
                return BBDeviceController.CheckCardMode.INSERT;
            case SWIPE:
                return BBDeviceController.CheckCardMode.SWIPE;
            case SWIPE_OR_INSERT:
                return BBDeviceController.CheckCardMode.SWIPE_OR_INSERT;
            case TAP:
                return BBDeviceController.CheckCardMode.TAP;
            case SWIPE_OR_TAP:
                return BBDeviceController.CheckCardMode.SWIPE_OR_TAP;
            case INSERT_OR_TAP:
                return BBDeviceController.CheckCardMode.INSERT_OR_TAP;
            case SWIPE_OR_INSERT_OR_TAP:
                return BBDeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
            case MANUAL_PAN_ENTRY:
                return BBDeviceController.CheckCardMode.MANUAL_PAN_ENTRY;
            case QR_CODE:
                return BBDeviceController.CheckCardMode.QR_CODE;
        }

        // An internal mode without a case above yields null here rather than an exception.
        return null;
    }

    /**
     * Builds a library currency-character array of the same length as the input, converting
     * element by element by matching names. Input {DOLLAR, SPACE, A} gives {DOLLAR, SPACE, A}; an
     * empty input gives a new empty array rather than null, while null input gives null.
     */
    static BBDeviceController.CurrencyCharacter[] toLibraryCurrencyCharacters(
            final DeviceController.CurrencyCharacterCode[] codes) {
        if (codes == null) {
            return null;
        }

        // Allocated before the loop at the input's length, so index i of the result always
        // corresponds to index i of the input.
        final BBDeviceController.CurrencyCharacter[] characters
                = new BBDeviceController.CurrencyCharacter[codes.length];

        // Elements must be non-null: the switch reads each codes[i] directly, and a switch on a
        // null enum reference throws NullPointerException.
        for (int i = 0; i < codes.length; i++) {
            switch (codes[i]) {
                case DOT:
                    characters[i] = BBDeviceController.CurrencyCharacter.DOT;
                    break;
                case A:
                    characters[i] = BBDeviceController.CurrencyCharacter.A;
                    break;
                case B:
                    characters[i] = BBDeviceController.CurrencyCharacter.B;
                    break;
                case C:
                    characters[i] = BBDeviceController.CurrencyCharacter.C;
                    break;
                case D:
                    characters[i] = BBDeviceController.CurrencyCharacter.D;
                    break;
                case E:
                    characters[i] = BBDeviceController.CurrencyCharacter.E;
                    break;
                case F:
                    characters[i] = BBDeviceController.CurrencyCharacter.F;
                    break;
                case G:
                    characters[i] = BBDeviceController.CurrencyCharacter.G;
                    break;
                case H:
                    characters[i] = BBDeviceController.CurrencyCharacter.H;
                    break;
                case I:
                    characters[i] = BBDeviceController.CurrencyCharacter.I;
                    break;
                case J:
                    characters[i] = BBDeviceController.CurrencyCharacter.J;
                    break;
                case K:
                    characters[i] = BBDeviceController.CurrencyCharacter.K;
                    break;
                case L:
                    characters[i] = BBDeviceController.CurrencyCharacter.L;
                    break;
                case M:
                    characters[i] = BBDeviceController.CurrencyCharacter.M;
                    break;
                case N:
                    characters[i] = BBDeviceController.CurrencyCharacter.N;
                    break;
                case O:
                    characters[i] = BBDeviceController.CurrencyCharacter.O;
                    break;
                case P:
                    characters[i] = BBDeviceController.CurrencyCharacter.P;
                    break;
                case Q:
                    characters[i] = BBDeviceController.CurrencyCharacter.Q;
                    break;
                case R:
                    characters[i] = BBDeviceController.CurrencyCharacter.R;
                    break;
                case S:
                    characters[i] = BBDeviceController.CurrencyCharacter.S;
                    break;
                case T:
                    characters[i] = BBDeviceController.CurrencyCharacter.T;
                    break;
                case U:
                    characters[i] = BBDeviceController.CurrencyCharacter.U;
                    break;
                case V:
                    characters[i] = BBDeviceController.CurrencyCharacter.V;
                    break;
                case W:
                    characters[i] = BBDeviceController.CurrencyCharacter.W;
                    break;
                case X:
                    characters[i] = BBDeviceController.CurrencyCharacter.X;
                    break;
                case Y:
                    characters[i] = BBDeviceController.CurrencyCharacter.Y;
                    break;
                case Z:
                    characters[i] = BBDeviceController.CurrencyCharacter.Z;
                    break;
                // Beyond DOT and the letters A to Z, the symbol constants from DOLLAR through
                // POUND are also mapped by identical names.
                case DOLLAR:
                    characters[i] = BBDeviceController.CurrencyCharacter.DOLLAR;
                    break;
                case EURO:
                    characters[i] = BBDeviceController.CurrencyCharacter.EURO;
                    break;
                case SPACE:
                    characters[i] = BBDeviceController.CurrencyCharacter.SPACE;
                    break;
                case RUPEE:
                    characters[i] = BBDeviceController.CurrencyCharacter.RUPEE;
                    break;
                case YEN:
                    characters[i] = BBDeviceController.CurrencyCharacter.YEN;
                    break;
                case SLASH_AND_DOT:
                    characters[i] = BBDeviceController.CurrencyCharacter.SLASH_AND_DOT;
                    break;
                case WON:
                    characters[i] = BBDeviceController.CurrencyCharacter.WON;
                    break;
                case DIRHAM:
                    characters[i] = BBDeviceController.CurrencyCharacter.DIRHAM;
                    break;
                case RIYAL:
                    characters[i] = BBDeviceController.CurrencyCharacter.RIYAL;
                    break;
                case RIYAL_2:
                    characters[i] = BBDeviceController.CurrencyCharacter.RIYAL_2;
                    break;
                case YUAN:
                    characters[i] = BBDeviceController.CurrencyCharacter.YUAN;
                    break;
                case NEW_SHEKEL:
                    characters[i] = BBDeviceController.CurrencyCharacter.NEW_SHEKEL;
                    break;
                case POUND:
                    characters[i] = BBDeviceController.CurrencyCharacter.POUND;
                    break;
                // Because this returns from inside the loop, slots already filled are discarded;
                // for input {A, x} with x unmapped, the caller gets null rather than an array
                // whose first slot holds A.
                default:
                    // an unmapped character invalidates the whole array
                    return null;
            }
        }

        // Reached only when every element matched a case, and each case stores an enum constant,
        // so no slot of the returned array is null.
        return characters;
    }

    /**
     * Maps internal transaction types to library ones by identical names; for example REFUND
     * becomes BBDeviceController.TransactionType.REFUND, and each case returns at once.
     */
    static BBDeviceController.TransactionType toLibraryTransactionType(
            final DeviceController.TransactionType type) {
        if (type == null) {
            return null;
        }

        switch (type) {
            case CASHBACK:
                return BBDeviceController.TransactionType.CASHBACK;
            case GOODS:
                return BBDeviceController.TransactionType.GOODS;
            case INQUIRY:
                return BBDeviceController.TransactionType.INQUIRY;
            case PAYMENT:
                return BBDeviceController.TransactionType.PAYMENT;
            case REFUND:
                return BBDeviceController.TransactionType.REFUND;
            case CASH:
                return BBDeviceController.TransactionType.CASH;
            case REVERSAL:
                return BBDeviceController.TransactionType.REVERSAL;
            case SERVICES:
                return BBDeviceController.TransactionType.SERVICES;
            case TRANSFER:
                return BBDeviceController.TransactionType.TRANSFER;
            case VOID:
                return BBDeviceController.TransactionType.VOID;
        }

        // Any internal type without a case above returns null, so a constant added to the internal
        // enum but not to this switch yields null without any compile error.
        return null;
    }

    /**
     * Only START and START_WITH_FORCE_ONLINE are mapped; any other internal option reaches the
     * final return and gives null.
     */
    static BBDeviceController.EmvOption toLibraryEmvOption(final DeviceController.EmvOptionCode option) {
        if (option == null) {
            return null;
        }

        switch (option) {
            case START:
                return BBDeviceController.EmvOption.START;
            case START_WITH_FORCE_ONLINE:
                return BBDeviceController.EmvOption.START_WITH_FORCE_ONLINE;
        }

        return null;
    }

    /**
     * Maps library card-check results to internal codes. Names match except MSR, which becomes
     * DeviceController.CardCheckResultCode.MCR, so searching the internal enum for MSR will not
     * find its counterpart.
     */
    static DeviceController.CardCheckResultCode toInternalCheckCardResult(
            final BBDeviceController.CheckCardResult result) {
        if (result == null) {
            return null;
        }

        switch (result) {
            case BAD_SWIPE:
                return DeviceController.CardCheckResultCode.BAD_SWIPE;
            case INSERTED_CARD:
                return DeviceController.CardCheckResultCode.INSERTED_CARD;
            case MAG_HEAD_FAIL:
                return DeviceController.CardCheckResultCode.MAG_HEAD_FAIL;
            // The one renamed pair in this switch: library MSR maps to internal MCR.
            case MSR:
                return DeviceController.CardCheckResultCode.MCR;
            case NO_CARD:
                return DeviceController.CardCheckResultCode.NO_CARD;
            case NOT_ICC:
                return DeviceController.CardCheckResultCode.NOT_ICC;
            case TAP_CARD_DETECTED:
                return DeviceController.CardCheckResultCode.TAP_CARD_DETECTED;
            case USE_ICC_CARD:
                return DeviceController.CardCheckResultCode.USE_ICC_CARD;
            case MANUAL_PAN_ENTRY:
                return DeviceController.CardCheckResultCode.MANUAL_PAN_ENTRY;
            case CARD_NOT_SUPPORTED:
                return DeviceController.CardCheckResultCode.CARD_NOT_SUPPORTED;
        }

        // Null here covers both null input and any library result not named above.
        return null;
    }

    /**
     * Maps library transaction results to internal ones one to one by identical names.
     * CANCELED_OR_TIMEOUT, CANCELED and TIMEOUT are kept as three distinct results, so the
     * internal value preserves which one the library reported.
     */
    static DeviceController.TransactionResult toInternalTransactionResult(
            final BBDeviceController.TransactionResult result) {
        if (result == null) {
            return null;
        }

        switch (result) {
            case APPLICATION_BLOCKED:
                return DeviceController.TransactionResult.APPLICATION_BLOCKED;
            case APPROVED:
                return DeviceController.TransactionResult.APPROVED;
            case CANCELED_OR_TIMEOUT:
                return DeviceController.TransactionResult.CANCELED_OR_TIMEOUT;
            case CAPK_FAIL:
                return DeviceController.TransactionResult.CAPK_FAIL;
            case CARD_BLOCKED:
                return DeviceController.TransactionResult.CARD_BLOCKED;
            case CARD_NOT_SUPPORTED:
                return DeviceController.TransactionResult.CARD_NOT_SUPPORTED;
            case CONDITION_NOT_SATISFIED:
                return DeviceController.TransactionResult.CONDITION_NOT_SATISFIED;
            case DECLINED:
                return DeviceController.TransactionResult.DECLINED;
            case DEVICE_ERROR:
                return DeviceController.TransactionResult.DEVICE_ERROR;
            case ICC_CARD_REMOVED:
                return DeviceController.TransactionResult.ICC_CARD_REMOVED;
            case INVALID_ICC_DATA:
                return DeviceController.TransactionResult.INVALID_ICC_DATA;
            case MISSING_MANDATORY_DATA:
                return DeviceController.TransactionResult.MISSING_MANDATORY_DATA;
            case NOT_ICC:
                return DeviceController.TransactionResult.NOT_ICC;
            case NO_EMV_APPS:
                return DeviceController.TransactionResult.NO_EMV_APPS;
            case SELECT_APP_FAIL:
                return DeviceController.TransactionResult.SELECT_APP_FAIL;
            case TERMINATED:
                return DeviceController.TransactionResult.TERMINATED;
            case CANCELED:
                return DeviceController.TransactionResult.CANCELED;
            case TIMEOUT:
                return DeviceController.TransactionResult.TIMEOUT;
        }

        return null;
    }

    /**
     * Maps library PIN-entry results to internal codes by identical names; for example
     * WRONG_PIN_LENGTH stays WRONG_PIN_LENGTH and INCORRECT_PIN stays INCORRECT_PIN.
     */
    static DeviceController.PinEntryResultCode toInternalPinEntryResult(
            final BBDeviceController.PinEntryResult result) {
        if (result == null) {
            return null;
        }

        switch (result) {
            case BYPASS:
                return DeviceController.PinEntryResultCode.BYPASS;
            case CANCEL:
                return DeviceController.PinEntryResultCode.CANCEL;
            case ENTERED:
                return DeviceController.PinEntryResultCode.ENTERED;
            case INCORRECT_PIN:
                return DeviceController.PinEntryResultCode.INCORRECT_PIN;
            case TIMEOUT:
                return DeviceController.PinEntryResultCode.TIMEOUT;
            case WRONG_PIN_LENGTH:
                return DeviceController.PinEntryResultCode.WRONG_PIN_LENGTH;
        }

        return null;
    }

    /**
     * Maps library print results to internal codes by identical names, including SUCCESS, so a
     * non-null result does not by itself mean the print failed.
     */
    static DeviceController.PrintResultCode toInternalPrintResult(
            final BBDeviceController.PrintResult result) {
        if (result == null) {
            return null;
        }

        switch (result) {
            case NO_PAPER_OR_COVER_OPENED:
                return DeviceController.PrintResultCode.NO_PAPER_OR_COVER_OPENED;
            case OVERHEAT:
                return DeviceController.PrintResultCode.OVERHEAT;
            case PRINTER_ERROR:
                return DeviceController.PrintResultCode.PRINTER_ERROR;
            case SUCCESS:
                return DeviceController.PrintResultCode.SUCCESS;
            case WRONG_PRINTER_COMMAND:
                return DeviceController.PrintResultCode.WRONG_PRINTER_COMMAND;
        }

        return null;
    }

    /**
     * Converts a library terminal-setting status into DeviceController.ErrorKind. SUCCESS is
     * mapped too, so callers must compare with ErrorKind.SUCCESS rather than treat any non-null
     * result as an error. Several names differ: LENGTH_INCORRECT becomes INVALID_LENGTH,
     * TLV_INCORRECT becomes INVALID_TLV_FORMAT and BOOTLOADER_NOT_SUPPORT becomes
     * BOOTLOADER_NOT_SUPPORTED.
     */
    static DeviceController.ErrorKind toInternalTerminalSettingStatus(
            final BBDeviceController.TerminalSettingStatus status) {
        if (status == null) {
            return null;
        }

        switch (status) {
            case SUCCESS:
                return DeviceController.ErrorKind.SUCCESS;
            case TAG_NOT_FOUND:
                return DeviceController.ErrorKind.TAG_NOT_FOUND;
            case LENGTH_INCORRECT:
                return DeviceController.ErrorKind.INVALID_LENGTH;
            case TLV_INCORRECT:
                return DeviceController.ErrorKind.INVALID_TLV_FORMAT;
            case BOOTLOADER_NOT_SUPPORT:
                return DeviceController.ErrorKind.BOOTLOADER_NOT_SUPPORTED;
            case TAG_NOT_ALLOWED_TO_ACCESS:
                return DeviceController.ErrorKind.TAG_NOT_ALLOWED_TO_ACCESS;
            // The constant is spelled the same way in both enums; renaming it on one side alone
            // makes this case fail to compile.
            case USER_DEFINED_DATA_NOT_ENALBLED:
                return DeviceController.ErrorKind.USER_DEFINED_DATA_NOT_ENALBLED;
            case TAG_NOT_WRITTEN_CORRECTLY:
                return DeviceController.ErrorKind.TAG_NOT_WRITTEN_CORRECTLY;
            case INVALID_VALUE:
                return DeviceController.ErrorKind.INVALID_VALUE;
        }

        return null;
    }

    /**
     * Maps library phone-entry results to internal codes by identical names; the length failure
     * here is WRONG_LENGTH, not the WRONG_PIN_LENGTH used by the PIN converter.
     */
    static DeviceController.PhoneEntryResultCode toInternalPhoneEntryResult(
            final BBDeviceController.PhoneEntryResult result) {
        if (result == null) {
            return null;
        }

        switch (result) {
            case BYPASS:
                return DeviceController.PhoneEntryResultCode.BYPASS;
            case CANCEL:
                return DeviceController.PhoneEntryResultCode.CANCEL;
            case ENTERED:
                return DeviceController.PhoneEntryResultCode.ENTERED;
            case TIMEOUT:
                return DeviceController.PhoneEntryResultCode.TIMEOUT;
            case WRONG_LENGTH:
                return DeviceController.PhoneEntryResultCode.WRONG_LENGTH;
        }

        return null;
    }

    /**
     * Maps library display texts to internal display messages. Most names match, but two do not:
     * PRESENT_CARD becomes INSERT_OR_TAP_CARD and PRESENT_CARD_AGAIN becomes TAP_CARD_AGAIN. A
     * text without a case returns null, just like null input.
     */
    static DeviceController.DisplayMessage toInternalDisplayText(
            final BBDeviceController.DisplayText text) {
        if (text == null) {
            return null;
        }

        switch (text) {
            case APPROVED:
                return DeviceController.DisplayMessage.APPROVED;
            case APPROVED_PLEASE_SIGN:
                return DeviceController.DisplayMessage.APPROVED_PLEASE_SIGN;
            case AUTHORISING:
                return DeviceController.DisplayMessage.AUTHORISING;
            case CALL_YOUR_BANK:
                return DeviceController.DisplayMessage.CALL_YOUR_BANK;
            case DECLINED:
                return DeviceController.DisplayMessage.DECLINED;
            case ENTER_AMOUNT:
                return DeviceController.DisplayMessage.ENTER_AMOUNT;
            case ENTER_PIN:
                return DeviceController.DisplayMessage.ENTER_PIN;
            case INCORRECT_PIN:
                return DeviceController.DisplayMessage.INCORRECT_PIN;
            case INSERT_CARD:
                return DeviceController.DisplayMessage.INSERT_CARD;
            case INSERT_OR_SWIPE_CARD:
                return DeviceController.DisplayMessage.INSERT_OR_SWIPE_CARD;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                return DeviceController.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
            // Renamed mapping: the library PRESENT_CARD text is reported internally as
            // INSERT_OR_TAP_CARD.
            case PRESENT_CARD:
                return DeviceController.DisplayMessage.INSERT_OR_TAP_CARD;
            case LAST_PIN_TRY:
                return DeviceController.DisplayMessage.LAST_PIN_TRY;
            case MULTIPLE_CARDS_DETECTED:
                return DeviceController.DisplayMessage.MULTIPLE_CARDS_DETECTED;
            case NOT_ACCEPTED:
                return DeviceController.DisplayMessage.NOT_ACCEPTED;
            case PIN_OK:
                return DeviceController.DisplayMessage.PIN_OK;
            case PLEASE_WAIT:
                return DeviceController.DisplayMessage.PLEASE_WAIT;
            case PROCESSING:
                return DeviceController.DisplayMessage.PROCESSING;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                return DeviceController.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
            case REMOVE_CARD:
                return DeviceController.DisplayMessage.REMOVE_CARD;
            case SELECT_ACCOUNT:
                return DeviceController.DisplayMessage.SELECT_ACCOUNT;
            // Renamed mapping: the library PRESENT_CARD_AGAIN text is reported internally as
            // TAP_CARD_AGAIN.
            case PRESENT_CARD_AGAIN:
                return DeviceController.DisplayMessage.TAP_CARD_AGAIN;
            case TRANSACTION_TERMINATED:
                return DeviceController.DisplayMessage.TRANSACTION_TERMINATED;
            case TRY_AGAIN:
                return DeviceController.DisplayMessage.TRY_AGAIN;
            case USE_MAG_STRIPE:
                return DeviceController.DisplayMessage.USE_MAG_STRIPE;
            case TIMEOUT:
                return DeviceController.DisplayMessage.TIMEOUT;
            case APPLICATION_EXPIRED:
                return DeviceController.DisplayMessage.APPLICATION_EXPIRED;
            case FINAL_CONFIRM:
                return DeviceController.DisplayMessage.FINAL_CONFIRM;
            case SHOW_THANK_YOU:
                return DeviceController.DisplayMessage.SHOW_THANK_YOU;
            case PIN_TRY_LIMIT_EXCEEDED:
                return DeviceController.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED;
        }

        return null;
    }

    /**
     * Only the CRITICALLY_LOW and LOW statuses are mapped; any other library battery status
     * returns null, so a null result does not mean the input was null.
     */
    static DeviceController.BatteryLevel toInternalBatteryStatus(
            final BBDeviceController.BatteryStatus status) {
        if (status == null) {
            return null;
        }

        switch (status) {
            case CRITICALLY_LOW:
                return DeviceController.BatteryLevel.CRITICALLY_LOW;
            case LOW:
                return DeviceController.BatteryLevel.LOW;
        }

        return null;
    }

    /**
     * Maps library errors to internal error codes, and the mapping is many to one:
     * CASHBACK_NOT_SUPPORTED, INPUT_INVALID, INPUT_INVALID_FORMAT and INPUT_OUT_OF_RANGE all
     * become INPUT_INVALID, so the original error cannot be recovered from the result. For example
     * INPUT_OUT_OF_RANGE returns DeviceController.ErrorCode.INPUT_INVALID.
     */
    static DeviceController.ErrorCode toInternalError(final BBDeviceController.Error error) {
        if (error == null) {
            return null;
        }

        switch (error) {
            // Reported as the general invalid-input code, since this switch has no separate
            // internal code for cashback.
            case CASHBACK_NOT_SUPPORTED:
                return DeviceController.ErrorCode.INPUT_INVALID;
            case CMD_NOT_AVAILABLE:
                return DeviceController.ErrorCode.CMD_NOT_AVAILABLE;
            case COMM_ERROR:
                return DeviceController.ErrorCode.COMM_ERROR;
            case CRC_ERROR:
                return DeviceController.ErrorCode.CRC_ERROR;
            case DEVICE_BUSY:
                return DeviceController.ErrorCode.DEVICE_BUSY;
            case FAIL_TO_START_AUDIO:
                return DeviceController.ErrorCode.FAIL_TO_START_AUDIO;
            // Renamed: the library FAIL_TO_START_BT becomes the internal FAIL_TO_START_BTV2.
            case FAIL_TO_START_BT:
                return DeviceController.ErrorCode.FAIL_TO_START_BTV2;
            case FAIL_TO_START_SERIAL:
                return DeviceController.ErrorCode.FAIL_TO_START_SERIAL;
            case FAIL_TO_START_USB:
                return DeviceController.ErrorCode.FAIL_TO_START_USB;
            case INPUT_INVALID:
                return DeviceController.ErrorCode.INPUT_INVALID;
            case INPUT_INVALID_FORMAT:
                return DeviceController.ErrorCode.INPUT_INVALID;
            case INPUT_OUT_OF_RANGE:
                return DeviceController.ErrorCode.INPUT_INVALID;
            case TIMEOUT:
                return DeviceController.ErrorCode.TIMEOUT;
            case UNKNOWN:
                return DeviceController.ErrorCode.UNKNOWN;
            case BTV4_NOT_SUPPORTED:
                return DeviceController.ErrorCode.BTV4_NOT_SUPPORTED;
            case COMM_LINK_UNINITIALIZED:
                return DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED;
            // Renamed: the library constant ending in CONNECTION_MODE becomes the internal one
            // ending in CURRENT_MODE.
            case INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE:
                return DeviceController.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE;
        }

        // Library errors without a case fall through to this return and give null, not UNKNOWN;
        // only the library's own UNKNOWN maps to ErrorCode.UNKNOWN.
        return null;
    }

    /**
     * Maps library PIN-entry sources KEYPAD, PHONE and SMARTPOS to internal codes by identical
     * names; any other source, like null input, returns null.
     */
    static DeviceController.PinEntrySourceCode toInternalPinEntrySource(
            final BBDeviceController.PinEntrySource source) {
        if (source == null) {
            return null;
        }

        switch (source) {
            case KEYPAD:
                return DeviceController.PinEntrySourceCode.KEYPAD;
            case PHONE:
                return DeviceController.PinEntrySourceCode.PHONE;
            case SMARTPOS:
                return DeviceController.PinEntrySourceCode.SMARTPOS;
        }

        return null;
    }

}
