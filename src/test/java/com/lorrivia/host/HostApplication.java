package com.lorrivia.host;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.lorrivia.init.NXApplication;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;
import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's part under Robolectric (named in robolectric.properties, used by the tests and the
 * run): what a device does for the app's process, none of the app's own work. It starts the API
 * server stand-in once per JVM and points the app's API setting at it before the app starts.
 */
public class HostApplication extends NXApplication {

	/** the API setting's value here: the server stand-in on this machine */
	public static final String API = "http://127.0.0.1:18080/";

	@Override
	public void onCreate() {
		String api = ApiServer.startOnce(URI.create(System.getProperty("lorrivia.api", API)).getPort());
		System.setProperty("lorrivia.api", api);
		// no nativeLibraryDir here
		SoLoader.setInTestMode();
		// Bugly's server can't be had: its SDK talks to this machine instead
		CrashReport.setServerUrl(api + "bugly");
		writeRouterCache();
		// a device has an Android ID from its first boot, which it also gives through Settings.System
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4086");
		Settings.System.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4086");
		// manifest providers are not created under Robolectric
		Robolectric.setupContentProvider(ChuckContentProvider.class, "com.lorrivia.chuck.provider");
		super.onCreate();
		// Fresco's native code does not exist on the JVM
		Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, Utils.REQUEST().getOkHttpClient())
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true)
				.build());
	}

	/** ARouter scans dex files for its route classes on a first start; the JVM has none, so its cache is written as that scan would. */
	private void writeRouterCache() {
		try {
			URL routes = getClass().getClassLoader().getResource("com/alibaba/android/arouter/routes/");
			Set<String> names = new HashSet<>();
			for (String file : new File(routes.toURI()).list()) {
				if (file.endsWith(".class")) {
					names.add("com.alibaba.android.arouter.routes." + file.substring(0, file.length() - 6));
				}
			}
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			SharedPreferences sp = getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE);
			sp.edit().putStringSet("ROUTER_MAP", names)
					.putString("LAST_VERSION_NAME", info.versionName)
					.putInt("LAST_VERSION_CODE", info.versionCode)
					.commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
