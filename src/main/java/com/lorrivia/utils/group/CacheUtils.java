/*
 * Stores objects as JSON files under the app's external cache directory and reads them back with
 * Gson. Callers pass a file name, either a KEY constant or a hash, and getCacheFile resolves it to
 * a file. A missing file is created together with its parent folders during that lookup, so
 * reading a key that was never written opens an empty file rather than failing to find one.
 */
package com.lorrivia.utils.group;

import com.google.gson.stream.JsonReader;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class CacheUtils {
    private final String TAG = "CacheUtils";
  public static CacheUtils sInstance = new CacheUtils();
  public static CacheUtils getInstance() { return sInstance; }

  /**
   * File names for cached entries; each is used directly as a name under the cache directory.
   */
  public interface KEY {
    String mainPage = "mainPage";
    String mineList = "mineList";
    String launchImageFile = "launchImageFile";
    String launchImageResponse = "launchImageResponse";
  }

    public void writeToFile(Object object, String pathMD5) {
        // A null object or a null name is ignored without writing anything.
        if (object == null || pathMD5 == null)
            return;
        File file = getCacheFile(pathMD5);
        String str = Utils.GSON().toJson(object);
        // Android's default charset is UTF-8, so the file holds UTF-8 JSON.
        byte[] dataBytes = str.getBytes();
        Utils.FILE().writeBytesToFile(file, dataBytes);
    }

    public void writeStringToFile(String str, String pathMD5) {
        if (str == null || pathMD5 == null)
            return;
        File file = getCacheFile(pathMD5);
        byte[] dataBytes = str.getBytes();
        Utils.FILE().writeBytesToFile(file, dataBytes);
    }

    public <T> T readFromFile(String pathMD5, Class<T> cls) {
        if (pathMD5 == null)
            return null;
        FileReader fileReader = null;
        JsonReader jsonReader = null;
        File cacheFile = getCacheFile(pathMD5);
        try {
            fileReader = new FileReader(cacheFile);
            jsonReader = new JsonReader(fileReader);
            T object = Utils.GSON().fromJson(jsonReader, cls);
            return object;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            NXLog.w(TAG, "readFromFile\n%s", e);
        } finally {
            // Closed in reverse order of opening, and this runs whether parsing returns or throws.
            Utils.FILE().closeQuietly(jsonReader);
            Utils.FILE().closeQuietly(fileReader);
        }
        return null;
    }

    public File getCacheFile(String fileNameMD5) {
        // When getExternalCacheDir returns null, File(null, name) treats the name as a path
        // relative to the working directory.
        File file = new File(Utils.CONTEXT().getExternalCacheDir(), fileNameMD5);
        if (!file.exists()) {
            Utils.FILE().createNewFileAndParentDir(file);
        }
        return file;
    }



}
