/*
 * Runs MITMPosController's server-side jobs against a shared payment server under Robolectric:
 * login, typed-card sales, cancellations, vouchers, reports, payment links, Codi requests,
 * password changes and check-ins. A dynamic proxy listener records each callback's arguments by
 * method name in calls, and await idles the main looper until the named entry appears and removes
 * it. setUp builds a fresh controller but does not log in, so tests needing a session call
 * logInDemo first, while callsNeedALoginTheFeatureAndAKnownFolio depends on having none. The
 * server is started once for the class. passwordChange sets DEMO0003's password back to TEMPORAL03
 * at its end, which the login-and-feature test relies on.
 */
package mx.com.telvinix.mposintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mx.com.telvinix.mposintegration.beans.MPosCheckinSearch;
import mx.com.telvinix.mposintegration.beans.MPosCodiRequestTransaction;
import mx.com.telvinix.mposintegration.beans.MPosCodiTransactionStatus;
import mx.com.telvinix.mposintegration.beans.MPosDCCTransaction;
import mx.com.telvinix.mposintegration.beans.MPosError;
import mx.com.telvinix.mposintegration.beans.MPosLogin;
import mx.com.telvinix.mposintegration.beans.MPosMerchant;
import mx.com.telvinix.mposintegration.beans.MPosTransaction;
import mx.com.telvinix.mposintegration.beans.MPosTransactionActions;
import mx.com.telvinix.mposintegration.beans.MPosTransactionCodi;
import mx.com.telvinix.mposintegration.enums.MPosCardType;
import mx.com.telvinix.mposintegration.enums.MPosCarrier;
import mx.com.telvinix.mposintegration.enums.MPosCheckinOption;
import mx.com.telvinix.mposintegration.enums.MPosCodiStatusValue;
import mx.com.telvinix.mposintegration.enums.MPosCurrency;
import mx.com.telvinix.mposintegration.enums.MPosDCCTypeTransaction;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.MPosResponse;
import mx.com.telvinix.mposintegration.enums.MPosSearchCheckinType;
import mx.com.telvinix.mposintegration.enums.MposEnvironment;
import mx.com.telvinix.mposintegration.mposcontroller.MITMPosController;
import mx.com.telvinix.mposintegration.mposcontroller.MITMPosListener;
import paymentserver.PaymentServer;

/** The MPos SDK's jobs through MITMPosController against the payment servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@SuppressWarnings("unchecked")
public class MPosJobsTest {

    /**
     * Maps a listener method name to the arguments of its latest call that await has not yet
     * taken; null args are stored as an empty array because ConcurrentHashMap rejects null values.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    private MITMPosController controller;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any setUp, so every test talks to the same running server.
        PaymentServer.ensureStarted();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so that permission checks for phone state, location and Bluetooth pass when the
        // controller makes them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // a device always holds the sticky battery broadcast that BeanPhoneDevice reads
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // Calls to Object methods go to the calls map itself; every listener callback stores its
        // arguments under the method's name.
        MITMPosListener listener = (MITMPosListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MITMPosListener.class}, (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(calls, args) : calls.put(method.getName(), args == null ? new Object[0] : args));
        // No login here; each test decides whether it needs one.
        controller = new MITMPosController(app, listener, MposEnvironment.DEV);
    }

    /** Runs the main looper until the listener method is called; its arguments. */
    private Object[] await(String method) throws InterruptedException {
        // Up to 500 rounds of idle plus a 20 ms sleep, about 10 s. idle runs only messages already
        // due, unlike the idleFor used in the reader tests.
        for (int i = 0; i < 500 && !calls.containsKey(method); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(method + " not called, got " + calls.keySet(), calls.containsKey(method));
        return calls.remove(method);
    }

    @Test
    public void logIn() throws Exception {
        // The password is in lowercase here, while logInDemo sends NEXTPAY01 and both log in, so
        // the password check ignores case.
        controller.doLogin("DEMO0001", "nextpay01");
        Object[] result = await("onDoLogin");
        MPosLogin login = (MPosLogin) result[0];
        assertNull(result[1]);
        assertEquals("DEMO", login.getCompany());
        // DEMO0001 has both the MOTO and payment-link features and no forced password change.
        assertTrue(login.isMoto() && login.isPaymentLink() && !login.isMandatoryToChangePassword());
        assertEquals("1000002", login.getMerchantAmexMoto().get(0).getMerchant());

        controller.doLogin("DEMO0002", "temporal01");
        // A temporary password logs in but sets the flag that demands a new password.
        assertTrue(((MPosLogin) await("onDoLogin")[0]).isMandatoryToChangePassword());

        controller.doLogin("BLOQ0001", "BLOQUEADO1");
        MPosLogin blocked = (MPosLogin) await("onDoLogin")[0];
        assertTrue(blocked.isUserBlocked());
        // A blocked user still gets a login object, carrying the flag and an https address.
        assertTrue(blocked.getUrlBlocked().startsWith("https://"));
    }

    private void logInDemo() throws Exception {
        // The null second argument marks a successful login, which the sale tests need first.
        controller.doLogin("DEMO0001", "NEXTPAY01");
        assertNull(await("onDoLogin")[1]);
    }

    /** A typed-card sale: merchants of the card's BIN, then the payment with the chosen one. */
    private MPosTransaction sell(String card, String amount, String merchant) throws Exception {
        // Cards starting with 3 get a four-digit security code, and all others get three.
        controller.doCardNotPresentTransaction(amount, "POLIZA 123", MPosCurrency.MXN, "DEMO0001", card, "12/30",
                "JUAN PEREZ", card.startsWith("3") ? "1234" : "123");
        // The merchant list for the card must arrive before sendPay can take the chosen merchant.
        await("onReturnMerchants");
        controller.sendPay(merchant);
        return (MPosTransaction) await("onReturnTransactionResult")[0];
    }

    private static String outbox() throws Exception {
        // The file is read fresh on each call, so it shows every line the server has written to
        // target/stub-server/outbox.txt by then.
        return new String(Files.readAllBytes(Paths.get("target/stub-server/outbox.txt")), StandardCharsets.UTF_8);
    }

    @Test
    public void sellWithTypedCard() throws Exception {
        logInDemo();
        controller.doCardNotPresentTransaction("150.00", "POLIZA 123", MPosCurrency.MXN, "DEMO0001", "4111111111111111",
                "12/30", "JUAN PEREZ", "123");
        Object[] merchants = await("onReturnMerchants");
        assertEquals("1000001", ((ArrayList<MPosMerchant>) merchants[0]).get(0).getMerchant());
        // The second argument is a separate merchant list of two entries, apart from the first
        // list, whose first entry is 1000001.
        assertEquals(2, ((ArrayList<MPosMerchant>) merchants[1]).size());
        controller.sendPay("1000001");
        MPosTransaction sale = (MPosTransaction) await("onReturnTransactionResult")[0];
        assertEquals(MPosResponse.APPROVED, sale.getResponse());
        // A folio of ten digits and an authorisation of six digits, with the folio printed on the
        // client voucher.
        assertTrue(sale.getFolio().matches("[0-9]{10}") && sale.getAuth().matches("[0-9]{6}"));
        assertEquals("150.00", sale.getAmount());
        assertTrue(sale.getVoucherClient().contains("FOLIO: " + sale.getFolio()));
    }

    @Test
    public void issuerRulesAndForeignCardCurrency() throws Exception {
        logInDemo();
        MPosTransaction noFunds = sell("5200828282828210", "9000.00", "1000001");
        assertEquals(MPosResponse.DENIED, noFunds.getResponse());
        assertEquals("Fondos insuficientes", noFunds.getNbError());
        // The same card fails at 100.00 through merchant 1000003 as well, so that merchant's rule
        // declines it, not the amount.
        assertEquals(MPosResponse.DENIED, sell("5200828282828210", "100.00", "1000003").getResponse());
        assertEquals(MPosResponse.ERROR, sell("371449635398431", "100.00", "1000001").getResponse());

        controller.doCardNotPresentTransaction("1000.00", "POLIZA 9", MPosCurrency.MXN, "DEMO0001", "4242424242424242",
                "12/30", "JOHN SMITH", "123");
        await("onReturnMerchants");
        controller.sendPay("1000001");
        // For this card, sendPay first offers a currency choice through
        // onReturnDCCInformationTransaction; the second argument holds the foreign option of 56.93
        // USD.
        Object[] options = await("onReturnDCCInformationTransaction");
        MPosDCCTransaction foreign = (MPosDCCTransaction) options[1];
        assertEquals("USD", foreign.getCurrencyCode());
        assertEquals("56.93", foreign.getAmount());
        // Choosing the foreign currency is what releases the final result, and the merchant
        // voucher then shows 56.93 USD.
        controller.setDCCTransactionMode(MPosDCCTypeTransaction.CURRENCY_FOREIGN);
        MPosTransaction sale = (MPosTransaction) await("onReturnTransactionResult")[0];
        assertEquals(MPosResponse.APPROVED, sale.getResponse());
        assertTrue(sale.getVoucherCommerce().contains("56.93 USD"));
    }

    @Test
    public void cancelNeedsMatchingFolioAuthorisationAndAmount() throws Exception {
        logInDemo();
        MPosTransaction sale = sell("5555555555554444", "320.50", "1000001");
        // Each mismatch is reported through the second argument of the cancel callback; the folio
        // alone is not enough.
        controller.cancelTransaction(sale.getFolio(), "000000", "320.50", "DEMO0001");
        assertEquals("El n\u00famero de autorizaci\u00f3n no corresponde", ((MPosError) await("onReturnCancelTransactionResult")[1]).getDescription());
        controller.cancelTransaction(sale.getFolio(), sale.getAuth(), "320.00", "DEMO0001");
        assertEquals("El importe no corresponde", ((MPosError) await("onReturnCancelTransactionResult")[1]).getDescription());
        // Only the sale's own folio, authorisation and exact amount of 320.50 cancel it, giving a
        // CANCELACION transaction.
        controller.cancelTransaction(sale.getFolio(), sale.getAuth(), "320.50", "DEMO0001");
        MPosTransaction cancel = (MPosTransaction) await("onReturnCancelTransactionResult")[0];
        assertEquals(MPosResponse.APPROVED, cancel.getResponse());
        assertEquals("CANCELACION", cancel.getTpOperation());
        // Repeating the same valid cancel fails, since the folio is already cancelled.
        controller.cancelTransaction(sale.getFolio(), sale.getAuth(), "320.50", "DEMO0001");
        assertEquals("La transacci\u00f3n ya fue cancelada", ((MPosError) await("onReturnCancelTransactionResult")[1]).getDescription());
    }

    @Test
    public void voucherByMailSmsAndSignature() throws Exception {
        logInDemo();
        MPosTransaction sale = sell("4111111111111111", "75.00", "1000001");
        // The second argument is left null; the voucher goes by email address and folio.
        controller.sendVoucher("cliente@payments.example", null, sale.getFolio());
        assertEquals(true, await("onReturnVoucherProcess")[0]);
        controller.sendSMS("5511223344", MPosCarrier.TELCEL, sale.getFolio());
        assertEquals(true, await("onReturnSMSProcess")[0]);
        // Each outbox line is the kind, the recipient and the merchant's text, separated by " | ".
        // The SMS shows only the card's last four digits.
        assertTrue(outbox().contains("VOUCHER | cliente@payments.example | COMERCIO DEMO"));
        assertTrue(outbox().contains("SMS | 5511223344 | COMERCIO DEMO: VENTA $75.00 MXN tarjeta ************1111 folio " + sale.getFolio()));
        controller.signVoucher("iVBORw0KGgo=", sale.getFolio());
        assertEquals(true, await("onReturnSingVoucherProcess")[0]);
        // An unknown folio is reported in the voucher callback's second argument, not in
        // onMPosError.
        controller.sendVoucher("cliente@payments.example", null, "9999999999");
        assertEquals("Folio no encontrado", ((MPosError) await("onReturnVoucherProcess")[1]).getDescription());
    }

    @Test
    public void reportsOfTheSales() throws Exception {
        logInDemo();
        // The first sale goes through merchant 1000003, so it is the one later found with a
        // payment type of 3 MESES.
        MPosTransaction sale = sell("4111111111111111", "42.00", "1000003");
        sell("4111111111111111", "43.00", "1000001");
        controller.getTransactions();
        ArrayList<MPosTransaction> list = (ArrayList<MPosTransaction>) await("onReturnListTransactions")[0];
        // Index 1 holds the first of the two sales, so the later 43.00 sale comes before it in the
        // list.
        assertEquals(sale.getFolio(), list.get(1).getFolio());
        // sell always uses reference POLIZA 123, so a lowercase reference with the sale's date
        // finds a match and returns the later 43.00 sale.
        controller.checkTransaction("poliza 123", sale.getDate());
        assertEquals("43.00", ((MPosTransaction) await("onReturnTransactionResult")[0]).getAmount());
        controller.getTransactionActions(sale.getFolio(), "POLIZA 123");
        MPosTransactionActions actions = (MPosTransactionActions) await("onReturnTransactionActions")[0];
        // A fresh sale can be cancelled and emailed, but is not a check-in that can be checked
        // out.
        assertTrue(actions.isCancelable() && actions.isEmail() && !actions.isCheckout());
        controller.webOnlineQuery(sale.getReference(), sale.getDate());
        ArrayList<MPosTransaction> web = (ArrayList<MPosTransaction>) await("onReturnWebOnlineQuery")[0];
        // Looked up by folio, since the query by reference and date can return other sales too.
        MPosTransaction found = web.stream().filter(t -> t.getFolio().equals(sale.getFolio())).findFirst().get();
        assertTrue(found.getToken().startsWith("TKN"));
        assertEquals("3 MESES", found.getPaymentType());
    }

    @Test
    public void paymentLinkAndCodi() throws Exception {
        logInDemo();
        ArrayList<Integer> months = new ArrayList<>(Arrays.asList(0, 3));
        // The months list, 0 and 3, and the card type are sent with the link request.
        controller.generateUrlPayment("500.00", "LIGA 77", MPosCurrency.MXN, months, MPosCardType.CREDIT);
        Object[] link = await("onReturnUrlPayment");
        assertTrue(((String) link[0]).startsWith("https://payments.example/liga/"));
        // Today's date in dd/MM/yyyy is used as both bounds of the range, so the link just made
        // falls inside it.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        controller.getUrlPaymentTransactions(today, today);
        // The result is a raw JSON string, so the reference is checked as text.
        assertTrue(((String) await("onReturnUrlPaymentTransactions")[0]).contains("\"referencia\":\"LIGA 77\""));

        controller.doCodiTransaction("80.00", "CODI 1", null);
        MPosCodiRequestTransaction codi = (MPosCodiRequestTransaction) await("onReturnCodiTransactionResult")[0];
        assertEquals(MPosCodiStatusValue.OK, codi.getResponse());
        // The QR content carries the request id that is then used for the status and list calls.
        assertTrue(codi.getQR().contains(codi.getIdRequest()));
        controller.getCodiTransactionStatus(codi.getIdRequest());
        // Right after it is created, the request is still pending.
        assertEquals(MPosCodiStatusValue.PENDING, ((MPosCodiTransactionStatus) await("onReturnCodiStatusTransaction")[0]).getValue());
        controller.getCodiTransactions(today, today);
        ArrayList<MPosTransactionCodi> codis = (ArrayList<MPosTransactionCodi>) await("onReturnTransactionsCodi")[0];
        assertTrue(codis.stream().anyMatch(t -> codi.getIdRequest().equals(t.getIdRequest())));
    }

    @Test
    public void callsNeedALoginTheFeatureAndAKnownFolio() throws Exception {
        controller.getTransactions();
        // Without a login, every job is refused with MPOS_E008.
        assertEquals("MPOS_E008", ((MPosError) await("onMPosError")[0]).getId());
        // Cleared so that callbacks left from the refused call cannot answer a later await or the
        // final check.
        calls.clear();
        // DEMO0003 logs in with the password that passwordChange restores, but it lacks the Codi
        // feature, hence MPOS_E009.
        controller.doLogin("DEMO0003", "TEMPORAL03");
        assertNull(await("onDoLogin")[1]);
        controller.doCodiTransaction("80.00", "CODI 2", null);
        assertEquals("MPOS_E009", ((MPosError) await("onMPosError")[0]).getId());
        calls.clear();
        controller.checkTransaction("9999999999", "123456");
        assertTrue(((MPosError) await("onMPosError")[0]).getDescription().length() > 0);
        // An unknown folio gives only an error, never a transaction result as well.
        assertFalse(calls.containsKey("onReturnTransactionResult"));
    }

    @Test
    public void passwordChange() throws Exception {
        // A new password without digits is refused, and the message asks for letters and numbers.
        controller.updatePassword("DEMO0003", "TEMPORAL03", "SINNUMEROS");
        assertTrue(((MPosError) await("onUpdatePasswordProcess")[1]).getDescription().contains("letras y n\u00fameros"));
        controller.updatePassword("DEMO0003", "TEMPORAL03", "NUEVA2027");
        assertEquals(true, await("onUpdatePasswordProcess")[0]);
        // The password is given in lowercase after being set in uppercase, and this login no
        // longer requires a change.
        controller.doLogin("DEMO0003", "nueva2027");
        assertFalse(((MPosLogin) await("onDoLogin")[0]).isMandatoryToChangePassword());
        // Restores the password that the other DEMO0003 login uses, whatever order the tests run
        // in.
        controller.updatePassword("DEMO0003", "NUEVA2027", "TEMPORAL03");
        assertEquals(true, await("onUpdatePasswordProcess")[0]);
    }

    @Test
    public void checkinThenReauthorizeAndCheckout() throws Exception {
        logInDemo();
        System.clearProperty("readersim.card"); // the simulated reader reads the card of stubs/reader/card.properties
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A single QPOS is bonded here, since this class has no bond helper.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice("00:11:22:33:44:55"))));
        shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).setName("MPOS-QPOS");
        controller.setDevice(MPosDeviceReader.QPOS);
        controller.getBondedDevices();
        await("onReturnBondedDevices");
        controller.connectDevice("00:11:22:33:44:55");
        await("onDeviceConnected");
        // The check-in is made for room 305, which the search below uses.
        controller.doCheckin("500.00", "RESERVA 88", MPosCurrency.MXN, "DEMO0001", "305");
        await("onReturnCardInformation");
        controller.getMerchants();
        await("onReturnMerchants");
        controller.sendPay("2000001");
        MPosTransaction checkin = (MPosTransaction) await("onReturnTransactionResult")[0];
        assertEquals("CHECKIN", checkin.getTpOperation());

        controller.getCheckinTransactions("305", MPosCheckinOption.ROOM, MPosSearchCheckinType.CHECKIN);
        ArrayList<MPosCheckinSearch> open = (ArrayList<MPosCheckinSearch>) await("onReturnGetCheckinTransactions")[0];
        // The open check-in found for room 305 carries the folio of the sale just made.
        assertEquals(checkin.getFolio(), open.get(0).getOperation());
        // Reauthorizes the check-in to 800.00 without another card read; the result arrives
        // through the usual transaction callback.
        controller.doReauthorize("800.00", checkin.getFolio(), "DEMO0001");
        assertEquals(MPosResponse.APPROVED, ((MPosTransaction) await("onReturnTransactionResult")[0]).getResponse());
        // The checkout amount, 760.00, is below the 800.00 reauthorized, and the result is a
        // CHECKOUT transaction.
        controller.doCheckout("760.00", checkin.getFolio(), "DEMO0001");
        assertEquals("CHECKOUT", ((MPosTransaction) await("onReturnTransactionResult")[0]).getTpOperation());
        controller.doCheckout("760.00", checkin.getFolio(), "DEMO0001");
        // A second checkout of a closed check-in comes back as a transaction whose getNbError
        // holds the message, not as onMPosError.
        assertEquals("El check-in ya fue cerrado", ((MPosTransaction) await("onReturnTransactionResult")[0]).getNbError());
    }
}
