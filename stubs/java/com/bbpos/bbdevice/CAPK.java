package com.bbpos.bbdevice;

/**
 * Stand-in for the WALKER_BT card-reader vendor's CAPK type, written from the app's calls: the app
 * only receives it in BBDeviceControllerListener.onReturnCAPKDetail and reads none of its members.
 */
public class CAPK {
}
