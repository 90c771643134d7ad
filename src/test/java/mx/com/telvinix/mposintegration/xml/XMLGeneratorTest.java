/*
 * Robolectric tests that let XMLGenerator build requests from one BeanRequestPayment, then open
 * them again to check what would be sent. setUp grants the phone-state and location permissions,
 * posts a sticky battery broadcast for the device data and fills the fields every request shares;
 * each test then adds the fields of one operation. The open helper checks the xml=<mpgs><action>
 * envelope and returns the action code with the AES-decrypted datas block. Tests search that block
 * with extractXmlValue and RC4-decrypt card fields with the R.string.cp key.
 */
package mx.com.telvinix.mposintegration.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import app.util.MposHelper;
import crypto.Rc4Cipher;
import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.BeanPhoneDevice;
import mx.com.telvinix.mposintegration.beans.BeanRequestPayment;
import mx.com.telvinix.mposintegration.beans.MPosBeanReader;
import mx.com.telvinix.mposintegration.beans.NextPayParameters;
import mx.com.telvinix.mposintegration.crypto.AES;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.ReadingType;
import mx.com.telvinix.mposintegration.enums.SellType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMLGeneratorTest {

    private Application context;
    private BeanRequestPayment request;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // A level of 80 on a scale of 100 is what the login test expects to find as
        // batteryLevelDevice 80.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        request = new BeanRequestPayment();
        request.setBeanPhoneDevice(new BeanPhoneDevice(context));
        request.setUser("USER0001");
        request.setPassword("SECRET#2024");
        request.setCompany("ABCD");
        request.setBranch("0001");
        request.setCountry("MEX");
        request.setUserTransaction("USER0001");
        // The reference is lower-case with a space; the typed-card test expects it sent
        // upper-cased as REF 1.
        request.setReference("ref 1");
        request.setAmount("150.00");
        request.setCurrency("MXN");
        request.setLimitMCI("");
    }

    /** The action and the AES-decrypted data block of an "xml=<mpgs>" request. */
    private String[] open(String xml) {
        MposHelper utils = new MposHelper();
        assertTrue(xml.startsWith("xml=<mpgs><action>"));
        // Index 0 holds the action code and index 1 the decrypted inner XML that each test
        // inspects.
        return new String[]{utils.extractXmlValue("action", xml), AES.decrypt_AES3(utils.extractXmlValue("datas", xml), context)};
    }

    @Test
    public void loginSendsUserAndPasswordWithDeviceData() {
        String[] login = open(new XMLGenerator(request, context).getLoginXml());
        // Login is action 1. Its data is expected to start with the user and password in plain
        // text, followed by the data2 device block opening with serial.
        assertEquals("1", login[0]);
        assertTrue(login[1].startsWith("<user>USER0001</user><pwd>SECRET#2024</pwd><data2><serial>"));
        assertTrue(login[1].contains("<batteryLevelDevice>80</batteryLevelDevice>"));
    }

    @Test
    public void typedCardSaleCarriesTheCardRc4EncodedAndTheNextPayData() {
        request.setSellType(SellType.MOTO);
        request.setCcType("V/MC");
        request.setCardNumber("4111111111111111");
        request.setCardExpiration("12/30");
        request.setCardHolder("JUAN PEREZ");
        request.setCvv("123");
        NextPayParameters nextPay = new NextPayParameters();
        nextPay.setLob("SEGUROS");
        // Typed sales go out as action 905. The card number, expiry year and password travel
        // RC4-encrypted under R.string.cp inside the AES block, while reference, dcc_status and
        // lob stay plain.
        String[] moto = open(new XMLGenerator(request, context).getXMLMoto(nextPay));
        MposHelper utils = new MposHelper();
        Rc4Cipher rc4 = new Rc4Cipher();
        String key = context.getString(R.string.cp);
        assertEquals("905", moto[0]);
        assertEquals("REF 1", utils.extractXmlValue("reference", moto[1]));
        assertEquals("4111111111111111", rc4.decrypt(utils.extractXmlValue("number", moto[1]), key));
        // Only the two-digit year of the 12/30 expiry is expected in expyear.
        assertEquals("30", rc4.decrypt(utils.extractXmlValue("expyear", moto[1]), key));
        assertEquals("SECRET#2024", rc4.decrypt(utils.extractXmlValue("pwd", moto[1]), key));
        assertEquals("I", utils.extractXmlValue("dcc_status", moto[1]));
        // lob comes from the NextPayParameters argument, not from the request.
        assertEquals("SEGUROS", utils.extractXmlValue("lob", moto[1]));
    }

    @Test
    public void readerSaleActionFollowsTheReadingType() {
        // Reader sales pick their action from the reading type; a swipe is expected to go out as
        // 925.
        request.setSellType(SellType.RETAIL);
        request.setMposDeviceReader(MPosDeviceReader.QPOS);
        request.setMposBeanReader(new MPosBeanReader());
        request.setTracks("TRACKS");
        request.setCvv("");
        request.setReadingType(ReadingType.SWIPE);
        assertEquals("925", open(new XMLGenerator(request, context).getXMLRetail())[0]);
        // The same request switched to chip, with a PIN flag and a chip holder name, should become
        // action 924. Its data should open with data1 wrapping an xml=<VMCAMEXB> block and carry
        // chip 1.
        request.setReadingType(ReadingType.CHIP);
        request.setPinCC("00");
        request.setChipName("JUAN PEREZ");
        String[] chip = open(new XMLGenerator(request, context).getXMLRetail());
        assertEquals("924", chip[0]);
        assertTrue(chip[1].startsWith("<data1>xml=<VMCAMEXB><business>"));
        assertEquals("1", new MposHelper().extractXmlValue("chip", chip[1]));
    }
}
