package mx.com.telvinix.mitcontroller.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import mx.com.telvinix.mitcontroller.R;
import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionRequest;
import mx.com.telvinix.mitcontroller.beans.BeanToken;
import mx.com.telvinix.mitcontroller.enums.MITEnvironment;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;
import mx.com.telvinix.mitcontroller.enums.MITNextPayOptions;
import mx.com.telvinix.mitcontroller.enums.MitResetPasswordType;
import mx.com.telvinix.mitcontroller.enums.NpPaymentMode;
import mx.com.telvinix.mitcontroller.enums.NpReferenceType;
import mx.com.telvinix.mitcontroller.enums.Permissions;
import mx.com.telvinix.metlife.MPosIntegration;
import mx.com.telvinix.metlife.PermissionCallback;
import mx.com.telvinix.metlife.Reserved;
import mx.com.telvinix.metlife.Utilities;
import mx.com.telvinix.metlife.AccountValidationStart;
import mx.com.telvinix.metlife.BanMaxAmountHandler;

/**
 * Facade over MPosIntegration. Every public operation forwards to helper only when helper is not
 * null. helper stays null on a device detected as rooted, or until the general permissions are
 * granted. Calls made before then are dropped and the listener gets no callback.
 */
public class MITController implements PermissionCallback {

    public MPosIntegration helper;
    public Context context;
    public MITListener listener;
    private Reserved rootUtilities;
    private Utilities utilities;
    private MITEnvironment environment;

    /**
     * Constructor del SDK.
     *
     * @param context    Contexto desde donde se inicia el SDK.
     * @param listener   Listener al cual se vinculará el MITEnvironment.
     * @param enviroment Ambientes que tiene el MITEnvironment (DEV, QA, PROD).
     */
    public MITController(Context context, MITListener listener, MITEnvironment enviroment) {

        // Enviamos el contexto al parametro interno contexto
        if (context != null)
            this.context = context;

        // Enviamos el listener y el ambiente a los atributos privados para ser usados en clases externas
        this.listener = listener;
        // The environment is kept so that helper can still be built later, in onPermissionResult,
        // once permissions arrive.
        this.environment = enviroment;

        // Instanciamos nuevos helpers
        rootUtilities = new Reserved();
        utilities = new Utilities();

        // Verificamos que el smartphone del usuario no cuente con privilegios de root
        String buildTags = Build.TAGS;
        // && binds tighter than ||, so the Superuser.apk check runs even when Build.TAGS is null.
        if (buildTags != null && buildTags.contains("test-keys") || new File("/system/app/Superuser.apk").exists()) {

            // Mostrar un cuadro de dialogo con en mensaje de root
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, with one accept button and no handler, so the dialog only
                // informs. The SDK stays disabled afterwards.
                builder.setCancelable(false);
                builder.setTitle(context.getString(R.string.app_name));
                builder.setMessage(context.getString(R.string.mt_alert_rooted));
                builder.setPositiveButton(context.getString(R.string.mt_button_accept), null);
                builder.show();
            }

            // With helper null, every operation of this instance is a no-op.
            helper = null;  // Matamos el helper
        }

        // Buscamos por archivos comunes en un telefono que tiene habilitado los privilegios de root
        else {
            // Known su locations. Any one that exists marks the device as rooted.
            final String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};

            boolean rootedDevice = false;

            for (String path : paths) {
                if (new File(path).exists()) {
                    rootedDevice = true;
                    break;
                }
            }

            // The shell lookup runs only when no su file was found. Any output line means which
            // located su.
            if (!rootedDevice) {
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String s = in.readLine();

                    // A null first line means which printed nothing, so su was not found.
                    if (s != null)
                        rootedDevice = true;
                } catch (Throwable e) {
                    // Si el comando falla se considera que el smartphone no esta rooteado
                } finally {
                    // The process is destroyed on every path. It is still null here if exec threw.
                    if (process != null)
                        process.destroy();
                }
            }

            // El smartphone no esta rooteado
            if (!rootedDevice) {

                // Verificamos que las aplicación tenga todos los permisos necesarios
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    startPermissionActivity("general");
                else
                    helper = new MPosIntegration(context, listener, environment);   // Inicializamos el helper con los permisos generales necesarios
            }

            // El smartphone esta rooteado
            else {

                // Mostrar un cuadro de dialogo con en mensaje de root
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(context.getString(R.string.app_name));
                    builder.setMessage(context.getString(R.string.mt_alert_rooted));
                    builder.setPositiveButton(context.getString(R.string.mt_button_accept), null);
                    builder.show();
                }

                helper = null;  // Matamos el helper
            }
        }

    }

    /**
     * Manda a inicar la Activity para el llamado de permisos
     *
     * @param action Acción que realizará la actividad de permisos
     */
    private void startPermissionActivity(String action) {
        // The instance is built only to set MITActivityPermissions' static callback and is then
        // discarded. The system creates the real activity from the intent, and the result comes
        // back through onPermissionResult.
        new MITActivityPermissions(this);
        // The extra key "action" must match the key MITActivityPermissions reads.
        Intent intent = new Intent(context, MITActivityPermissions.class).putExtra("action", action);
        context.startActivity(intent);
    }


    /**
     * Metodo sobreescrito que se ejecuta despues de la solicitud de permisos, en donde se
     * obtendrán los resultados (aceptación o negación de permisos)
     *
     * @param status     si el usuario acepto o negó lo permisos requeridos
     * @param permission enum que identifica que tipo de permisos
     */
    @Override
    public void onPermissionResult(boolean status, Permissions permission) {
        // Only GENERAL results are handled here; AUDIO results are ignored. On denial a dialog is
        // shown and helper stays null. On grant helper is created, so operations work only from
        // then on.
        if (permission == Permissions.GENERAL) {
            if (!status) {
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(context.getString(R.string.app_name));
                    builder.setMessage(context.getString(R.string.mt_alert_general_permissions));
                    builder.setPositiveButton(context.getString(R.string.mt_button_accept), null);
                    builder.show();
                }
            } else
                helper = new MPosIntegration(context, listener, environment);   // Inicializamos el helper con los permisos generales necesarios
        }
    }

    /**
     * Permite iniciar el proceso de tokenizado de la tarjeta
     *
     * @param tokenReference Referencia del token
     * @param cardNumber     Número de tarjeta
     */
    public void doTokenizeCard(final String tokenReference, final String cardNumber) {
        // Same guard as every other operation: without helper nothing is sent and no callback
        // follows.
        if (helper != null)
            helper.tokenizeCard(cardNumber, tokenReference);
    }

    /**
     * Valida que el CLABE interbancario contenga 18 dígitos
     *
     * @param accountNumber CLABE interbancario
     */
    public void validateBankAccountNumber(final String accountNumber) {
        // This check is local and makes no server call, yet it still does nothing unless helper
        // exists.
        if (helper != null) {
            // The outcome is reported through this AccountValidationStart, which is given this
            // controller.
            AccountValidationStart accountValidation = new AccountValidationStart(this, accountNumber);
            MITErrorMessage errorMessage = null;
            // Validamos que el CLABE interbancario contenga 18 caracteres
            if (accountNumber == null || !accountNumber.matches("^\\d{18}$")) {
                errorMessage = MITErrorMessage.MIT_E151;
            }
            if (errorMessage == null)
                accountValidation.onValidationResult(true, null);
            else
                accountValidation.onValidationResult(false, MITErrorMessage.getError(helper.context, errorMessage));
        }
    }

    /**
     * Permite consultar la información relacionada a una tarjeta, solo se necesita enviar los primeros 6 dígitos de la tarjeta
     * misma información que será devuelta mediante el callback
     *
     * @param cardBin Digitos Iniciales de la tarjeta
     */
    public void getCardType(final String cardBin) {
        if (helper != null)
            helper.getCardType(cardBin);
    }


    /**
     * Inicia la validación del monto máximo de transaccion
     *
     * @param amount        Monto total a pagar
     * @param accountNumber CLABE interbancario
     */
    public void validateBanMaxAmount(final String amount, final String accountNumber) {

        // The BanMaxAmountHandler receives this controller along with the request.
        if (helper != null)
            helper.validateBanMaxAmount(amount, accountNumber, new BanMaxAmountHandler(this));
    }


    /**
     * Retorna el flujo a ser seguido por el pago
     *
     * @param policy
     * @param reference
     */
    public void validatePolicy(final String policy, final String reference) {
        if (helper != null)
            helper.validatePolicy(policy, reference);
    }

    /**
     * @param paymentToken
     * @param sessionToken
     * @param bankId
     * @param accountNumber
     * @param accountHolderName
     * @param amount
     */
    public void doBanPayment(final String paymentToken, final String accountNumber,
                             final String bankId, final String accountHolderName, String amount,
                             String sessionToken, String urlRetorno, NpReferenceType referenceType,
                             String reference, NpPaymentMode paymentMode) {
        if (helper != null)
            helper.sendBanPayment(new BeanBanTransactionRequest(paymentToken, accountNumber, bankId, accountHolderName, amount, sessionToken, urlRetorno, reference, referenceType, paymentMode));
    }

    /**
     * Consulta las transacciones de ban
     *
     * @param username
     */
    public void getBanTransactions(final String username) {
        if (helper != null)
            helper.getBanTransactions(username);
    }

    /**
     * Inicializamos y enviamos las acciones a realizar con el sistema de GETTOKEN
     *
     * @param pan
     * @param reference
     * @param expirationMonth
     * @param expirationYear
     */
    public void setTokenInfo(final String pan, final String reference, final String expirationMonth, final String expirationYear) {
        if (helper != null)
            helper.setTokenInfo(pan, reference, expirationMonth, expirationYear);
    }

    /**
     * Permite obtener todas las lineas de negocio vigentes y sus mensualidades vigentes
     */
    public void getNextPayBusinessLine() {
        if (helper != null)
            helper.getNextPayBusinessLine();
    }


    /**
     * Permite obtener las transacciones de Nextpay
     * @param option  Opción de consulta
     * @param company Empresa
     */
    public void getNextPayTransactions(final MITNextPayOptions option, final String company) {
        if (helper != null)
            helper.getNextPayTransactions(option, company);
    }


    /**
     * Método para solicitar el reseteo de la contraseña
     *
     * @param user
     * @param email
     * @param resetType
     * @param references
     */
    public void resetPassword(String user, String email, MitResetPasswordType resetType, final String references) {
            if (helper != null) {
                helper.resetPassword(user, email, resetType, references);
            }
    }


    /**
     * Metodo para enviar los correos con los tokens
     *
     * @param from
     * @param tokens
     * @param emailDestination
     */
    public void sendTokensEmail(String from, ArrayList<BeanToken> tokens, String emailDestination) {
        if (helper != null)
            helper.sendTokenListByEmail(emailDestination, tokens, from);
    }

    /**
     * Elimina la transaccion de Nextpay
     * @param transactionId id de la transaccion
     * @param company       empresa
     */
    public void deleteNextPayTransaction(String transactionId, String company) {
        if (helper != null)
            helper.deleteNextPayTransaction(transactionId, company);
    }


    /**
     * Metodo para verificar el codigo ingresado
     *
     * @param phone numero de telefono
     * @param code  codigo OTP a verificar
     */
    public void validateOtpCode(String phone, String code) {
        if (helper != null)
            helper.validateVerificationCode(phone, code);
    }

    /**
     * Consulta las promociones de Nextpay
     */
    public void getNextPayPromotions() {
        if (helper != null)
            helper.getNextPayPromotions();
    }

    /**
     * Consulta la fecha limite de pago de Nextpay
     */
    public void getNextPayLimitPaymentDate() {
        if (helper != null)
            helper.getNextPayLimitPaymentDate();
    }

    /**
     * Consulta la llave publica RSA
     */
    public void getRSAPublicKey() {
        if (helper != null)
            helper.getRSAPublicKey();
    }

    /**
     * Inicia sesion del usuario
     * @param user usuario
     * @param password contraseña
     */
    public void doLogin(String user, String password) {
        if (helper != null)
            helper.doLogin(user, password);
    }

    /**
     * @param email
     * @param phone
     */
    public void validatePasswordRecovery(String email, String phone) {
        if (helper != null)
            helper.validatePasswordRecovery(email, phone);
    }
}
