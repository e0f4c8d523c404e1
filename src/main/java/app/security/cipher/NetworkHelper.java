/*
 * Answers connectivity questions for the app through a lazily created singleton that holds the
 * application's ConnectivityManager, TelephonyManager and default SharedPreferences. Static
 * helpers report Wi-Fi state, the Wi-Fi IP and whether a named network interface is up, and read
 * static fields by reflection to locate a content provider and its column names. Instance methods
 * inspect the active network. updateNetworkStatus turns isConnected into 0 or 1 and stores it
 * through saveNetworkType, so listeners added with registerPreferenceListener are notified.
 * findProviderValue matches the active network's extra info against provider rows.
 */
package app.security.cipher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ralrivia.cctool.app.App;

import app.core.common.StringDecoder;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * 网络检测
 */
public class NetworkHelper {

    public static final int STATE_UNAVAILABLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int STATE_CONNECTED = 1;
    /**
     * Preference key under which saveNetworkType stores the 0/1 status written by
     * updateNetworkStatus.
     */
    public static final String COLUMN_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Volatile so that the unsynchronized first check in getInstance never sees a partly
     * constructed object.
     */
    private static volatile NetworkHelper instance = null;
    private ConnectivityManager connectivityManager = null;
    private TelephonyManager telephonyManager = null;
    /**
     * Field initializers run before the constructor body, so App.getAppInstance() must already
     * return the application when getInstance is first called; preferences below depends on it.
     */
    private Application application = App.getAppInstance();
    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);


    private NetworkHelper() {
        // Both managers are looked up once here and reused by every instance method.
        connectivityManager = (ConnectivityManager) application.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        telephonyManager = (TelephonyManager) application.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Reads a static field of any class by name: fld.get(null) works only for static fields, and a
     * missing class or field surfaces as the declared checked exceptions.
     */
    public static Object getStaticField(String clsName, String field) throws SecurityException,
            NoSuchFieldException, IllegalArgumentException, IllegalAccessException,
            ClassNotFoundException, InstantiationException {
        Class<?> cls = Class.forName(clsName);
        Field fld = cls.getDeclaredField(field);
        return fld.get(null);
    }

    public static boolean hasUpInterface() {
        try {
            // Any Throwable from enumeration or inspection is caught below, so the method returns
            // false rather than failing.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                List<NetworkInterface> list = Collections.list(interfaces);
                for (NetworkInterface networkInterface : list) {
                    // An interface counts only when it is up and has at least one address, and its
                    // name equals one of two decoded names.
                    if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0) {
                        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(networkInterface.getName()))
                            return true;
                        else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(networkInterface.getName()))
                            return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Double-checked locking: the synchronized block is entered only while instance is null, and
     * the second check keeps two racing threads from each constructing one.
     */
    public static NetworkHelper getInstance() {
        if (null == instance) {
            synchronized (NetworkHelper.class) {
                if (instance == null) {
                    instance = new NetworkHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Supplies the content URI that findProviderValue queries; the class and field come from
     * decoded strings resolved at runtime.
     */
    public static Uri getProviderUri() throws ClassNotFoundException, SecurityException,
            IllegalArgumentException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        return (Uri) getStaticField(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Column whose uppercased text findProviderValue searches for the active network's extra info.
     */
    public static String getNameColumn() throws SecurityException, IllegalArgumentException,
            NoSuchFieldException, IllegalAccessException, ClassNotFoundException, InstantiationException {
        return (String) getStaticField(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));

    }

    /**
     * Column whose string findProviderValue returns, both from the matched row and from the
     * fallback query.
     */
    public static String getValueColumn() throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException, ClassNotFoundException, InstantiationException {
        return (String) getStaticField(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 　得到手机的ipAddress
     */
    public static int getWifiIpAddress(Context context) {
        // A missing manager or connection info throws inside the try and yields 0, the same value
        // returned when there is no address.
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getIpAddress();
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 获得网络连接状态,有三种state,STATE_UNAVAILABLE无网络,STATE_CONNECTED:Wi-Fi已连接或连接中,STATE_DISCONNECTED:Wi-Fi未连接
     */
    public static int getNetworkState(Context context) {
        // The checks run from the outside in: no manager, no active network or an unavailable
        // active network all give STATE_UNAVAILABLE before Wi-Fi is examined.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (connectivity == null)
            return STATE_UNAVAILABLE;
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return STATE_UNAVAILABLE;
        }

        if (!activeNetwork.isAvailable()) {
            return STATE_UNAVAILABLE;
        }
        // The Wi-Fi state is read separately from the active network, so an active mobile network
        // with Wi-Fi connecting still returns STATE_CONNECTED.
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            State wifiState = wifi.getState();
            if (wifiState != null
                    && (wifiState == State.CONNECTED || wifiState == State.CONNECTING))
                return STATE_CONNECTED;
        }
        return STATE_DISCONNECTED;
    }

    public int checkExtraInfo() {

        // Every path through this method returns -1, whatever the extra info holds.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info != null && info.isConnectedOrConnecting()) {

            String extra = info.getExtraInfo();
            if (extra != null && !extra.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !extra.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !extra.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !extra.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) &&
                    !extra.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                extra.equals(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }

        return -1;
    }

    /**
     * 網絡是否连接可用
     */
    public boolean isOnline() {
        // A false first result is checked once more; a second false is returned as is.
        boolean isOnline = isConnected();
        if (!isOnline) {
            isOnline = isConnected();
        }
        return isOnline;
    }


    public void registerPreferenceListener(OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }


    public int getNetworkType() {
        // Accepts a connecting network as well, unlike isConnected; -1 means no such network, and
        // the result is a ConnectivityManager TYPE_ constant.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            return info.getType();
        }
        return -1;
    }

    public boolean isProxySet(Context context) {
        String host;
        int port;
        boolean status = false;
        // From Android 4.0 the proxy is read from JVM system properties; a port property that is
        // not numeric makes parseInt throw NumberFormatException out of this method.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// android4.0
            host = System.getProperty(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String portStr = System.getProperty(StringDecoder.decode(new byte[]{}, new byte[]{}));
            port = Integer.parseInt((portStr != null ? portStr : StringDecoder.decode(new byte[]{}, new byte[]{})));
        } else {
            host = android.net.Proxy.getHost(context);
            port = android.net.Proxy.getPort(context);
        }
        if (TextUtils.isEmpty(host) || (port == -1)) {
            status = false;
        } else {
            status = true;
        }
        return status;
    }

    public void unregisterPreferenceListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public String findProviderValue() {

        // The first pass looks for a provider row whose name column contains the active network's
        // extra info, ignoring case; any exception in that pass returns null instead of trying the
        // fallback.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            try {

                String current = info.getExtraInfo();
                if (current != null) {
                    try (Cursor cr = application.getContentResolver().query(getProviderUri(), null, null, null, null)) {

                        if (cr.moveToFirst()) {
                            do {
                                int columnid = cr.getColumnIndex(getNameColumn());
                                int columnNet = cr.getColumnIndex(getValueColumn());

                                // Example: extra info "net" is uppercased to "NET" and matches a
                                // row named "My Net" uppercased to "MY NET", so that row's value
                                // column is returned.
                                String column = cr.getString(columnid).toUpperCase();
                                String net = cr.getString(columnNet);

                                if (column.contains(current.toUpperCase()))
                                    return net;
                            } while (cr.moveToNext());
                        }
                    }
                }

            } catch (Exception e) {
                return null;
            }
        }

        // Reached when there is no active network, its extra info is null, or no row matched; only
        // the first row's value column is used.
        Cursor cr = application.getContentResolver()
                .query(Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{})), null, null, null, null);

        if (cr != null && cr.moveToFirst()) {

            try {

                return cr.getString(cr.getColumnIndex(getValueColumn()));

            } catch (Exception e) {
                return null;
            } finally {
                cr.close();
            }

        }
        if (cr != null) {
            cr.close();
        }

        return null;

    }


    public boolean isMatchingNetworkConnected() {
        if (connectivityManager != null) {
            // Scans every network the manager knows, not just the active one, for a connected
            // entry whose type name equals a decoded name.
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals(StringDecoder.decode(new byte[]{}, new byte[]{})) && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void saveNetworkType(int type) {
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // registered change listeners are told of the key.
        preferences.edit().putInt(COLUMN_NAME, type).apply();
    }

    public boolean is3GNetwork() {
        int netWorkType;
        // Without the permission named by the decoded string, the network type is not read and
        // false is returned.
        if (ContextCompat.checkSelfPermission(App.getAppInstance(), StringDecoder.decode(new byte[]{}, new byte[]{}))
                == PackageManager.PERMISSION_GRANTED) {

            netWorkType = telephonyManager.getNetworkType();
        } else {
            return false;
        }

        // Only the listed TelephonyManager types give true; any other value, including an unknown
        // type, gives false.
        switch (netWorkType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;

            default:
                return false;
        }

    }

    public int updateNetworkStatus() {

        boolean connected = isConnected();
        int status = 1;
        if (connected) {

            // Any connected network counts as 1; the mobile check's result is not used
            if (getNetworkType() != ConnectivityManager.TYPE_WIFI
                    && getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
                is3GNetwork();
            }

        } else {
            status = 0;
        }

        saveNetworkType(status);
        return status;
    }

    public String getExtraInfo() {

        // With no connected or connecting active network, a decoded fallback string is returned in
        // place of extra info.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            return info.getExtraInfo();
        }
        return StringDecoder.decode(new byte[]{}, new byte[]{});

    }

    public boolean isConnected() {
        // Requires a fully connected active network; a network that is only connecting counts as
        // offline here.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

}
