/*
 * Drives MITController end to end against a local PaymentServer started once for the class. It
 * covers login, key, date and catalogue lookups, card tokenization, password recovery and reset,
 * bank-account sales, and card and policy checks. Results arrive asynchronously, so the proxy
 * listener stores each call's arguments in a concurrent map keyed by method name. await drains the
 * main looper until that key appears and then removes it. Codes and temporary passwords that the
 * server texts or mails are read back from its outbox file with lastInOutbox.
 */
package mx.com.telvinix.mitcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mx.com.telvinix.mitcontroller.beans.BeanBanTransaction;
import mx.com.telvinix.mitcontroller.beans.BeanBanTransactionData;
import mx.com.telvinix.mitcontroller.beans.BeanBusinessLine;
import mx.com.telvinix.mitcontroller.beans.BeanPolicyStatus;
import mx.com.telvinix.mitcontroller.beans.BeanPromotions;
import mx.com.telvinix.mitcontroller.beans.BeanToken;
import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.beans.MITHelperLogin;
import mx.com.telvinix.mitcontroller.beans.MitVerification;
import mx.com.telvinix.mitcontroller.controller.MITController;
import mx.com.telvinix.mitcontroller.controller.MITListener;
import mx.com.telvinix.mitcontroller.enums.MITBanStatus;
import mx.com.telvinix.mitcontroller.enums.MITCardType;
import mx.com.telvinix.mitcontroller.enums.MITEnvironment;
import mx.com.telvinix.mitcontroller.enums.MitResetPasswordType;
import mx.com.telvinix.mitcontroller.enums.NpPaymentMode;
import mx.com.telvinix.mitcontroller.enums.NpReferenceType;
import paymentserver.PaymentServer;

/** The MIT SDK's jobs through MITController against the payment servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@SuppressWarnings("unchecked")
public class MitJobsTest {

    /**
     * Only the latest arguments per listener method are kept. A second call to the same method
     * before await collects the first one overwrites it.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    private MITController controller;

    @BeforeClass
    public static void startServer() throws Exception {
        PaymentServer.ensureStarted();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // a device always holds the sticky battery broadcast that BeanPhoneDevice reads
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // Object methods such as hashCode or toString go to the map, so the proxy acts as an
        // ordinary object. Every listener method stores its arguments, with an empty array for
        // no-argument calls, so the map never gets a null value.
        MITListener listener = (MITListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MITListener.class}, (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(calls, args) : calls.put(method.getName(), args == null ? new Object[0] : args));
        controller = new MITController(app, listener, MITEnvironment.DEV);
    }

    /** Runs the main looper until the listener method is called; its arguments. */
    private Object[] await(String method) throws InterruptedException {
        // Up to 500 rounds of 20 ms give a result about ten seconds to arrive. Each round first
        // runs the tasks posted to the main looper, so callbacks delivered there reach the
        // listener.
        for (int i = 0; i < 500 && !calls.containsKey(method); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(method + " not called, got " + calls.keySet(), calls.containsKey(method));
        // Removing the entry lets a later await for the same method wait for a fresh call instead
        // of returning this one again.
        return calls.remove(method);
    }

    /**
     * Rereads the whole outbox file each time and returns group 1 of the last match, so the newest
     * message wins. It returns null when nothing matches.
     */
    private static String lastInOutbox(String pattern) throws Exception {
        // The path is relative to the working directory of the test run.
        Matcher m = Pattern.compile(pattern).matcher(
                new String(Files.readAllBytes(Paths.get("target/stub-server/outbox.txt")), StandardCharsets.UTF_8));
        String last = null;
        while (m.find()) {
            last = m.group(1);
        }
        return last;
    }

    @Test
    public void logInWithKeyDateAndCatalogues() throws Exception {
        controller.doLogin("DEMO0001", "Nextpay01");
        // On success the MITHelperLogin is the first argument. On failure the MITError is the
        // second, as the next login shows.
        MITHelperLogin login = (MITHelperLogin) await("onDoLoginResult")[0];
        assertEquals("DEMO", login.getCompany());
        assertTrue(login.isToken());
        controller.doLogin("DEMO0001", "Otraclave1");
        // The same user with another password must fail; only the start of the error description
        // is compared.
        assertTrue(((MITError) await("onDoLoginResult")[1]).getDescription().startsWith("Usuario o contrase"));

        controller.getRSAPublicKey();
        // A Base64 DER public key begins with MII, so this checks the format without fixing the
        // key.
        assertTrue(((String) await("onRSAPublicKeyResult")[0]).startsWith("MII"));
        controller.getNextPayLimitPaymentDate();
        // Only the shape is checked: two, two and four digits separated by slashes.
        assertTrue(((String) await("onReturnNextPayLimitPaymentDate")[0]).matches("\\d{2}/\\d{2}/\\d{4}"));
        controller.getNextPayBusinessLine();
        assertEquals("VIDA INDIVIDUAL", ((ArrayList<BeanBusinessLine>) await("onReturnNextPayBusinessLine")[0]).get(0).getDescLinea());
        controller.getNextPayPromotions();
        assertEquals("CENTRO", ((ArrayList<BeanPromotions>) await("onReturnNextPayPromotions")[0]).get(0).getKey());
    }

    @Test
    public void tokenizeCardsAndMailTheList() throws Exception {
        controller.doLogin("DEMO0001", "NEXTPAY01");
        // The login result is not checked; awaiting it only makes tokenizing start after the
        // server has answered the login.
        await("onDoLoginResult");
        controller.doTokenizeCard("CLIENTE 1", "4111111111111111");
        BeanToken token = (BeanToken) await("onTokenCardResult")[0];
        assertTrue(token.getToken().startsWith("TKN"));
        controller.doTokenizeCard("CLIENTE 2", "4111111111111111");
        // Tokenizing the same card number under another client name returns the same token.
        assertEquals(token.getToken(), ((BeanToken) await("onTokenCardResult")[0]).getToken());
        controller.setTokenInfo("4111111111111111", token.getToken(), "12", "30");
        Object[] info = await("onReturnSetTokenInfo");
        assertEquals(true, info[0]);
        // The set-token-info result carries success first and echoes the token second.
        assertEquals(token.getToken(), info[1]);

        token.setDate("17/12/2026, 10:00");
        ArrayList<BeanToken> tokens = new ArrayList<>();
        tokens.add(token);
        controller.sendTokensEmail("NextPay", tokens, "tesoreria@payments.example");
        assertEquals(true, await("onEmailTokenResult")[0]);
        // The pattern takes the first TKN word after a tab on the mail line sent to that address,
        // up to a comma. The latest such line must hold the token just mailed.
        assertEquals(token.getToken(), lastInOutbox("EMAIL \\| tesoreria@payments\\.example \\| .*?\\t(TKN\\w+),"));
    }

    @Test
    public void passwordRecoveryByCode() throws Exception {
        controller.validatePasswordRecovery("demo@payments.example", "5512345678");
        MitVerification verification = (MitVerification) await("onValidatePasswordRecoveryResponse")[0];
        // The mail and phone pair identifies the account, and the verification names its user.
        assertTrue(verification.isValid());
        assertEquals("DEMO0001", verification.getUser());
        // Sends a code sure to differ from the one texted: 111111 if the sent code is 000000,
        // otherwise 000000. This check must therefore fail.
        controller.validateOtpCode("5512345678", "000000".equals(code()) ? "111111" : "000000");
        assertFalse((Boolean) await("onValidateVerificationCodeResponse")[0]);
        // The latest code texted to that number is the one from this recovery, and it must pass.
        controller.validateOtpCode("5512345678", code());
        assertTrue((Boolean) await("onValidateVerificationCodeResponse")[0]);
        controller.resetPassword("DEMO0001", "otro@payments.example", MitResetPasswordType.EMAIL_OPTION, null);
        // A reset for this user with a mail address other than the one used in recovery is
        // refused.
        assertFalse((Boolean) await("onResetPasswordResponse")[0]);
    }

    private static String code() throws Exception {
        return lastInOutbox("SMS \\| 5512345678 \\| Su c\u00f3digo de verificaci\u00f3n es (\\d{6})");
    }

    @Test
    public void resetPasswordByMail() throws Exception {
        controller.resetPassword("DEMO0004", "sucursal4@payments.example", MitResetPasswordType.EMAIL_OPTION, null);
        assertTrue((Boolean) await("onResetPasswordResponse")[0]);
        // The temporary password is the word after es in the latest mail to that address.
        String temporary = lastInOutbox("EMAIL \\| sucursal4@payments\\.example \\| .* es (\\w+)");
        controller.doLogin("DEMO0004", temporary);
        // Logging in with the temporary password proves that the reset took effect.
        assertEquals("DEMO", ((MITHelperLogin) await("onDoLoginResult")[0]).getCompany());
    }

    @Test
    public void sellByBankAccount() throws Exception {
        controller.validateBankAccountNumber("002180001234567896");
        assertEquals(true, await("onReturnValidatedAccount")[0]);
        // Differs from the accepted account only in its last digit and is refused, as is the next
        // one, which has different leading digits.
        controller.validateBankAccountNumber("002180001234567891");
        assertEquals(false, await("onReturnValidatedAccount")[0]);
        controller.validateBankAccountNumber("072180005555555555");
        assertEquals(false, await("onReturnValidatedAccount")[0]);
        controller.validateBanMaxAmount("300000.00", "002180001234567896");
        assertEquals(false, await("onReturnBanMaxAmount")[0]);

        controller.doBanPayment("DEMO0001", "JUAN PEREZ", "002180001234567896", "1250.00", "juan@payments.example",
                "CENTRO", "VI12345678", NpReferenceType.MANUAL, "VI", NpPaymentMode.ONLINE);
        Object[] payment = await("onReturnBanPayment");
        // The payment result carries the transaction first and a null error second.
        assertNull(payment[1]);
        assertEquals(MITBanStatus.PENDING, ((BeanBanTransaction) payment[0]).getTransaction().getMitStatus());
        controller.getBanTransactions("DEMO0001");
        ArrayList<BeanBanTransactionData> list = (ArrayList<BeanBanTransactionData>) await("onReturnBanTransactions")[0];
        // The payment starts PENDING, yet the last transaction in the list, taken as this sale by
        // its amount, reads APPROVED by the time the list is fetched.
        assertEquals(MITBanStatus.APPROVED, list.get(list.size() - 1).getMitStatus());
        assertEquals("1250.00", list.get(list.size() - 1).getAmount());
    }

    @Test
    public void cardTypeAndPolicyOfASale() throws Exception {
        controller.getCardType("40000000");
        assertEquals(MITCardType.DEBIT, await("onReturnCardType")[0]);
        // The same first argument is used for both policies; only the policy number decides
        // whether it is found.
        controller.validatePolicy("0", "VI12345678");
        assertTrue(((BeanPolicyStatus) await("onValidatePolicyResponse")[0]).isPolicyFound());
        controller.validatePolicy("0", "VI00000000");
        assertFalse(((BeanPolicyStatus) await("onValidatePolicyResponse")[0]).isPolicyFound());
    }
}
