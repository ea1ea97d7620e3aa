/*
 * Reports whether the device has a connected network, using the system connectivity service of the
 * context it was built with.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	private final Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	// true when the active network is connected
	public boolean isConnectedToInternet() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity manager counts the same as having no active network, so the check
		// returns false instead of throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
