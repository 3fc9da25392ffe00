/*
 * Responds to connectivity broadcasts by checking the current network state and starting
 * DownloadService with an integer "action" extra. The state is queried fresh from
 * ConnectivityManager on each broadcast. At most one code is sent: 5 with no usable active
 * network, 8 when Wi-Fi is connected, or 9 when mobile is available.
 */
package com.vi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvolio.services.DownloadService;

public class ConnectChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts with any other action are ignored.
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Either per-type lookup can return null, so each one is checked before use below.
            NetworkInfo mobileInfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo activeInfo = connectivitymanager.getActiveNetworkInfo();
            // A missing or unavailable active network takes precedence, so code 5 is sent even
            // when Wi-Fi or mobile info exists.
            if(activeInfo == null || !activeInfo.isAvailable())
            {
                Intent serviceIntent = new Intent(context, DownloadService.class);
                serviceIntent.putExtra("action", 5);
                context.startService(serviceIntent);
            } else
            if(wifiInfo != null && wifiInfo.isConnected())
            {
                // Wi-Fi is checked before mobile, so with both up only code 8 is sent. It requires
                // isConnected, which is stricter than the mobile check.
                Intent serviceIntent = new Intent(context, DownloadService.class);
                serviceIntent.putExtra("action", 8);
                context.startService(serviceIntent);
            } else
            if(mobileInfo != null && mobileInfo.isAvailable())
            {
                // This branch runs only when an active network exists and Wi-Fi is not connected.
                // If mobile is also unavailable, no intent is sent.
                Intent serviceIntent = new Intent(context, DownloadService.class);
                serviceIntent.putExtra("action", 9);
                context.startService(serviceIntent);
                return;
            }
        }
    }
}
