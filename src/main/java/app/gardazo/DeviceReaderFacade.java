/*
 * Picks one of two reader implementations at construction time, based on the device type, and then
 * sends each control call to that reader. Each event the reader raises through ReaderEvents is
 * passed unchanged to the ReaderCallback supplied by the caller. The device type is set only in
 * the constructor, so at most one reader field is ever non-null. For a device type other than QPOS
 * or WALKER_BT, no reader is created and every control call does nothing. EMV and firmware
 * updates, shutdown and sleep times, and the reading type apply only to QPOS.
 */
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
    /**
     * Non-null only when deviceType is QPOS.
     */
    private GardazoReader qposReader;
    /**
     * Non-null only when deviceType is WALKER_BT.
     */
    private PosDeviceController walkerBtReader;
    private ReaderCallback listener;
    private Context context;
    
    /**
     * The facade passes itself to the reader it creates, so that reader's events reach listener
     * through the overrides below. listener is assigned before the reader is built.
     */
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
    
    /**
     * Only QPOS receives cashbackAmount. WALKER_BT gets the amount, currency, device type and
     * contactless amount.
     */
    public void startTransaction(String amount, String currencyCode, String contactlessAmount, String cashbackAmount)
    {
    	if(deviceType == MPosDeviceReader.QPOS)
    		qposReader.startTransaction(amount, currencyCode, deviceType, contactlessAmount, cashbackAmount );
    	else if(deviceType == MPosDeviceReader.WALKER_BT)
    		walkerBtReader.startTransaction(amount, currencyCode, deviceType, contactlessAmount);
    }
    
    public void connectDevice(String mac)
    {
    	if(deviceType == MPosDeviceReader.QPOS)
    		qposReader.connectDevice(mac);
    	else if(deviceType == MPosDeviceReader.WALKER_BT)
    		walkerBtReader.connectDevice(mac);
    }
    
    public void disconnect()
    {
    	if(deviceType == MPosDeviceReader.QPOS)
      	    qposReader.disconnect();
    	else if(deviceType == MPosDeviceReader.WALKER_BT)
    		walkerBtReader.disconnect();
    }
    
    /**
     * For QPOS, the device information request is carried out as a serial number read.
     */
    public void requestDeviceInfo()
    {
    	if(deviceType == MPosDeviceReader.QPOS)
    	    qposReader.readSerialNumber();
    	else if(deviceType == MPosDeviceReader.WALKER_BT)
    		walkerBtReader.requestDeviceInfo();
    	
    }
    
    public void promptForConnection()
    {
    	 if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.promptForConnection();
    	 else if(deviceType == MPosDeviceReader.WALKER_BT)
     		 walkerBtReader.promptForConnection();
    }
    
    /**
     * Ignored for any device type other than QPOS.
     */
    public void beginEmvUpdate()
    {
       if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.beginEmvUpdate();
    }
    
    public void beginFirmwareUpdate()
    {
       if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.beginFirmwareUpdate();
    }

	/**
	 * Each override from here on passes its arguments to listener as received. A null listener
	 * makes these calls throw NullPointerException.
	 */
	@Override
	public void onDeviceConnected(boolean connected) {
		listener.onDeviceConnected(connected);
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

	/**
	 * Only QPOS uses detectCard; WALKER_BT stops without it.
	 */
	public void stopTransaction(boolean detectCard) {
		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.stopTransaction(detectCard);

		else if(deviceType == MPosDeviceReader.WALKER_BT)
			walkerBtReader.stopTransaction();
	}

	/**
	 * minutes is passed as given to QPOS; other device types ignore the call.
	 */
	public void setShutdownTime(int minutes) {
		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.setShutdownTime(minutes);
	}

	public void setSleepTime(int minutes) {
		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.setSleepTime(minutes);
	}

	@Override
	public void onReaderReady() {
		listener.onReaderReady();
	}

	/**
	 * authorizationTags and approved pass unchanged to whichever reader is active.
	 */
	public void confirmTransaction(String authorizationTags, boolean approved) {
		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.confirmTransaction(authorizationTags, approved);

		else if(deviceType == MPosDeviceReader.WALKER_BT)
			walkerBtReader.confirmTransaction(authorizationTags,approved);
	}

	/**
	 * The same index goes to either reader; on WALKER_BT the method is selectEmvApplication.
	 */
	public void selectApplication(int index) {

		if(deviceType == MPosDeviceReader.QPOS)
       	    qposReader.selectApplication(index);

		else if(deviceType == MPosDeviceReader.WALKER_BT)
			walkerBtReader.selectEmvApplication(index);

	}

	/**
	 * Only QPOS accepts a reading type.
	 */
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
	public void onQposProcessStateChanged(MPosQPOSProcess processState, boolean success) {

		listener.onQposProcessStateChanged(processState, success);

	}
}
