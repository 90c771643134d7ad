/*
 * Turns the transaction-list reply into a list of BeanBanTransactionData and hands it to the
 * controller's listener through onReturnBanTransactions. Each entry has its request date and date
 * strings split into date and time, its status code mapped to APPROVED, DECLINED or PENDING, and
 * its amount reformatted. Blank replies, malformed JSON and transport errors go to onMITError
 * instead.
 */
package mx.com.telvinix.metlife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionData;
import mx.com.telvinix.mitcontroller.enums.MITBanStatus;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

public final class BanTransactionsResultCallback implements ResultCallback {
    public final BanTransactionsTokenCallback tokenStep;

    public BanTransactionsResultCallback(BanTransactionsTokenCallback tokenStep) {
        this.tokenStep = tokenStep;
    }

    @Override
    public final void onSuccess(String result) {
        // Checked before parsing because Gson returns null for a null or blank body, and the loop
        // below would then fail on it.
        if (result == null || result.trim().isEmpty()) {
            tokenStep.controller.listener.onMITError(MITErrorMessage.getError(tokenStep.controller.context, MITErrorMessage.MIT_E003));
            return;
        }

        Gson gson = new Gson();
        ArrayList<BeanBanTransactionData> transactions;
        // The TypeToken subclass carries the generic list type, which a plain class literal cannot
        // express for Gson.
        Type listType = new BanTransactionListType().getType();

        try {
            transactions = gson.fromJson(result, listType);

            for (int i = 0; i < transactions.size(); i++) {
                BeanBanTransactionData transaction = transactions.get(i);

                if (transaction.getRequestDate() != null) {
                    // A "<date> <time>" value is split at its single space into a formatted date
                    // and a time. Any other shape is copied whole into the time field.
                    String[] sections = transaction.getRequestDate().split(" ");

                    if (sections.length == 2) {
                        transaction.setRequestDate(IntegrationHelpers.formatDate(sections[0]));
                        transaction.setRequestTime(sections[1]);
                    } else
                        transaction.setRequestTime(transaction.getRequestDate());
                }

                if (transaction.getDate() != null) {
                    // Same split for the date field, filling date and time.
                    String[] sections = transaction.getDate().split(" ");

                    if (sections.length == 2) {
                        transaction.setDate(IntegrationHelpers.formatDate(sections[0]));
                        transaction.setTime(sections[1]);
                    } else
                        transaction.setTime(transaction.getDate());
                }

                // Only "00" counts as approved; any other code is declined, and a missing status
                // means pending.
                if (transaction.getStatus() != null) {
                    if (transaction.getStatus().equals("00"))
                        transaction.setMitStatus(MITBanStatus.APPROVED);
                    else
                        transaction.setMitStatus(MITBanStatus.DECLINED);
                } else
                    transaction.setMitStatus(MITBanStatus.PENDING);

                String amount = transaction.getAmount();

                // A null amount is left as is; any other amount passes through
                // IntegrationHelpers.formatAmount.
                if (amount != null)
                    transaction.setAmount(IntegrationHelpers.formatAmount(amount));

                transactions.set(i, transaction);
            }

            tokenStep.controller.listener.onReturnBanTransactions(transactions);
        } catch (JsonSyntaxException ex) {
            // Malformed JSON reports MIT_E003 through onMITError, and no partial list is
            // delivered, because the list is handed over only after the loop.
            ex.printStackTrace();
            tokenStep.controller.listener.onMITError(MITErrorMessage.getError(tokenStep.controller.context, MITErrorMessage.MIT_E003));
        }
    }

    @Override
    public final void onError(MITErrorMessage error) {
        Objects.toString(MITErrorMessage.getError(tokenStep.controller.context, error));
        // Transport failures also go to onMITError, with the expanded error.
        tokenStep.controller.listener.onMITError(MITErrorMessage.getError(tokenStep.controller.context, error));
    }
}
