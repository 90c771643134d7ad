/*
 * Maps each local SDK error constant to an MITError whose id is the constant's own name and whose
 * description is a string resource read through the given Context. getError builds a fresh
 * MITError on each call and picks the resource in one switch case per constant. It sets both
 * fields at the end, so the description follows the context's current locale while the id stays
 * fixed. The constants carry no data of their own, and everything is derived inside that switch.
 */
package mx.com.telvinix.mitcontroller.enums;

import android.content.Context;

import mx.com.telvinix.mitcontroller.R;
import mx.com.telvinix.mitcontroller.beans.MITError;

/**
 * Enumeracion que maneja todos los errores locales del SDK que pueden suceder
 *
 */
public enum MITErrorMessage {

    /**
     * E001 through E031 run without gaps. Each one is matched by its own case in getError, and the
     * id string written there is the same as the constant name.
     */
    MIT_E001,
    MIT_E002,
    MIT_E003,
    MIT_E004,
    MIT_E005,
    MIT_E006,
    MIT_E007,
    MIT_E008,
    MIT_E009,
    MIT_E010,
    MIT_E011,
    MIT_E012,
    MIT_E013,
    MIT_E014,
    MIT_E015,
    MIT_E016,
    MIT_E017,
    MIT_E018,
    MIT_E019,
    MIT_E020,
    MIT_E021,
    MIT_E022,
    MIT_E023,
    MIT_E024,
    MIT_E025,
    MIT_E026,
    MIT_E027,
    MIT_E028,
    MIT_E029,
    MIT_E030,
    MIT_E031,
    /**
     * Numbering jumps from E031 to E130 here, but getError matches by enum value and writes
     * literal ids, so the gap changes nothing in it.
     */
    MIT_E130,
    MIT_E131,
    MIT_E132,
    MIT_E133,
    MIT_E134,
    MIT_E135,
    MIT_E136,
    MIT_E137,
    MIT_E138,
    MIT_E139,
    MIT_E140,
    MIT_E141,
    MIT_E142,
    MIT_E143,
    MIT_E144,
    MIT_E145,
    MIT_E146,
    MIT_E147,
    MIT_E148,
    MIT_E149,
    MIT_E150,
    MIT_E151,
    MIT_E152,
    MIT_E153,
    /**
     * E154 is not declared, so the sequence goes from E153 straight to E155; the ordinals stay
     * consecutive no matter which number is skipped.
     */
    MIT_E155,
    MIT_E156,
    MIT_E157,
    MIT_E158,
    MIT_E159,
    MIT_E160,
    MIT_E161;

    /**
     * Obtiene un error.
     * @param context contexto para búsqueda de recursos.
     * @param errorMessage enum con clave del error.
     * @return el error.
     */
    public static MITError getError(Context context, MITErrorMessage errorMessage){
        // Both strings start empty and are replaced only inside a matching case. Every declared
        // constant has a case, so they stay empty only if a constant is added without one.
        String identifier = "";
        String message = "";
        // A new MITError is created on each call, so a caller may change the returned object
        // without affecting later results.
        MITError error = new MITError();
        // A null errorMessage makes this switch throw NullPointerException before any resource is
        // read. When adding a constant, add a case here that writes its name as the identifier, or
        // getError returns an error with an empty id and description.
        switch(errorMessage){
            case MIT_E001:
                identifier = "MIT_E001";
                // getString resolves against the context's current configuration, so the same
                // constant can give different descriptions under different locales while the id
                // stays MIT_E001.
                message = context.getString(R.string.mt_error_connection);
                break;
            case MIT_E002:
                identifier = "MIT_E002";
                message = context.getString(R.string.mt_error_response);
                break;
            case MIT_E003:
                identifier = "MIT_E003";
                message = context.getString(R.string.mt_error_response_mit);
                break;
             case MIT_E004:
                identifier = "MIT_E004";
                message = context.getString(R.string.mt_error_bluetooth);
                break;
            case MIT_E005:
                identifier = "MIT_E005";
                message = context.getString(R.string.mt_error_devices);
                break;
            case MIT_E006:
                identifier = "MIT_E006";
                message = context.getString(R.string.mt_error_device);
                break;
            case MIT_E007:
                identifier = "MIT_E007";
                message = context.getString(R.string.mt_error_device_connected);
                break;
            case MIT_E008:
                identifier = "MIT_E008";
                message = context.getString(R.string.mt_error_configuration);
                break;
            case MIT_E009:
                identifier = "MIT_E009";
                message = context.getString(R.string.mt_error_permission);
                break;
            case MIT_E010:
                 identifier = "MIT_E010";
                 message = context.getString(R.string.mt_error_user);
                 break;
            case MIT_E011:
                identifier = "MIT_E011";
                message = context.getString(R.string.mt_error_password);
                break;
            case MIT_E012:
               identifier = "MIT_E012";
               message = context.getString(R.string.mt_error_amount);
               break;
            case MIT_E013:
               identifier = "MIT_E013";
               message = context.getString(R.string.mt_error_reference);
               break;
            case MIT_E014:
                 identifier = "MIT_E014";
                 message = context.getString(R.string.mt_error_currency);
                 break;
            case MIT_E015:
                identifier = "MIT_E015";
                message = context.getString(R.string.mt_error_company);
                break;
            case MIT_E016:
                identifier = "MIT_E016";
                message = context.getString(R.string.mt_error_reading);
                break;
            case MIT_E017:
                identifier = "MIT_E017";
                message = context.getString(R.string.mt_error_cvv);
                break;
            case MIT_E018:
                identifier = "MIT_E018";
                message = context.getString(R.string.mt_error_month);
                break;
            case MIT_E019:
                identifier = "MIT_E019";
                message = context.getString(R.string.mt_error_sign);
                break;
            case MIT_E020:
                identifier = "MIT_E020";
                message = context.getString(R.string.mt_error_merchant);
                break;
            case MIT_E021:
                identifier = "MIT_E021";
                message = context.getString(R.string.mt_error_folio);
                break;
            case MIT_E022:
                identifier = "MIT_E022";
                message = context.getString(R.string.mt_error_branch);
                break;
            case MIT_E023:
               identifier = "MIT_E023";
               message = context.getString(R.string.mt_error_country);
               break;
            case MIT_E024:
               identifier = "MIT_E024";
               message = context.getString(R.string.mt_error_email);
               break;
            case MIT_E025:
                identifier = "MIT_E025";
                message = context.getString(R.string.mt_error_waiter);
                break;
            case MIT_E026:
                identifier = "MIT_E026";
                message = context.getString(R.string.mt_error_turn);
                break;
            case MIT_E027:
               identifier = "MIT_E027";
               message = context.getString(R.string.mt_error_table);
               break;
            case MIT_E028:
               identifier = "MIT_E028";
               message = context.getString(R.string.mt_error_tipAmount);
               break;
            case MIT_E029:
               identifier = "MIT_E029";
               message = context.getString(R.string.mt_error_room);
               break;
            case MIT_E030:
                identifier = "MIT_E030";
                message = context.getString(R.string.mt_error_server);
                break;
            case MIT_E031:
                identifier = "MIT_E031";
                message = context.getString(R.string.mt_error_validate_acccount);
                break;
            // Cases from here cover the E130 block and are matched by enum value, the same way as
            // the first block.
            case MIT_E130:
                identifier = "MIT_E130";
                message = context.getString(R.string.mt_error_checkin_option);
                break;
            case MIT_E131:
                identifier = "MIT_E131";
                message = context.getString(R.string.mt_error_checkin_type);
                break;
            case MIT_E132:
                identifier = "MIT_E132";
                message = context.getString(R.string.mt_error_auth);
                break;
            case MIT_E133:
                identifier = "MIT_E133";
                message = context.getString(R.string.mt_error_passwords);
                break;
            case MIT_E134:
                identifier = "MIT_E134";
                message = context.getString(R.string.mt_error_format_date);
                break;
            case MIT_E135:
                identifier = "MIT_E135";
                message = context.getString(R.string.mt_error_device_unsupported);
                break;
            case MIT_E136:
                identifier = "MIT_E136";
                message = context.getString(R.string.mt_error_update_time);
                break;
            case MIT_E137:
                identifier = "MIT_E137";
                message = context.getString(R.string.mt_error_card);
                break;
            case MIT_E138:
               identifier = "MIT_E138";
               message = context.getString(R.string.mt_error_card_expiration);
               break;
            case MIT_E139:
               identifier = "MIT_E139";
               message = context.getString(R.string.mt_error_cardholder);
               break;
            case MIT_E140:
                identifier = "MIT_E140";
                message = context.getString(R.string.mt_error_card_cvv);
                break;
            case MIT_E141:
                identifier = "MIT_E141";
                message = context.getString(R.string.mt_error_compare_dates);
                break;
            case MIT_E142:
                identifier = "MIT_E142";
                message = context.getString(R.string.mt_error_phone);
                break;
            case MIT_E143:
               identifier = "MIT_E143";
               message = context.getString(R.string.mt_error_carrier);
               break;
            case MIT_E144:
                identifier = "MIT_E144";
                message = context.getString(R.string.mt_error_amount_supported);
                break;
            case MIT_E145:
               identifier = "MIT_E145";
               message = context.getString(R.string.mt_error_id_request);
               break;
            case MIT_E146:
                identifier = "MIT_E146";
                message = context.getString(R.string.mt_error_cash_reading);
                break;
            case MIT_E147:
                identifier = "MIT_E147";
                message = context.getString(R.string.mt_error_date);
                break;
            case MIT_E148:
               identifier = "MIT_E148";
               message = context.getString(R.string.mt_error_policy);
               break;
            case MIT_E149:
               identifier = "MIT_E149";
               message = context.getString(R.string.mt_error_code);
               break;
            case MIT_E150:
                identifier = "MIT_E150";
                message = context.getString(R.string.mt_error_payment_ref004);
                break;
            case MIT_E151:
               identifier = "MIT_E151";
               message = context.getString(R.string.mt_error_bank_account_number);
               break;
            case MIT_E152:
                identifier = "MIT_E152";
                message = context.getString(R.string.mt_error_bank_account_number_credit);
                break;
            case MIT_E153:
               identifier = "MIT_E153";
               message = context.getString(R.string.mt_error_bank_account_number_corp);
               break;
            // E155 follows E153 here just as in the declaration, since E154 has neither a constant
            // nor a case.
            case MIT_E155:
               identifier = "MIT_E155";
               message = context.getString(R.string.mt_error_promoter);
               break;
            // E156, E157 and E158 all read mt_error_business_line, so their descriptions are equal
            // and only the id tells them apart.
            case MIT_E156:
                identifier = "MIT_E156";
                message = context.getString(R.string.mt_error_business_line);
                break;
            case MIT_E157:
                identifier = "MIT_E157";
                message = context.getString(R.string.mt_error_business_line);
                break;
            case MIT_E158:
                identifier = "MIT_E158";
                message = context.getString(R.string.mt_error_business_line);
                break;
            // The key is spelled mt_mt_error_max_amount. It must stay spelled as the resource is
            // declared, since R.string fields are generated from resource names and any other name
            // will not compile.
            case MIT_E159:
                identifier = "MIT_E159";
                message = context.getString(R.string.mt_mt_error_max_amount);
                break;
            case MIT_E160:
                identifier = "MIT_E160";
                message = context.getString(R.string.mt_error_validate_account_max_amount);
                break;
            case MIT_E161:
                identifier = "MIT_E161";
                message = context.getString(R.string.mt_error_accountholder);
                break;
        }
        // Both fields are set together after the switch, so every returned MITError takes its id
        // and its description from the same case.
        error.setId(identifier);
        error.setDescription(message);
        return error;
    }
}
