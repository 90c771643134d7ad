/*
 * Starts MainActivity under Robolectric with Hilt and follows the path to the CLABE transactions
 * list. It checks that the Sell fragment is shown first, then moves to Reports and the fourth
 * report tab. A returned bank transaction is handed to the fragment's callback and must end up as
 * one row in its RecyclerView. Background work is waited for by draining the main looper in
 * idleUntil.
 */
package com.telvinix.mitpv.nextpay.database

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.MainActivity
import com.telvinix.mitpv.nextpay.fragments.ListFragment
import com.telvinix.mitpv.nextpay.fragments.sell.SellFragment
import com.telvinix.mitpv.nextpay.fragments.transactions.BanTransactionsFragment
import dagger.hilt.internal.GeneratedComponentManager
import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionData
import mx.com.telvinix.mitcontroller.enums.MITBanStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HiltRoomTest {

    /**
     * Runs up to 100 rounds of draining the main looper, checking the condition and sleeping 50
     * ms, which is about 5 s in all. It returns without failing when the condition never holds, so
     * callers assert afterwards.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun fragmentsGetTheirViewModelsFromHiltAndClabeSalesGoThroughRoom() {
        // The application Robolectric created must be Hilt's generated component holder, which the
        // fragments below need to get their view models.
        assertTrue(RuntimeEnvironment.getApplication() is GeneratedComponentManager<*>)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("SellFragment") is SellFragment)

        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_reports
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.supportFragmentManager.findFragmentByTag("ListFragment") as ListFragment
        // In ListFragment's tabs, index 3 is the tab that puts BanTransactionsFragment into its
        // child fragment manager.
        list.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val ban = list.childFragmentManager.findFragmentByTag("BanTransactionsFragment") as BanTransactionsFragment
        val type = ban.requireView().findViewById<TextView>(R.id.listTransactionType)
        // The transaction type label is filled only once the fragment has loaded, so data is
        // handed over only after that.
        idleUntil { type.text.isNotEmpty() }

        // One approved record is passed straight to the fragment's callback. The list is then
        // polled, because the row reaches the adapter only after that asynchronous work is done.
        ban.onReturnBanTransactions(arrayListOf(BeanBanTransactionData().apply {
            accountNumber = "002180700000000019"
            amount = "150.00"
            reference = "REF1"
            requestDate = "17/12/2026"
            requestTime = "10:00:00"
            mitStatus = MITBanStatus.APPROVED
        }))
        val rows = ban.requireView().findViewById<RecyclerView>(R.id.rvTransactions)
        idleUntil { rows.adapter?.itemCount == 1 }
        assertEquals(1, rows.adapter?.itemCount)
    }
}
