/*
 * Collects a snapshot of device and app details once, in the constructor, and exposes them through
 * getters as strings. The constructor fills the fields in order: app version from the package
 * manager, battery percentage, network type, device identifier, model, OS label and version, and
 * last the coordinates from the last known location. The identifier and location lookups may ask
 * the user for permissions through the context, cast to Activity. The answer arrives later in
 * onRequestPermissionsResult, which only asks again and does not refresh fields already read.
 */
package mx.com.telvinix.mitcontroller.beans;

import android.Manifest;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import mx.com.telvinix.mitcontroller.utilities.Constants;

/**
 * Clase para la obtencion de la información del dispositivo
 */

public class BeanPhoneDevice extends AppCompatActivity implements Constants {

    /**
     * Request codes sent with each permission request so onRequestPermissionsResult can tell which
     * request is being answered; both requests list the same two permissions in the same order.
     */
    final private int LOCATION_PERMISSIONS_REQUEST = 1;
    final private int READ_PHONE_STATE_PERMISSIONS_REQUEST = 3;
    private Context context;
    private String serialDevice;
    private String modelDevice;
    private String androidVersion;
    private String appVersion;
    private String frameworkVersion;
    private String levelBatteryDevice;
    private String phoneNumber;
    private String operativeSystem;
    private String latitude;
    private String longitude;
    private String signalType;
    private String signalStrength;

    /**
     * Whenever a permission is missing, the context must be an Activity, because getSerial and
     * getLocation cast it to request permissions; otherwise a ClassCastException leaves the
     * constructor.
     */
    public BeanPhoneDevice(Context context){

        this.context = context;
        this.context.getPackageName();

        // If the package name cannot be resolved, the version becomes "Unknown" and construction
        // continues.
        try {
            this.appVersion =  this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            this.appVersion = "Unknown";
            e.printStackTrace();
        }

        this.levelBatteryDevice = getLevelBattery( );
        this.signalType = getNetworkType();
        // Signal strength and phone number are not read from the device; they are always "87" and
        // an empty string.
        this.signalStrength = "87";
        this.phoneNumber = "";
        this.serialDevice = getSerial();
        this.modelDevice = getModel();
        this.androidVersion = Build.VERSION.RELEASE;
        // Exactly "com.telvinix.mitpv" as the app's package gives "miTPV Android"; any other
        // package gives "Android".
        this.operativeSystem = this.context.getPackageName().equals("com.telvinix.mitpv") ? "miTPV Android" : "Android";
        this.frameworkVersion = "6.0.0";
        // These must be set before getLocation runs, since it only overwrites them when a last
        // known location exists; with no provider or no fix they stay as given.
        this.latitude = "19.2884033";
        this.longitude = "-99.1846177";

        getLocation();

    }

    private Location getLocation()  {


        // The request is asynchronous and the code below runs at once, so if the permission is
        // still missing the lookup can throw and the catch keeps the default coordinates.
        if ( ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
        {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
        }


        android.location.Location location = null;
        try
        {

            LocationManager locationManager =  (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled)
            {

            } else
            {
                // The network provider is tried first; GPS is read only when the network gave no
                // location, so a network fix wins over a GPS one.
                if (isNetworkEnabled) {

                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {

                        this.latitude = String.valueOf( location.getLatitude() );
                        this.longitude = String.valueOf( location.getLongitude() );


                    }

                }

                if (isGPSEnabled) {

                    if (location == null) {

                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {

                            this.latitude = String.valueOf( location.getLatitude() );
                            this.longitude = String.valueOf( location.getLongitude() );


                        }
                    }

                }

            }

        } catch (Exception e)
        {

            // Any failure is printed and swallowed, leaving latitude and longitude unchanged and
            // returning null.
            e.printStackTrace();

        }

        return location;
    }
    private String getModel()  {

        /*
          Type of the device
         */

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The match is case-sensitive: manufacturer "ABC" with model "ABC X1" returns "ABC X1",
        // while model "X1" returns "ABC X1" by prefixing.
        return model.contains(manufacturer)
                ? model
                : manufacturer + " " + model;
    }
    private String getSerial( )
    {

        String serial = null;



        // When READ_PHONE_STATE is missing, the request is sent and null is returned, so
        // serialDevice stays null for this instance even if the user then grants it.
        if ( ContextCompat.checkSelfPermission( context, Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED )
        {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION}, READ_PHONE_STATE_PERMISSIONS_REQUEST);

        } else {


            // Above API 28 the ANDROID_ID setting is returned; on API 28 and lower the
            // TelephonyManager device ID is used, which needs the permission checked above.
            if (Build.VERSION.SDK_INT > 28){

                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            }else{
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                return tm.getDeviceId();

            }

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

    public String getLevelBattery()
    {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // A null receiver only returns the last sticky battery Intent, so nothing needs
        // unregistering; a null result would make the next line throw.
        Intent batteryStatus =  context.registerReceiver(null, ifilter);

        int level, scale;
        float batteryPct;

        level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast avoids integer division and the result is truncated: level 2 of scale 3
        // gives "66", level 45 of 100 gives "45"; if both extras are missing, -1/-1 gives "100".
        batteryPct = level / (float)scale;

        return String.valueOf( (int)(batteryPct*100)) ;

    }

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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode)
        {
            case LOCATION_PERMISSIONS_REQUEST:
            {
                // The original request listed ACCESS_FINE_LOCATION last, so the last result is the
                // location grant; empty results, as on a cancelled dialog, or a denial ask again
                // for fine location alone.
                if (grantResults.length <= 0 || grantResults[grantResults.length - 1] != PackageManager.PERMISSION_GRANTED)
                {

                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                }
                break;
            }
            case READ_PHONE_STATE_PERMISSIONS_REQUEST:
            {
                // The first result is READ_PHONE_STATE, matching getSerial's request order; on
                // denial or empty results only that permission is requested again.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {

                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSIONS_REQUEST);
                }
            }
        }
    }

    public String getNetworkType(){

        ConnectivityManager cm =  (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network, or a type other than Wi-Fi or mobile, the result is "Unknown".
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {

            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                return "Wifi";

            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                // Mobile data returns the active network's subtype name, such as "LTE".
                return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtypeName();
            }
        }


        return "Unknown";
    }


}
