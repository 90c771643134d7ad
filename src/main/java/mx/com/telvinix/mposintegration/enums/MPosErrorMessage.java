/*
 * Defines the catalogue of MPOS error codes and turns any one of them into an MPosError that
 * carries a code string and a localized description. A caller passes a constant and a Context to
 * the static getError. It switches on the constant, sets the id to the constant's own spelling,
 * reads the matching string resource for the description, then stores both on a newly created
 * MPosError. The enum keeps no state of its own: all user-facing wording lives in the app's string
 * resources, so text changes belong there. Declaration order does not follow the numeric codes, so
 * ordinal values must not be read as code numbers.
 */
package mx.com.telvinix.mposintegration.enums;

import android.content.Context;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.MPosError;

/**
 * The constants have no fields or constructor, so every piece of data tied to a code comes from
 * the switch in getError. A newly added constant needs its own case there, or getError leaves its
 * id and description as empty strings.
 */
public enum MPosErrorMessage {
    /**
     * MPOS_E001 to MPOS_E009 have no inline notes. In getError they read error_connection,
     * error_response, error_response_mit, error_bluetooth, error_devices, error_device,
     * error_device_connected, error_configuration and error_permission, in that order.
     */
    MPOS_E001,
    MPOS_E002,
    MPOS_E003,
    MPOS_E004,
    MPOS_E005,
    MPOS_E006,
    MPOS_E007,
    MPOS_E008,
    MPOS_E009,
    /**
     * From MPOS_E010 to MPOS_E029, each code's note names one input it concerns, and its
     * description comes from a resource on the same theme. For example, MPOS_E010 reads error_user
     * and MPOS_E028 reads error_tipAmount.
     */
    MPOS_E010, /* User */
    MPOS_E011, /* Password */
    MPOS_E012, /* Amount */
    MPOS_E013, /* reference */
    MPOS_E014, /* Currency */
    MPOS_E015, /* Company */
    MPOS_E016, /* Reading */
    MPOS_E017, /* CVV */
    MPOS_E018, /* Month */
    MPOS_E019, /* sign */
    MPOS_E020, /* Merchant */
    MPOS_E021, /* Folio */
    MPOS_E022, /* Branch */
    MPOS_E023, /* country */
    MPOS_E024, /* email */
    MPOS_E025, /* waiter */
    MPOS_E026, /* turn */
    MPOS_E027, /* table */
    MPOS_E028, /* tip amount */
    MPOS_E029, /* room */
    /**
     * After MPOS_E029 the numbering jumps to the 130s, and these constants are declared before
     * MPOS_E030. As a result, values() and ordinal() put MPOS_E153 ahead of MPOS_E030. Counting
     * from MPOS_E001 at 0, MPOS_E130.ordinal() is 29, MPOS_E153 is 52 and MPOS_E030 is 53.
     */
    MPOS_E130, /* check-in option */
    MPOS_E131, /* check-in type */
    MPOS_E132, /* auth */
    MPOS_E133, /* password */
    MPOS_E134, /* format date */
    MPOS_E135, /* Device unsupported. */
    MPOS_E136, /* Update time. */
    MPOS_E137, /* Card. */
    MPOS_E138, /* Card expiration. */
    MPOS_E139, /* Cardholder. */
    MPOS_E140, /* Card Cvv. */
    MPOS_E141, /* Dates comparison. */
    /**
     * In getError, MPOS_E142 to MPOS_E146 read error_phone, error_carrier, error_amount_supported,
     * error_id_request and error_cash_reading.
     */
    MPOS_E142, // Phone.
    MPOS_E143, // Carrier.
    MPOS_E144, // Amount is not supported.
    MPOS_E145, // ID request.
    MPOS_E146, // Cash reading.
    /**
     * MPOS_E147 and MPOS_E148 share the same note, and getError gives both the error_date text.
     * Only their ids tell them apart.
     */
    MPOS_E147, // Date.
    MPOS_E148, // Date.
    MPOS_E149, // Max amount.
    MPOS_E150, // Battery charging.
    MPOS_E151, // Reader already updated.
    /**
     * MPOS_E150 to MPOS_E153 read error_reader_charging, error_reader_already_updated,
     * error_emv_update and error_firmware_updated.
     */
    MPOS_E152, // EMV update.
    MPOS_E153, // Firmware updated.
    /**
     * The two-digit numbering resumes here at 30 and runs up to 80 with no inline notes. Declaring
     * it after the 130s block is why the ordinals of this range start at 53.
     */
    MPOS_E030,
    MPOS_E031,
    MPOS_E032,
    MPOS_E033,
    MPOS_E034,
    MPOS_E035,
    MPOS_E036,
    MPOS_E037,
    MPOS_E038,
    MPOS_E039,
    MPOS_E040,
    MPOS_E041,
    MPOS_E042,
    MPOS_E043,
    MPOS_E044,
    MPOS_E045,
    MPOS_E046,
    MPOS_E047,
    MPOS_E048,
    MPOS_E049,
    MPOS_E050,
    MPOS_E051,
    MPOS_E052,
    MPOS_E053,
    MPOS_E054,
    MPOS_E055,
    MPOS_E056,
    MPOS_E057,
    MPOS_E058,
    MPOS_E059,
    MPOS_E060,
    MPOS_E061,
    MPOS_E062,
    MPOS_E063,
    MPOS_E064,
    MPOS_E065,
    MPOS_E066,
    MPOS_E067,
    MPOS_E068,
    MPOS_E069,
    MPOS_E070,
    MPOS_E071,
    MPOS_E072,
    MPOS_E073,
    MPOS_E074,
    MPOS_E075,
    MPOS_E076,
    MPOS_E077,
    MPOS_E078,
    MPOS_E079,
    MPOS_E080,
    /**
     * MPOS_E090 is the last constant, and the semicolon closes the constant list before the
     * method. Codes 081 to 089 are not declared, and getError gives MPOS_E090 the error_emv_90
     * text.
     */
    MPOS_E090; /* EMV Error */

    /**
     * A static lookup that uses the context only to resolve string resources, so a null context
     * throws NullPointerException in any case that matches. A null error also throws
     * NullPointerException at the switch, as Java does for any switch on a null enum. On normal
     * input it returns the object built here and never null.
     */
    public static MPosError getError(Context context, MPosErrorMessage error) {

        // A new MPosError is built on each call, and no result is cached or shared between calls.
        MPosError mposError = new MPosError();
        // Both values start empty. They stay empty for any constant that no case below matches,
        // and they are still set on the result in that state.
        String description = "";
        String id = "";

        // Every case follows one pattern: set id to the literal spelling of the constant's name,
        // load one string resource into description, then break. There is no default branch, and
        // no case falls through into another.
        switch (error) {
            // Example: getError(ctx, MPOS_E004) sets id to "MPOS_E004" and description to
            // ctx.getString(R.string.error_bluetooth). That text is resolved against the context's
            // current configuration, so it follows the device language.
            case MPOS_E001:
                id = "MPOS_E001";
                description = context.getString(R.string.error_connection);
                break;
            case MPOS_E002:
                id = "MPOS_E002";
                description = context.getString(R.string.error_response);
                break;
            case MPOS_E003:
                id = "MPOS_E003";
                description = context.getString(R.string.error_response_mit);
                break;
            case MPOS_E004:
                id = "MPOS_E004";
                description = context.getString(R.string.error_bluetooth);
                break;
            case MPOS_E005:
                id = "MPOS_E005";
                description = context.getString(R.string.error_devices);
                break;
            case MPOS_E006:
                id = "MPOS_E006";
                description = context.getString(R.string.error_device);
                break;
            case MPOS_E007:
                id = "MPOS_E007";
                description = context.getString(R.string.error_device_connected);
                break;
            case MPOS_E008:
                id = "MPOS_E008";
                description = context.getString(R.string.error_configuration);
                break;
            case MPOS_E009:
                id = "MPOS_E009";
                description = context.getString(R.string.error_permission);
                break;
            case MPOS_E010:
                id = "MPOS_E010";
                description = context.getString(R.string.error_user);
                break;
            // MPOS_E011 reads error_password, while MPOS_E133 further down reads the separate
            // error_passwords resource. The two password-related codes can therefore show
            // different text.
            case MPOS_E011:
                id = "MPOS_E011";
                description = context.getString(R.string.error_password);
                break;
            case MPOS_E012:
                id = "MPOS_E012";
                description = context.getString(R.string.error_amount);
                break;
            case MPOS_E013:
                id = "MPOS_E013";
                description = context.getString(R.string.error_reference);
                break;
            case MPOS_E014:
                id = "MPOS_E014";
                description = context.getString(R.string.error_currency);
                break;
            case MPOS_E015:
                id = "MPOS_E015";
                description = context.getString(R.string.error_company);
                break;
            case MPOS_E016:
                id = "MPOS_E016";
                description = context.getString(R.string.error_reading);
                break;
            case MPOS_E017:
                id = "MPOS_E017";
                description = context.getString(R.string.error_cvv);
                break;
            case MPOS_E018:
                id = "MPOS_E018";
                description = context.getString(R.string.error_month);
                break;
            case MPOS_E019:
                id = "MPOS_E019";
                description = context.getString(R.string.error_sign);
                break;
            case MPOS_E020:
                id = "MPOS_E020";
                description = context.getString(R.string.error_merchant);
                break;
            case MPOS_E021:
                id = "MPOS_E021";
                description = context.getString(R.string.error_folio);
                break;
            case MPOS_E022:
                id = "MPOS_E022";
                description = context.getString(R.string.error_branch);
                break;
            case MPOS_E023:
                id = "MPOS_E023";
                description = context.getString(R.string.error_country);
                break;
            case MPOS_E024:
                id = "MPOS_E024";
                description = context.getString(R.string.error_email);
                break;
            case MPOS_E025:
                id = "MPOS_E025";
                description = context.getString(R.string.error_waiter);
                break;
            case MPOS_E026:
                id = "MPOS_E026";
                description = context.getString(R.string.error_turn);
                break;
            case MPOS_E027:
                id = "MPOS_E027";
                description = context.getString(R.string.error_table);
                break;
            case MPOS_E028:
                id = "MPOS_E028";
                description = context.getString(R.string.error_tipAmount);
                break;
            case MPOS_E029:
                id = "MPOS_E029";
                description = context.getString(R.string.error_room);
                break;
            // The 130s block is matched here in the same order it is declared in the constant
            // list, between MPOS_E029 and MPOS_E030.
            case MPOS_E130:
                id = "MPOS_E130";
                description = context.getString(R.string.error_checkin_option);
                break;
            case MPOS_E131:
                id = "MPOS_E131";
                description = context.getString(R.string.error_checkin_type);
                break;
            case MPOS_E132:
                id = "MPOS_E132";
                description = context.getString(R.string.error_auth);
                break;
            case MPOS_E133:
                id = "MPOS_E133";
                description = context.getString(R.string.error_passwords);
                break;
            case MPOS_E134:
                id = "MPOS_E134";
                description = context.getString(R.string.error_format_date);
                break;
            case MPOS_E135:
                id = "MPOS_E135";
                description = context.getString(R.string.error_device_unsupported);
                break;
            case MPOS_E136:
                id = "MPOS_E136";
                description = context.getString(R.string.error_update_time);
                break;
            case MPOS_E137:
                id = "MPOS_E137";
                description = context.getString(R.string.error_card);
                break;
            case MPOS_E138:
                id = "MPOS_E138";
                description = context.getString(R.string.error_card_expiration);
                break;
            case MPOS_E139:
                id = "MPOS_E139";
                description = context.getString(R.string.error_cardholder);
                break;
            case MPOS_E140:
                id = "MPOS_E140";
                description = context.getString(R.string.error_card_cvv);
                break;
            case MPOS_E141:
                id = "MPOS_E141";
                description = context.getString(R.string.error_compare_dates);
                break;
            case MPOS_E142:
                id = "MPOS_E142";
                description = context.getString(R.string.error_phone);
                break;
            case MPOS_E143:
                id = "MPOS_E143";
                description = context.getString(R.string.error_carrier);
                break;
            // MPOS_E144 (error_amount_supported) and MPOS_E149 (error_max_amount) use resources
            // separate from MPOS_E012's error_amount. Each of the three amount-related codes can
            // carry its own message.
            case MPOS_E144:
                id = "MPOS_E144";
                description = context.getString(R.string.error_amount_supported);
                break;
            case MPOS_E145:
                id = "MPOS_E145";
                description = context.getString(R.string.error_id_request);
                break;
            case MPOS_E146:
                id = "MPOS_E146";
                description = context.getString(R.string.error_cash_reading);
                break;
            case MPOS_E147:
                id = "MPOS_E147";
                description = context.getString(R.string.error_date);
                break;
            // This case reuses R.string.error_date from the MPOS_E147 case. Editing that one
            // resource changes the text for both codes.
            case MPOS_E148:
                id = "MPOS_E148";
                description = context.getString(R.string.error_date);
                break;
            case MPOS_E149:
                id = "MPOS_E149";
                description = context.getString(R.string.error_max_amount);
                break;
            case MPOS_E150:
                id = "MPOS_E150";
                description = context.getString(R.string.error_reader_charging);
                break;
            case MPOS_E151:
                id = "MPOS_E151";
                description = context.getString(R.string.error_reader_already_updated);
                break;
            case MPOS_E152:
                id = "MPOS_E152";
                description = context.getString(R.string.error_emv_update);
                break;
            case MPOS_E153:
                id = "MPOS_E153";
                description = context.getString(R.string.error_firmware_updated);
                break;
            // From MPOS_E030 to MPOS_E079, each code reads an error_emv_NN resource whose number
            // matches the code. For example, MPOS_E045 reads error_emv_45. Renaming a resource
            // breaks this one-to-one match.
            case MPOS_E030:
                id = "MPOS_E030";
                description = context.getString(R.string.error_emv_30);
                break;
            case MPOS_E031:
                id = "MPOS_E031";
                description = context.getString(R.string.error_emv_31);
                break;
            case MPOS_E032:
                id = "MPOS_E032";
                description = context.getString(R.string.error_emv_32);
                break;
            case MPOS_E033:
                id = "MPOS_E033";
                description = context.getString(R.string.error_emv_33);
                break;
            case MPOS_E034:
                id = "MPOS_E034";
                description = context.getString(R.string.error_emv_34);
                break;
            case MPOS_E035:
                id = "MPOS_E035";
                description = context.getString(R.string.error_emv_35);
                break;
            case MPOS_E036:
                id = "MPOS_E036";
                description = context.getString(R.string.error_emv_36);
                break;
            case MPOS_E037:
                id = "MPOS_E037";
                description = context.getString(R.string.error_emv_37);
                break;
            case MPOS_E038:
                id = "MPOS_E038";
                description = context.getString(R.string.error_emv_38);
                break;
            case MPOS_E039:
                id = "MPOS_E039";
                description = context.getString(R.string.error_emv_39);
                break;
            case MPOS_E040:
                id = "MPOS_E040";
                description = context.getString(R.string.error_emv_40);
                break;
            case MPOS_E041:
                id = "MPOS_E041";
                description = context.getString(R.string.error_emv_41);
                break;
            case MPOS_E042:
                id = "MPOS_E042";
                description = context.getString(R.string.error_emv_42);
                break;
            case MPOS_E043:
                id = "MPOS_E043";
                description = context.getString(R.string.error_emv_43);
                break;
            case MPOS_E044:
                id = "MPOS_E044";
                description = context.getString(R.string.error_emv_44);
                break;
            case MPOS_E045:
                id = "MPOS_E045";
                description = context.getString(R.string.error_emv_45);
                break;
            case MPOS_E046:
                id = "MPOS_E046";
                description = context.getString(R.string.error_emv_46);
                break;
            case MPOS_E047:
                id = "MPOS_E047";
                description = context.getString(R.string.error_emv_47);
                break;
            case MPOS_E048:
                id = "MPOS_E048";
                description = context.getString(R.string.error_emv_48);
                break;
            case MPOS_E049:
                id = "MPOS_E049";
                description = context.getString(R.string.error_emv_49);
                break;
            case MPOS_E050:
                id = "MPOS_E050";
                description = context.getString(R.string.error_emv_50);
                break;
            case MPOS_E051:
                id = "MPOS_E051";
                description = context.getString(R.string.error_emv_51);
                break;
            case MPOS_E052:
                id = "MPOS_E052";
                description = context.getString(R.string.error_emv_52);
                break;
            case MPOS_E053:
                id = "MPOS_E053";
                description = context.getString(R.string.error_emv_53);
                break;
            case MPOS_E054:
                id = "MPOS_E054";
                description = context.getString(R.string.error_emv_54);
                break;
            case MPOS_E055:
                id = "MPOS_E055";
                description = context.getString(R.string.error_emv_55);
                break;
            case MPOS_E056:
                id = "MPOS_E056";
                description = context.getString(R.string.error_emv_56);
                break;
            case MPOS_E057:
                id = "MPOS_E057";
                description = context.getString(R.string.error_emv_57);
                break;
            case MPOS_E058:
                id = "MPOS_E058";
                description = context.getString(R.string.error_emv_58);
                break;
            case MPOS_E059:
                id = "MPOS_E059";
                description = context.getString(R.string.error_emv_59);
                break;
            case MPOS_E060:
                id = "MPOS_E060";
                description = context.getString(R.string.error_emv_60);
                break;
            case MPOS_E061:
                id = "MPOS_E061";
                description = context.getString(R.string.error_emv_61);
                break;
            case MPOS_E062:
                id = "MPOS_E062";
                description = context.getString(R.string.error_emv_62);
                break;
            case MPOS_E063:
                id = "MPOS_E063";
                description = context.getString(R.string.error_emv_63);
                break;
            case MPOS_E064:
                id = "MPOS_E064";
                description = context.getString(R.string.error_emv_64);
                break;
            case MPOS_E065:
                id = "MPOS_E065";
                description = context.getString(R.string.error_emv_65);
                break;
            case MPOS_E066:
                id = "MPOS_E066";
                description = context.getString(R.string.error_emv_66);
                break;
            case MPOS_E067:
                id = "MPOS_E067";
                description = context.getString(R.string.error_emv_67);
                break;
            case MPOS_E068:
                id = "MPOS_E068";
                description = context.getString(R.string.error_emv_68);
                break;
            case MPOS_E069:
                id = "MPOS_E069";
                description = context.getString(R.string.error_emv_69);
                break;
            case MPOS_E070:
                id = "MPOS_E070";
                description = context.getString(R.string.error_emv_70);
                break;
            case MPOS_E071:
                id = "MPOS_E071";
                description = context.getString(R.string.error_emv_71);
                break;
            case MPOS_E072:
                id = "MPOS_E072";
                description = context.getString(R.string.error_emv_72);
                break;
            case MPOS_E073:
                id = "MPOS_E073";
                description = context.getString(R.string.error_emv_73);
                break;
            case MPOS_E074:
                id = "MPOS_E074";
                description = context.getString(R.string.error_emv_74);
                break;
            case MPOS_E075:
                id = "MPOS_E075";
                description = context.getString(R.string.error_emv_75);
                break;
            case MPOS_E076:
                id = "MPOS_E076";
                description = context.getString(R.string.error_emv_76);
                break;
            case MPOS_E077:
                id = "MPOS_E077";
                description = context.getString(R.string.error_emv_77);
                break;
            case MPOS_E078:
                id = "MPOS_E078";
                description = context.getString(R.string.error_emv_78);
                break;
            case MPOS_E079:
                id = "MPOS_E079";
                description = context.getString(R.string.error_emv_79);
                break;
            // MPOS_E090 follows the same numeric pairing and reads error_emv_90. It is the last
            // case in the switch.
            case MPOS_E090:
                id = "MPOS_E090";
                description = context.getString(R.string.error_emv_90);
                break;
        }

        // Both setters run on every path that reaches here, so the returned object always has id
        // and description set, possibly to empty strings.
        mposError.setId(id);
        mposError.setDescription(description);

        // The caller receives the new object and can keep it without further calls to this enum.
        return mposError;
    }
}
