/*
 * Fronts a card-reader payment API for an app: the constructor refuses rooted devices and checks
 * runtime permissions, and only when both pass does it build an MPosHelper, to which each public
 * operation is forwarded along with the caller's MITMPosListener. If permissions are missing, it
 * opens a permission activity and registers itself as the PermissionResultListener, so
 * onPermissionResult creates the helper later when the general permissions are granted. Until
 * then, and for good on a rooted device or after a general denial, helper stays null and each
 * forwarding method does nothing, with setCvvAmex returning false. Results never come back from
 * these methods directly, only through the listener the helper was given.
 */
package mx.com.telvinix.mposintegration.mposcontroller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.ActivityCompat;

import util.DeviceManager;
import app.util.MposHelper;

import java.util.ArrayList;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.beans.NextPayParameters;
import mx.com.telvinix.mposintegration.enums.MPosCardType;
import mx.com.telvinix.mposintegration.enums.MPosCarrier;
import mx.com.telvinix.mposintegration.enums.MPosCheckinOption;
import mx.com.telvinix.mposintegration.enums.MPosCurrency;
import mx.com.telvinix.mposintegration.enums.MPosDCCTypeTransaction;
import mx.com.telvinix.mposintegration.enums.MPosDeviceReader;
import mx.com.telvinix.mposintegration.enums.MPosReadingType;
import mx.com.telvinix.mposintegration.enums.MPosSearchCheckinType;
import mx.com.telvinix.mposintegration.enums.MposEnvironment;
import mx.com.telvinix.mposintegration.enums.Permissions;

public class MITMPosController implements PermissionResultListener {

    /**
     * Stays null when the constructor gets a null context; every alert checks for that and is
     * skipped.
     */
    private Context context;
    private MITMPosListener listener;
    /**
     * Used only to show alerts: on a rooted device, and when general or audio permissions are
     * denied.
     */
    private MposHelper utilities;
    private DeviceManager rootUtilities;
    /**
     * Null until the device is known not to be rooted and the general permissions are held; each
     * forwarding method tests it, so it also serves as the ready flag.
     */
    private MPosHelper helper;
    /**
     * Kept so that a helper created later in onPermissionResult gets the same environment as one
     * created here.
     */
    private MposEnvironment environment;

    /**
     * Either builds the helper at once or leaves that to onPermissionResult, and calls made before
     * the helper exists are dropped without notice.
     */
    public MITMPosController(Context context, MITMPosListener listener, MposEnvironment environment) {
        if (context != null) {
            this.context = context;
        }
        this.listener = listener;
        this.environment = environment;
        rootUtilities = new DeviceManager();
        utilities = new MposHelper();

        // Rooted devices are refused: no helper is created
        if (rootUtilities.isDeviceRooted()) {
            if (context != null) {
                utilities.showAlert(context, context.getString(R.string.alert_rooted));
            }
            helper = null;
        } else {
            // Android 12 (API S) and above also need the runtime Bluetooth scan and connect
            // permissions, so four permissions are checked there and two below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MposHelper.log("Es android 12");
                // A single missing permission is enough to ask for the whole set again.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    // No helper is built on this path; it is created in onPermissionResult once
                    // the activity reports a grant.
                    startPermissionActivity("general");
                } else {
                    helper = new MPosHelper(context, listener, environment);
                }
            } else {
                MposHelper.log("No es android 12");
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    startPermissionActivity("general");
                } else {
                    helper = new MPosHelper(context, listener, environment);
                }
            }
        }
    }

    /**
     * Reads nothing from the parcel, so a controller made this way has every field null and its
     * forwarding methods do nothing.
     */
    public MITMPosController(Parcel in) {
    }

    public static final Parcelable.Creator<MITMPosController> CREATOR = new Parcelable.Creator<MITMPosController>() {
        @Override
        public MITMPosController createFromParcel(Parcel in) {
            return new MITMPosController(in);
        }

        @Override
        public MITMPosController[] newArray(int size) {
            return new MITMPosController[size];
        }
    };

    /**
     * The controller is registered through setListener before the activity starts so that the
     * permission outcome can reach onPermissionResult.
     */
    private void startPermissionActivity(String action) {
        MPosActivityPermissions.Companion.setListener(this);
        Intent i = new Intent(context, MPosActivityPermissions.class);
        i.putExtra("action", this);
        context.startActivity(i);
    }

    /**
     * Each public operation from here on follows one pattern: pass the arguments unchanged to the
     * helper, or return silently if the helper is null. Outcomes arrive through MITMPosListener,
     * not as return values.
     */
    public void cancelTransaction(String folio, String authCode, String amount, String userTransaction) {
        if (helper != null) {
            helper.cancelTransaction(folio, authCode, amount, userTransaction);
        }
    }

    public void checkTransaction(String reference, String date) {
        if (helper != null) {
            helper.checkTransaction(reference, date);
        }
    }

    public void connectDevice(String macAddress) {
        if (helper != null) {
            helper.connectDevice(macAddress);
        }
    }

    public void disconnectDevice() {
        if (helper != null) {
            helper.disconnectDevice();
        }
    }

    /**
     * Card data is handed on as plain strings, and nothing here validates or formats it.
     */
    public void doCardNotPresentTransaction(String amount, String reference, MPosCurrency currency, String userTransaction, String cardNumber, String cardExpiration, String cardHolder, String cvv) {
        if (helper != null) {
            helper.sendCardNotPresent(amount, reference, currency, userTransaction, cardNumber, cardExpiration, cardHolder, cvv);
        }
    }

    public void doCashBack(String amount, String merchantId) {
        if (helper != null) {
            helper.sendCashBack(amount, merchantId);
        }
    }

    public void doCheckin(String amount, String reference, MPosCurrency currency, String userTransaction, String room) {
        if (helper != null) {
            helper.sendCheckin(amount, reference, currency, userTransaction, room);
        }
    }

    public void doCheckout(String amount, String reference, String userTransaction) {
        if (helper != null) {
            helper.checkout(amount, reference, userTransaction);
        }
    }

    public void doCodiTransaction(String amount, String reference, String aliasCode) {
        if (helper != null) {
            helper.doCodiPayment(amount, reference, aliasCode);
        }
    }

    public void doLogin(String user, String password) {
        if (helper != null) {
            helper.doLogin(user, password);
        }
    }

    public void doReauthorize(String amount, String folio, String userTransaction) {
        if (helper != null) {
            helper.reauthorize(amount, folio, userTransaction);
        }
    }

    public void doRestaurant(String amount, String reference, MPosCurrency currency, String userTransaction, String waiter, String turn, String table, String tip) {
        if (helper != null) {
            helper.sendRestaurant(amount, reference, currency, userTransaction, waiter, turn, table, tip);
        }
    }

    public void doRetail(String amount, String reference, MPosCurrency currency, String userTransaction) {
        if (helper != null) {
            helper.sendRetail(amount, reference, currency, userTransaction);
        }
    }

    /**
     * The promotions list and blocked card type are passed on as given, and a null or empty list
     * is not checked here.
     */
    public void generateUrlPayment(String amount, String reference, MPosCurrency currency, ArrayList<Integer> promotions, MPosCardType blocked) {
        if (helper != null) {
            helper.generateUrlPayment(amount, reference, currency, promotions, blocked);
        }
    }

    public void getBondedDevices() {
        if (helper != null) {
            helper.getBondedDevices();
        }
    }

    public void getCheckinTransactions(String reference, MPosCheckinOption option, MPosSearchCheckinType searchType) {
        if (helper != null) {
            helper.getCheckinTransactions(reference, option, searchType);
        }
    }

    public void getCodiTransactionStatus(String transactionID) {
        if (helper != null) {
            helper.getCodiStatus(transactionID);
        }
    }

    public void getCodiTransactions(String from, String to) {
        if (helper != null) {
            helper.getCodiTransactions(from, to);
        }
    }

    public void getDeviceInfo() {
        if (helper != null) {
            helper.getDeviceInfo();
        }
    }

    public void getMerchants() {
        if (helper != null) {
            helper.getMerchants();
        }
    }

    public void getTransactionActions(String folio, String reference) {
        if (helper != null) {
            helper.getTransactionActions(folio, reference);
        }
    }

    public void getTransactions() {
        if (helper != null) {
            helper.getTransactions();
        }
    }

    public void getUrlPaymentTransactions(String fromDate, String toDate) {
        if (helper != null) {
            helper.getUrlPaymentTransactions(fromDate, toDate);
        }
    }

    /**
     * Returns 0, meaning the parcelled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches the Parcel constructor that reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * A GENERAL grant builds the helper and so enables the forwarding methods, and a repeated
     * grant replaces any existing helper with a new one. A GENERAL denial leaves the helper as it
     * was and shows an alert. AUDIO results never touch the helper: a grant does nothing here and
     * a denial only shows an alert.
     */
    @Override
    public void onPermissionResult(boolean value, Permissions permission) {
        MposHelper.log("onGeneralPermissionResult " + value + " permission " + permission);
        if (permission == Permissions.GENERAL) {
            if (value) {
                helper = new MPosHelper(context, listener, environment);
            } else {
                if (context != null) {
                    utilities.showAlert(context, context.getString(R.string.alert_general_permissions));
                }
            }
        } else if (permission == Permissions.AUDIO) {
            if (!value) {
                if (context != null) {
                    utilities.showAlert(context, context.getString(R.string.alert_audio_permissions));
                }
            }
        }
    }

    /**
     * The position is passed on unchecked, and no range is enforced here.
     */
    public void selectEmvApplication(int position) {
        if (helper != null) {
            helper.selectEmvApplication(position);
        }
    }

    public void sendPay(String merchant) {
        if (helper != null) {
            helper.sendPayment(merchant);
        }
    }

    public void sendSMS(String phone, MPosCarrier carrier, String folio) {
        if (helper != null) {
            helper.sendSms(phone, carrier, folio);
        }
    }

    public void sendVoucher(String email, String ccEmail, String folio) {
        if (helper != null) {
            helper.sendVoucher(email, ccEmail, folio);
        }
    }

    /**
     * The only forwarding method with a return value: it passes on sendCvv's result, or false when
     * there is no helper, so false alone does not say which of the two happened.
     */
    public boolean setCvvAmex(String cvv) {
        if (helper != null) {
            return helper.sendCvv(cvv);
        }
        return false;
    }

    public void setDCCTransactionMode(MPosDCCTypeTransaction currencyType) {
        if (helper != null) {
            helper.dccTypeSelected(currencyType);
        }
    }

    public void setDevice(MPosDeviceReader deviceReader) {
        if (helper != null) {
            helper.initDevice(deviceReader);
        }
    }

    public void setMonthsToPay(String monthsToPay) {
        if (helper != null) {
            helper.setMonthsToPay(monthsToPay);
        }
    }

    public void setNextPayParameters(NextPayParameters parameters) {
        if (helper != null) {
            helper.setNextPayParameters(parameters);
        }
    }

    public void setReadingType(MPosReadingType readerType) {
        if (helper != null) {
            helper.setReadingType(readerType);
        }
    }

    public void signVoucher(String signature, String folio) {
        if (helper != null) {
            helper.signVoucher(signature, folio);
        }
    }

    /**
     * Always passes true to the helper's stopTransaction, and callers cannot choose the other
     * value.
     */
    public void stopTransaction() {
        if (helper != null) {
            helper.stopTransaction(true);
        }
    }

    public void updateDeviceSettings() {
        if (helper != null) {
            helper.updateDeviceSettings();
        }
    }

    public void updateFirmware() {
        if (helper != null) {
            helper.updateFirmware();
        }
    }

    public void updatePassword(String user, String password, String newPassword) {
        if (helper != null) {
            helper.updatePassword(user, password, newPassword);
        }
    }

    /**
     * Minutes go to the helper unchecked, so zero or negative values are not filtered here;
     * updateSleepTime below does the same.
     */
    public void updateShutdownTime(int minutes) {
        if (helper != null) {
            helper.updateShutdownTime(minutes);
        }
    }

    public void updateSleepTime(int minutes) {
        if (helper != null) {
            helper.updateSleepTime(minutes);
        }
    }

    /**
     * The last forwarding method; like the others, it gives the caller no sign when the call is
     * dropped for want of a helper.
     */
    public void webOnlineQuery(String reference, String date) {
        if(helper!=null){
            helper.queryWebOnline(reference,date);
        }
    }

}
