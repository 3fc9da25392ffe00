/*
 * Answers connectivity questions through the application Context from MuaApplication, so callers
 * need no Context but that instance must exist. getNetworkStatus reports whether the active
 * network is available and connected, and both Wi-Fi checks return false early when it is not. The
 * Wi-Fi checks then read the Wi-Fi network info, so with mobile data up and Wi-Fi off,
 * isWifiConnected is false and isWifiDisconnected is true.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean networkFlag = false;

	// -1001 means can't connect the Internet; -1002 connect the Internet
	// successfully
	public static int getNetworkStatus() {
		Context context = MuaApplication.getInstance();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		// A null active network, as in airplane mode, counts as no connection.
		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& activeNetInfo.isConnected()) {
			return -1002;
		} else
			return -1001;
	}

	/**
	 * Whether there is WIFI is connected
	 */
	public static boolean isWifiConnected() {
		// With no connected network both Wi-Fi checks answer false, so isWifiDisconnected is not
		// the plain negation of isWifiConnected.
		if (getNetworkStatus() == -1001)
			return false;
		boolean wifiConnected = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) MuaApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& activeNetInfo.isConnected()) {
			wifiConnected = true;
		} else {
			activeNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (activeNetInfo == null || !activeNetInfo.isAvailable()
					|| !activeNetInfo.isConnected()) {
				wifiConnected = false;
			}
		}
		return wifiConnected;
	}

	/**
	 * Whether the network is available but WIFI is not connected
	 */
	public static boolean isWifiDisconnected() {
		if (getNetworkStatus() == -1001)
			return false;
		boolean wifiDisconnected = false;
		final ConnectivityManager connectivityManager = (ConnectivityManager) MuaApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& activeNetInfo.isConnected()) {
			wifiDisconnected = false;
		} else {
			activeNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (activeNetInfo == null || !activeNetInfo.isAvailable()
					|| !activeNetInfo.isConnected()) {
				wifiDisconnected = true;
			}
		}
		return wifiDisconnected;
	}
}
