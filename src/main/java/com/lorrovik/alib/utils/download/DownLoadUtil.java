/*
 * Downloads a URL into a file on a new thread with a blocking OkHttp call. The body is streamed to
 * disk in 8 KB chunks. The DownLoadListener hears progress and the final result on that same
 * thread.
 */
package com.lorrovik.alib.utils.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownLoadUtil {
    /**
     * A default client with no custom timeouts, shared by every download.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads url into dir/fileName on a new thread, reporting each new whole percent, then the
     * file (null on failure, with no partial file left).
     */
    public static void customDownload(String url, String dir, String fileName, DownLoadListener listener) {
        new Thread(() -> {
            File file = new File(dir, fileName);
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    // The mkdirs result is not checked; if the folder is still missing,
                    // FileOutputStream throws and the failure path runs.
                    parent.mkdirs();
                }
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx status is handled like a network error, so an error page is never
                    // saved as the file.
                    if (!response.isSuccessful() || body == null) {
                        throw new IllegalStateException("http " + response.code());
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int lastProgress = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Example: total 2000 and done 1000 give 50; an unknown length of -1
                            // keeps progress at 0, so 0 is reported once.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onProgress(progress);
                            }
                        }
                    }
                }
                // Reached only after both streams are closed, so the file is complete when the
                // listener gets it.
                listener.onOver(file);
            } catch (Throwable e) {
                e.printStackTrace();
                // Anything thrown in the try, including from the listener's onProgress, removes
                // what was written and reports null.
                file.delete();
                listener.onOver(null);
            }
        }).start();
    }
}
