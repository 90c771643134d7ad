/*
 * Adapts the platform fingerprint callback to FingerPrintListener: each of the four authentication
 * outcomes is logged and forwarded without its code, string or result. doAuth starts a scan with
 * this object as the callback, so outcomes arrive here first and then reach the listener. A
 * SecurityException thrown while starting goes to doAuthError instead of propagating.
 */
package com.telvinix.mitpv.nextpay.biometrics

import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal

import androidx.annotation.RequiresApi

import com.telvinix.mitpv.nextpay.utilities.Utilities

@RequiresApi(Build.VERSION_CODES.M)
class FingerprintHandler(
    private val fingerPrintListener: FingerPrintListener
) : FingerprintManager.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        Utilities.showLog("onAuthenticationError")
        fingerPrintListener.onAuthenticationError()
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        super.onAuthenticationHelp(helpCode, helpString)
        Utilities.showLog("onAuthenticationHelp")
        fingerPrintListener.onAuthenticationHelp()
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        Utilities.showLog("onAuthenticationSucceeded")
        fingerPrintListener.onAuthenticationSucceeded()
    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        Utilities.showLog("onAuthenticationFailed")
        fingerPrintListener.onAuthenticationFailed()
    }

    fun doAuth(manager: FingerprintManager, obj: FingerprintManager.CryptoObject){
        Utilities.showLog("doAuth")
        val signal = CancellationSignal()
        try {
            // Flags are 0, and a null handler lets the platform deliver callbacks on its default
            // looper. The signal stays local to this call.
            manager.authenticate(obj, signal, 0, this, null)
        } catch (sce: SecurityException) {
            // The platform throws SecurityException when the fingerprint permission is not held;
            // the caller learns of it only through the listener.
            fingerPrintListener.doAuthError()
        }
    }

}
