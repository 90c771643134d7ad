package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

/**
 * Checks of request input made before anything is sent.
 */
public final class InputValidator {

    /**
     * The phone and the verification code it received: MIT_E142 for a phone that is not 10
     * digits, MIT_E149 for an empty code, null when both pass.
     */
    public static MITErrorMessage validateAccountInput(String phone, String code) {
        if (!IntegrationHelpers.isValidPhone(phone))
            return MITErrorMessage.MIT_E142;
        if (!hasText(code))
            return MITErrorMessage.MIT_E149;
        return null;
    }

    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
