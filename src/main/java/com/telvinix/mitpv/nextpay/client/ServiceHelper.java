package com.telvinix.mitpv.nextpay.client;

import android.os.AsyncTask;

import com.telvinix.mitpv.nextpay.utilities.Utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import mx.com.telvinix.mposintegration.enums.MPosErrorMessage;
import mx.com.telvinix.mposintegration.utilities.Constants;

/**
 * Clase para llamar al los servicios post y retornar el resultado
 */
public class ServiceHelper extends AsyncTask implements Constants {

    String xml;
    String serverContext = "/mpgsWeb/paymentRequestMAction.action";
    ServiceResponse serviceResponse;
    String response;
    String server;

    /**
     * Instances a ServiceHelper with initial parameters
     *
     * @param xml             envelop
     * @param server          (endPoint)
     * @param serviceResponse interface to return
     */
    public ServiceHelper(String xml, String server, ServiceResponse serviceResponse) {
        Utilities.INSTANCE.showLog("Se somete post \n" + server + "\n" + xml);
        this.xml = xml;
        this.server = server;
        this.serviceResponse = serviceResponse;
        this.response = "";
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        //VARIABLES
        URL url;
        URLConnection connection;
        OutputStreamWriter wr = null;
        BufferedReader rd = null;
        try {
            Utilities.INSTANCE.showLog("Conexión Normal");
            url = new URL(server + serverContext);//Crea la URL
            connection = url.openConnection();//Crea la conexión
            connection.setDoOutput(true);//Con Output

            wr = new OutputStreamWriter(connection.getOutputStream());//Escritura
            wr.write(xml);//Se escribe la información
            wr.flush();

            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            while ((line = rd.readLine()) != null) {//Mientras exista información
                response += line;//Agrega la información
            }
        } catch (Exception ex) {//Captura de excepciones
            Utilities.INSTANCE.showLog(ex);
            response = "";//Se descarta la respuesta incompleta
        } finally {
            try {
                if (wr != null)
                    wr.close();
            } catch (Exception ex) {
                Utilities.INSTANCE.showLog(ex);
            }
            try {
                if (rd != null)
                    rd.close();
            } catch (Exception ex) {
                Utilities.INSTANCE.showLog(ex);
            }
        }

        return null;
    }

    /**
     * Recibe la respuesta o un error del servidor.
     *
     * @param o resultado de doInBackground
     */
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        //Respuesta vacía
        Utilities.INSTANCE.showLog("ServiceHelper response " + response);
        if (response.equals("")) {
            serviceResponse.onServerError(MPosErrorMessage.MPOS_E002);
            return;
        }
        //Error del servidor
        if (response.contains("Ha ocurrido un error al procesar su solicitud.")) {
            serviceResponse.onServerError(MPosErrorMessage.MPOS_E003);
            return;
        }
        //Se regresa la respuesta
        serviceResponse.onServerResponse(response);

    }
}
