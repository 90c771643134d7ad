/*
 * Robolectric tests that feed XML reply fragments through MposHelper.decryptResponse, the response
 * beans and XMLParser, then check the fields they produce. A login reply is wrapped twice, once
 * AES-encrypted under datas and once RC4-encrypted under data with the R.string.l key. Both must
 * decrypt to the same text before MPosLogin and MPosHelperLogin read the profile from it. Sale
 * replies carry vouchers RC4-encoded with R.string.cp. Transaction and merchant lists go through
 * XMLParser element by element.
 */
package mx.com.telvinix.mposintegration.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;

import app.util.MposHelper;
import crypto.Rc4Cipher;
import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.MPosHelperLogin;
import mx.com.telvinix.mposintegration.beans.MPosLogin;
import mx.com.telvinix.mposintegration.beans.MPosMerchant;
import mx.com.telvinix.mposintegration.beans.MPosTransaction;
import mx.com.telvinix.mposintegration.crypto.AES;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.MPosResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Uses a plain Application as the Context, so AES and the R.string keys resolve without a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParsingTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final MposHelper utils = new MposHelper();

    @Test
    public void loginReplyInEitherEncodingGivesTheUsersProfile() {
        // Profile flags come in mixed forms (1, true, 0). Lists are '|'-separated records:
        // MX,MXN,Pesos|US,USD,Dolares should give two currencies, the second with code USD.
        // COMERCIO&1234567| should give one merchant, 1234567.
        String plain = "<company>ABCD</company><branch>0001</branch><cambiaPwd>1</cambiaPwd><ventaBanda>true</ventaBanda>"
                + "<ventaMoto>1</ventaMoto><st_codi>0</st_codi><currency_moto>MX,MXN,Pesos|US,USD,Dolares</currency_moto>"
                + "<af_vmc_moto>COMERCIO&1234567|</af_vmc_moto>";
        // The same plain text goes in as an AES reply here and as an RC4 reply next. Equal outputs
        // show that decryptResponse turns either encoding into the same result.
        String aesReply = utils.decryptResponse("<response>true</response><datas>" + AES.encrypt_AES(plain, context) + "</datas>", context);
        String rc4Reply = utils.decryptResponse("<response>true</response><data>"
                + new Rc4Cipher().encrypt(plain, context.getString(R.string.l)) + "</data>", context);
        assertEquals(rc4Reply, aesReply);

        MPosLogin login = new MPosLogin(context, aesReply);
        assertEquals("ABCD", login.getCompany());
        // cambiaPwd 1, ventaBanda true and ventaMoto 1 are all expected to read as true. st_codi 0
        // reads false, and check-in, which has no tag here, also reads false.
        assertTrue(login.isMandatoryToChangePassword() && login.isRetail() && login.isMoto());
        assertFalse(login.isCodi() || login.isCheckin());
        assertEquals("USD", login.getCurrencyMoto().get(1).getCurrencyCode());
        assertEquals("1234567", login.getMerchantVMCMoto().get(0).getMerchant());
        // MPosHelperLogin reads the same decrypted reply along with the user's credentials and is
        // expected to expose the branch and permissions just as MPosLogin does.
        MPosHelperLogin stored = new MPosHelperLogin(aesReply, "USER0001", "SECRET#2024", context);
        assertEquals("0001", stored.getBranch());
        assertTrue(stored.isMoto() && !stored.isCheckin());
    }

    @Test
    public void saleReplySplitsCashbackAndDecodesVouchers() {
        // The voucher is RC4-encoded with R.string.cp, the key MPosTransaction is expected to use
        // to decode it back to plain text.
        String voucher = new Rc4Cipher().encrypt("COPIA CLIENTE", context.getString(R.string.cp));
        MPosTransaction sale = new MPosTransaction("<response>approved</response><foliocpagos>123456789</foliocpagos>"
                + "<auth>A1B2C3</auth><amount>150.00</amount><importe_cashback>50</importe_cashback>"
                + "<comision_cashback>5</comision_cashback><voucher_cliente>" + voucher + "</voucher_cliente>",
                MPosDeviceReader.QPOS, context);
        assertEquals(MPosResponse.APPROVED, sale.getResponse());
        // From amount 150.00, importe_cashback 50 and comision_cashback 5, the sale amount becomes
        // 150 − 50 = 100.00 and the cashback becomes 50 − 5 = 45.00. Both have two decimals, and
        // the operation type becomes CASHBACK.
        assertEquals("100.00", sale.getAmount());
        assertEquals("45.00", sale.getAmountCashback());
        assertEquals("CASHBACK", sale.getTpOperation());
        assertEquals("COPIA CLIENTE", sale.getVoucherClient());

        MPosTransaction denied = new MPosTransaction("<response>denied</response><friendly_response>Fondos insuficientes</friendly_response>",
                MPosDeviceReader.QPOS, context);
        assertEquals(MPosResponse.DENIED, denied.getResponse());
        // A denied reply's friendly_response text is expected to come back through getNbError.
        assertEquals("Fondos insuficientes", denied.getNbError());
    }

    @Test
    public void transactionListAndMerchantListAreReadElementByElement() {
        XMLParser parser = new XMLParser();
        // Two transaction elements should give two beans in document order. In a list, the
        // cashback fields are amount_cash and cash_commission, split the same way as a single
        // sale: 100.00 and 45.00.
        ArrayList<MPosTransaction> list = parser.getTransactions(
                "<transaction><foliocpagos>1</foliocpagos><amount>150</amount><response>approved</response>"
                        + "<tp_operation>CASHBACK</tp_operation><amount_cash>50</amount_cash><cash_commission>5</cash_commission></transaction>"
                        + "<transaction><foliocpagos>2</foliocpagos><amount>20,5</amount><response>denied</response><tp_operation>VENTA</tp_operation></transaction>");
        assertEquals(2, list.size());
        assertEquals("100.00", list.get(0).getAmount());
        assertEquals("45.00", list.get(0).getAmountCashback());
        // A comma decimal separator is normalised, so 20,5 becomes 20.50.
        assertEquals("20.50", list.get(1).getAmount());
        assertEquals(MPosResponse.DENIED, list.get(1).getResponse());

        // Two af merchants sit inside c. The first has st_cashback 1 plus a cashback maximum and
        // commission; the second carries only its merchant number.
        String merchants = "<c><af><desc>CONTADO</desc><merchant>1234567</merchant><st_cashback>1</st_cashback>"
                + "<NU_CASHBACK_MAX>500</NU_CASHBACK_MAX><NU_COMISION_CSHBK>10</NU_COMISION_CSHBK></af><af><merchant>7654321</merchant></af></c>";
        ArrayList<MPosMerchant> withCashBack = parser.getMerchantParser(merchants, true);
        assertEquals(2, withCashBack.size());
        assertTrue(withCashBack.get(0).isHasCashBack());
        assertEquals("500", withCashBack.get(0).getAmountCashBackMax());
        // The same data parsed with the flag false gives no cashback even for the first merchant,
        // so the flag, and not st_cashback alone, decides it.
        assertFalse(parser.getMerchantParser(merchants, false).get(0).isHasCashBack());
    }
}
