/*
 * Gathers device, SIM, network, location and app details into one shared instance that callers
 * read through public fields and getters. The constructor fills placeholder defaults, and
 * init(context, appKey) overwrites them from system services, the manifest meta-data and the
 * package manager, so the values mean little until init has run. init marks the instance
 * initialized before doing any work. It returns early when there is no telephony service, which
 * leaves most fields at their defaults. Nearly all later reads sit in one try that catches
 * Throwable, so a failure partway through leaves the remaining fields at their previous values.
 */
package com.eldato.offersdk.android.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.WindowManager;

import com.eldato.offersdk.android.util.Constants;

import java.util.UUID;

public final class DeviceInfo
{

    /**
     * Created eagerly when the class loads. getInstance hands out this one object, so every caller
     * shares the same fields, and each later init call overwrites them.
     */
    private static DeviceInfo instance = new DeviceInfo();
    /**
     * Set at the start of init, before any service lookup, so isInitialized reports true even when
     * init returns early or stops partway.
     */
    private boolean initialized;
    /**
     * deviceId and macAddress can remain null; their getters turn null into "".
     */
    private String deviceId;
    private String appKey;
    private String macAddress;

    public String uuid;
    public String model;
    public String osVersion;
    public String screenResolution;
    public String phoneNumber;
    public String operator;
    public String phoneType;
    public String softwareVersion;
    public String networkCountry;
    public String locationString;
    public String orientation;
    public String networkType;

    public String channelId;
    public String versionCode;

    public String bssid;

    public String manufacturer;
    /**
     * For GSM networks cellId holds the cell id and networkId the location area code; for CDMA
     * they hold the base station id and network id. For any other network type both keep their
     * previous values, starting at 0.
     */
    public int cellId;
    public int networkId;

    /**
     * Kept as a field between calls. If a later call finds no provider, the location stored
     * earlier is still used to build the string.
     */
    private Location location;

    public static DeviceInfo getInstance()
    {
        return instance;
    }

    /**
     * Placeholder values stand until init replaces them; uuid, phoneNumber, channelId, versionCode
     * and manufacturer start as null.
     */
    private DeviceInfo()
    {
        model = "simulation";
        osVersion = "2.1-update1";
        screenResolution = "320*480";
        operator = "";
        phoneType = "NONE";
        softwareVersion = "";
        networkCountry = "";
        locationString = "";
        orientation = "";
        networkType = "2G/3G";
        bssid = "";
    }

    // Returns "latitude,longitude" of the last known location, or null when none is available
    private String getLocationString(Context context)
    {
        String result = null;
        try
        {
            LocationManager locationmanager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);


            // Asks for fine accuracy at low power, with no altitude or bearing, and allows a
            // provider that may cost money.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // true restricts the choice to enabled providers.
            String provider = locationmanager.getBestProvider(criteria, true);
            if (provider != null && provider.length() > 0) {
                Log.d(Constants.versionLabel, "provider=" + provider);
                Log.d(Constants.versionLabel, provider + " enable =" + locationmanager.isProviderEnabled(provider));
                location = locationmanager.getLastKnownLocation(provider);
            }
            // Builds the string from the decimal values, e.g. latitude 31.2 and longitude 121.5
            // give "31.2,121.5".
            if(location != null)
            {
                Log.d(Constants.versionLabel, "location != null");
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                result = latitude + "," + longitude;
                Log.d(Constants.versionLabel, "locationString=" + result);
            } else
            {
                Log.d(Constants.versionLabel, "location == null");
                result = null;
            }
        }catch (Exception e)
        {
            // Any failure, such as a denied location permission, is printed and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    // Reads the channel id from the application's manifest meta-data
    private static String getChannelId(Context context)
    {
        String channel;
        try
        {
            ApplicationInfo applicationinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationinfo != null && applicationinfo.metaData != null) {
                // Read as an Object and turned into a string with toString, so a numeric meta-data
                // value also comes back as text.
                Object obj = applicationinfo.metaData.get("ELDATO_OFFER_SDK_CHANNELID");
                if (obj != null) {
                    channel = obj.toString();
                } else
                {
                    channel = "Unknown";
                }

                if(channel == null) {
                    Log.i(Constants.versionLabel, "Could not read ELDATO_OFFER_SDK_CHANNELID meta-data from AndroidManifest.xml.");
                    channel = "Unknown";
                }

            } else
            {
                channel = "Unknown";
            }

        } catch (Throwable e)
        {
            e.printStackTrace();
            // Any failure, including a missing package, gives "Unknown", so callers always get a
            // non-null channel.
            channel = "Unknown";
        }
        return channel;
    }

    /**
     * Fills every public field from the context. The caller must pass a non-null context, because
     * it is used for system services before any null check. Fields that a step cannot read keep
     * their defaults or their values from an earlier call.
     */
    public final void init(Context context, String appKey)
    {
        initialized = true;

        // A new random UUID is made on each call, so calling init again changes it.
        uuid = UUID.randomUUID().toString();
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returning here skips the appKey assignment, so getAppKey stays null on devices without
        // telephony.
        if (telephonymanager == null) return;

        try
        {
            deviceId = telephonymanager.getDeviceId();
        }
        catch (SecurityException e)
        {
            // Without the phone-state permission, and from Android 10 on, no device id is given.
        }
        // The BSSID and MAC address are stored only when non-null, so a null reading keeps the
        // earlier value.
        WifiInfo wifiinfo = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

        if(wifiinfo.getBSSID() != null)
        {
            bssid = wifiinfo.getBSSID();
        }
        if(wifiinfo.getMacAddress() != null)
        {
            macAddress = wifiinfo.getMacAddress();
        }
        this.appKey = appKey;
        if (context == null) return;

        try
        {
            String orientationValue;

            // A null result becomes "", so locationString is never null after this step.
            locationString = getLocationString(context);
            if(locationString == null)
            {
                locationString = "";
            }

            orientationValue = "";
            // Portrait gives "0"; every other value, including undefined, gives "1".
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientationValue = "0";
            } else
            {
                orientationValue = "1";
            }

            orientation = orientationValue;
            try
            {
                phoneNumber = telephonymanager.getLine1Number();
            }
            catch (SecurityException e)
            {
                // no phone-state permission: the number stays unknown
            }
            if(phoneNumber == null) {
                phoneNumber = "";
            }

            model = Build.MODEL;
            // Spaces are removed, e.g. "Pixel 4" becomes "Pixel4"; the OS version is treated the
            // same way.
            model = model.replaceAll(" ", "");
            osVersion = Build.VERSION.RELEASE;
            osVersion = osVersion.replaceAll(" ", "");
            WindowManager windowmanager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            int width = windowmanager.getDefaultDisplay().getWidth();
            int height = windowmanager.getDefaultDisplay().getHeight();
            // Joined with "*", e.g. a 1080 by 1920 display gives "1080*1920".
            screenResolution = width + "*" + height;
            int simState = telephonymanager.getSimState();
            // The SIM operator is read only when the SIM is ready; otherwise operator keeps its
            // previous value.
            if(simState == TelephonyManager.SIM_STATE_READY)
            {
                operator = telephonymanager.getSimOperator();
            }
            int phoneTypeCode = telephonymanager.getPhoneType();
            if(phoneTypeCode == TelephonyManager.PHONE_TYPE_GSM)
            {
                phoneType = "GSM";
            } else
            if(phoneTypeCode == TelephonyManager.PHONE_TYPE_CDMA)
            {
                phoneType = "CDMA";
            } else
            {
                phoneType = "NONE";
            }
            try
            {
                softwareVersion = telephonymanager.getDeviceSoftwareVersion();
            }
            catch (SecurityException e)
            {
                // no phone-state permission: the version stays unknown
            }
            if(softwareVersion == null) {
                softwareVersion = "";
            }
            String countryIso = telephonymanager.getNetworkCountryIso();
            // Lowercased, e.g. "CN" becomes "cn".
            countryIso = countryIso.toLowerCase();
            networkCountry = countryIso;
            ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            String typeName;
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            // With no active network the type becomes "", which replaces the "2G/3G" default.
            if(networkinfo != null)
            {
                typeName = networkinfo.getTypeName();
                networkType = typeName;
            } else
            {
                networkType = "";
            }
            channelId = getChannelId(context);
            String packageName = context.getPackageName();
            String value;
            try
            {
                // The numeric version code is stored as a string, e.g. 42 becomes "42".
                value = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
                versionCode = value;
            }
            catch(PackageManager.NameNotFoundException e)
            {
                // versionCode stays unchanged
            }
            manufacturer = Build.MANUFACTURER.toLowerCase();
            int networkTypeCode = telephonymanager.getNetworkType();
            // Only these seven older network types set the cell fields. Any other type, such as
            // LTE, leaves operator, cellId and networkId as they were.
            if(networkTypeCode == TelephonyManager.NETWORK_TYPE_GPRS || networkTypeCode == TelephonyManager.NETWORK_TYPE_EDGE
                    || networkTypeCode == TelephonyManager.NETWORK_TYPE_HSDPA || networkTypeCode == TelephonyManager.NETWORK_TYPE_CDMA
                    || networkTypeCode == TelephonyManager.NETWORK_TYPE_1xRTT || networkTypeCode == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || networkTypeCode == TelephonyManager.NETWORK_TYPE_EVDO_A)
            {
                if(networkTypeCode == TelephonyManager.NETWORK_TYPE_GPRS || networkTypeCode == TelephonyManager.NETWORK_TYPE_EDGE
                        || networkTypeCode == TelephonyManager.NETWORK_TYPE_HSDPA)
                {
                    // The cast fails if the returned cell location is not a GSM one; the outer
                    // catch then ends init.
                    GsmCellLocation gsmcelllocation = (GsmCellLocation)telephonymanager.getCellLocation();
                    if(gsmcelllocation != null)
                    {
                        // Reads the SIM operator again here, even when the SIM-ready check above
                        // skipped it.
                        operator = telephonymanager.getSimOperator();
                        cellId = gsmcelllocation.getCid();
                        networkId = gsmcelllocation.getLac();
                    } else
                    {
                        Log.w(Constants.versionLabel, "GsmCellLocation is null!!!");
                    }
                } else
                if(networkTypeCode == TelephonyManager.NETWORK_TYPE_CDMA || networkTypeCode == TelephonyManager.NETWORK_TYPE_1xRTT
                        || networkTypeCode == TelephonyManager.NETWORK_TYPE_EVDO_0 || networkTypeCode == TelephonyManager.NETWORK_TYPE_EVDO_A)
                {
                    CdmaCellLocation cdmacelllocation = (CdmaCellLocation)telephonymanager.getCellLocation();
                    if(cdmacelllocation != null)
                    {
                        String operatorCode = telephonymanager.getNetworkOperator();
                        // The first three characters of the network operator code are the mobile
                        // country code, and the CDMA system id is appended to them, e.g. operator
                        // "12345" and system id 678 give "123678". A code shorter than three
                        // characters throws, and the outer catch ends init.
                        String mcc = operatorCode.substring(0, 3);
                        int cdmaValue = cdmacelllocation.getSystemId();
                        String systemId = String.valueOf(cdmaValue);
                        operatorCode = mcc + systemId;
                        operator = operatorCode;
                        cdmaValue = cdmacelllocation.getBaseStationId();
                        cellId = cdmaValue;
                        cdmaValue = cdmacelllocation.getNetworkId();
                        networkId = cdmaValue;
                    } else
                    {
                        Log.w(Constants.versionLabel, "CdmaCellLocation is null!!!");
                    }
                }
            }
        } catch (Throwable e)
        {
            // Everything set before the failure keeps its new value; nothing is rolled back.
            e.printStackTrace();
        }
    }

    public final boolean isInitialized()
    {
        return initialized;
    }


    public final String getDeviceId()
    {
        // Never null: an unread id comes back as "".
        return deviceId == null ? "" : deviceId;
    }


    public final String getMacAddress()
    {
        return macAddress == null ? "" : macAddress;
    }


    public final String getAppKey()
    {
        // Null until init reaches the assignment, and also when init returned early.
        return appKey;
    }
}
