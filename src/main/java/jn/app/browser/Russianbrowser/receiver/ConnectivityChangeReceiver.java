/*
 * Reports whether a network is connected by asking ConnectivityManager, through the application
 * instance, on every isConnected call; the broadcast callback keeps nothing.
 */
package jn.app.browser.Russianbrowser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jn.app.browser.Russianbrowser.adsconfig.AppController;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // isConnected() reads the current network on every call, so nothing is kept here.
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
