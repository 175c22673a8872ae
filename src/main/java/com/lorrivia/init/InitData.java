/*
 * Seeds local data from bundled assets on the first launch only. Two JSON assets are copied byte
 * for byte into the cache files for the main page and the mine list. A third is parsed into a
 * config response, and its list is written to the Config table that DbConfigManager reads. It
 * relies on Utils and on the greenDAO session in Db being ready.
 */
package com.lorrivia.init;

import android.content.res.AssetManager;

import com.google.gson.stream.JsonReader;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.scene.config.api.RequestGetAllConfig;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.lorrivia.utils.group.CacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InitData {

	public static void init() {
		if (Utils.SP().getBoolean("first_init", true)) {
			NXLog.d("InitData", "firstInit=true");
			// The flag is cleared before any asset is read, so a copy or parse that fails is not
			// retried on a later launch.
			Utils.SP().setBoolean("first_init", false);

			AssetManager assetManager = Utils.CONTEXT().getAssets();

			initData(assetManager, "index.json", Utils.CACHE().getCacheFile(CacheUtils.KEY.mainPage));
			initData(assetManager, "mineList.json", Utils.CACHE().getCacheFile(CacheUtils.KEY.mineList));

			RequestGetAllConfig.Response allConfig = initData(assetManager, "getAllConfig.json");
			if (allConfig != null && allConfig.configList != null) {
				DbConfigManager.insertOrUpdate(allConfig.configList);
			}

		} else {
			NXLog.d("InitData", "firstInit=false");
		}
	}

	private static void initData(AssetManager assetManager, String assetFile, File destFile) {
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		try {
			is = new BufferedInputStream(assetManager.open(assetFile));
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, which stops the loop, and each pass writes
			// only the len bytes just read.
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.FILE().closeQuietly(is);
			Utils.FILE().closeQuietly(os);
		}
	}

	private static RequestGetAllConfig.Response initData(AssetManager assetManager, String assetFile) {
		JsonReader jsonReader = null;
		try {
			InputStream is = assetManager.open(assetFile);
			InputStreamReader reader = new InputStreamReader(is);
			jsonReader = new JsonReader(reader);
			// Gson reads the stream straight into the response type; a JSON parse error is not an
			// IOException, so this catch does not handle it.
			RequestGetAllConfig.Response response = Utils.GSON().fromJson(jsonReader, RequestGetAllConfig.Response.class);
			NXLog.d("InitData", "initDataSuccess %s", response);
			return response;
		} catch (IOException e) {
			NXLog.d("InitData", "IOException %s", e);
			e.printStackTrace();
		} finally {
			Utils.FILE().closeQuietly(jsonReader);
		}
		return null;
	}

}
