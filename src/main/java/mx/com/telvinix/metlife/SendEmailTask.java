/*
 * Builds the form body on a worker thread in doInBackground and hands the joined answer to
 * onPostExecute on the main thread, which picks onSuccess or onError. Any exception clears what
 * was read, so a failed send and an empty answer both reach the callback as MIT_E002.
 */
package mx.com.telvinix.metlife;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

/**
 * Sends the token list to the mail gateway: a form POST of the recipient ("email") and the CSV file
 * in base64 ("csv"), under the caller's User-Agent. The gateway answers "OK" when the mail is sent
 * and the reason otherwise; an empty answer is MIT_E002.
 */
public class SendEmailTask extends AsyncTask<Void, Void, String> {

    private final String email;
    private final byte[] csv;
    private final String userAgent;
    private final String url;
    private final ResultCallback callback;

    public SendEmailTask(String email, byte[] csv, String userAgent, String url, ResultCallback callback) {
        this.email = email;
        // The array is held by reference, so a change by the caller before the task runs reaches
        // the sent file.
        this.csv = csv;
        this.userAgent = userAgent;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // With null the connection keeps its default User-Agent.
            if (userAgent != null)
                connection.setRequestProperty("User-Agent", userAgent);

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            // NO_WRAP keeps the base64 on one line, and URLEncoder then escapes its '+', '/' and
            // '=' so the form decoder gets them back unchanged.
            writer.write("email=" + URLEncoder.encode(email, "UTF-8") + "&csv="
                    + URLEncoder.encode(Base64.encodeToString(csv, Base64.NO_WRAP), "UTF-8"));
            writer.close();

            // getInputStream throws on an HTTP error status, so a 4xx or 5xx reason text ends in
            // the catch and comes out empty.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null)
                response.append(line);

            reader.close();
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
