package app.payment;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import app.util.MposHelper;
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;

/**
 * Posts an XML payment request to the host and returns the result on the callback
 */
public class PaymentPostTask extends AsyncTask<Void, Void, String> {

    private static final String serverContext = "/mpgsWeb/paymentRequestMAction.action";
    private final String xml;
    private final String server;
    private final PaymentCallback callback;

    public PaymentPostTask(String xml, String server, PaymentCallback callback) {
        MposHelper.log("Se somete post \n" + server + "\n" + xml);
        this.xml = xml;
        this.server = server;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        StringBuilder response = new StringBuilder();
        try {
            URLConnection connection = new URL(server + serverContext).openConnection();
            connection.setDoOutput(true);
            try (OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream())) {
                wr.write(xml);
                wr.flush();
            }
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
            }
        } catch (Exception ex) {
            MposHelper.logException(ex);
        }
        return response.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        MposHelper.log("PaymentPostTask response " + response);
        // Empty response
        if (response.equals("")) {
            callback.onError(MPosErrorMessage.MPOS_E002);
            return;
        }
        // Server error
        if (response.contains("Ha ocurrido un error al procesar su solicitud.")) {
            callback.onError(MPosErrorMessage.MPOS_E003);
            return;
        }
        callback.onResponse(response);
    }
}
