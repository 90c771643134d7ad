package app.gardazo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mx.com.telvinix.mposintegration.beans.BeanCardInformation;
import mx.com.telvinix.mposintegration.beans.MPosBeanReader;
import mx.com.telvinix.mposintegration.beans.MPosError;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.MPosQPOSProcess;
import mx.com.telvinix.mposintegration.enums.MPosReadingType;
import mx.com.telvinix.mposintegration.enums.ProcessStatus;

// Routes calls to the reader matching the device type and forwards its events to the listener
public class DeviceReaderFacade implements ReaderEvents
{
    private MPosDeviceReader deviceType;
    private GardazoReader qposReader;
    private PosDeviceController walkerBtReader;
    private ReaderCallback listener;
    private Context context;
    
    public DeviceReaderFacade(Context context, MPosDeviceReader deviceType, ReaderCallback listener)
    {
    	this.context = context;
    	this.deviceType = deviceType;
    	this.listener = listener;
    	
    	if(deviceType == MPosDeviceReader.QPOS)
   	    	qposReader = new GardazoReader(context, this);
    	else if(deviceType == MPosDeviceReader.WALKER_BT)
    		walkerBtReader = new PosDeviceController(context, this);
    }
    
    public void startTransaction(String externalsha, String datalength, String amount, String additionalData)
    {
    	if(deviceType == MPosDeviceReader.QPOS)
    		qposReader.startTransaction(externalsha, datalength, deviceType, amount, additionalData );
    	else if(deviceType == MPosDeviceReader.WALKER_BT)
    		walkerBtReader.startTransaction(externalsha, datalength, deviceType, amount);
    }
    
    public void sendData(String mac)
    {
    	if(deviceType == MPosDeviceReader.QPOS)
    		qposReader.connectDevice(mac);
    	else if(deviceType == MPosDeviceReader.WALKER_BT)
    		walkerBtReader.connectDevice(mac);
    }
    
    public void connectDevice()
    {
    	if(deviceType == MPosDeviceReader.QPOS)
      	    qposReader.disconnect();
    	else if(deviceType == MPosDeviceReader.WALKER_BT)
    		walkerBtReader.disconnect();
    }
    
    public void disconnectDevice()
    {
    	if(deviceType == MPosDeviceReader.QPOS)
    	    qposReader.readSerialNumber();
    	else if(deviceType == MPosDeviceReader.WALKER_BT)
    		walkerBtReader.requestDeviceInfo();
    	
    }
    
    public void stopReading()
    {
    	 if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.promptForConnection();
    	 else if(deviceType == MPosDeviceReader.WALKER_BT)
     		 walkerBtReader.promptForConnection();
    }
    
    public void startBondedDeviceScan()
    {
       if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.beginEmvUpdate();
    }
    
    public void stopBondedDeviceScan()
    {
       if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.beginFirmwareUpdate();
    }

	@Override
	public void onDeviceConnected(boolean data) {
		listener.onDeviceConnected(data);
	}

	@Override
	public void onReturnBondedDevices(List bondedDevices) {
		listener.onReturnBondedDevices(bondedDevices);
	}

	@Override
	public void onReturnEMVApplications(ArrayList applications) {
		listener.onReturnEMVApplications(applications);
	}

	@Override
	public void onReturnFirmwareProcessResult(int progress, ProcessStatus status) {
		listener.onReturnFirmwareProcessResult(progress, status);
	}

	@Override
	public void onReturnUpdateDeviceSetting(MPosError error) {
		listener.onReturnUpdateDeviceSetting(error);
	}

	public void setPollingEnabled(boolean enabled) {
		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.stopTransaction(enabled);

		else if(deviceType == MPosDeviceReader.WALKER_BT)
			walkerBtReader.stopTransaction();
	}

	public void setKeyIndex(int keyIndex) {
		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.setShutdownTime(keyIndex);
	}

	public void setWorkingKeyIndex(int workingKeyIndex) {
		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.setSleepTime(workingKeyIndex);
	}

	@Override
	public void onReaderReady() {
		listener.onReaderReady();
	}

	public void displayMessage(String sageText, boolean showMessage) {
		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.confirmTransaction(sageText, showMessage);

		else if(deviceType == MPosDeviceReader.WALKER_BT)
			walkerBtReader.confirmTransaction(sageText,showMessage);
	}

	public void setTimeout(int timeout) {

		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.selectApplication(timeout);

		else if(deviceType == MPosDeviceReader.WALKER_BT)
			walkerBtReader.selectEmvApplication(timeout);

	}

	public void setReadingType(MPosReadingType readingType) {
		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.setReadingType(readingType);
	}

	@Override
	public void onCardDataRead(BeanCardInformation cardInformation, MPosBeanReader beanReader) {
		listener.onCardDataRead(cardInformation, beanReader);
	}

	@Override
	public void onError(MPosError reason) {
		listener.onError(reason);
	}

	@Override
	public void onMessage(String displayMsg) {
		listener.onMessage(displayMsg);
	}

	@Override
	public void onReaderReset() {
		listener.onReaderReset();
	}

	@Override
	public void onTransactionRead(MPosBeanReader readerResponse, boolean isOnline) {
		listener.onTransactionRead(readerResponse, isOnline);
	}

	@Override
	public void onQposProcessStateChanged(MPosQPOSProcess processState, boolean waitingForApplication) {

		listener.onQposProcessStateChanged(processState, waitingForApplication);

	}
}
