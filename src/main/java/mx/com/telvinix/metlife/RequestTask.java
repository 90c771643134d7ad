package mx.com.telvinix.metlife;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import mx.com.telvinix.mitcontroller.enums.MITEnvironment;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITFunctionName;

/**
 * POSTs a body and hands the response to the callback. With no function the body goes to url as
 * it is (the "xml=<mpgs>" actions, the login and tokenize forms). With a function it goes to that
 * function's REST path under url (IntegrationHelpers.getBaseUrl), as JSON, with the OAuth bearer
 * token; GET_OAUTH_TOKEN sends the client-credentials form and no token. Error answers (HTTP 4xx
 * or 5xx) are passed on as responses, since the callbacks read their "error" fields. An empty
 * response is MIT_E002.
 */
public class RequestTask extends AsyncTask<Object, Void, String> {

    private final String body;
    private final String url;
    private final MITFunctionName function;
    private final String token;
    private final ResultCallback callback;

    public RequestTask(String body, String url, MITFunctionName function, MITEnvironment environment,
                       String token, ResultCallback callback) {
        this.body = body;
        this.url = function == null ? url : url + getPath(function);
        this.function = function;
        this.token = token;
        this.callback = callback;
    }

    /**
     * REST path of each function under the base url.
     */
    public static String getPath(MITFunctionName function) {
        switch (function) {
            case GET_OAUTH_TOKEN:
                return "/oauth/token";
            case SET_TOKEN_INFO:
                return "/api/token/info";
            case VALIDATE_POLICY:
                return "/api/policy/validate";
            case VALIDATE_PASSWORD_RECOVERY:
                return "/api/password/recovery";
            case VALIDATE_OTP_CODE:
                return "/api/password/otp";
            case VALIDATE_BIN:
                return "/api/bin/validate";
            case VALIDATE_CREDIT_POSITION:
                return "/api/account/credit-position";
            case VALIDATE_CORP_ACCOUNT:
                return "/api/account/corporate";
            case VALIDATE_BIN_BAN:
                return "/api/bin/ban";
            case GET_BAN_TRANSACTIONS:
                return "/api/ban/transactions";
            case INSERT_BAN_PAYMENT:
                return "/api/ban/payment";
            case VALIDATE_ACCOUNT_NUMBER:
                return "/api/account/validate";
            case VALIDATE_ACCOUNT_AMOUNT:
            default:
                return "/api/account/amount";
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            if (function == MITFunctionName.GET_OAUTH_TOKEN || function == null)
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            else
                connection.setRequestProperty("Content-Type", "application/json");

            if (token != null && !token.isEmpty())
                connection.setRequestProperty("Authorization", "Bearer " + token);

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(body);
            writer.close();

            InputStream stream = connection.getResponseCode() >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();

            if (stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line;

                while ((line = reader.readLine()) != null)
                    response.append(line);

                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setLength(0);
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return response.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        if (response.isEmpty())
            callback.onError(MITErrorMessage.MIT_E002);
        else
            callback.onSuccess(response);
    }
}
