/*
 * Argument-free callbacks for fingerprint outcomes, plus one for a refused start of
 * authentication.
 */
package com.telvinix.mitpv.nextpay.biometrics

interface FingerPrintListener {
    fun onAuthenticationSucceeded()
    fun onAuthenticationFailed()
    fun onAuthenticationHelp()
    fun onAuthenticationError()
    fun doAuthError()
}
