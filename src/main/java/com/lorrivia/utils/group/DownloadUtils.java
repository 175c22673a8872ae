/*
 * Downloads a URL synchronously into a file with the shared OkHttp client from RequestUtils,
 * returning the file on success and null otherwise. The calling thread stays blocked for the whole
 * request and copy.
 */
package com.lorrivia.utils.group;

import android.text.TextUtils;

import com.lorrivia.utils.Utils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {

    private static DownloadUtils sInstance = new DownloadUtils();
    public static DownloadUtils getInstance() { return sInstance; }

    /**
     * 同步下载, 失败时删除目标文件并返回null
     */
    public File downloadFile(String url, File targetFile) {

      if (TextUtils.isEmpty(url)) {
        return null;
      }
      if (targetFile == null) {
        return null;
      }
      // An existing file is deleted and FileOutputStream creates it again later; a missing file
      // first gets its parent directories, which FileOutputStream would not create.
      if (targetFile.exists()) {
        targetFile.delete();
      } else {
        Utils.FILE().createNewFileAndParentDir(targetFile);
      }

      Response response = null;
      BufferedInputStream in = null;
      BufferedOutputStream out = null;
      try {
        Request request = new Request.Builder()
                .url(url)
                .build();
        response = Utils.REQUEST().getOkHttpClient().newCall(request).execute();
        // Non-2xx responses become an exception so they share the cleanup path that deletes the
        // target file.
        if (!response.isSuccessful()) {
          throw new IOException("HTTP " + response.code());
        }
        InputStream inputStream = response.body().byteStream();
        in = new BufferedInputStream(inputStream);
        out = new BufferedOutputStream(new FileOutputStream(targetFile));
        int singleByte;
        byte[] buffer = new byte[1024 * 4];
        // Copies up to 4 KB per pass until read returns -1 at end of stream.
        while ((singleByte = in.read(buffer)) > 0) {
          out.write(buffer, 0, singleByte);
        }
        out.flush();
        return targetFile;
      } catch (Throwable e) {
        e.printStackTrace();
        // Any failure, including one midway through the copy, removes the partly written file
        // before null is returned.
        targetFile.delete();
      } finally {
        Utils.FILE().closeQuietly(in);
        Utils.FILE().closeQuietly(out);
        // Closing the response releases its connection; an error here is reported through Bugly
        // and does not change the return value.
        if (response != null) {
          try {
            response.close();
          } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
          }
        }
      }
      return null;

    }

}
