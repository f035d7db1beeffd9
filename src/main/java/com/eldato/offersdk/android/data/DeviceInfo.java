package com.eldato.offersdk.android.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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

/**
 * Process-wide singleton that gathers device, network and location fields. The public fields keep
 * their constructor defaults until init runs, and keep them for good if init stops early.
 */
public final class DeviceInfo
{

    private static DeviceInfo instance = new DeviceInfo();
    private boolean initialized;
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
    public int cellId;
    public int networkId;

    private Location location;

    public static DeviceInfo getInstance()
    {
        return instance;
    }

    /**
     * These defaults are what callers read before init, or when a lookup inside init fails.
     */
    private DeviceInfo()
    {
        // The string built here is discarded; no field is set by this line.
        new String("000000000000000");
        model = new String("simulation");
        osVersion = new String("2.1-update1");
        screenResolution = new String("320*480");
        operator = "";
        phoneType = new String("NONE");
        softwareVersion = "";
        networkCountry = "";
        locationString = "";
        orientation = "";
        networkType = new String("2G/3G");
        bssid = "";
    }

    // Returns "latitude,longitude" of the last known location, or null when none is available
    private String getLocationString(Context context)
    {
        String result = null;
        try
        {
            // Any exception in the lookup is caught below and gives a null result.
            LocationManager locationmanager = (LocationManager)context.getSystemService("location");


            Criteria criteria = new Criteria();
            // The Criteria values 1 are constant codes passed to getBestProvider; true restricts
            // the choice to enabled providers.
            criteria.setAccuracy(1);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(1);
            String provider = locationmanager.getBestProvider(criteria, true);
            if (provider != null && provider.length() > 0) {
                Log.d(Constants.versionLabel, "provider=" + provider);
                Log.d(Constants.versionLabel, provider + " enable =" + locationmanager.isProviderEnabled(provider));
                // location is a field, so when no provider is found, a location stored by an
                // earlier call is still used below.
                location = locationmanager.getLastKnownLocation(provider);
            }
            if(location != null)
            {
                Log.d(Constants.versionLabel, "location != null");
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // For example, latitude 1.5 and longitude 2.25 give "1.5,2.25".
                result = (new StringBuilder(String.valueOf(latitude))).append(",").append(longitude).toString();
                Log.d(Constants.versionLabel, "locationString=" + result);
            } else
            {
                Log.d(Constants.versionLabel, "location == null");
                result = null;
            }
        }catch (Exception e)
        {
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
            // Flag 128 asks for the manifest meta-data bundle to be filled in.
            ApplicationInfo applicationinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (applicationinfo != null && applicationinfo.metaData != null) {
                // A numeric meta-data value is stored as a number, so toString turns it into text.
                Object obj = applicationinfo.metaData.get("ELDATO_OFFER_SDK_CHANNELID");
                if (obj != null) {
                    channel = obj.toString();
                } else
                {
                    channel = "Unknown";
                }

                // This branch is unreachable, because channel has just been set to a non-null
                // value on both paths above.
                if(channel == null) {
                    Log.i(Constants.versionLabel, "Could not read ELDATO_OFFER_SDK_CHANNELID meta-data from AndroidManifest.xml.");
                    channel = "Unknown";
                }

            } else
            {
                // Every failure path, thrown errors included, ends in "Unknown", so the result is
                // never null.
                channel = "Unknown";
            }

        } catch (Throwable e)
        {
            e.printStackTrace();
            channel = "Unknown";
        }
        return channel;
    }

    /**
     * Sets initialized before any lookup, so isInitialized returns true even when init returns
     * early or throws inside the try.
     */
    public final void init(Context context, String s)
    {
        initialized = true;

        uuid = UUID.randomUUID().toString();
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
        // Without telephony, init returns here; appKey and every field below stay unset.
        if (telephonymanager == null) return;

        try
        {
            deviceId = telephonymanager.getDeviceId();
        }
        catch (SecurityException e)
        {
            // Without the phone-state permission, and from Android 10 on, no device id is given.
        }
        // Any exception from here to the try block, such as a missing wifi service, escapes init.
        WifiInfo wifiinfo = ((WifiManager)context.getSystemService("wifi")).getConnectionInfo();

        if(wifiinfo.getBSSID() != null)
        {
            bssid = wifiinfo.getBSSID();
        }
        if(wifiinfo.getMacAddress() != null)
        {
            macAddress = wifiinfo.getMacAddress();
        }
        appKey = s;
        // This check comes after context has already been used above, so a null context fails
        // before it is reached.
        if (context == null) return;

        try
        {
            String orientationValue;

            // Null is mapped to the empty string, so locationString is never null after this
            // point.
            locationString = getLocationString(context);
            if(locationString == null)
            {
                locationString = "";
            }

            orientationValue = "";
            // Orientation value 1 gives "0"; every other value, including undefined, gives "1".
            if (context.getResources().getConfiguration().orientation == 1) {
                orientationValue = "0";
            } else
            {
                orientationValue = "1";
            }

            orientation = orientationValue;
            try
            {
                phoneNumber = (telephonymanager.getLine1Number());
            }
            catch (SecurityException e)
            {
                // no phone-state permission: the number stays unknown
            }
            if(phoneNumber == null) {
                phoneNumber = "";
            }
            // The device id is read again here, but the result is discarded; deviceId was already
            // set above.
            try
            {
                String currentDeviceId = telephonymanager.getDeviceId();
                if(currentDeviceId != null && currentDeviceId.length() > 0)
                {
                    new String(currentDeviceId);
                }
            }
            catch (SecurityException e)
            {
                // no device id without the permission
            }

            model = new String(Build.MODEL);
            // Spaces are stripped, so a model such as "Nexus One" becomes "NexusOne".
            model = model.replaceAll(" ", "");
            osVersion = new String(Build.VERSION.RELEASE);
            osVersion = osVersion.replaceAll(" ", "");
            WindowManager windowmanager = (WindowManager)context.getSystemService("window");
            int width = windowmanager.getDefaultDisplay().getWidth();
            int height = windowmanager.getDefaultDisplay().getHeight();
            // Width and height are joined with "*", for example 480 and 800 give "480*800".
            screenResolution = new String((new StringBuilder(String.valueOf(Integer.toString(width)))).append("*").append(Integer.toString(height)).toString());
            int simState = telephonymanager.getSimState();
            // The SIM operator is read only when the SIM state is 5; otherwise operator keeps its
            // previous value.
            if(simState == 5)
            {
                operator = (telephonymanager.getSimOperator());
            }
            int phoneTypeCode = telephonymanager.getPhoneType();
            if(phoneTypeCode == 1)
            {
                phoneType = "GSM";
            } else
            if(phoneTypeCode == 2)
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
            // This throws if getNetworkCountryIso returns null, which skips every step below
            // through the catch.
            countryIso = countryIso.toLowerCase();
            networkCountry = countryIso;
            ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
            String typeName;
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            if(networkinfo != null)
            {
                // flag is computed here but never read.
                boolean flag = networkinfo.isConnected();
                typeName = networkinfo.getTypeName();
                networkType = typeName;
                if ("WIFI".equalsIgnoreCase(typeName)) {
                    flag = true;
                } else
                {
                    flag = false;
                }
            } else
            {
                networkType = new String("");
            }
            channelId = getChannelId(context);
            String packageName = context.getPackageName();
            String value;
            try
            {
                // On NameNotFoundException, versionCode keeps its previous value, which is null on
                // a first init.
                value = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
                versionCode = value;
            }
            catch(PackageManager.NameNotFoundException e)
            {
                // versionCode stays unchanged
            }
            value = Build.MANUFACTURER;
            value = value.toLowerCase();
            manufacturer = value;
            int networkTypeCode = telephonymanager.getNetworkType();
            // Only these network type codes read cell data; every other code leaves cellId and
            // networkId untouched.
            if(networkTypeCode == 1 || networkTypeCode == 2 || (8 == networkTypeCode
                    || networkTypeCode == 4 || 7 == networkTypeCode || 5 == networkTypeCode)
                    || 6 == networkTypeCode)
            {
                if(networkTypeCode == 1 || 2 == networkTypeCode || 8 == networkTypeCode)
                {
                    // The cast throws ClassCastException if the location object is a different
                    // subtype; the outer catch then ends init.
                    GsmCellLocation gsmcelllocation = (GsmCellLocation)telephonymanager.getCellLocation();
                    if(gsmcelllocation != null)
                    {
                        operator = telephonymanager.getSimOperator();
                        int cid = gsmcelllocation.getCid();
                        cellId = cid;
                        int lac = gsmcelllocation.getLac();
                        networkId = lac;
                    } else
                    {
                        Log.w(Constants.versionLabel, "GsmCellLocation is null!!!");
                    }
                } else
                if(networkTypeCode == 4 || 7 == networkTypeCode || 5 == networkTypeCode || 6 == networkTypeCode)
                {
                    CdmaCellLocation cdmacelllocation = (CdmaCellLocation)telephonymanager.getCellLocation();
                    if(cdmacelllocation != null)
                    {
                        String operatorCode = telephonymanager.getNetworkOperator();
                        // Takes the first three characters of the network operator string; a
                        // shorter string throws and ends init through the catch.
                        String mcc = operatorCode.substring(0, 3);
                        int cdmaValue = cdmacelllocation.getSystemId();
                        String systemId = String.valueOf(cdmaValue);
                        // Operator becomes those three characters followed by the system id. For
                        // example, "460" and 13824 give "46013824".
                        operatorCode = (new StringBuilder(String.valueOf(mcc))).append(systemId).toString();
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
            e.printStackTrace();
        }
    }

    public final boolean isInitialized()
    {
        return initialized;
    }


    /**
     * Never returns null; a device id that was never read comes back as "".
     */
    public final String getDeviceId()
    {
        String s;
        if(deviceId == null)
        {
            s = "";
        } else
        {
            s = deviceId;
        }
        return s;
    }


    /**
     * Never returns null; a MAC address that was never read comes back as "".
     */
    public final String getMacAddress()
    {
        String s;
        if(macAddress == null)
        {
            s = "";
        } else
        {
            s = macAddress;
        }
        return s;
    }


    public final String getAppKey()
    {
        return appKey;
    }
}
