/*
 * Callback contract reporting whether an internet connection is available.
 */
package com.telvinix.mitpv.nextpay.background

interface ConnectionListener {
    fun onInternetConnection(isConnected: Boolean);
}
