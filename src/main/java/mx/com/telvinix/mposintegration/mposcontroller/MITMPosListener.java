/*
 * Declares the callbacks through which results of MITMPosController operations reach the app. The
 * controller's only use of an implementation is to pass it to the MPosHelper constructor, so the
 * helper is what invokes these methods. Most callbacks pair a payload with an MPosError, while a
 * few report only a boolean, a string or a status.
 */
package mx.com.telvinix.mposintegration.mposcontroller;

import java.util.ArrayList;
import java.util.List;

import mx.com.telvinix.mposintegration.beans.MPosBeanBondedDevices;
import mx.com.telvinix.mposintegration.beans.MPosBeanReader;
import mx.com.telvinix.mposintegration.beans.MPosCardInformation;
import mx.com.telvinix.mposintegration.beans.MPosCheckinSearch;
import mx.com.telvinix.mposintegration.beans.MPosCodiRequestTransaction;
import mx.com.telvinix.mposintegration.beans.MPosCodiTransactionStatus;
import mx.com.telvinix.mposintegration.beans.MPosDCCTransaction;
import mx.com.telvinix.mposintegration.beans.MPosError;
import mx.com.telvinix.mposintegration.beans.MPosLogin;
import mx.com.telvinix.mposintegration.beans.MPosMerchant;
import mx.com.telvinix.mposintegration.beans.MPosTransaction;
import mx.com.telvinix.mposintegration.beans.MPosTransactionActions;
import mx.com.telvinix.mposintegration.beans.MPosTransactionCodi;
import mx.com.telvinix.mposintegration.enums.MPosQPOSProcess;
import mx.com.telvinix.mposintegration.enums.ProcessStatus;

public interface MITMPosListener {

    void onDeviceConnected(boolean status);

    void onDoLogin(MPosLogin login, MPosError error);

    void onMPosError(MPosError error);

    void onRequestCVVAmex();

    void onReturnBondedDevices(List<MPosBeanBondedDevices> deviceList);

    void onReturnCancelTransactionResult(MPosTransaction transaction, MPosError error);

    void onReturnCardInformation(MPosCardInformation information);

    void onReturnCodiStatusTransaction(MPosCodiTransactionStatus status, MPosError error);

    void onReturnCodiTransactionResult(MPosCodiRequestTransaction requestTransaction, MPosError error);

    void onReturnDCCInformationTransaction(MPosDCCTransaction westernTransaction, MPosDCCTransaction easternTransaction);

    void onReturnDeviceInfo(MPosBeanReader reader);

    /**
     * Delivers application names as strings, while the controller's selectEmvApplication takes an
     * int position rather than a name.
     */
    void onReturnEMVApplications(ArrayList<String> appList);

    /**
     * The only callback that reports through a numeric code plus a ProcessStatus, rather than an
     * MPosError or a boolean.
     */
    void onReturnFirmwareProcessResult(int resultCode, ProcessStatus status);

    void onReturnGetCheckinTransactions(ArrayList<MPosCheckinSearch> transactionsList, MPosError error);

    void onReturnListTransactions(ArrayList<MPosTransaction> transactionsList, MPosError error);

    /**
     * Merchants arrive split across three lists, so a caller that wants every merchant must
     * combine them; the controller's getMerchants takes no filter.
     */
    void onReturnMerchants(ArrayList<MPosMerchant> withProfits, ArrayList<MPosMerchant> withoutProfits, ArrayList<MPosMerchant> support);

    void onReturnQPosProcessResult(MPosQPOSProcess process, boolean result);

    void onReturnSMSProcess(boolean result, MPosError error);

    void onReturnSingVoucherProcess(boolean result, MPosError error);

    void onReturnStatusTransaction(String statusTransaction);

    void onReturnTransactionActions(MPosTransactionActions transactionActions, MPosError error);

    /**
     * Unlike the cancel result, this callback has no MPosError parameter.
     */
    void onReturnTransactionResult(MPosTransaction transaction);

    void onReturnTransactionsCodi(ArrayList<MPosTransactionCodi> transactionList, MPosError error);

    void onReturnUpdateDeviceSetting(MPosError error);

    void onReturnUrlPayment(String urlResult, MPosError error);

    /**
     * Unlike onReturnListTransactions, these transactions come back as a single String and not as
     * a list of MPosTransaction.
     */
    void onReturnUrlPaymentTransactions(String response, MPosError error);

    void onReturnVoucherProcess(boolean result, MPosError error);

    void onReturnWebOnlineQuery(ArrayList<MPosTransaction> transactionList, MPosError error);

    void onUpdatePasswordProcess(boolean result, MPosError error);

}
