/*
 * Parses the reply of the payment insert with Gson into a BeanBanTransaction, normalizes its date
 * fields, and reports it to the controller's listener through onReturnBanPayment. Status "OK"
 * marks the transaction PENDING and reports no error. Any other status reports the parsed result
 * together with an MIT_E003 error carrying the server's message. A null parse result, malformed
 * JSON or a transport error reports a null transaction with an error.
 */
package mx.com.telvinix.metlife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.BeanBanTransaction;
import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITBanStatus;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

public final class BanPaymentResultCallback implements ResultCallback {
    //<editor-fold defaultstate="collapsed" desc="Initial configuration">
    public final BanPaymentTokenCallback paymentStep;
    //</editor-fold>

    public BanPaymentResultCallback(BanPaymentTokenCallback paymentStep) {
        this.paymentStep = paymentStep;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            Gson gson = new Gson();
            BeanBanTransaction banResult = gson.fromJson(result, BeanBanTransaction.class);
            // Gson returns null for an empty body, so this check guards the field access below.
            if (banResult == null) {
                paymentStep.controller.listener.onReturnBanPayment(null, MITErrorMessage.getError(paymentStep.controller.context, MITErrorMessage.MIT_E003));
                return;
            }

            if (banResult.getTransaction() != null) {
                if (banResult.getTransaction().getRequestDate() != null) {
                    // A value of the form "<date> <time>" is split at the space: the date part is
                    // reformatted by IntegrationHelpers.formatDate and the time part goes to the
                    // time field. Any other shape, with no space or more than one, is copied
                    // unchanged into the time field, and the request date keeps it too.
                    String[] sections = banResult.getTransaction().getRequestDate().split(" ");

                    if (sections.length == 2) {
                        banResult.getTransaction().setRequestDate(IntegrationHelpers.formatDate(sections[0]));
                        banResult.getTransaction().setRequestTime(sections[1]);
                    } else
                        banResult.getTransaction().setRequestTime(banResult.getTransaction().getRequestDate());
                }

                if (banResult.getTransaction().getDate() != null) {
                    // The same split is applied to the date field, filling date and time.
                    String[] sections = banResult.getTransaction().getDate().split(" ");

                    if (sections.length == 2) {
                        banResult.getTransaction().setDate(IntegrationHelpers.formatDate(sections[0]));
                        banResult.getTransaction().setTime(sections[1]);
                    } else
                        banResult.getTransaction().setTime(banResult.getTransaction().getDate());
                }
            }

            // Stays null when the status is null or "OK", so a missing status counts as success.
            String errorDescription = null;

            if (banResult.getStatus() != null) {
                switch (banResult.getStatus()) {
                    case "OK":
                        errorDescription = null;
                        break;
                    default:
                        // Any status other than "OK" takes the server message as the description.
                        // If that message is null, the reply still takes the success path below.
                        errorDescription = banResult.getMessage();
                        break;
                }
            }

            if (errorDescription == null) {
                // PENDING is set only when a transaction object came back; the bean is passed on
                // either way.
                if (banResult.getTransaction() != null)
                    banResult.getTransaction().setMitStatus(MITBanStatus.PENDING);
                paymentStep.controller.listener.onReturnBanPayment(banResult, null);
            } else {
                // The stock MIT_E003 error gets its description replaced by the server message,
                // and the parsed bean is still delivered alongside it.
                MITError mistakeError = MITErrorMessage.getError(paymentStep.controller.context, MITErrorMessage.MIT_E003);
                mistakeError.setDescription(errorDescription);
                paymentStep.controller.listener.onReturnBanPayment(banResult, mistakeError);
            }
        } catch (JsonSyntaxException ex) {
            // Malformed JSON yields a null transaction and MIT_E003.
            ex.printStackTrace();
            paymentStep.controller.listener.onReturnBanPayment(null, MITErrorMessage.getError(paymentStep.controller.context, MITErrorMessage.MIT_E003));
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        Objects.toString(MITErrorMessage.getError(paymentStep.controller.context, error));
        // Transport failures deliver no transaction, only the expanded error.
        paymentStep.controller.listener.onReturnBanPayment(null, MITErrorMessage.getError(paymentStep.controller.context, error));
    }
}
