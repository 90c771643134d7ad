package mx.com.telvinix.mitcontroller;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034159;
        public static int colorPrimary = 2131034168;
        public static int colorPrimaryDark = 2131034169;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165377;
        public static int ic_launcher_foreground = 2131165378;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755048;
        public static int mt_a = 2131755416;
        public static int mt_al = 2131755417;
        public static int mt_alert_general_permissions = 2131755418;
        public static int mt_alert_rooted = 2131755419;
        public static int mt_button_accept = 2131755420;
        public static int mt_cp = 2131755421;
        public static int mt_error_accountholder = 2131755422;
        public static int mt_error_amount = 2131755423;
        public static int mt_error_amount_supported = 2131755424;
        public static int mt_error_auth = 2131755425;
        public static int mt_error_ban_account = 2131755426;
        public static int mt_error_ban_account_insert = 2131755427;
        public static int mt_error_ban_transactions_not_found = 2131755428;
        public static int mt_error_bank_account_number = 2131755429;
        public static int mt_error_bank_account_number_bank = 2131755430;
        public static int mt_error_bank_account_number_corp = 2131755431;
        public static int mt_error_bank_account_number_credit = 2131755432;
        public static int mt_error_bluetooth = 2131755433;
        public static int mt_error_branch = 2131755434;
        public static int mt_error_business_line = 2131755435;
        public static int mt_error_card = 2131755436;
        public static int mt_error_card_cvv = 2131755437;
        public static int mt_error_card_expiration = 2131755438;
        public static int mt_error_cardholder = 2131755439;
        public static int mt_error_carrier = 2131755440;
        public static int mt_error_cash_reading = 2131755441;
        public static int mt_error_checkin_option = 2131755442;
        public static int mt_error_checkin_type = 2131755443;
        public static int mt_error_code = 2131755444;
        public static int mt_error_codi_transactions = 2131755445;
        public static int mt_error_cody_type = 2131755446;
        public static int mt_error_company = 2131755447;
        public static int mt_error_compare_dates = 2131755448;
        public static int mt_error_configuration = 2131755449;
        public static int mt_error_connection = 2131755450;
        public static int mt_error_country = 2131755451;
        public static int mt_error_currency = 2131755452;
        public static int mt_error_cvv = 2131755453;
        public static int mt_error_date = 2131755454;
        public static int mt_error_device = 2131755455;
        public static int mt_error_device_connected = 2131755456;
        public static int mt_error_device_unsupported = 2131755457;
        public static int mt_error_devices = 2131755458;
        public static int mt_error_email = 2131755459;
        public static int mt_error_folio = 2131755460;
        public static int mt_error_format_date = 2131755461;
        public static int mt_error_id_request = 2131755462;
        public static int mt_error_merchant = 2131755463;
        public static int mt_error_month = 2131755464;
        public static int mt_error_no_transactions = 2131755465;
        public static int mt_error_password = 2131755466;
        public static int mt_error_passwords = 2131755467;
        public static int mt_error_payment_ref004 = 2131755468;
        public static int mt_error_permission = 2131755469;
        public static int mt_error_phone = 2131755470;
        public static int mt_error_policy = 2131755471;
        public static int mt_error_promoter = 2131755472;
        public static int mt_error_reading = 2131755473;
        public static int mt_error_reference = 2131755474;
        public static int mt_error_response = 2131755475;
        public static int mt_error_response_format = 2131755476;
        public static int mt_error_response_mit = 2131755477;
        public static int mt_error_room = 2131755478;
        public static int mt_error_server = 2131755479;
        public static int mt_error_sign = 2131755480;
        public static int mt_error_table = 2131755481;
        public static int mt_error_tipAmount = 2131755482;
        public static int mt_error_turn = 2131755483;
        public static int mt_error_update_time = 2131755484;
        public static int mt_error_user = 2131755485;
        public static int mt_error_validate_acccount = 2131755486;
        public static int mt_error_validate_account_max_amount = 2131755487;
        public static int mt_error_waiter = 2131755488;
        public static int mt_instance = 2131755489;
        public static int mt_l = 2131755490;
        public static int mt_mt_error_max_amount = 2131755491;
        public static int mt_s = 2131755492;
        public static int mt_si = 2131755493;
        public static int mt_w = 2131755494;
        public static int mt_x = 2131755495;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131820555;
    }
}
