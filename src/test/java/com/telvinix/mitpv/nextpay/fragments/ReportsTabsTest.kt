/*
 * Drives the Reports, Voucher and Tokenizer tabs of MainActivity end to end against the local
 * PaymentServer, which is started once for the class. setUp builds two SDK controllers whose
 * listeners are proxies that record every callback into calls, and await takes those records out
 * in order. logIn, sell and submitScheduled create the user, sales and scheduled payments the tabs
 * then list; logIn must run first because the others read login, userName and the stored public
 * key. Tests move between tabs, click views, then check started intents, dialogs, DBFlow rows and
 * the server's outbox file, polling the main looper while asynchronous work runs.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.BanTransactionDetailActivity
import com.telvinix.mitpv.nextpay.activities.FinishProcessActivity
import com.telvinix.mitpv.nextpay.activities.MainActivity
import com.telvinix.mitpv.nextpay.activities.ResultActivity
import com.telvinix.mitpv.nextpay.activities.TransactionDetailActivity
import com.telvinix.mitpv.nextpay.activities.VoucherActivity
import com.telvinix.mitpv.nextpay.beans.BeanLocalTransactions
import com.telvinix.mitpv.nextpay.beans.BeanOfflineTransactions
import com.telvinix.mitpv.nextpay.beans.BeanTransaction
import com.telvinix.mitpv.nextpay.beans.BeanTransaction_Table
import com.telvinix.mitpv.nextpay.beans.BeanUser
import com.telvinix.mitpv.nextpay.client.ServiceHelper
import com.telvinix.mitpv.nextpay.client.ServiceResponse
import com.telvinix.mitpv.nextpay.crypto.RSAHelper
import com.telvinix.mitpv.nextpay.database.room.data.db.AppRoomDatabase
import com.telvinix.mitpv.nextpay.utilities.SERVER_MPOS
import com.telvinix.mitpv.nextpay.utilities.Utilities
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import mx.com.telvinix.mitcontroller.controller.MITController
import mx.com.telvinix.mitcontroller.controller.MITListener
import mx.com.telvinix.mitcontroller.enums.NpPaymentMode
import mx.com.telvinix.mitcontroller.enums.NpReferenceType
import mx.com.telvinix.mposintegration.beans.MPosLogin
import mx.com.telvinix.mposintegration.beans.MPosTransaction
import mx.com.telvinix.mposintegration.crypto.AES
import mx.com.telvinix.mposintegration.enums.MPosCurrency
import mx.com.telvinix.mposintegration.enums.MPosErrorMessage
import mx.com.telvinix.mposintegration.mposcontroller.MITMPosController
import mx.com.telvinix.mposintegration.mposcontroller.MITMPosListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/** The Reports, Voucher and Tokenizer tabs of MainActivity against the payment servers' stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportsTabsTest {

    /**
     * Runs once before the tests of this class; the controllers and ServiceHelper reach the server
     * through the SERVER_MPOS environment.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = PaymentServer.ensureStarted()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Maps a listener method name to the arguments of its latest call. A repeated callback
     * overwrites the earlier one, and await removes the entry it returns, so a later wait sees
     * only new calls.
     */
    private val calls = ConcurrentHashMap<String, Array<Any?>>()
    private lateinit var mpos: MITMPosController
    private lateinit var mit: MITController
    private lateinit var login: MPosLogin
    /**
     * Set by logIn and read by sell and submitScheduled; it stays empty until a test logs in.
     */
    private var userName = ""

    /**
     * A dynamic proxy for any listener interface. Calls declared on Any (equals, hashCode,
     * toString) are passed to the map so the proxy behaves as an ordinary object; every other
     * callback is stored under its name, with an empty array when it has no arguments.
     */
    private fun <T> listener(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a ->
        if (m.declaringClass == Any::class.java) m.invoke(calls, *a.orEmpty()) else calls.put(m.name, a ?: arrayOf())
    })

    @Before
    fun setUp() {
        // Grants the permissions the controllers and activities ask for, and sends a sticky
        // battery broadcast of level 80 on scale 100 (80%) for code that reads the battery level.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.HIDE_OVERLAY_WINDOWS)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100))
        // Both controllers record into the same calls map, so the callback names passed to await
        // must not clash between them.
        mpos = MITMPosController(app, listener(MITMPosListener::class.java), SERVER_MPOS)
        mit = MITController(app, listener(MITListener::class.java), Utilities.getMitCtrlEnv(SERVER_MPOS))
        // Room is also cleared before each test, so rows left by a test in another class do not
        // reach these lists.
        clearRoom()
    }

    /** Room's database is one per process, so rows stored by one test would reach the next one's lists. */
    @After
    fun clearRoom() = thread { AppRoomDatabase.getDatabase(app).clearAllTables() }.join()

    /** Logs in as LoginActivity does: the MPos login, then the user stored with DBFlow. */
    private fun logIn(name: String = "RPTA0001") {
        // The order matters: the login result must arrive before the key request, and its fields
        // fill the stored user.
        userName = name
        mpos.doLogin(name, "REPORTES1")
        login = await("onDoLogin")[0] as MPosLogin
        // The key request is sent before the bean is built, and its answer is awaited inside
        // apply, so both the login result and the key end up in the saved user.
        mit.getRSAPublicKey()
        BeanUser().apply {
            // Credentials are stored AES-encrypted with the app passed in, as the login screen
            // stores them.
            user = AES.encrypt_AES(name, app)
            password = AES.encrypt_AES("REPORTES1", app)
            // The company is the first four characters of the user name, so "RPTA0001" gives
            // "RPTA"; a name shorter than four characters would throw here.
            company = name.substring(0, 4)
            branch = login.branch
            urlConditions = login.urlConditionsMIT
            publicKey = await("onRSAPublicKeyResult")[0] as String
            isCancel = login.isCancelable
            isSMS = login.isSMS
            // The currency list is stored as Gson JSON and the merchant lists as their toString
            // text.
            currencyMoto = Gson().toJson(login.currencyMoto)
            afiliacionesAmexMoto = login.merchantAmexMoto.toString()
            afiliacionesVMCMoto = login.merchantVMCMoto.toString()
            email = "reportes@payments.example"
        }.save()
    }

    /**
     * Up to 200 rounds of draining the main looper with a 50 ms sleep, about 10 s in all. It does
     * not fail by itself when the condition never holds.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /**
     * Waits for the callback, fails with the list of names recorded so far when it never came,
     * then removes the entry and returns its arguments.
     */
    private fun await(method: String): Array<Any?> {
        idleUntil { calls.containsKey(method) }
        assertTrue("$method not called, got ${calls.keys}", calls.containsKey(method))
        return calls.remove(method)!!
    }

    /** A typed-card sale through the SDK, stored as SellFragment stores it. */
    private fun sell(amount: String): MPosTransaction {
        // Typed-card sale: the SDK first answers with onReturnMerchants, then the sale is paid
        // with the first VMC moto merchant from the login. The result is saved as VENTA so the
        // Reports list shows it.
        mpos.doCardNotPresentTransaction(amount, "POLIZA 123", MPosCurrency.MXN, userName, "4111111111111111", "12/30", "JUAN PEREZ", "123")
        await("onReturnMerchants")
        mpos.sendPay(login.merchantVMCMoto[0].merchant)
        return (await("onReturnTransactionResult")[0] as MPosTransaction).also { Utilities.saveTransaction(it, app, "VENTA") }
    }

    /**
     * Builds a new MainActivity on each call and idles the looper so the fragment for the chosen
     * bottom tab is committed before it is looked up.
     */
    private fun mainOn(tab: Int): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        it.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = tab
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Selects a tab of ListFragment and returns whatever fragment then sits in content2. In these
     * tests 0 is sales, 1 offline, 2 scheduled and 3 CLABE.
     */
    private fun reportsTab(main: MainActivity, position: Int): BaseFragment {
        val list = main.supportFragmentManager.findFragmentByTag("ListFragment") as ListFragment
        list.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        return list.childFragmentManager.findFragmentById(R.id.content2) as BaseFragment
    }

    /**
     * Waits for an activity start, then consumes it with nextStartedActivity, so the next call
     * sees only a later start. Returns null when none came within the wait.
     */
    private fun started(activity: Activity): Intent? {
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Runs the activity through its full lifecycle with the given intent, which may be null.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Each call opens a new detail activity. It waits until the options grid holds two entries:
     * index 0 resends the voucher and index 1 cancels.
     */
    private fun detailOptions(intent: Intent?): Pair<TransactionDetailActivity, GridView> {
        val detail = open(TransactionDetailActivity::class.java, intent)
        val options = detail.findViewById<GridView>(R.id.options)
        idleUntil { options.adapter?.count == 2 }
        return detail to options
    }

    private fun cancelled() = SQLite.select().from(BeanTransaction::class.java)
        .where(BeanTransaction_Table.tpOperation.eq("CANCELACION")).queryList()

    /**
     * The outbox file is read relative to the working directory. Each line is one message the
     * server sent, with fields separated by " | ".
     */
    private fun outbox() = String(Files.readAllBytes(Paths.get("target/stub-server/outbox.txt")), Charsets.UTF_8).lines()

    /**
     * The space after the folio keeps a longer folio that begins with the same digits from
     * matching.
     */
    private fun vouchered(to: String, folio: String) = outbox().any { it.contains("| VOUCHER | $to |") && it.contains("FOLIO: $folio ") }

    /**
     * Null when no dialog has been shown or the latest one has no message view.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text?.toString()

    /** The pull-to-refresh gesture: the layout's refresh listener. */
    private fun pull(view: SwipeRefreshLayout) {
        // The swipe is not simulated. The layout is marked refreshing and its private mListener,
        // which has no public getter, is read by reflection and called directly.
        view.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(view) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Clicks accept in the latest dialog, and throws when no dialog was shown.
     */
    private fun accept() = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.accept).performClick()

    /** A scheduled sale as SaveTransaction stores it, sent the way ConnectionBackground sends it. */
    private fun submitScheduled(date: String) {
        // Builds the moto XML for a 300.00 sale on the given date. A fresh key encrypts the XML,
        // the stored RSA public key encrypts the key, and xmlOffline wraps both before the request
        // is posted.
        val xml = Utilities.getXMLMoto("300.00", userName.substring(0, 4), login.branch, userName, "REPORTES1", userName,
            login.merchantVMCMoto[0].merchant, "PROG 1", "4111111111111111", "12/30", "JUAN PEREZ", "000", "MXN", app, "",
            date, "01", "VIDA_INDIVIDUAL", "CENTRO")
        val key = Utilities.generaKey()
        // Needs a logged-in user: the public key comes from the BeanUser row saved by logIn.
        val publicKey = SQLite.select().from(BeanUser::class.java).queryList()[0].publicKey!!
        var reply = ""
        ServiceHelper(Utilities.xmlOffline(RSAHelper.cifrar(key, publicKey), Utilities.encrypt(xml, key)!!),
            Utilities.getEnvironment(SERVER_MPOS), object : ServiceResponse {
                override fun onServerResponse(response: String) { reply = response }
                // A server error is turned into the enum name, so the assertion below prints it.
                override fun onServerError(mposErrorMessage: MPosErrorMessage) { reply = mposErrorMessage.name }
            }).execute()
        idleUntil { reply.isNotEmpty() }
        // The reply is passed as the assertion message so a failure shows what the server
        // answered.
        assertTrue(reply, reply.contains("ST_RESULT=success"))
    }

    @Test
    fun onlineSaleListedItsVoucherResentAndCancelled() {
        // One online sale is followed through listing, voucher resend and cancellation, and then
        // through the canceled filter.
        logIn()
        val sale = sell("150.00")
        val main = mainOn(R.id.navigation_reports)
        val sales = reportsTab(main, 0).requireView()
        val rows = sales.findViewById<ExpandableListView>(R.id.expandableListView)
        assertEquals(1, rows.expandableListAdapter.groupCount)
        rows.expandGroup(0)
        // With group 0 expanded, flat position 1 is its first child, and clicking it opens the
        // transaction detail.
        rows.performItemClick(null, 1, 0)
        val toDetail = started(main)
        assertEquals(sale.folio, (toDetail!!.getSerializableExtra("nextpaytransaction") as BeanTransaction).folio)

        // The same detail intent is opened twice, and each activity is used for one option.
        val (first, resend) = detailOptions(toDetail)
        resend.performItemClick(null, 0, 0)
        val toVoucher = started(first)
        // The voucher screen is opened in detail mode when reached from the detail activity.
        assertTrue(toVoucher!!.getBooleanExtra("detail", false))
        val voucher = open(VoucherActivity::class.java, toVoucher)
        voucher.findViewById<EditText>(R.id.email).setText("cliente@payments.example")
        voucher.findViewById<Button>(R.id.buttonVoucher).performClick()
        assertEquals(FinishProcessActivity::class.java.name, started(voucher)?.component?.className)
        // The outbox line proves the voucher went to the typed address with this sale's folio.
        assertTrue(vouchered("cliente@payments.example", sale.folio))

        val (second, cancel) = detailOptions(toDetail)
        // Option 1 asks for confirmation, and accept confirms it. The result screen gets isCancel,
        // and one CANCELACION row with the sale's amount is stored.
        cancel.performItemClick(null, 1, 1)
        accept()
        val toResult = started(second)
        assertTrue(toResult!!.getBooleanExtra("isCancel", false))
        assertEquals("150.00", cancelled().single().amount)
        val result = open(ResultActivity::class.java, toResult)
        result.findViewById<Button>(R.id.button_continue).performClick()
        // Continuing from a cancellation result starts an activity whose detail flag is false.
        assertFalse(started(result)!!.getBooleanExtra("detail", true))

        sales.findViewById<Button>(R.id.buttonCanceled).performClick()
        // buttonCanceled filters the sales list, so its first group is now the cancellation.
        assertEquals("CANCELACION", (rows.expandableListAdapter.getGroup(0) as BeanTransaction).tpOperation)
    }

    @Test
    fun voucherTabResendsByFolioByMailAndBySms() {
        logIn()
        val sale = sell("75.00")
        // navigation_add shows VoucherFragment. Its send button gets a listener only after the
        // fragment has loaded, so the test waits for it.
        val main = mainOn(R.id.navigation_add)
        val fragment = main.supportFragmentManager.findFragmentByTag("VoucherFragment") as VoucherFragment
        val tab = fragment.requireView()
        idleUntil { tab.findViewById<Button>(R.id.buttonVoucher).hasOnClickListeners() }
        tab.findViewById<EditText>(R.id.folio).setText(sale.folio)
        tab.findViewById<EditText>(R.id.email).setText("cliente@payments.example")
        tab.findViewById<Button>(R.id.buttonVoucher).performClick()
        assertEquals(FinishProcessActivity::class.java.name, started(main)?.component?.className)
        // The voucher is sent both to the typed address and to the logged-in user's stored
        // address.
        assertTrue(vouchered("cliente@payments.example", sale.folio) && vouchered("reportes@payments.example", sale.folio))

        val again = mainOn(R.id.navigation_add)
        val sms = again.supportFragmentManager.findFragmentByTag("VoucherFragment")!!.requireView()
        idleUntil { sms.findViewById<Button>(R.id.buttonVoucher).hasOnClickListeners() }
        sms.findViewById<Button>(R.id.buttonEmail).performClick()
        sms.findViewById<Button>(R.id.buttonSms).performClick()
        // Advances the looper clock 100 ms so delayed work posted by the SMS switch runs before
        // the carrier spinner is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        sms.findViewById<Spinner>(R.id.spnCarrier).setSelection(1, false)
        sms.findViewById<EditText>(R.id.folio).setText(sale.folio)
        sms.findViewById<EditText>(R.id.sms).setText("5511223344")
        sms.findViewById<Button>(R.id.buttonVoucher).performClick()
        assertEquals(FinishProcessActivity::class.java.name, started(again)?.component?.className)
        // The SMS line carries the masked card and this sale's folio.
        assertTrue(outbox().any { it.contains("SMS | 5511223344 | COMERCIO REPORTES: VENTA $75.00 MXN tarjeta ************1111 folio ${sale.folio}") })
    }

    @Test
    fun tokenizerTabTokenizesACardAndMailsTheTokens() {
        logIn()
        val main = mainOn(R.id.navigation_tokenizer)
        val tab = main.supportFragmentManager.findFragmentByTag("TokenizerFragment") as TokenizerFragment
        // The tab is used only once its controller user has been loaded.
        idleUntil { tab.userController.isNotEmpty() }
        "4111111111111111".forEach { tab.requireView().findViewById<EditText>(R.id.card).append(it.toString()) }
        tab.requireView().findViewById<EditText>(R.id.reference).setText("CLIENTE 1")
        // The card number is typed one character at a time, like the card form in the Sell tab.
        tab.requireView().findViewById<Button>(R.id.tokenize).performClick()
        val token = tab.requireView().findViewById<TextView>(R.id.token)
        idleUntil { token.text.startsWith("TKN") }
        // The dialog text is the assertion message, so a server refusal shows up when no token
        // arrives.
        assertTrue(dialogText(), token.text.startsWith("TKN"))
        tab.requireView().findViewById<EditText>(R.id.email).setText("tesoreria@payments.example")
        tab.requireView().findViewById<Button>(R.id.sendEmail).performClick()
        idleUntil { dialogText() == app.getString(R.string.process_tokens_sent) }
        assertEquals(app.getString(R.string.process_tokens_sent), dialogText())
        // The last EMAIL line to that address must contain a tab-led entry of token, reference and
        // a trailing comma.
        assertTrue(outbox().last { it.contains("| EMAIL | tesoreria@payments.example |") }.contains("\t${token.text},CLIENTE 1,"))
    }

    @Test
    fun offlineAndScheduledListsRefreshAndDelete() {
        logIn()
        BeanOfflineTransactions().apply {
            id = "20261217100000000"; card = "************1111"; amount = "90.00"; reference = "OFF 1"
            date = Utilities.getCurrentDate(); status = "Pendiente de cobro"; intents = "-"; stOffline = "1"
        }.save()
        BeanLocalTransactions().apply { id = "20261217100000000"; xml = "xml=<offline></offline>" }.save()
        // Seven days ahead, in the day/month/year form that submitScheduled passes into the XML.
        val inAWeek = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7) }.time
        submitScheduled(SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(inAWeek))
        val main = mainOn(R.id.navigation_reports)

        val offline = reportsTab(main, 1).requireView()
        val local = offline.findViewById<ListView>(R.id.listOperations)
        assertEquals(1, local.adapter.count)
        // The row's delete view is clicked on a view built from the adapter, then confirmed.
        local.adapter.getView(0, null, local).findViewById<View>(R.id.delete).performClick()
        accept()
        // After the only offline row is deleted, the empty alert shows and its local XML row is
        // gone.
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.alertData).visibility)
        assertTrue(SQLite.select().from(BeanLocalTransactions::class.java).queryList().isEmpty())

        val scheduled = reportsTab(main, 2)
        val rows = scheduled.requireView().findViewById<ListView>(R.id.listOperations)
        // The scheduled tab is refreshed only once its user has been loaded.
        idleUntil { scheduled.beanUser != null }
        pull(scheduled.requireView().findViewById(R.id.swipeContainer2))
        idleUntil { rows.adapter.count == 1 }
        assertEquals(View.VISIBLE, rows.visibility)
        val row = rows.adapter.getView(0, null, rows)
        assertEquals("PROG 1", row.findViewById<TextView>(R.id.reference).text)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.delete).visibility)
        row.findViewById<View>(R.id.delete).performClick()
        accept()
        // The row is rebuilt from the adapter each time, since deleting changes the row's status
        // to Cancelada instead of removing it.
        val status = { rows.adapter.getView(0, null, rows).findViewById<TextView>(R.id.status).text.toString() }
        idleUntil { status() == "Cancelada" }
        assertEquals("Cancelada", status())
    }

    @Test
    fun clabeListRefreshesFiltersAndOpensTheDetail() {
        logIn()
        mit.doBanPayment(userName, "JUAN PEREZ", "002180001234567896", "300.00", "juan@payments.example",
            "CENTRO", "VI12345678", NpReferenceType.MANUAL, "VI", NpPaymentMode.ONLINE)
        await("onReturnBanPayment")
        val main = mainOn(R.id.navigation_reports)
        val ban = reportsTab(main, 3)
        val view = ban.requireView()
        val rows = view.findViewById<RecyclerView>(R.id.rvTransactions)
        // The tab is ready once its controller user and the transaction type label are set.
        idleUntil { ban.userController.isNotEmpty() && view.findViewById<TextView>(R.id.listTransactionType).text.isNotEmpty() }
        // Before the refresh the list is empty, so the unsupported view is shown.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.unsupported).visibility)
        pull(view.findViewById(R.id.swipeContainer))
        idleUntil { rows.adapter?.itemCount == 1 }
        assertEquals(1, rows.adapter?.itemCount)

        view.findViewById<Button>(R.id.buttonCanceled).performClick()
        // buttonCanceled hides the list and shows the unsupported view, since the only payment is
        // not a cancellation; buttonRetail brings the row back.
        idleUntil { rows.visibility == View.GONE }
        assertEquals(View.GONE, rows.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.unsupported).visibility)
        view.findViewById<Button>(R.id.buttonRetail).performClick()
        idleUntil { rows.visibility == View.VISIBLE }
        assertEquals(1, rows.adapter?.itemCount)
        // Advances the clock 100 ms so the row is laid out before its child is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rows.getChildAt(0).performClick()
        val detail = open(BanTransactionDetailActivity::class.java, started(main))
        assertEquals("VI12345678", detail.findViewById<TextView>(R.id.reference).text)
    }

    @Test
    fun emptyListsWrongFolioAndRefusedCancel() {
        logIn("RPTB0001")
        // A collected sale (stOffline "0") is stored locally. Right after the pull the scheduled
        // list shows it, but once the server's reply ends the refresh the list is empty and the
        // no-data alert shows.
        BeanOfflineTransactions().apply { id = "1"; amount = "10.00"; status = "Cobrada"; intents = ""; stOffline = "0" }.save()
        val main = mainOn(R.id.navigation_reports)
        assertEquals(View.VISIBLE, reportsTab(main, 0).requireView().findViewById<View>(R.id.unsupported).visibility)
        val scheduled = reportsTab(main, 2)
        idleUntil { scheduled.beanUser != null }
        val swipe = scheduled.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer2)
        pull(swipe)
        assertEquals(1, scheduled.requireView().findViewById<ListView>(R.id.listOperations).adapter.count)
        idleUntil { !swipe.isRefreshing }
        assertEquals(0, scheduled.requireView().findViewById<ListView>(R.id.listOperations).adapter.count)
        assertEquals(View.VISIBLE, scheduled.requireView().findViewById<View>(R.id.alertData).visibility)
        val ban = reportsTab(main, 3)
        idleUntil { ban.userController.isNotEmpty() }
        pull(ban.requireView().findViewById(R.id.swipeContainer))
        // With no bank payments, the CLABE refresh ends in an empty-list dialog.
        idleUntil { dialogText() == "Lista vac\u00eda" }
        assertEquals("Lista vac\u00eda", dialogText())

        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_add
        shadowOf(Looper.getMainLooper()).idle()
        val voucher = main.supportFragmentManager.findFragmentByTag("VoucherFragment")!!.requireView()
        idleUntil { voucher.findViewById<Button>(R.id.buttonVoucher).hasOnClickListeners() }
        voucher.findViewById<EditText>(R.id.folio).setText("9999999999")
        voucher.findViewById<EditText>(R.id.email).setText("cliente@payments.example")
        voucher.findViewById<Button>(R.id.buttonVoucher).performClick()
        idleUntil { dialogText() == "Folio no encontrado" }
        assertEquals("Folio no encontrado", dialogText())
        // An unknown folio shows its dialog and starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)

        sell("60.00")
        // The stored sale is turned into a CASHBACK of 50.00 plus 10.00 cash in memory only, and
        // is passed to both detail activities through the same intent.
        val sale = SQLite.select().from(BeanTransaction::class.java).queryList()[0]
            .apply { tpOperation = "CASHBACK"; amount = "50.00"; amountCash = "10.00" }
        val stored = Intent().putExtra("nextpaytransaction", sale)
        val (first, cancel) = detailOptions(stored)
        val (second, cancelAgain) = detailOptions(stored)
        cancel.performItemClick(null, 1, 1)
        accept()
        started(first)
        // The second activity's cancel is refused because the first one already cancelled the
        // sale. No activity starts, and only one CANCELACION row exists.
        cancelAgain.performItemClick(null, 1, 1)
        accept()
        idleUntil { dialogText() == "La transacci\u00f3n ya fue cancelada" }
        assertEquals("La transacci\u00f3n ya fue cancelada", dialogText())
        assertNull(shadowOf(second).nextStartedActivity)
        assertEquals(1, cancelled().size)
        cancelAgain.performItemClick(null, 0, 0)
        // The resend option still works and carries the changed 50.00 amount.
        assertEquals("50.00", (started(second)!!.getSerializableExtra("nextpaytransaction") as BeanTransaction).amount)

        // A transaction without a folio makes the detail show the formatted description of
        // MPOS_E021.
        open(TransactionDetailActivity::class.java, Intent().putExtra("nextpaytransaction", sale.apply { folio = null }))
        val folioError = Utilities.getErrorValue(app, MPosErrorMessage.MPOS_E021)!!.description
        assertEquals(Utilities.formatErrorDescription(folioError), dialogText())
    }
}
