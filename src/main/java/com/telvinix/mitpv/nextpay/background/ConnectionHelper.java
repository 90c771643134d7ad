package com.telvinix.mitpv.nextpay.background;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity state shared by ConnectionBackground and the sell screen. The state is read both as
 * fields and through the accessors below.
 */
public final class ConnectionHelper {

    /** Time of the last recorded disconnect, -1 while none was recorded. */
    public static long lastNoConnectionTs = -1L;

    public static boolean isOnline = true;

    private ConnectionHelper() {
    }

    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /** ConnectivityManager.TYPE_WIFI (1) or TYPE_MOBILE (0), or -1 with no active network. */
    public static int connectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null ? info.getType() : -1;
    }

    public static long getLastNoConnectionTs() {
        return lastNoConnectionTs;
    }

    public static void setLastNoConnectionTs(long ts) {
        lastNoConnectionTs = ts;
    }

    public static boolean isOnline() {
        return isOnline;
    }

    public static void setOnline(boolean online) {
        isOnline = online;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
