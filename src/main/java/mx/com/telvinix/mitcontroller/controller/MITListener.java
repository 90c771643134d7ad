package mx.com.telvinix.mitcontroller.controller;

import java.util.ArrayList;

import mx.com.telvinix.mitcontroller.beans.BeanBanTransaction;
import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionData;
import mx.com.telvinix.mitcontroller.beans.BeanBusinessLine;
import mx.com.telvinix.mitcontroller.beans.BeanNextPayTransaction;
import mx.com.telvinix.mitcontroller.beans.BeanPolicyStatus;
import mx.com.telvinix.mitcontroller.beans.BeanPromotions;
import mx.com.telvinix.mitcontroller.beans.BeanToken;
import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.beans.MITHelperLogin;
import mx.com.telvinix.mitcontroller.beans.MitVerification;
import mx.com.telvinix.mitcontroller.enums.MITCardType;

/**
 * Listener que gestionará todas las respuestas de las peticiones que se hacen al SDK
 */
public interface MITListener {

    /**
    Metodo sobreescrito el cual devolverá el resultado de la validación e identificación del Error.
     * @param error
     */
    void onMITError(MITError error);

    /**
     * Unlike most results here, this one carries no MITError parameter. The interface has no
     * default methods, so adding a method here breaks every implementation.
     */
    void onReturnBanTransactions(ArrayList<BeanBanTransactionData> returnData);

    /**
     * Metodo sobreescrito el cual devolverá el resultado de la tokenización de la tarjeta
     * @param response token de la tarjeta
     * @param mError En caso de haber un fallo, dentro del atributo error(tipo MITError)
     * se contiene el mensaje de error.
     */
    void onTokenCardResult(BeanToken response, MITError mError);


    /**
     * Metodo sobreescrito el cual devolverá el resultado de la consulta del tipo de tarjeta
     * @param cardType valor que devuelve el tipo de tarjeta al buscar con su BIN.
     * @param mError
     */
    void onReturnCardType(MITCardType cardType, MITError mError);


    /**
     * Metodo sobreescrito el cual devolverá el resultado de la consulta de transacciones de Nextpay
     * @param returnListNextPayTransactions vector de transacciones y sus respectivos datos.
     * @param mError En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onReturnListNextPayTransactions(ArrayList<BeanNextPayTransaction> returnListNextPayTransactions, MITError mError);


    /**
     * Metodo sobreescrito el cual devolverá el resultado del pago ban
     * @param onDoBanPayment transaccion ban y sus respectivos datos.
     * @param mError En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onReturnBanPayment(BeanBanTransaction onDoBanPayment, MITError mError);


    /**
     * Listener el cual recibe el resultado de la validación del CLABE interbancario
     *
     * @param validateValue       resultado de la validación
     * @param mError              En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onReturnValidatedAccount(Boolean validateValue, MITError mError);

    /**
     * Result of MITController.validateBanMaxAmount. Boolean is boxed, so implementations should
     * check it for null before unboxing it.
     */
    void onReturnBanMaxAmount(Boolean banMaxAmountResponse, MITError mError);

    /**
     * @param success
     * @param reference
     * @param mError         En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onReturnSetTokenInfo(boolean success, String reference, MITError mError);

    /**
     * El metodo devuelve la información relacionada a la poliza en Policy Object
     *
     * @param policyObject objeto recibido donde se encuentra la información relacionada al pago
     * @param mError       En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onValidatePolicyResponse(BeanPolicyStatus policyObject, MITError mError);


    /**
     * Result of MITController.doLogin. Like the other results, it pairs the response object with
     * an MITError, so implementations should check both.
     */
    void onDoLoginResult(MITHelperLogin mitHelperLogin, MITError mError);

    /**
     * Método que recibe la respuesta del servidor a la validación de la recuperación de contraseña.
     *
     * @param bean respuesta proporcionada por el servidor.
     * @param error         En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onValidatePasswordRecoveryResponse(MitVerification bean, MITError error);


    /**
     * Metodo que recibe la respuesta del servidor a la verificación del código.
     *
     * @param resentCode       respuesta proporcionada por el servidor.
     * @param mError             En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onValidateVerificationCodeResponse(boolean resentCode, MITError mError);

    /**
     *
     * @param beanBusinessLine
     * @param mError   En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onReturnNextPayBusinessLine(ArrayList<BeanBusinessLine> beanBusinessLine, MITError mError);


    /**
     *
     * @param beanPromotions
     * @param mError   En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onReturnNextPayPromotions(ArrayList<BeanPromotions> beanPromotions, MITError mError);

    /**
     *
     * @param limitPayDate
     * @param mError   En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onReturnNextPayLimitPaymentDate(String limitPayDate, MITError mError);

    /**
     *
     * @param deleteTransaction
     * @param mError   En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onDeleteNextPayTransaction(boolean deleteTransaction, MITError mError);

    /**
     * @param success indica si el envío del correo con los Tokens fue exitoso.
     * @param mError   En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onEmailTokenResult(boolean success, MITError mError);

    /**
     *
     * @param rsaPublicKey
     * @param mError   En caso de haber un fallo, dentro del atributo error(tipo MITError) se contiene el mensaje de error.
     */
    void onRSAPublicKeyResult(String rsaPublicKey, MITError mError);

    /**
     * Devuelve el estatus de el usuario al hacer reset de su contraseña
     */
    void onResetPasswordResponse(boolean passwordSuccess, MITError error);
}
