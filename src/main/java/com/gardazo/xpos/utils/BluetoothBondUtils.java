/*
 * Starts or removes Bluetooth pairing for a device, and every method logs and returns false for a
 * null device instead of throwing. Pairing goes either through AesEncryptor.createBond or through
 * the platform's own createBond, while unpairing only goes through AesEncryptor.removeBond.
 */
package com.gardazo.xpos.utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class BluetoothBondUtils {

    private static final String TAG = "";

    public static boolean boundDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            Log.e(TAG, "boundDevice-->bluetoothDevice == null");
            return false;
        }
        try {
            return AesEncryptor.createBond(BluetoothDevice.class, bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public static boolean boundDeviceApi(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            Log.e(TAG, "boundDeviceAPI-->bluetoothDevice == null");
            return false;
        }
        // On Android this only starts bonding: true means the request began, not that pairing has
        // finished.
        return bluetoothDevice.createBond();
    }


    public static boolean disBoundDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            Log.e(TAG, "disBoundDevice-->bluetoothDevice == null");
            return false;
        }
        try {
            return AesEncryptor.removeBond(BluetoothDevice.class, bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
