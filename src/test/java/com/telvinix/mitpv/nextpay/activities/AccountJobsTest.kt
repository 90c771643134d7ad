/*
 * Drives the app's activities under Robolectric against a payment server started once per class.
 * Outcomes are read from the intent each screen starts next, the latest dialog's message, the
 * DBFlow tables and an outbox text file listing sent e-mails and SMS messages as lines. idleUntil
 * pumps the paused main looper while real time passes, and next consumes each started intent, so
 * the helpers must be called in the flow's order.
 */
package com.telvinix.mitpv.nextpay.activities

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.CompoundButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.beans.BeanLines
import com.telvinix.mitpv.nextpay.beans.BeanPromotory
import com.telvinix.mitpv.nextpay.beans.BeanUser
import com.telvinix.mitpv.nextpay.fragments.OTPValidationFragment
import com.telvinix.mitpv.nextpay.fragments.sell.SellFragment
import devicekeystore.AndroidKeyStoreProvider
import java.io.File
import java.security.Security
import mx.com.telvinix.mposintegration.crypto.AES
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import paymentserver.PaymentServer

/** The account jobs from LauncherActivity through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = PaymentServer.ensureStarted()
    }

    /**
     * Grants these permissions up front so the screens' checks pass without a request; the sticky
     * battery intent reads as 80 percent (80 of 100).
     */
    @Before
    fun device() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.HIDE_OVERLAY_WINDOWS)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100))
    }

    /**
     * Each of up to 200 rounds advances the paused main looper 100 ms, tests the condition, then
     * sleeps 50 ms so background threads progress: at most 20 s of looper time. On timeout it
     * returns quietly and the caller's assertion fails.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            // repeat is inline, so this return leaves idleUntil, not just the current round.
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /** Waits for the activity to start another one and returns that one's intent. */
    private fun next(activity: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call consumes one start; with
        // none in time, the !! below throws.
        idleUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    /**
     * An intent without an explicit component fails at !!.
     */
    private fun assertOpens(screen: Class<*>, intent: Intent) = assertEquals(screen.name, intent.component!!.className)

    /**
     * setup() runs create through resume and visible, so the returned screen is laid out and
     * clickable.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    private fun login(user: String, password: String): LoginActivity {
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.user).setText(user)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<Button>(R.id.login).performClick()
        return login
    }

    /** Logs DEMO0001 in through the login screen; returns the intent of the screen it opens. */
    private fun loggedIn() = next(login("DEMO0001", "NEXTPAY01"))

    /**
     * Every stored BeanUser; single() requires exactly one row, isEmpty a cleared store.
     */
    private fun users() = SQLite.select().from(BeanUser::class.java).queryList()

    /**
     * The ?. chain gives null when there is no dialog or no message view, so it can be polled
     * inside idleUntil.
     */
    private fun dialogText(): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text?.toString()

    private fun acceptDialog() = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.accept).performClick()

    /**
     * A character minus '0' is the key index: '7' taps num7.
     */
    private fun typePin(pin: PinActivity, digits: String) = digits.forEach {
        val keys = pin.binding.run { listOf(num0, num1, num2, num3, num4, num5, num6, num7, num8, num9) }
        keys[it - '0'].performClick()
    }

    /**
     * Depth-first; Buttons and EditTexts match too, as they are TextViews.
     */
    private fun shows(view: View, text: String): Boolean =
        (view is TextView && view.text.toString() == text) ||
                (view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) })

    /**
     * Read whole on each call, so earlier sends remain in the text; smsCode takes the last match.
     */
    private fun outbox() = File("target/stub-server/outbox.txt").readText()

    /**
     * A fresh launcher is needed for each check, as next consumed the first one's start.
     */
    @Test
    fun startOpensLoginWithoutAStoredUserAndPinWithOne() {
        assertOpens(LoginActivity::class.java, next(open(LauncherActivity::class.java)))
        loggedIn()
        assertOpens(PinActivity::class.java, next(open(LauncherActivity::class.java)))
    }

    /**
     * Credentials typed in lower case must decrypt as upper case from the single stored row.
     */
    @Test
    fun logInStoresTheUserLinesAndPromotionsThenOpensTerms() {
        val login = login("demo0001", "nextpay01")
        assertOpens(TermnsAndConditionsActivity::class.java, next(login))
        val user = users().single()
        assertEquals("DEMO0001", AES.decrypt_AES3(user.user, login))
        assertEquals("NEXTPAY01", AES.decrypt_AES3(user.password, login))
        assertEquals("DEMO", user.company)
        assertTrue(user.isCancel && user.isSMS && user.isPaymentLink)
        assertTrue(SQLite.select().from(BeanLines::class.java).queryList().isNotEmpty())
        assertTrue(SQLite.select().from(BeanPromotory::class.java).queryList().isNotEmpty())
    }

    /**
     * Reopening PasswordActivity with its intent fills the user field, which is awaited before
     * typing.
     */
    @Test
    fun forcedPasswordChangeFollowsTheRulesUpdatesItOnTheServerAndOpensTerms() {
        val next = next(login("ACCT0001", "TEMPORAL11"))
        assertOpens(PasswordActivity::class.java, next)
        val screen = open(PasswordActivity::class.java, next)
        idleUntil { screen.binding.user.text.toString() == "ACCT0001" }
        // Six characters are refused with error_password_length while the confirmation is still
        // empty.
        screen.binding.newPassword.setText("Corta1")
        screen.binding.buttons.accept.performClick()
        assertEquals(screen.getString(R.string.error_password_length), dialogText())

        // A fresh login with the new password going straight to terms shows the server holds it
        // too.
        screen.binding.newPassword.setText("Cuentas2026x")
        screen.binding.newPasswordConfirm.setText("Cuentas2026x")
        screen.binding.buttons.accept.performClick()
        assertOpens(TermnsAndConditionsActivity::class.java, next(screen))
        assertEquals("CUENTAS2026X", AES.decrypt_AES3(users().single().password, screen))
        assertOpens(TermnsAndConditionsActivity::class.java, next(login("ACCT0001", "CUENTAS2026X")))
    }

    /**
     * One login intent serves both passes; the final check needs the cancel pass to have removed
     * the user.
     */
    @Test
    fun termsShowTheUsersConditionsAcceptOpensPinCancelClearsDataAndOpensLogin() {
        val intent = loggedIn()
        for (accept in listOf(true, false)) {
            val terms = open(TermnsAndConditionsActivity::class.java, intent)
            val web = shadowOf(terms.binding.layoutWebView.webview)
            idleUntil { web.lastLoadedUrl != null }
            assertEquals("https://payments.example/legal/terminos.html", web.lastLoadedUrl)
            (if (accept) terms.binding.buttons.accept else terms.binding.buttons.cancel).performClick()
            assertOpens(if (accept) PinActivity::class.java else LoginActivity::class.java, next(terms))
        }
        assertTrue(users().isEmpty())
    }

    /**
     * First visit: set, then confirm 2468, which is stored encrypted. After the toolbar logout,
     * the stored PIN alone reopens main.
     */
    @Test
    fun pinIsSetAndConfirmedThenEnteredAndTheToolbarLogoutAsksForItAgain() {
        loggedIn()
        val pin = open(PinActivity::class.java)
        idleUntil { dialogText() == pin.getString(R.string.label_set_pin) }
        typePin(pin, "2468")
        assertEquals(pin.getString(R.string.label_confirm_pin), dialogText())
        typePin(pin, "2468")
        val main = open(MainActivity::class.java, next(pin).also { assertOpens(MainActivity::class.java, it) })
        assertEquals("2468", AES.decrypt_AES3(users().single().pin, pin))
        idleUntil { main.supportFragmentManager.findFragmentByTag("SellFragment") is SellFragment }

        shadowOf(main).clickMenuItem(R.id.action_logout)
        val again = open(PinActivity::class.java, next(main).also { assertOpens(PinActivity::class.java, it) })
        // performClick on a key without a listener does nothing, so typing waits for the keypad.
        idleUntil { again.binding.num0.hasOnClickListeners() }
        typePin(again, "2468")
        assertOpens(MainActivity::class.java, next(again))
    }

    /**
     * The six-digit code is taken from the outbox SMS line, and the temporary password must appear
     * as an EMAIL line.
     */
    @Test
    fun passwordRecoveryChecksEmailAndPhoneThenTheSmsCodeAndSendsATemporaryPassword() {
        val otp = otpScreen("5500000002")
        otp.requireView().findViewById<EditText>(R.id.otpValidationCode).setText(smsCode())
        otp.requireView().findViewById<Button>(R.id.buttonOtpValidation).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvEmailMaskedRecoveryPassword) != null }
        acceptDialog()
        idleUntil { dialogText() == otp.getString(R.string.process_success_recovery_password) }
        assertEquals(otp.getString(R.string.process_success_recovery_password), dialogText())
        assertTrue(outbox().contains("EMAIL | acct2@payments.example | Su contraseña temporal para ACCT0002"))
    }

    /** From the login screen's link to the OTP screen, trying the phones in turn with ACCT0002's e-mail. */
    private fun otpScreen(vararg phones: String): OTPValidationFragment {
        val login = open(LoginActivity::class.java)
        login.findViewById<View>(R.id.lblPasswordRecovery).performClick()
        val recovery = open(PasswordRecoveryActivity::class.java, next(login))
        val form = recovery.findViewById<View>(R.id.recovery_content)
        var otp: OTPValidationFragment? = null
        for (phone in phones) {
            // Counting dialogs first lets the wait end on either the OTP view or a new dialog,
            // such as a refusal, after which the next phone is tried.
            val dialogs = ShadowDialog.getShownDialogs().size
            form.findViewById<EditText>(R.id.emailPasswordRecovery).setText("acct2@payments.example")
            form.findViewById<EditText>(R.id.phonePasswordRecovery).setText(phone)
            form.findViewById<Button>(R.id.button_password_recovery).performClick()
            idleUntil {
                otp = recovery.supportFragmentManager.findFragmentById(R.id.recovery_content) as? OTPValidationFragment
                otp?.view != null || ShadowDialog.getShownDialogs().size > dialogs
            }
        }
        // otp holds only the last look-up, so this throws if the final phone did not reach the OTP
        // screen.
        return otp!!
    }

    /**
     * Greedy .* makes the group the last six digits of a line: 'SMS | 5500000002 | code 123456'
     * gives 123456. last() throws when no line matches.
     */
    private fun smsCode() = Regex("SMS \\| 5500000002 \\| .*(\\d{6})").findAll(outbox()).last().groupValues[1]

    /**
     * Each wait guards a step that lands later. Update, once confirmed, shows process_data_update
     * somewhere in the window, hence the tree search; the e-mail is saved with the switch on, and
     * a confirmed logout opens login and empties the users table.
     */
    @Test
    fun settingsShowTheVersionUpdateTheConfigurationSaveTheEmailAndLogOut() {
        loggedIn()
        val main = open(MainActivity::class.java)
        idleUntil { main.supportFragmentManager.findFragmentByTag("SellFragment")?.view != null }
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_settings
        var settings: View? = null
        idleUntil {
            settings = main.supportFragmentManager.findFragmentByTag("SettingsFragment")?.view
            settings?.findViewById<TextView>(R.id.appVersion)?.text?.isNotEmpty() == true
        }
        val version = main.packageManager.getPackageInfo(main.packageName, 0).versionName!!
        assertTrue(settings!!.findViewById<TextView>(R.id.appVersion).text.contains(version))

        settings!!.findViewById<Button>(R.id.update).performClick()
        acceptDialog()
        idleUntil { shows(main.window.decorView, main.getString(R.string.process_data_update)) }
        assertTrue(shows(main.window.decorView, main.getString(R.string.process_data_update)))

        settings!!.findViewById<CompoundButton>(R.id.switchEmail).isChecked = true
        settings!!.findViewById<EditText>(R.id.email).setText("caja@payments.example")
        settings!!.findViewById<Button>(R.id.buttonSaveEmail).performClick()
        assertEquals("caja@payments.example", users().single().email)

        settings!!.findViewById<Button>(R.id.logout).performClick()
        acceptDialog()
        assertOpens(LoginActivity::class.java, next(main))
        assertTrue(users().isEmpty())
    }

    /**
     * None of the three refusals stores a user; BLOQ0001 instead gets UserBlockActivity with a url
     * extra naming the user, which its WebView must load, possibly with more appended.
     */
    @Test
    fun loginRefusalsShowTheirMessagesAndABlockedUserGetsTheUnblockPage() {
        val empty = login("", "")
        idleUntil { dialogText() != null }
        assertEquals(empty.getString(R.string.error_user), dialogText())
        login("ACCT0003", "EQUIVOCADA1")
        idleUntil { dialogText()?.contains("intentos") == true }
        assertTrue(dialogText()!!.contains("le quedan 2 intentos"))
        val noMoto = login("ACCT0003", "SINMOTO03")
        idleUntil { dialogText() == noMoto.getString(R.string.error_moto) }
        assertEquals(noMoto.getString(R.string.error_moto), dialogText())
        assertTrue(users().isEmpty())

        val blocked = next(login("BLOQ0001", "BLOQUEADO1"))
        assertOpens(UserBlockActivity::class.java, blocked)
        assertEquals("https://payments.example/desbloqueo?usuario=BLOQ0001", blocked.getStringExtra("url"))
        val page = open(UserBlockActivity::class.java, blocked)
        assertTrue(shadowOf(page.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl.startsWith(blocked.getStringExtra("url")!!))
    }

    @Test
    fun aStoredPinAsksForTheFingerprintAFailedReadLeavesThePinKeysAndASuccessfulOneOpensMain() {
        // the device's platform registers its key store; the host does it here
        Security.removeProvider("AndroidKeyStore")
        // addProvider ignores a name already registered, so any existing AndroidKeyStore is
        // removed first.
        Security.addProvider(AndroidKeyStoreProvider())
        val app = RuntimeEnvironment.getApplication()
        loggedIn()
        // An encrypted PIN on the stored user makes the PIN screen offer the fingerprint prompt.
        users().single().apply { pin = AES.encrypt_AES("2468", app) }.update()
        val fingers: ShadowFingerprintManager = Shadow.extract(app.getSystemService(FingerprintManager::class.java))
        // Hardware, one enrolled print and a secure keyguard are set before the screen opens.
        fingers.setIsHardwareDetected(true)
        fingers.setDefaultFingerprints(1)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)

        val pin = open(PinActivity::class.java)
        idleUntil { dialogText() == pin.getString(R.string.process_touch_id) + pin.getString(R.string.app_name) }
        acceptDialog()
        // After a failed read the keypad stays live, 24 filling the first two boxes, and a later
        // success still opens main.
        fingers.authenticationFails()
        assertEquals(pin.getString(R.string.label_auth_failed), pin.binding.labelAccess.text.toString())
        typePin(pin, "24")
        assertEquals("24", "${pin.binding.pin1.text}${pin.binding.pin2.text}")
        fingers.authenticationSucceeds()
        assertOpens(MainActivity::class.java, next(pin))
    }

    /**
     * After 1111 is set, three mismatching 2222 entries are refused and the fourth clears the
     * user.
     */
    @Test
    fun pinMismatchesAreRefusedAndTheFourthClearsTheDataAndOpensLogin() {
        loggedIn()
        val pin = open(PinActivity::class.java)
        idleUntil { pin.binding.num0.hasOnClickListeners() }
        typePin(pin, "1111")
        repeat(3) {
            typePin(pin, "2222")
            assertEquals(pin.getString(R.string.label_incorrect_pin), dialogText())
        }
        typePin(pin, "2222")
        assertOpens(LoginActivity::class.java, next(pin))
        assertTrue(users().isEmpty())
    }

    /**
     * The no-user dialog from 5500000009 stays the latest while 5500000002 reaches the OTP screen.
     */
    @Test
    fun recoveryRefusesDataOfNoUserAndAWrongCode() {
        val otp = otpScreen("5500000009", "5500000002")
        assertEquals("Los datos no corresponden a ningún usuario", dialogText())
        val code = otp.requireView().findViewById<EditText>(R.id.otpValidationCode)
        code.setText("12345")
        otp.requireView().findViewById<Button>(R.id.buttonOtpValidation).performClick()
        assertEquals(otp.getString(R.string.error_code), dialogText())
        // Plus one modulo 1000000, padded to six digits, always differs from the sent code and
        // keeps its length: 999999 gives 000000, 004210 gives 004211.
        code.setText(((smsCode().toInt() + 1) % 1000000).toString().padStart(6, '0'))
        otp.requireView().findViewById<Button>(R.id.buttonOtpValidation).performClick()
        // The wrong-code answer comes after further looper work, so the test waits for the text to
        // leave error_code.
        idleUntil { dialogText() != otp.getString(R.string.error_code) }
        assertEquals("Código incorrecto o vencido", dialogText())
    }
}
