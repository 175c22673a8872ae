/* Stand-in for the Getui push SDK's PushManager (replaces com.getui:gtsdk, which is not served here): initialize() gives the app's push service, the GTIntentService subclass its manifest declares, a client id kept per install. */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.UUID;

public class PushManager {

	private static final String TAG = "PushManager";

	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	private PushManager() {
	}

	/**
	 * Registers this install: the client id is made once and kept in SharedPreferences, then
	 * handed to the push service's onReceiveClientId.
	 */
	public void initialize(Context context) {
		Context app = context.getApplicationContext();
		SharedPreferences sp = app.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
		String clientId = sp.getString("client_id", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("client_id", clientId).apply();
		}
		try {
			ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
			if (services != null) {
				for (ServiceInfo info : services) {
					Class<?> clazz = Class.forName(info.name, true, app.getClassLoader());
					if (GTIntentService.class.isAssignableFrom(clazz)) {
						((GTIntentService) clazz.getDeclaredConstructor().newInstance()).onReceiveClientId(app, clientId);
						return;
					}
				}
			}
			Log.w(TAG, "no GTIntentService declared in the manifest");
		} catch (Exception e) {
			Log.w(TAG, "initialize", e);
		}
	}
}
