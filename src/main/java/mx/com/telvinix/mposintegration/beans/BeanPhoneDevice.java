/*
 * Collects a snapshot of the host device, including app version, battery level, network type,
 * serial, model, Android version and coordinates, once in the constructor and exposes it through
 * getters. The constructor calls the helpers in order and stores each result in a field, and no
 * later call updates those fields. The serial and location helpers first check runtime permissions
 * and, when one is missing, request it through the given context cast to an Activity, so the
 * context must be an Activity in that case. onRequestPermissionsResult asks again for a permission
 * denied in the first combined request.
 */
package mx.com.telvinix.mposintegration.beans;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.MposHelper;

import mx.com.telvinix.mposintegration.utilities.Constants;

/**
 * <p>
 * Bean con lo datos del dispositivo donde se instala el SDK
 * </p>
 */
public class BeanPhoneDevice extends AppCompatActivity implements Constants {
    /**
     * Request code sent with the combined permission request from getLocation;
     * onRequestPermissionsResult switches on it.
     */
    private final int LOCATION_PERMISSIONS_REQUEST = 1;
    /**
     * Request code for the same combined request made from getSerial; it differs from the location
     * code so the result handler can tell which check asked.
     */
    private final int READ_PHONE_STATE_PERMISSIONS_REQUEST = 3;
    private Context context;
    private String appVersion;
    private String levelBatteryDevice;
    private String signalType;
    private String signalStrength;
    private String phoneNumber;
    private String serialDevice;
    private String modelDevice;
    private String androidVersion;
    private String operativeSystem;
    private String frameworkVersion;
    private String latitude;
    private String longitude;

    /**
     * <p>
     * Constructor principal de BeanPhoneDevice
     * </p>
     *
     * @param context . Context de la aplicacion
     */
    public BeanPhoneDevice(Context context) {
        // Assigned first because every helper called below reads this.context.
        this.context = context;
        MposHelper.log("Context en BeanPhoneDevice " + context.getPackageName());
        try {
            this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MposHelper.logException(e);
            // Fallback when the package manager cannot find this package name.
            this.appVersion = "Unknown";
        }
        this.levelBatteryDevice = getLevelBattery();
        this.signalType = getNetworkType();
        // Fixed value; this class never measures signal strength.
        this.signalStrength = "87";
        // Left empty; no phone number lookup is done.
        this.phoneNumber = "";
        this.serialDevice = getSerial();
        this.modelDevice = getModel();
        this.androidVersion = Build.VERSION.RELEASE;
        // The label depends only on an exact match of the package name; any other package gets
        // plain Android.
        this.operativeSystem = context.getPackageName().equals("com.telvinix.mitpv") ? "miTPV Android" : "Android";
        this.frameworkVersion = "6.2.1";
        // Default coordinates kept when getLocation finds no last-known fix; they must be assigned
        // before getLocation runs, or they would overwrite a real fix.
        this.latitude = "19.2884033";
        this.longitude = "-99.1846177";
        // Called for its side effect on latitude and longitude; the returned Location is not used
        // here.
        this.getLocation();
    }

    /**
     * <p>
     * Funcion que se encarga de obtener la ubicacion del dispositivo. Solo se obtiene la última ubicación, no se actualiza dinamicamente.
     * </p>
     *
     * @return Location location. Ubicación del dispositivo.
     */
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // The request does not block, so the provider reads below run at once, and any exception
        // they raise is caught and logged.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) this.context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, this.LOCATION_PERMISSIONS_REQUEST);
        }
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Returns null when both providers are off, leaving the default coordinates.
            if (!gpsEnabled && !networkEnabled)
                return null;
            else {
                // The network provider is tried first, and GPS is read only when the network gave
                // no fix, so a network fix wins when both exist.
                if (networkEnabled) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        this.latitude = String.valueOf(location.getLatitude());
                        this.longitude = String.valueOf(location.getLongitude());
                    }
                }
                if (gpsEnabled) {
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            this.latitude = String.valueOf(location.getLatitude());
                            this.longitude = String.valueOf(location.getLongitude());
                        }
                    }
                }
                return location;
            }
        } catch (Exception e) {
            MposHelper.logException(e);
        }
        return location;
    }

    /**
     * <p>
     * Función que se encarga de obtener el modelo del dispositivo.
     * </p>
     *
     * @return String model. Modelo del dispositivo.
     */
    private String getModel() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // Example: manufacturer Acme with model X1 gives Acme X1, while a model of Acme X1 is kept
        // as is; the contains check is case-sensitive.
        return model.contains(manufacturer) ? model : manufacturer + " " + model;
    }

    /**
     * <p>
     * Función que se encarga de obtener el número de serie del dispositivo.
     * </p>
     *
     * @return String serial. Número de serie del dispositivo.
     */
    private String getSerial() {
        String serial = null;
        // Without READ_PHONE_STATE the method asks for it and returns null at once, so
        // serialDevice stays null for this instance even if the user grants it later.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) this.context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, this.READ_PHONE_STATE_PERMISSIONS_REQUEST);
            return serial;
        }
        // Above API 28 the Android ID from secure settings is used; older versions read the
        // telephony device ID.
        if (Build.VERSION.SDK_INT > 28) {
            serial = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            serial = telephonyManager.getDeviceId();
        }
        return serial;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFrameworkVersion() {
        return frameworkVersion;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * <p>
     * Función que se encarga de obtener el nivel de bateria del dispositivo.
     * </p>
     *
     * @return String level. Nivel de bateria.
     */
    public final String getLevelBattery() {

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without listening for further updates.
        Intent batteryStatus = this.context.registerReceiver(null, iFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Example: level 45 with scale 100 gives 0.45 and then 45; the int cast truncates, so
        // 0.999 becomes 99.
        float batteryPct = level / (float) scale;
        return String.valueOf((int) (batteryPct * 100));
    }

    /**
     * Battery level captured in the constructor; getLevelBattery gives a current reading instead.
     */
    public String getLevelBatteryDevice() {
        return levelBatteryDevice;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getModelDevice() {
        return modelDevice;
    }

    public String getOperativeSystem() {
        return operativeSystem;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSerialDevice() {
        return serialDevice;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public String getSignalType() {
        return signalType;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MposHelper.log("onRequestPermissionsResult " + requestCode);
        // Each case checks only its own permission. A denial of the initial two-permission
        // request triggers one new request for that permission.
        switch (requestCode) {
            case LOCATION_PERMISSIONS_REQUEST:
                if (permissions.length > 1
                        && !isGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION))
                    ActivityCompat.requestPermissions((Activity) this.context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                break;
            case READ_PHONE_STATE_PERMISSIONS_REQUEST:
                if (permissions.length > 1
                        && !isGranted(permissions, grantResults, Manifest.permission.READ_PHONE_STATE))
                    ActivityCompat.requestPermissions((Activity) this.context, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSIONS_REQUEST);
                break;
        }
    }

    /**
     * Returns the grant state of the first entry that matches permission, scanning only as far as
     * both arrays reach; returns false when the permission is absent.
     */
    private boolean isGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i]))
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * <p>
     * Función que se encarga de obtener el tipo de conexión del dispositivo.
     * </p>
     *
     * @return String type. Tipo de conexión.
     */
    public final String getNetworkType() {
        ConnectivityManager connMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, or one that is neither connected nor connecting, falls through to
        // Unknown, as does any type other than Wi-Fi or mobile.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "Wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // For mobile, the platform's subtype name, such as LTE, is returned as the type.
                return connectivityManager.getActiveNetworkInfo().getSubtypeName();
            }
        }
        return "Unknown";
    }
}
