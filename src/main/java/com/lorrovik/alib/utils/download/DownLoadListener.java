package com.lorrovik.alib.utils.download;

import java.io.File;

/**
 * Called on the download's own thread.
 */
public interface DownLoadListener {
    void onProgress(int progress);

    /**
     * @param file the downloaded file, or null when the download failed
     */
    void onOver(File file);
}
