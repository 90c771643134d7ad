package mx.com.telvinix.mitcontroller.controller;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import mx.com.telvinix.mitcontroller.enums.Permissions;
import mx.com.telvinix.metlife.PermissionCallback;

/**
 * Actividad encargada de gestionar la solicitud de permisos necesarios para el correcto
 * funcionamiento del SDK
 */
public class MITActivityPermissions extends AppCompatActivity {

    /**
     * Request codes come back in onRequestPermissionsResult and tell which request finished: 100
     * for two permissions, 101 for one.
     */
    private static final int PERMISSIONS_REQUEST_GENERAL = 100;  // Solicitud de permisos generales
    private static final int PERMISSIONS_REQUEST_AUDIO = 101;  // Solicitud de permsos de audio
    /**
     * Static so that the throwaway instance created in MITController.startPermissionActivity can
     * pass the callback to the instance the system builds from the intent. Only one callback is
     * held at a time, and a later controller replaces it.
     */
    public static PermissionCallback callback;  // Callback donde se regrearán los resultados obtenidos
    public String action;  // Acción que se realizará al solicitar permisos

    /**
     * Constructor vacío
     */
    public MITActivityPermissions(){}

    /**
     * Metodo encargado de iniciar el proceso de la solicitud de permisos
     * @param savedInstanceState Guarda los datos de la instancia de la actividad
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtenemos la acción que realizará la actividad
        Intent intent = getIntent();
        if(intent != null) {
            // The "action" extra is written by MITController.startPermissionActivity. Only
            // "general" and "audio" start a request; any other value starts none.
            action = intent.getStringExtra("action");

            // Procedemos a solicitar los permisos de acuerdo a la acción a realizar por la actividad
            if (action.equals("general"))
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_GENERAL);
            else if(action.equals("audio"))
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_AUDIO);
        }
    }

    /**
     * Metodo sobreescrito que se ejecuta despues de la solicitud de permisos, en donde se obtendrán
     * los resultados (aceptación o negación de permisos)
     * @param requestCode Código que identifica la solicitud de permisos (100 = generales, 101 = de audio)
     * @param permissions Permisos solicitados.
     * @param grantResults Resultados de la operación de aceptación o negación de los permisos
     * concedidos
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Procedemos a leer el resultado de la solicitud de permisos
        try {
            // With no callback set, no result is reported and the activity is not finished.
            if(callback != null) {

                // Verificamos si el código de la solicitud de permisos es la de permisos generales
                if (requestCode == PERMISSIONS_REQUEST_GENERAL) {
                    // True only when both results are granted. Index 0 is READ_PHONE_STATE and
                    // index 1 is ACCESS_FINE_LOCATION, in the order requested in onCreate. An
                    // empty array, as delivered when the request is interrupted, counts as denied.
                    boolean status;

                    // Verificamos que se hayan aceptado los permisos
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        status = true;
                    else
                        status = false;

                    // Regresamos el resultado del proceso de solicitud de permisos
                    callback.onPermissionResult(status, Permissions.GENERAL);
                    // The activity exists only to host the request, so it closes once the result
                    // is handed on.
                    finish();
                }

                // Verificamos si el código de la solicitud de permisos es la de permisos de audio
                else if (requestCode == PERMISSIONS_REQUEST_AUDIO) {
                    // Only grantResults[0] is checked, because RECORD_AUDIO is the single
                    // permission in this request.
                    boolean status;

                    // Verificamos que se hayan aceptado los permisos
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        status = true;
                    else
                        status = false;

                    // Regresamos el resultado del proceso de solicitud de permisos
                    callback.onPermissionResult(status, Permissions.AUDIO);
                    finish();
                }
            }
        }catch (Exception e){
            // Any exception thrown while reporting, including one from the callback, is caught
            // here and not rethrown.
            if (e.getMessage() != null) {
                e.getMessage();
            }
        }
    }

    /**
     * Envía en parametro interno el callback de donde se regresarán los resultados obtenidos
     * @param callbackPar El callback qu eimplementa el PermissionCallback
     */
    public MITActivityPermissions(PermissionCallback callbackPar){
        callback = callbackPar;
    }
}
