/*
 * Runs the Sell tab's jobs end to end against the local PaymentServer. Each test logs in through
 * LoginActivity, opens MainActivity, takes its SellFragment, and then fills the fragment's binding
 * and presses pay or another action. Outcomes are read from dialogs, started intents, DBFlow rows
 * and Room rows. Connectivity is switched through the shadow ConnectivityManager, and waits poll
 * the main looper in idleUntil.
 */
package com.telvinix.mitpv.nextpay.fragments.sell

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.BanTransactionDetailActivity
import com.telvinix.mitpv.nextpay.activities.FinishProcessActivity
import com.telvinix.mitpv.nextpay.activities.LoginActivity
import com.telvinix.mitpv.nextpay.activities.MainActivity
import com.telvinix.mitpv.nextpay.activities.PaymentLinkActivity
import com.telvinix.mitpv.nextpay.activities.ResultActivity
import com.telvinix.mitpv.nextpay.activities.ScanActivity
import com.telvinix.mitpv.nextpay.background.ConnectionBackground
import com.telvinix.mitpv.nextpay.beans.BeanLocalTransactions
import com.telvinix.mitpv.nextpay.beans.BeanOfflineTransactions
import com.telvinix.mitpv.nextpay.beans.BeanTransaction
import com.telvinix.mitpv.nextpay.database.room.data.db.AppRoomDatabase
import com.telvinix.mitpv.nextpay.database.room.domain.BanStatus
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction
import io.card.payment.CreditCard
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowNetworkInfo
import paymentserver.PaymentServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** The Sell tab's jobs from MainActivity, logged in through LoginActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SellJobsTest {

    /**
     * Starts the server once for the class, before any login.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = PaymentServer.ensureStarted()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var sell: SellFragment

    /**
     * Grants the permissions the Sell flow asks for and sends a sticky 80% battery broadcast.
     */
    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.HIDE_OVERLAY_WINDOWS)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100))
    }

    /**
     * Returns whether the condition held, so callers can assertTrue on it. It tries up to 300
     * rounds with 50 ms sleeps, about 15 s in all.
     */
    private fun idleUntil(condition: () -> Boolean): Boolean {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Logs in as the user does (LoginActivity stores the user, lines and promotions), then opens the Sell tab. */
    private fun openSellTab(afterLogin: () -> Unit = {}) {
        // Login is finished when LoginActivity starts its next activity. afterLogin runs before
        // MainActivity is built, so a test can go offline before the Sell tab starts.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.user).setText("DEMO0001")
        login.findViewById<EditText>(R.id.password).setText("NEXTPAY01")
        login.findViewById<View>(R.id.login).performClick()
        assertTrue(idleUntil { shadowOf(login).nextStartedActivity != null })
        afterLogin()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        sell = main.supportFragmentManager.findFragmentByTag("SellFragment") as SellFragment
        // A non-empty currencyValue marks the Sell tab as loaded.
        assertTrue(idleUntil { sell.currencyValue.isNotEmpty() })
    }

    private fun select(spinner: Spinner, label: String) {
        // Picks the first item equal to the label and throws when there is none. Idling afterwards
        // lets the spinner's listeners run.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == label }, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Fills the card form with a referenced reference; the card number is typed digit by digit, as a paste is undone. */
    private fun fillCard(line: String, card: String, reference: String, amount: String = "150.00") = with(sell.binding) {
        // The line and reference type are chosen before the fields are filled. A card starting
        // with 3 gets a four-digit CVV and any other card gets three, so "4111…" gets "123".
        select(spnBusinessLine, line)
        select(spnReferenceType, app.getString(R.string.label_referenced_reference))
        cardholder.setText("JUAN PEREZ LOPEZ")
        card.forEach { this.card.append(it.toString()) }
        expirationDate.setText("12/30")
        cvv.setText(if (card.startsWith("3")) "1234" else "123")
        viewAmount.amount.setText(amount)
        viewAmount.reference.setText(reference)
        email.setText("cliente@payments.example")
    }

    private fun dialogView(id: Int): View? = ShadowDialog.getLatestDialog()?.findViewById(id)

    /**
     * A null active network reads as offline; online is a connected Wi-Fi network.
     */
    private fun setOnline(online: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.CONNECTED) else null)

    private fun stored() = SQLite.select().from(BeanLocalTransactions::class.java).queryList()

    /** The hint the field itself draws (its layout's hint is drawn apart). */
    private fun hint(field: EditText) = EditorInfo().also { field.onCreateInputConnection(it) }.hintText?.toString()

    /**
     * Fails when the latest dialog has no message view.
     */
    private fun message() = (dialogView(R.id.message) as TextView).text.toString()

    /**
     * A typed card sale with a policy reference, paid online with the DCC choice.
     */
    @Test
    fun typedCardSaleOnlineWithPolicyAndDcc() {
        openSellTab()
        fillCard(app.getString(R.string.label_lob_private_individual), "4242424242424242", "VI12345678", "1000.00")
        sell.binding.pay.performClick()
        // the policy is found: cash only, so dialog_merchants pays the one MXN merchant; the USD card gets the DCC choice
        assertTrue(idleUntil { dialogView(R.id.doForeignDcc) != null })
        // The card is offered in USD.
        assertEquals("USD", (dialogView(R.id.foreignCurrency) as TextView).text)
        dialogView(R.id.doForeignDcc)!!.performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })

        val result = shadowOf(main).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component?.className)
        val sale = result.getSerializableExtra("nextpaytransaction") as MPosTransaction
        assertEquals(MPosResponse.APPROVED, sale.response)
        // The approved sale is the only BeanTransaction stored, and it has the same folio.
        assertEquals(sale.folio, SQLite.select().from(BeanTransaction::class.java).queryList().single().folio)

        val resultActivity = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
        val next = resultActivity.findViewById<View>(R.id.button_continue)
        // Continue is enabled once the voucher has been sent, so the test waits for it.
        assertTrue(idleUntil { next.isEnabled })
        assertEquals(sale.auth, resultActivity.findViewById<TextView>(R.id.no_auth).text)
        next.performClick()
        // the voucher was sent: Continue leads to FinishProcessActivity
        val finish = shadowOf(resultActivity).nextStartedActivity
        // The voucher was sent, so Continue leads to FinishProcessActivity.
        assertEquals(FinishProcessActivity::class.java.name, finish.component?.className)
        val finishActivity = Robolectric.buildActivity(FinishProcessActivity::class.java, finish).setup().get()
        finishActivity.findViewById<View>(R.id.buttonFinishProcess).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(finishActivity).nextStartedActivity.component?.className)
    }

    @Test
    fun currencyChosenInTheDialogIsTheOneSoldIn() {
        openSellTab()
        sell.binding.viewAmount.currency.performClick()
        assertTrue(idleUntil { dialogView(R.id.usd)?.visibility == View.VISIBLE })
        dialogView(R.id.usd)!!.performClick()
        fillCard("VIDA INDIVIDUAL", "4111111111111111", "POLIZA20", "20.00")
        sell.binding.pay.performClick()
        assertTrue(idleUntil { dialogView(R.id.contado)?.visibility == View.VISIBLE })
        dialogView(R.id.contado)!!.performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val sale = shadowOf(main).nextStartedActivity.getSerializableExtra("nextpaytransaction") as MPosTransaction
        // The contado choice pays through the USD cash merchant, and the client voucher shows the
        // amount in USD.
        assertEquals(MPosResponse.APPROVED to "VMC CONTADO USD", sale.response to sale.nbMerchant)
        assertTrue(sale.voucherClient.contains("IMPORTE: $20.00 USD"))
    }

    @Test
    fun monthsSaleChosenInTheMerchantsDialogIsDeniedWithItsCode() {
        openSellTab()
        fillCard("VIDA INDIVIDUAL", "5555555555554444", "POLIZA44", "35000.00")
        sell.binding.pay.performClick()
        assertTrue(idleUntil { dialogView(R.id.msi)?.visibility == View.VISIBLE })
        val months = dialogView(R.id.recyclerView) as RecyclerView
        // The dialog's RecyclerView is measured and laid out by hand so that position 0 has a view
        // holder to click.
        months.measure(0, 0)
        months.layout(0, 0, 480, 120)
        months.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val result = shadowOf(main).nextStartedActivity
        val sale = result.getSerializableExtra("nextpaytransaction") as MPosTransaction
        assertEquals(MPosResponse.DENIED, sale.response)
        val resultActivity = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
        // The denied result shows its response code in the extra info.
        assertTrue(resultActivity.findViewById<TextView>(R.id.label_extra_info).text.contains(sale.cdResponse))
        resultActivity.findViewById<View>(R.id.button_continue).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(resultActivity).nextStartedActivity.component?.className)
    }

    @Test
    fun clabeSaleIsStoredInRoomAndShown() {
        openSellTab()
        with(sell.binding) {
            // Before and after the switch to tab 1, the layout has no hint and the field's own
            // hint changes from cardholder to account holder.
            assertEquals(null to app.getString(R.string.label_cardholder), cardholderLayout.hint to hint(cardholder))
            paymentMethodTab.getTabAt(1)!!.select()
            assertEquals(null to app.getString(R.string.label_account_holder), cardholderLayout.hint to hint(cardholder))
            select(spnReferenceType, app.getString(R.string.label_referenced_reference))
            cardholder.setText("JUAN PEREZ LOPEZ")
            clabe.setText("002180001234567896")
            viewAmount.amount.setText("150.00")
            viewAmount.reference.setText("POLIZA77")
            email.setText("cliente@payments.example")
            pay.performClick()
        }
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(BanTransactionDetailActivity::class.java.name, detail.component?.className)
        val sale = detail.getSerializableExtra("nextpaytransaction") as BanTransaction
        // A new bank sale starts as PENDING.
        assertEquals(BanStatus.PENDING, sale.mitStatus)
        val room = AppRoomDatabase.getDatabase(app).banTransactionsDao
        // The Room row is written asynchronously, so its stored transaction text is polled for the
        // reference.
        assertTrue(idleUntil { runBlocking { room.getBanTransactions() }.any { it.transaction.contains("POLIZA77") } })
    }

    @Test
    fun paymentLinkIsGeneratedAndShared() {
        openSellTab()
        with(sell.binding) {
            select(spnReferenceType, app.getString(R.string.label_referenced_reference))
            viewAmount.amount.setText("250.00")
            viewAmount.reference.setText("POLIZA88")
            paymentLink.performClick()
        }
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val link = shadowOf(main).nextStartedActivity
        assertEquals(PaymentLinkActivity::class.java.name, link.component?.className)
        assertEquals("250.00", link.getStringExtra("amount"))
        val url = link.getStringExtra("urlPayment")!!
        assertTrue(url.startsWith("https://"))
        val linkActivity = Robolectric.buildActivity(PaymentLinkActivity::class.java, link).setup().get()
        linkActivity.findViewById<View>(R.id.share).performClick()
        val share = shadowOf(linkActivity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text ends with a newline followed by the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n" + url))
    }

    @Test
    fun offlineSaleIsStoredEncryptedAndSentWhenTheConnectionReturns() {
        // The device goes offline before MainActivity starts.
        openSellTab { setOnline(false) }
        fillCard("VIDA INDIVIDUAL", "4111111111111111", "POLIZA99")
        sell.binding.pay.performClick()
        assertTrue(idleUntil { stored().size == 1 })
        // The stored XML is the encrypted offline envelope.
        assertTrue(stored()[0].xml!!.startsWith("xml=<offline><llave>"))
        val sale = SQLite.select().from(BeanOfflineTransactions::class.java).queryList().single()
        // The offline row keeps only the masked card and is marked stOffline "1".
        assertEquals("************1111" to "1", sale.card to sale.stOffline)
        assertEquals(app.getString(R.string.process_offline_saved), message())

        assertEquals(ConnectionBackground::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Robolectric only records the service start, so the service is built and its start
        // command is run here before the network comes back.
        Robolectric.buildService(ConnectionBackground::class.java).create().startCommand(0, 1)
        setOnline(true)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // the service sends a second after the broadcast
        shadowOf(Looper.getMainLooper()).run { idle(); idleFor(Duration.ofSeconds(1)) }
        // a row is deleted only on the server's ST_RESULT=success
        assertTrue(idleUntil { stored().isEmpty() })
    }

    @Test
    fun scheduledSaleIsStoredForTheChosenDate() {
        openSellTab()
        fillCard("VIDA INDIVIDUAL", "5555555555554444", "POLIZA66")
        sell.binding.date.performClick()
        val day = Calendar.getInstance().apply { add(Calendar.DATE, 5) }
        (dialogView(R.id.datepicker) as DatePicker).updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        dialogView(R.id.accept)!!.performClick()
        val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(day.time)
        // The date button shows the label followed by the chosen date in the device locale.
        assertEquals(app.getString(R.string.label_date) + " " + date, sell.binding.date.text.toString())
        sell.binding.pay.performClick()
        assertTrue(idleUntil { stored().size == 1 })
        val sale = SQLite.select().from(BeanOfflineTransactions::class.java).queryList().single()
        // A scheduled sale is stored with its date and stOffline "0".
        assertEquals(date to "0", sale.date to sale.stOffline)

        // past 21 stored sales no other is kept
        repeat(20) { BeanLocalTransactions().apply { id = "$it"; xml = "xml" }.save() }
        fillCard("VIDA INDIVIDUAL", "5555555555554444", "POLIZA67")
        sell.binding.pay.performClick()
        val limit = app.getString(R.string.error_offline_limit)
        assertTrue(idleUntil { dialogView(R.id.message).let { it is TextView && it.text == limit } })
        // The refused sale adds no row, so the count stays at 21.
        assertEquals(21, stored().size)
    }

    @Test
    fun cameraResultsFillTheReferenceAndTheCard() {
        openSellTab()
        select(sell.binding.spnBusinessLine, app.getString(R.string.label_lob_private_individual))
        select(sell.binding.spnReferenceType, app.getString(R.string.label_manual_reference))
        sell.binding.viewAmount.referenceLayout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component?.className)
        // The scan result is returned with request code 790 and fills the reference.
        shadowOf(main).receiveResult(scan.intent, 790, Intent().putExtra("data", "POLIZA55"))
        assertEquals("POLIZA55", sell.binding.viewAmount.reference.text.toString())

        sell.binding.cardLayout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        val cardIo = shadowOf(main).nextStartedActivityForResult
        assertEquals("io.card.payment.CardIOActivity", cardIo.intent.component?.className)
        shadowOf(main).receiveResult(cardIo.intent, Activity.RESULT_OK,
            Intent().putExtra("io.card.payment.scanResult", CreditCard("4111111111111111", 3, 2031, null, null, null)))
        // The scanned month 3 and year 2031 become "03/31".
        assertEquals("4111111111111111" to "03/31", sell.binding.card.text.toString() to sell.binding.expirationDate.text.toString())
    }

    @Test
    fun inputErrorsStopTheSaleWithTheirMessage() {
        openSellTab()
        // a 004 reference of the private line takes a debit card only
        fillCard(app.getString(R.string.label_lob_private_individual), "4111111111111111", "0041234567")
        sell.binding.pay.performClick()
        val debitOnly = app.getString(R.string.mt_error_payment_ref004)
        assertTrue(idleUntil { dialogView(R.id.message).let { it is TextView && it.text == debitOnly } })
        val b = sell.binding
        b.viewAmount.reference.setText("")
        // Applies one change, presses pay and idles. Each refusal must leave pay enabled, and the
        // dialog message is returned.
        fun refusal(change: () -> Unit): String {
            change()
            b.pay.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(b.pay.isEnabled)
            return message()
        }
        // With the reference cleared, the sale is refused for the reference first.
        assertEquals(app.getString(R.string.error_reference), refusal { })
        b.viewAmount.reference.setText("POLIZA11")
        assertEquals(app.getString(R.string.error_card), refusal { b.card.setText("") })
        // Four digits are still a refused card; appending the remaining twelve restores the full
        // 16-digit number.
        assertEquals(app.getString(R.string.error_card), refusal { "4111".forEach { b.card.append(it.toString()) } })
        "111111111111".forEach { b.card.append(it.toString()) }
        assertEquals(app.getString(R.string.error_card_date_empty), refusal { b.expirationDate.setText("") })
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        // Skipped in January, when last month falls in the previous year.
        if (lastMonth[Calendar.YEAR] == Calendar.getInstance()[Calendar.YEAR]) {
            val expired = SimpleDateFormat("MM/yy", Locale.getDefault()).format(lastMonth.time)
            assertEquals(app.getString(R.string.error_card_date_offline), refusal { b.expirationDate.setText(expired) })
        }
        b.expirationDate.setText("12/30")
        // A two-digit CVV is refused.
        assertEquals(app.getString(R.string.error_cvv), refusal { b.cvv.setText("12") })
        b.cvv.setText("123")
        assertEquals(app.getString(R.string.error_amount), refusal { b.viewAmount.amount.setText("") })

        b.paymentMethodTab.getTabAt(1)!!.select()
        // On the bank-account tab a 14-digit CLABE is refused and an 18-digit one is accepted.
        assertEquals(app.getString(R.string.error_bank_account_number), refusal { b.clabe.setText("00218000123456") })
        b.clabe.setText("002180001234567896")
        b.viewAmount.amount.setText("300000.00")
        b.pay.performClick()
        val maxAmount = app.getString(R.string.error_max_amount)
        // The maximum-amount refusal arrives asynchronously, so the test waits for the dialog.
        assertTrue(idleUntil { dialogView(R.id.message).let { it is TextView && it.text == maxAmount } })
    }
}
