/*
 * Reports whether any network the ConnectivityManager lists is in the CONNECTED state, and logs
 * the type name of the first one found. A missing service or a null list gives false.
 */
package com.prisazo.find.number.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {

    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * check the internet connection working or not
     */
    public boolean isConnected() {
        boolean is_connected = false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr != null) {
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();

            if (netInfo != null) {
                // The loop stops at the first connected network, so only one type name is logged
                // even when several are up.
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        is_connected = true;
                        Log.d("Network", "NETWORKnAME: " + netInfo[i].getTypeName());

                        break;
                    }
                }
            }
        }
        return is_connected;
    }
}
