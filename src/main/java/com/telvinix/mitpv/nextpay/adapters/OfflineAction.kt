/*
 * Callback through which the offline transactions list reports a delete tap by position.
 */
package com.telvinix.mitpv.nextpay.adapters

interface OfflineAction {

    fun delete(position: Int)

}
