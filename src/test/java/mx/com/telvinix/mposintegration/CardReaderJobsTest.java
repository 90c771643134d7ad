/*
 * Runs card-reader jobs through MITMPosController under Robolectric, against a payment server that
 * is started once for the class. setUp grants permissions, posts a battery broadcast, bonds shadow
 * Bluetooth devices, writes a card file for the reader, and builds a controller that is logged in
 * before each test. The listener is a dynamic proxy that records each callback's arguments by
 * method name in calls. await advances the main looper until an entry appears, then removes it.
 * Tests call bond or card before connect to change what the reader sees, then drive a sale, update
 * or failure and check the callbacks.
 */
package mx.com.telvinix.mposintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mx.com.telvinix.mposintegration.beans.MPosBeanBondedDevices;
import mx.com.telvinix.mposintegration.beans.MPosBeanReader;
import mx.com.telvinix.mposintegration.beans.MPosCardInformation;
import mx.com.telvinix.mposintegration.beans.MPosError;
import mx.com.telvinix.mposintegration.beans.MPosMerchant;
import mx.com.telvinix.mposintegration.beans.MPosTransaction;
import mx.com.telvinix.mposintegration.enums.MPosCurrency;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.MPosQPOSProcess;
import mx.com.telvinix.mposintegration.enums.MPosReadingType;
import mx.com.telvinix.mposintegration.enums.MPosResponse;
import mx.com.telvinix.mposintegration.enums.MposEnvironment;
import mx.com.telvinix.mposintegration.enums.ProcessStatus;
import mx.com.telvinix.mposintegration.mposcontroller.MITMPosController;
import mx.com.telvinix.mposintegration.mposcontroller.MITMPosListener;
import paymentserver.PaymentServer;

/**
 * The card-reader jobs through MITMPosController, as a calling app does them, on the simulated
 * readers (stubs/java, card in stubs/reader) and the payment servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@SuppressWarnings("unchecked")
public class CardReaderJobsTest {

    /**
     * Each address is given to a shadow device in bond; connect asserts that the first bonded
     * device returned for the reader type has this address.
     */
    private static final String QPOS_MAC = "00:11:22:33:44:55";
    private static final String WALKER_MAC = "00:11:22:33:44:66";
    private static final String FIRMWARE_MAC = "00:11:22:33:44:77";

    /**
     * Maps a listener method name to the arguments of its latest call that await has not yet
     * taken. A second call to the same method before await overwrites the first. Null args, from a
     * method with no parameters, are stored as an empty array because ConcurrentHashMap rejects
     * null values.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    private MITMPosController controller;
    private BluetoothAdapter adapter;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any setUp, so every test's login and payments go to the same running
        // server.
        PaymentServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so that permission checks for phone state, location and Bluetooth pass
        // before the controller uses them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The broadcast is sticky, so a later registerReceiver for ACTION_BATTERY_CHANGED gets
        // this 80 of 100 back at once, with no receiver having to run.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // These are the defaults for every test: both readers bonded and the unchanged card file.
        // A test that calls bond or card again replaces them.
        bond();
        card();
        // Calls to Object methods such as equals, hashCode and toString go to the calls map
        // itself. Every MITMPosListener method instead stores its arguments under its own name.
        MITMPosListener listener = (MITMPosListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MITMPosListener.class}, (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(calls, args) : calls.put(method.getName(), args == null ? new Object[0] : args));
        controller = new MITMPosController(app, listener, MposEnvironment.DEV);
        // Every test starts logged in; onDoLogin's second argument must be null before any reader
        // job runs.
        controller.doLogin("DEMO0001", "NEXTPAY01");
        assertNull(await("onDoLogin")[1]);
    }

    /** The bonded Bluetooth devices: a QPOS and a WALKER_BT reader by default. */
    private void bond(String... namesAndMacs) {
        // With no arguments, both default readers are bonded. Arguments come in name, MAC pairs
        // read two at a time, so an odd count would index past the end at i + 1.
        if (namesAndMacs.length == 0) {
            namesAndMacs = new String[]{"MPOS-QPOS", QPOS_MAC, "CHB-WALKER", WALKER_MAC};
        }
        HashSet<BluetoothDevice> bonded = new HashSet<>();
        for (int i = 0; i < namesAndMacs.length; i += 2) {
            BluetoothDevice device = adapter.getRemoteDevice(namesAndMacs[i + 1]);
            shadowOf(device).setName(namesAndMacs[i]);
            bonded.add(device);
        }
        // This replaces the whole bonded set, so a call with a single pair leaves only that device
        // bonded.
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** The card the simulated readers read: the data file with these key=value lines over it. */
    private void card(String... overrides) throws Exception {
        // The file is new for each call and is removed when the JVM exits.
        File file = File.createTempFile("card", ".properties");
        file.deleteOnExit();
        // The path is relative, so the tests depend on the working directory holding stubs/reader.
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/reader/card.properties"), StandardCharsets.UTF_8));
        // Overrides go after every base line, so each one takes the place of the same key set
        // earlier in the file, as card.holder= does for the holder name.
        lines.addAll(Arrays.asList(overrides));
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        // A JVM-wide property: it stays set for later tests in the same JVM until another card
        // call or a clearProperty changes it.
        System.setProperty("readersim.card", file.getPath());
    }

    /** Runs the main looper until the listener method is called; its arguments. */
    private Object[] await(String method) throws InterruptedException {
        // Runs up to 300 rounds, each advancing the main looper clock by 100 ms so delayed
        // messages fire, plus a 20 ms real sleep so work on other threads can post. That is about
        // 6 s of wall time before the assertion below fails.
        for (int i = 0; i < 300 && !calls.containsKey(method); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(method + " not called, got " + calls.keySet(), calls.containsKey(method));
        // The entry is removed so that the next await on the same method waits for a fresh call
        // instead of returning this one.
        return calls.remove(method);
    }

    /**
     * Picks the reader type, asks for bonded devices, and checks that the first one listed has
     * mac. It then connects and requires onDeviceConnected(true), leaving the controller ready for
     * a sale.
     */
    private void connect(MPosDeviceReader reader, String mac) throws Exception {
        controller.setDevice(reader);
        controller.getBondedDevices();
        assertEquals(mac, ((List<MPosBeanBondedDevices>) await("onReturnBondedDevices")[0]).get(0).getAddress());
        controller.connectDevice(mac);
        assertEquals(true, await("onDeviceConnected")[0]);
    }

    @Test
    public void connectReadInfoAndDisconnectQpos() throws Exception {
        controller.setDevice(MPosDeviceReader.QPOS);
        controller.getBondedDevices();
        List<MPosBeanBondedDevices> devices = (List<MPosBeanBondedDevices>) await("onReturnBondedDevices")[0];
        // Two devices are bonded, but only the one matching the QPOS type comes back.
        assertEquals(1, devices.size());
        assertEquals(QPOS_MAC, devices.get(0).getAddress());
        controller.connectDevice(devices.get(0).getAddress());
        assertEquals(true, await("onDeviceConnected")[0]);
        controller.getDeviceInfo();
        MPosBeanReader info = (MPosBeanReader) await("onReturnDeviceInfo")[0];
        assertEquals("MPOS0012345", info.getSerialNumber());
        assertEquals(QPOS_MAC, info.getMac());
        // The value is 85, not the 80 from the phone battery broadcast in setUp, so this is the
        // reader's own level.
        assertEquals("85", info.getLevelBattery());
        controller.disconnectDevice();
        // Disconnecting reports through the same callback as connecting, with false.
        assertEquals(false, await("onDeviceConnected")[0]);
    }

    @Test
    public void chipRetailSaleOnQpos() throws Exception {
        // the cute model reads the expiry from its own tag
        card("reader.hardware=A29C", "reader.firmware=5.9.1.2.0.2.4.1.6.4");
        connect(MPosDeviceReader.QPOS, QPOS_MAC);
        controller.doRetail("150.00", "VENTA 1", MPosCurrency.MXN, "DEMO0001");
        MPosCardInformation card = (MPosCardInformation) await("onReturnCardInformation")[0];
        assertEquals("GARCIA/ANA", card.getCardHolderName());
        assertEquals("28/12", card.getCardExpiration());
        assertTrue(card.isEMV());
        controller.getMerchants();
        ArrayList<MPosMerchant> cash = (ArrayList<MPosMerchant>) await("onReturnMerchants")[0];
        assertEquals("2000001", cash.get(0).getMerchant());
        // The merchant passed is the first one from the list just returned for this card.
        controller.sendPay("2000001");
        MPosTransaction sale = (MPosTransaction) await("onReturnTransactionResult")[0];
        assertEquals(MPosResponse.APPROVED, sale.getResponse());
        assertEquals("150.00", sale.getAmount());

        // a typed-card sale after the chip sale reports its own result
        controller.doCardNotPresentTransaction("100.00", "POLIZA 123", MPosCurrency.MXN, "DEMO0001", "4111111111111111",
                "12/30", "JUAN PEREZ", "123");
        // A typed card needs no card read, so only the merchant list is awaited before paying. It
        // goes to merchant 1000001, not the chip sale's 2000001.
        await("onReturnMerchants");
        controller.sendPay("1000001");
        assertEquals(MPosResponse.APPROVED, ((MPosTransaction) await("onReturnTransactionResult")[0]).getResponse());
    }

    @Test
    public void chipCardWithoutTheHolderNameOnQpos() throws Exception {
        card("card.holder=");
        connect(MPosDeviceReader.QPOS, QPOS_MAC);
        controller.doRetail("80.00", "VENTA 3", MPosCurrency.MXN, "DEMO0001");
        // With the holder key left blank in the card file, the name reported is CLIENTE rather
        // than an empty string.
        assertEquals("CLIENTE", ((MPosCardInformation) await("onReturnCardInformation")[0]).getCardHolderName());
        controller.getMerchants();
        await("onReturnMerchants");
        controller.sendPay("2000001");
        assertEquals(MPosResponse.APPROVED, ((MPosTransaction) await("onReturnTransactionResult")[0]).getResponse());
    }

    /** Card read, merchants of its BIN, payment; the result once the reader has the host's answer. */
    private MPosTransaction pay(String merchant) throws Exception {
        // A sale must already have been started with doRetail, doRestaurant or doCheckin. The card
        // data and merchant list are each awaited and dropped, so only the result is returned.
        await("onReturnCardInformation");
        controller.getMerchants();
        await("onReturnMerchants");
        controller.sendPay(merchant);
        return (MPosTransaction) await("onReturnTransactionResult")[0];
    }

    @Test
    public void restaurantChipAndCheckinSwipeOnWalker() throws Exception {
        connect(MPosDeviceReader.WALKER_BT, WALKER_MAC);
        controller.getDeviceInfo();
        assertEquals(WALKER_MAC, ((MPosBeanReader) await("onReturnDeviceInfo")[0]).getMac());
        controller.doRestaurant("200.00", "MESA 4", MPosCurrency.MXN, "DEMO0001", "MESERO1", "1", "4", "20.00");
        assertEquals(MPosResponse.APPROVED, pay("2000001").getResponse());

        // Set between the two sales on the same connection, so the check-in's card read uses a
        // swipe with service code 101.
        card("card.entry=swipe", "card.serviceCode=101");
        controller.doCheckin("500.00", "HAB 12", MPosCurrency.MXN, "DEMO0001", "12");
        assertEquals(MPosResponse.APPROVED, pay("2000001").getResponse());
    }

    @Test
    public void cashBackReadsTheCardAgain() throws Exception {
        connect(MPosDeviceReader.QPOS, QPOS_MAC);
        controller.doRetail("300.00", "VENTA 2", MPosCurrency.MXN, "DEMO0001");
        await("onReturnCardInformation");
        controller.getMerchants();
        await("onReturnMerchants");
        // doCashBack takes the place of sendPay here, after the card read and merchant list of the
        // 300.00 retail sale.
        controller.doCashBack("100.00", "2000001");
        MPosTransaction sale = (MPosTransaction) await("onReturnTransactionResult")[0];
        assertEquals(MPosResponse.APPROVED, sale.getResponse());
    }

    @Test
    public void emvApplicationChoice() throws Exception {
        card("card.apps=A0000000031010:VISA CREDITO,A0000000032010:VISA ELECTRON");
        connect(MPosDeviceReader.QPOS, QPOS_MAC);
        controller.doRetail("80.00", "VENTA 3", MPosCurrency.MXN, "DEMO0001");
        // The names come from the text after each colon in card.apps, in the order they were
        // listed.
        assertEquals(Arrays.asList("VISA CREDITO", "VISA ELECTRON"), await("onReturnEMVApplications")[0]);
        // Index 1 picks the second listed application.
        controller.selectEmvApplication(1);
        assertEquals(MPosResponse.APPROVED, pay("2000001").getResponse());
    }

    @Test
    public void stopTransactionEndsTheChipRead() throws Exception {
        connect(MPosDeviceReader.QPOS, QPOS_MAC);
        controller.doRetail("90.00", "VENTA 4", MPosCurrency.MXN, "DEMO0001");
        await("onReturnCardInformation");
        // Cleared so that a status callback already recorded during the read cannot satisfy the
        // await below.
        calls.clear();
        controller.stopTransaction();
        // The status is compared with the app's own cancel string resource, not with a fixed
        // literal.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.progress_transaction_canceled),
                await("onReturnStatusTransaction")[0]);
    }

    @Test
    public void firmwareAndSettingsUpdates() throws Exception {
        // a reader of its own: the firmware it gets stays on it
        bond("MPOS-QPOS-2", FIRMWARE_MAC);
        card("reader.firmware=5.6.8.0.0.0", "reader.charging=true");
        connect(MPosDeviceReader.QPOS, FIRMWARE_MAC);
        controller.updateFirmware();
        Object[] progress;
        // Each await takes the latest progress call. UPDATING results are skipped until a final
        // status arrives, and any final status other than UPDATE_SUCCESS fails the assert below.
        do {
            progress = await("onReturnFirmwareProcessResult");
        } while (progress[1] == ProcessStatus.UPDATING);
        assertEquals(ProcessStatus.UPDATE_SUCCESS, progress[1]);
        controller.getDeviceInfo();
        // The reader started at 5.6.8.0.0.0 from the card file and reports 5.6.8.4.0.0 after the
        // update.
        assertEquals("5.6.8.4.0.0", ((MPosBeanReader) await("onReturnDeviceInfo")[0]).getFirmwareVersion());

        controller.updateDeviceSettings();
        // A successful settings update reports a null first argument.
        assertNull(await("onReturnUpdateDeviceSetting")[0]);
        controller.updateShutdownTime(5);
        // The callback's arguments, the process kind and a success flag, are wrapped in a list so
        // they can be compared with one assertEquals.
        assertEquals(Arrays.asList(MPosQPOSProcess.PROCESS_SHUTDOWN_TIME, true), Arrays.asList(await("onReturnQPosProcessResult")));
        controller.updateSleepTime(2);
        assertEquals(Arrays.asList(MPosQPOSProcess.PROCESS_SLEEP_TIME, true), Arrays.asList(await("onReturnQPosProcessResult")));
    }

    @Test
    public void readingTypeLimitsWhatTheReaderTakes() throws Exception {
        connect(MPosDeviceReader.QPOS, QPOS_MAC);
        // The default card is read as a chip card, as the chip sale test shows, so allowing only
        // SWIPE makes the sale fail with MPOS_E030.
        controller.setReadingType(MPosReadingType.SWIPE);
        controller.doRetail("60.00", "VENTA 5", MPosCurrency.MXN, "DEMO0001");
        assertEquals("MPOS_E030", ((MPosError) await("onMPosError")[0]).getId());
    }

    @Test
    public void noBondedReader() throws Exception {
        // Only one device is bonded and it does not match WALKER_BT. getBondedDevices then reports
        // MPOS_E005 and also sends onDeviceConnected(false).
        bond("AURICULARES", "00:AA:BB:CC:DD:EE");
        controller.setDevice(MPosDeviceReader.WALKER_BT);
        controller.getBondedDevices();
        assertEquals("MPOS_E005", ((MPosError) await("onMPosError")[0]).getId());
        assertEquals(false, await("onDeviceConnected")[0]);
    }

    @Test
    public void lowBatteryStopsTheSale() throws Exception {
        // The connection still succeeds with battery at 5; the error comes only when the sale
        // starts.
        card("reader.battery=5");
        connect(MPosDeviceReader.QPOS, QPOS_MAC);
        controller.doRetail("60.00", "VENTA 6", MPosCurrency.MXN, "DEMO0001");
        assertEquals("MPOS_E037", ((MPosError) await("onMPosError")[0]).getId());
    }

    @Test
    public void declinedByTheHostOnWalker() throws Exception {
        connect(MPosDeviceReader.WALKER_BT, WALKER_MAC);
        // over the debit card's limit
        controller.doRetail("6000.00", "VENTA 7", MPosCurrency.MXN, "DEMO0001");
        MPosTransaction sale = pay("2000001");
        assertEquals(MPosResponse.DENIED, sale.getResponse());
        // A host decline arrives as a DENIED transaction with its message in getNbError, not as
        // onMPosError.
        assertEquals("Fondos insuficientes", sale.getNbError());
    }

    @Test
    public void saleWithTheReaderGone() throws Exception {
        connect(MPosDeviceReader.QPOS, QPOS_MAC);
        controller.disconnectDevice();
        assertEquals(false, await("onDeviceConnected")[0]);
        // After the disconnect, starting a sale fails at once with MPOS_E007 instead of waiting
        // for a card.
        controller.doRetail("60.00", "VENTA 9", MPosCurrency.MXN, "DEMO0001");
        assertEquals("MPOS_E007", ((MPosError) await("onMPosError")[0]).getId());
    }
}
