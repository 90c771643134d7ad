/*
 * Collects helpers for a card-payment integration: environment and carrier lookups, currency code
 * conversion in both directions, amount parsing and two-decimal formatting, date stamps, device
 * checks and an alert dialog. Server replies are handled as tagged text. extractXmlValue pulls the
 * first element with a given tag, and decryptResponse, buildLocalCurrencyDcc and buildForeignDcc
 * build on it to unwrap the payload or fill MPosDCCTransaction beans. buildReceiptText assembles a
 * comma-separated receipt from a payment bean and a transaction, using formatAmount or the DCC
 * bean's amount, and then passes it through Rc4Cipher. The class has no fields, so its static and
 * instance methods share no state and can be called in any order.
 */
package app.util;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import crypto.Rc4Cipher;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.BeanRequestPayment;
import mx.com.telvinix.mposintegration.beans.MPosDCCTransaction;
import mx.com.telvinix.mposintegration.beans.MPosError;
import mx.com.telvinix.mposintegration.beans.MPosTransaction;
import mx.com.telvinix.mposintegration.crypto.AES;
import mx.com.telvinix.mposintegration.enums.MPosCarrier;
import mx.com.telvinix.mposintegration.enums.MPosCurrency;
import mx.com.telvinix.mposintegration.enums.MPosDCCTypeTransaction;
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;
import mx.com.telvinix.mposintegration.enums.MposEnvironment;
import mx.com.telvinix.mposintegration.xml.XML;

public final class MposHelper implements XML {

    /**
     * Prints the stack trace, then passes only the message to log; getMessage may be null, and log
     * receives it unchanged.
     */
    public static void logException(Exception exception) {
        exception.printStackTrace();
        log(exception.getMessage());
    }

    public static void log(String message) {
    }


    /**
     * Verificamos si el Bluetooth esta prendido
     *
     * @return boolean
     */
    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on hardware without Bluetooth, so false is returned both
        // when there is no adapter and when the adapter is switched off.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            return false;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                return false;
            } else {
                return true;
            }
        }
    }


    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty rejects both null and the empty string before the pattern runs, so
        // neither reaches the matcher.
        if (TextUtils.isEmpty(email))
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Long parseAmountToLong(String str) {
        try {
            // Only dots are stripped, so the number of decimals is not checked: "12.50" gives 1250
            // and "12.5" gives 125. A comma or any other non-digit makes parseLong fail, and 0 is
            // returned; a null str throws NullPointerException, which is not caught.
            String copyAmount = str.replace(".", "");
            return Long.parseLong(copyAmount);
        } catch (NumberFormatException nfe) {
            return 0L;
        }
    }

    /**
     * Mostrar dialogo de alerta
     *
     * @param mCtx
     * @param message
     */
    public void showAlert(Context mCtx, String message) {
        AlertDialog.Builder alertDialogError = new AlertDialog.Builder(mCtx);
        // The dialog is not cancelable and the accept button has no listener, so the dialog closes
        // only through that button and no other code runs.
        alertDialogError.setCancelable(false);
        alertDialogError.setTitle(mCtx.getString(R.string.app_name));
        alertDialogError.setMessage(message);
        alertDialogError.setPositiveButton(mCtx.getString(R.string.button_accept), null);
        alertDialogError.show();
    }

    public MPosCurrency getCurrencyFromCode(String code) {
        // The match is exact and case-sensitive. An unknown code such as "usd" falls through to
        // MXN, and a null code throws NullPointerException.
        if (code.equals("EUR")) {
            return MPosCurrency.EUR;
        } else if (code.equals("GBP")) {
            return MPosCurrency.GBP;
        } else if (code.equals("CAD")) {
            return MPosCurrency.CAD;
        } else if (code.equals("JPY")) {
            return MPosCurrency.JPY;
        } else if (code.equals("AUD")) {
            return MPosCurrency.AUD;
        } else if (code.equals("USD")) {
            return MPosCurrency.USD;
        } else if (code.equals("MXN")) {
            return MPosCurrency.MXN;
        }

        return MPosCurrency.MXN;
    }

    /**
     * Verify if network is enable
     *
     * @param context
     * @return boolean
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available; a null active network means
        // there is none.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Build MposError
     *
     * @param desError
     * @param id
     * @return MPosError
     */
    public static MPosError buildError(String desError, String id) {
        MPosError error = new MPosError();
        // A null argument leaves the matching field unset on the new MPosError.
        if (id != null)
            error.setId(id);
        if (desError != null)
            error.setDescription(desError);

        return error;
    }

    public static MPosError getErrorMessage(Context context, MPosErrorMessage mPosErrorMessage) {
        return MPosErrorMessage.getError(context, mPosErrorMessage);
    }

    /**
     * @param amountA
     * @param amountB
     * @return String
     */
    public static String addAmounts(String amountA, String amountB) {
        // Se normaliza la coma decimal a punto.
        if (amountA.contains(","))
            amountA = amountA.replace(",", ".");
        if (amountB.contains(","))
            amountB = amountB.replace(",", ".");

        // Double.valueOf throws NumberFormatException for text it cannot parse, and the exception
        // is not caught here. For example, "1,000.50" becomes "1.000.50" after the comma
        // replacement.
        double totalA = Double.valueOf(amountA);
        double totalB = Double.valueOf(amountB);

        double total = totalA + totalB;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // DecimalFormat follows the default locale, which may print a comma as the decimal mark;
        // the replace turns it back into a dot. Example: "10,5" and "2.25" sum to 12.75 and return
        // "12.75". Rounding to two places uses DecimalFormat's default half-even mode.
        String getTotal = decimalFormat.format(total).replace(",", ".");
        log("getTotal " + getTotal);
        return getTotal;
    }

    public static String getCurrentDateTime() {
        // Uses the device's default time zone and locale. A new formatter is built on each call,
        // so no formatter instance is shared between threads.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }

    /**
     * Build Referenec text
     *
     * @param context
     * @param reference
     * @return String
     */
    public static String buildReferenceText(Context context, String reference) {
        // Get fecha actual
        Date myDate = new Date();
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        String myFormatString = "yyyy-MM-dd";
        SimpleDateFormat myDateFormat = new SimpleDateFormat(myFormatString);
        // The date comes from SimpleDateFormat as yyyy-MM-dd, and the time comes from Time.format
        // with %k:%M:%S, where %k prints a 24-hour hour padded with a space rather than a zero.
        // The label, reference, date and time are joined with single spaces.
        String finalValue = context.getString(R.string.label_reference) + " " + reference + " " + myDateFormat.format(myDate) + " " + today.format("%k:%M:%S");
        return finalValue;
    }

    /**
     * Set baseURL
     */
    public String getBaseUrl(MposEnvironment mposEnvironment) {
        // DEV, QA, UAT and ALT replace this default; any other value, null included, keeps it.
        String baseUrl = "https://payments.example";

        if (mposEnvironment == MposEnvironment.DEV) {
            baseUrl = "https://dev.payments.example";
        } else if (mposEnvironment == MposEnvironment.QA) {
            baseUrl = "https://qa.payments.example";
        } else if (mposEnvironment == MposEnvironment.UAT) {
            baseUrl = "https://qa.payments.example";
        } else if (mposEnvironment == MposEnvironment.ALT) {
            baseUrl = "https://alt.payments.example";
        }

        return baseUrl;
    }

    public String buildReceiptText(BeanRequestPayment beans, MPosTransaction mPosTransaction, Context context) {
        StringBuilder plainText = new StringBuilder();
        String textResult = new String();

        Rc4Cipher rc4Cipher = new Rc4Cipher();

        // Rewarded payments get a reduced receipt containing only the folio, blank comma-separated
        // fields and the signature line. This branch returns early without auth, amount, date or
        // merchant.
        if (beans.isRewarded()) {
            plainText.append("Folio :" + mPosTransaction.getFolio() + ",");
            plainText.append(",,,, , ");
            plainText.append("______________________________________  ,");
            plainText.append("                FIRMA DIGITALIZADA               ");
            return rc4Cipher.encrypt("TXN" + plainText.toString() + "TXN", context.getString(R.string.si));
        }
        plainText.append("Folio :" + mPosTransaction.getFolio() + ",");
        plainText.append("Auth :" + mPosTransaction.getAuth() + ",");

        // With a DCC bean, the amount comes unformatted from that bean together with its symbol
        // and currency code, and the labels are in English. Otherwise the transaction amount goes
        // through formatAmount and the labels are in Spanish.
        if (beans.getmPosDCCTransaction() != null) {
            MposHelper.log("DCC getIdTransaction " + beans.getmPosDCCTransaction().toString());
            // Agregar cantidad en moneda extranjera en caso de DCC
            plainText.append("Amount :" + beans.getmPosDCCTransaction().getCurrencySimbol() + " " + beans.getmPosDCCTransaction().getAmount() + " " + beans.getmPosDCCTransaction().getCurrencyCode() + ",");
            plainText.append("Date  :" + mPosTransaction.getDate() + ":" + mPosTransaction.getTime() + ",");
        } else {
            plainText.append("Importe :" + formatAmount(mPosTransaction.getAmount()) + ",");
            plainText.append("Fecha  :" + mPosTransaction.getDate() + ":" + mPosTransaction.getTime() + ",");
        }

        plainText.append("Merchant  :" + mPosTransaction.getNbMerchant());
        plainText.append(" , ");

        plainText.append("______________________________________  ,");
        plainText.append("                FIRMA DIGITALIZADA               ");

        // The text is wrapped in TXN markers at both ends before it goes to Rc4Cipher.encrypt,
        // with the si string resource as the second argument, as in the rewarded branch.
        textResult = "TXN" + plainText.toString() + "TXN";
        return rc4Cipher.encrypt(textResult, context.getString(R.string.si));
    }

    public String getCardBrand(String numberCard) {
        String cardBrand = "";
        // Only the first character decides: a leading 3 gives AMEX, and anything else, the empty
        // string included, gives V/MC. A null numberCard throws NullPointerException.
        if (numberCard.startsWith("3")) {
            cardBrand = "AMEX";
        } else {
            cardBrand = "V/MC";
        }
        return cardBrand;
    }

    /**
     * Extract the response data, decrypting it when it comes in a datas element
     *
     * @param msgReceived
     */
    public String decryptResponse(String msgReceived, Context context) {
        String finalValue;

        // Any occurrence of the text datas selects this branch. The content of the datas element
        // goes through AES.decrypt_AES3 and then Rc4Cipher.encrypt, keyed with the l string
        // resource.
        if (msgReceived.matches(".*datas.*")) {
            msgReceived = extractXmlValue("datas", msgReceived);
            msgReceived = AES.decrypt_AES3(msgReceived, context);
            Rc4Cipher rc4Cipher = new Rc4Cipher();
            finalValue = rc4Cipher.encrypt(msgReceived, context.getString(R.string.l));
        } else {
            // Without datas, the content of the data element is returned, or the empty string if
            // that element is missing.
            finalValue = extractXmlValue("data", msgReceived);
        }

        return finalValue;
    }

    public String extractXmlValue(String id, String xml) {
        String value = "";
        try {
            String initId = "<" + id + ">";
            String endId = "</" + id + ">";

            if (xml.contains(initId)) {
                // Uses the first start tag and the first end tag. If the end tag is missing or
                // comes before the start tag, substring throws, the catch logs it, and the empty
                // string is returned. Example: id data on "<data>ok</data>" yields "ok".
                value = xml.substring(xml.indexOf(initId) + initId.length(),
                        xml.indexOf(endId));
                // Triple vowels in the payload mark the lowercase accented vowels and are replaced
                // one vowel at a time, in this order.
                value = value.replace("aaa", "\u00e1");
                value = value.replace("eee", "\u00e9");
                value = value.replace("iii", "\u00ed");
                value = value.replace("ooo", "\u00f3");
                value = value.replace("uuu", "\u00fa");
            } else
                value = "";
        } catch (Exception exception) {
            logException(exception);
        }

        return value;
    }

    /**
     * Build carrier code
     *
     * @param carrier
     * @return String
     */
    public String getCarrierCode(MPosCarrier carrier) {
        // The four listed carriers map to 1 to 4. Any other value, null included, gets 1, the same
        // code as the first carrier.
        String carrierCode = "1";
        if (carrier == MPosCarrier.TELCEL) {
            carrierCode = "1";
        } else if (carrier == MPosCarrier.MOVISTAR) {
            carrierCode = "2";
        } else if (carrier == MPosCarrier.IUSACELL) {
            carrierCode = "3";
        } else if (carrier == MPosCarrier.UNEFON) {
            carrierCode = "4";
        }
        return carrierCode;
    }

    /**
     * Format
     *
     * @param amount
     * @return
     */
    public String formatAmount(String amount) {
        // Se normaliza la coma decimal a punto.
        if (amount.contains(","))
            amount = amount.replace(",", ".");
        // Example: "3,456" becomes "3.456" and formats to "3.46", and "7" becomes "7.00". The
        // replace on the next line undoes a comma printed by a locale with comma decimals.
        // Unparseable text throws NumberFormatException.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        amount = decimalFormat.format(Double.valueOf(amount));
        amount = amount.replace(",", ".");
        return amount;
    }


    /**
     * Return string currency code
     *
     * @param currency
     * @return String
     */
    public String getCurrencyCode(MPosCurrency currency) {
        // Reverses getCurrencyFromCode for the seven known currencies; null or any other value
        // yields "MXN".
        String currencyCode = "MXN";
        if (currency == MPosCurrency.EUR) {
            currencyCode = "EUR";
        } else if (currency == MPosCurrency.GBP) {
            currencyCode = "GBP";
        } else if (currency == MPosCurrency.CAD) {
            currencyCode = "CAD";
        } else if (currency == MPosCurrency.JPY) {
            currencyCode = "JPY";
        } else if (currency == MPosCurrency.AUD) {
            currencyCode = "AUD";
        } else if (currency == MPosCurrency.USD) {
            currencyCode = "USD";
        } else if (currency == MPosCurrency.MXN) {
            currencyCode = "MXN";
        }
        return currencyCode;
    }

    public MPosDCCTransaction buildLocalCurrencyDcc(String msgReceived, String amount) {
        MPosDCCTransaction mPosDCCTransaction = new MPosDCCTransaction();
        mPosDCCTransaction.setAmount(amount);

        // If the tag is missing, the code is the empty string and no currency name is set, because
        // only MXN and USD are given a name.
        String currencyCode = extractXmlValue("afil_nbCurrencyCode", msgReceived);

        mPosDCCTransaction.setCurrencyCode(currencyCode);

        mPosDCCTransaction.setCurrencySimbol("$");

        if (mPosDCCTransaction.getCurrencyCode().equals("MXN")) {
            mPosDCCTransaction.setCurrency("Mexican Pesos");
        } else
        if (mPosDCCTransaction.getCurrencyCode().equals("USD")) {
            mPosDCCTransaction.setCurrency("US Dollar");
        }

        // A local-currency transaction has no rate and a markup of zero.
        mPosDCCTransaction.setRate("");
        mPosDCCTransaction.setMarkup("0");
        mPosDCCTransaction.setMposDCCTypeTransaction(MPosDCCTypeTransaction.CURRENCY_LOCAL);

        return mPosDCCTransaction;
    }

    public MPosDCCTransaction buildForeignDcc(String msgReceived) {
        MPosDCCTransaction mPosDCCTransaction = new MPosDCCTransaction();
        mPosDCCTransaction.setCurrency(extractXmlValue("cc_nbCurrency", msgReceived));
        mPosDCCTransaction.setCurrencyCode(extractXmlValue("cc_nbCurrencyCode", msgReceived));
        if (mPosDCCTransaction.getCurrencyCode().equals("JPY")) {
            // Yen amounts are rounded up to a whole number, and String.valueOf keeps a trailing
            // .0, so "1234.2" becomes "1235.0". An empty or non-numeric amount throws
            // NumberFormatException here.
            mPosDCCTransaction.setAmount(String.valueOf(Math.ceil(Double.valueOf(extractXmlValue("amount", msgReceived)))));
        } else {
            mPosDCCTransaction.setAmount(extractXmlValue("amount", msgReceived));
        }
        // Only EUR, GBP and JPY get their own sign; every other code, USD and MXN included, keeps
        // $.
        String currencySimbol = "$";
        if (mPosDCCTransaction.getCurrencyCode().equals("EUR")) {
            currencySimbol = "\u20ac";
        } else if (mPosDCCTransaction.getCurrencyCode().equals("GBP")) {
            currencySimbol = "\u00A3";
        } else if (mPosDCCTransaction.getCurrencyCode().equals("JPY")) {
            currencySimbol = "\u00A5";
        }

        mPosDCCTransaction.setCurrencySimbol(currencySimbol);
        mPosDCCTransaction.setRate(extractXmlValue("rate", msgReceived));
        mPosDCCTransaction.setMarkup(extractXmlValue("nu_markup", msgReceived));

        mPosDCCTransaction.setMposDCCTypeTransaction(MPosDCCTypeTransaction.CURRENCY_FOREIGN);

        return mPosDCCTransaction;
    }

    public static String getCurrentDate() {
        String finalValue = "";
        String myFormatString = "dd/MM/yyyy";
        SimpleDateFormat myDateFormat = new SimpleDateFormat(myFormatString);
        // Get fecha actual
        Date myDate = new Date();
        // The date passes through a GregorianCalendar unchanged, so the result is the same as
        // formatting new Date() directly, as day/month/year in the default time zone.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(myDate);
        finalValue = myDateFormat.format(calendar.getTime());
        log("generateCurrentDate " + finalValue);
        return finalValue;
    }

    public static int minutesToSeconds(int minutes) {
        // The int multiplication wraps silently for minutes above 35791394 (Integer.MAX_VALUE /
        // 60). Example: 5 gives 300.
        int seconds = minutes * 60;
        log("minutes to seconds " + seconds);
        return seconds;
    }

}
