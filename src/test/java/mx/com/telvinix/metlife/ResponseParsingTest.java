/*
 * Feeds fixed server responses straight into the callbacks that parse them and checks what reaches
 * the listener, with no network involved. setUp grants phone-state and location permissions and
 * builds a DEV MPosIntegration session. It sets the session's user and password directly on its
 * payment request instead of logging in. The listener is a dynamic proxy that appends every call
 * to one list in arrival order. The tests read that list by index, so each assertion depends on
 * how many listener calls the earlier steps made.
 */
package mx.com.telvinix.metlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mx.com.telvinix.mitcontroller.beans.BeanBanTransaction;
import mx.com.telvinix.mitcontroller.beans.BeanPaymentRequest;
import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.beans.MITHelperLogin;
import mx.com.telvinix.mitcontroller.controller.MITController;
import mx.com.telvinix.mitcontroller.controller.MITListener;
import mx.com.telvinix.mitcontroller.enums.MITBanStatus;
import mx.com.telvinix.mitcontroller.enums.MITEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParsingTest {

    /**
     * Each entry holds the method name at index 0, so the listener's own arguments start at index
     * 1.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private MITListener listener;
    private MPosIntegration session;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // the battery state a device always has (BeanPhoneDevice reads it)
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // records each listener call as {method name, arguments...}
        listener = (MITListener) Proxy.newProxyInstance(MITListener.class.getClassLoader(),
                new Class[]{MITListener.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) for (Object arg : args) call.add(arg);
                    calls.add(call.toArray());
                    // Null is returned for every call, which suits methods with no return value; a
                    // listener method returning a primitive would make the proxy throw.
                    return null;
                });
        session = new MPosIntegration(context, listener, MITEnvironment.DEV);
        session.paymentRequest = new BeanPaymentRequest();
        session.paymentRequest.setUser("USER0001");
        session.paymentRequest.setPassword("SECRET01");
    }

    @Test
    public void loginResponseIsStoredAsConfigurationOrReportedAsError() {
        new LoginCallback(session).onSuccess("<response>true</response><id_company>0042</id_company>"
                + "<id_branch>0007</id_branch><st_tokenizacion>1</st_tokenizacion>");
        // Index 1 is the listener's first argument, here the MITHelperLogin parsed from the XML
        // tags.
        MITHelperLogin login = (MITHelperLogin) calls.get(0)[1];
        assertEquals("0042", login.getCompany());
        // An st_tokenizacion of 1 is read as tokenization enabled.
        assertTrue(login.isToken());
        // A successful login is also stored on the session, so loadConfiguration reports true and
        // loginHelper holds the parsed branch.
        assertTrue(session.loadConfiguration());
        assertEquals("0007", session.loginHelper.getBranch());

        new LoginCallback(session).onSuccess("<response>false</response><cd_error>12</cd_error><error>Usuario bloqueado</error>");
        // On a failed login the MITError is the listener's second argument, at index 2. Its id
        // comes from cd_error and its description from error.
        MITError error = (MITError) calls.get(1)[2];
        assertEquals("12", error.getId());
        assertEquals("Usuario bloqueado", error.getDescription());
        // After the failed response, loadConfiguration turns false, so the failure replaces the
        // configuration stored by the earlier success.
        assertFalse(session.loadConfiguration());
    }

    @Test
    public void banPaymentResponseIsReadByGson() {
        // The outer result callback wraps a token callback over the same session; only the outer
        // one is driven here, with JSON bodies.
        BanPaymentResultCallback callback = new BanPaymentResultCallback(new BanPaymentTokenCallback(session, null));

        callback.onSuccess("{\"status\":\"OK\",\"message\":\"Registrado\",\"transaction\":{\"nbCuenta\":\"012180001234567891\","
                + "\"nbImporte\":\"1500\",\"fhCreacion\":\"2026-01-02 10:11:12\"}}");
        BeanBanTransaction payment = (BeanBanTransaction) calls.get(0)[1];
        // With status OK the error argument is null.
        assertNull(calls.get(0)[2]);
        assertEquals("012180001234567891", payment.getTransaction().getAccountNumber());
        // fhCreacion, given as year-month-day plus time, is split into a day/month/year date and a
        // separate time string.
        assertEquals("02/01/2026", payment.getTransaction().getRequestDate());
        assertEquals("10:11:12", payment.getTransaction().getRequestTime());
        // The transaction JSON has no status field, and the parsed transaction reports PENDING.
        assertEquals(MITBanStatus.PENDING, payment.getTransaction().getMitStatus());

        callback.onSuccess("{\"status\":\"ERROR\",\"message\":\"Cuenta bloqueada\",\"transaction\":null}");
        MITError error = (MITError) calls.get(1)[2];
        // A status other than OK becomes an MITError with id MIT_E003 and the server's message as
        // its description; the null transaction does not stop this.
        assertEquals("MIT_E003", error.getId());
        assertEquals("Cuenta bloqueada", error.getDescription());
    }

    @Test
    public void accountValidationEndsOnTheListener() {
        // This controller shares the recording listener, so its calls append to the same list
        // after any earlier ones.
        MITController controller = new MITController(RuntimeEnvironment.getApplication(), listener, MITEnvironment.DEV);

        controller.validateBankAccountNumber("01218000123");
        // The short number is answered at once: the call is already in the list when the next line
        // reads it, with false and MIT_E151.
        assertEquals("onReturnValidatedAccount", calls.get(0)[0]);
        assertEquals(false, calls.get(0)[1]);
        assertEquals("MIT_E151", ((MITError) calls.get(0)[2]).getId());

        // a corporate account (the check answers false with no error) is refused
        new AccountValidationStep3(controller).onAccountValidated(false, null);
        assertEquals("MIT_E153", ((MITError) calls.get(1)[2]).getId());
        // A true answer reaches the listener as a validated account.
        new AccountValidationStep3(controller).onAccountValidated(true, null);
        assertEquals(true, calls.get(2)[1]);
    }
}
