/*
 * Declares the callbacks a reader implementation raises toward DeviceReaderFacade. The facade
 * implements this interface and passes each call on to ReaderCallback. GardazoReader and
 * PosDeviceController receive the facade in their constructors. The methods mirror ReaderCallback,
 * so a new method here also needs a forwarding override in the facade.
 */
package app.gardazo;

import java.util.ArrayList;
import java.util.List;

import mx.com.telvinix.mposintegration.beans.BeanCardInformation;
import mx.com.telvinix.mposintegration.beans.MPosBeanReader;
import mx.com.telvinix.mposintegration.beans.MPosError;
import mx.com.telvinix.mposintegration.enums.MPosQPOSProcess;
import mx.com.telvinix.mposintegration.enums.ProcessStatus;

public interface ReaderEvents {
    void onReaderReset();

    void onMessage(String message);

    void onCardDataRead(BeanCardInformation information, MPosBeanReader mPosBeanReader);

    void onTransactionRead(MPosBeanReader mPosBeanReader, boolean online);

    void onError(MPosError mPosError);

    void onQposProcessStateChanged(MPosQPOSProcess mPosQPOSProcess, boolean success);

    void onReaderReady();

    void onDeviceConnected(boolean connected);

    void onReturnBondedDevices(List bondedDevices);

    void onReturnEMVApplications(ArrayList applications);

    void onReturnFirmwareProcessResult(int progress, ProcessStatus status);

    void onReturnUpdateDeviceSetting(MPosError error);
}
