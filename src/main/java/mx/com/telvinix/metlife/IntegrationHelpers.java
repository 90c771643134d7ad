package mx.com.telvinix.metlife;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.util.MposHelper;
import mx.com.telvinix.mitcontroller.enums.MITEnvironment;

/**
 * Helpers of the MIT layer. What it shares with the MPos layer (e-mail check, network check, tag
 * extraction, amount format) is MposHelper's.
 */
public final class IntegrationHelpers {

    public static boolean isValidEmail(String email) {
        return MposHelper.isValidEmail(email);
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("[0-9]{10}");
    }

    public static boolean isNetworkAvailable(Context context) {
        return new MposHelper().isNetworkAvailable(context);
    }

    /**
     * Host of the environment, under which RequestTask puts each REST function's path.
     */
    public static String getBaseUrl(MITEnvironment environment) {
        String baseUrl = "https://secure.payments.example";

        if (environment == MITEnvironment.DEV) {
            baseUrl = "https://dev.payments.example";
        } else if (environment == MITEnvironment.QA || environment == MITEnvironment.UAT) {
            baseUrl = "https://qa.payments.example";
        } else if (environment == MITEnvironment.ALT) {
            baseUrl = "https://alt.payments.example";
        }

        return baseUrl;
    }

    /**
     * Address of the "xml=<mpgs>" actions, the one the MPos layer posts to.
     */
    public static String getServerUrl(MITEnvironment environment) {
        return getBaseUrl(environment) + "/mpgsWeb/paymentRequestMAction.action";
    }

    /**
     * Text between the first {@code <tag>} and {@code </tag>}, "" when absent.
     */
    public static String extractTagValue(String tag, String xml) {
        return new MposHelper().extractXmlValue(tag, xml);
    }

    /**
     * A server date, yyyy-MM-dd, as dd/MM/yyyy; any other text is returned as it is.
     */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static String formatAmount(String amount) {
        return new MposHelper().formatAmount(amount);
    }
}
