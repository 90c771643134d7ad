package com.telvinix.mitpv.nextpay.fragments.sell

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.FinishProcessActivity
import com.telvinix.mitpv.nextpay.activities.LoginActivity
import com.telvinix.mitpv.nextpay.activities.MainActivity
import com.telvinix.mitpv.nextpay.activities.ResultActivity
import com.telvinix.mitpv.nextpay.beans.BeanTransaction
import mx.com.telvinix.mposintegration.beans.MPosTransaction
import mx.com.telvinix.mposintegration.enums.MPosResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import paymentserver.PaymentServer
import java.nio.file.Files
import java.nio.file.Paths

/** The Sell tab's jobs from MainActivity, logged in through LoginActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SellJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = PaymentServer.ensureStarted()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var sell: SellFragment

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.HIDE_OVERLAY_WINDOWS)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100))
    }

    private fun idleUntil(condition: () -> Boolean): Boolean {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Logs in as the user does (LoginActivity stores the user, lines and promotions), then opens the Sell tab. */
    private fun openSellTab() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.user).setText("DEMO0001")
        login.findViewById<EditText>(R.id.password).setText("NEXTPAY01")
        login.findViewById<View>(R.id.login).performClick()
        assertTrue(idleUntil { shadowOf(login).nextStartedActivity != null })
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        sell = main.supportFragmentManager.findFragmentByTag("SellFragment") as SellFragment
        assertTrue(idleUntil { sell.currencyValue.isNotEmpty() })
    }

    private fun select(spinner: Spinner, label: String) {
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == label }, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Fills the card form; the card number is typed digit by digit, as a paste is undone. */
    private fun fillCard(line: String, card: String, reference: String, amount: String = "150.00") = with(sell.binding) {
        select(spnBusinessLine, line)
        cardholder.setText("JUAN PEREZ LOPEZ")
        card.forEach { this.card.append(it.toString()) }
        expirationDate.setText("12/30")
        cvv.setText(if (card.startsWith("3")) "1234" else "123")
        viewAmount.amount.setText(amount)
        viewAmount.reference.setText(reference)
        email.setText("cliente@payments.example")
    }

    private fun dialogView(id: Int): View? = ShadowDialog.getLatestDialog()?.findViewById(id)

    private fun outbox() = String(Files.readAllBytes(Paths.get("target/stub-server/outbox.txt")))

    @Test
    fun typedCardSaleOnlineWithPolicyAndDcc() {
        openSellTab()
        fillCard(app.getString(R.string.label_lob_private_individual), "4242424242424242", "VI12345678", "1000.00")
        sell.binding.pay.performClick()
        // the policy is found: cash only, so dialog_merchants pays the one MXN merchant; the USD card gets the DCC choice
        assertTrue(idleUntil { dialogView(R.id.doForeignDcc) != null })
        assertEquals("USD", (dialogView(R.id.foreignCurrency) as TextView).text)
        dialogView(R.id.doForeignDcc)!!.performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })

        val result = shadowOf(main).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component?.className)
        val sale = result.getSerializableExtra("nextpaytransaction") as MPosTransaction
        assertEquals(MPosResponse.APPROVED, sale.response)
        assertEquals(sale.folio, SQLite.select().from(BeanTransaction::class.java).queryList().single().folio)

        val resultActivity = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
        val next = resultActivity.findViewById<View>(R.id.button_continue)
        assertTrue(idleUntil { next.isEnabled })
        assertEquals(sale.auth, resultActivity.findViewById<TextView>(R.id.no_auth).text)
        next.performClick()
        val finish = shadowOf(resultActivity).nextStartedActivity
        assertEquals(FinishProcessActivity::class.java.name, finish.component?.className)
        assertTrue(outbox().contains("VOUCHER | cliente@payments.example"))
        val finishActivity = Robolectric.buildActivity(FinishProcessActivity::class.java, finish).setup().get()
        finishActivity.findViewById<View>(R.id.buttonFinishProcess).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(finishActivity).nextStartedActivity.component?.className)
    }
}
