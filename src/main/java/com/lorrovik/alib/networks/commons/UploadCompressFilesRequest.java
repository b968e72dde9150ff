/*
 * Extends the multipart file upload so that each queued file first goes through a
 * subclass-supplied compress step on a background thread. The worker builds a new map with the
 * same keys, holding the compressed files. It swaps that map into filesMap on the UI thread, marks
 * the request prepared and calls the callback. Upload and compression share two volatile flags.
 * Building the request body sets isStartUpload, which makes a still-running worker return early,
 * so callers should wait for the callback before uploading.
 */
package com.lorrovik.alib.networks.commons;

import android.util.Log;

import com.blankj.utilcode.util.PathUtils;
import com.lorrovik.alib.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public abstract class UploadCompressFilesRequest extends UploadFilesRequest {
    /**
     * Output directory for compressed files, under the external-first files path; the constructor
     * creates it if it is absent.
     */
    protected final String compressPath = PathUtils.getFilesPathExternalFirst() + "/Thomas/images/compress";
    /**
     * Set only on the UI thread once the compressed map has replaced filesMap.
     */
    private volatile boolean isPrepared = false; // 压缩准备完成
    /**
     * Set when the body is built; the worker polls it to stop compressing.
     */
    private volatile boolean isStartUpload = false; // 开始上传

    public UploadCompressFilesRequest() {
        File compressPathFile = new File(compressPath);
        if (!compressPathFile.exists()) {
            compressPathFile.mkdirs();
        }
    }

    /**
     * Returns at once because the work runs on a new thread; the loading dialog shown here is
     * hidden only in the UI-thread step.
     */
    public void compress(final CompressCallback callback) {
        NetWork.netLoading.show(BaseApplication.getBaseActivity(), "正在压缩");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isStartUpload) {
                    return;
                }
                HashMap<String, List<File>> compressor_map = new HashMap<>();
                for (Map.Entry<String, List<File>> map : filesMap.entrySet()) {
                    // Checked before each key and each file so that an upload already started
                    // stops the work; the partial map is then dropped and filesMap keeps its
                    // uncompressed files.
                    if (isStartUpload) {
                        return;
                    }
                    List<File> value = map.getValue();
                    List<File> val = new ArrayList<>();
                    for (File file : value) {
                        try {
                            if (isStartUpload) {
                                return;
                            }
                            File compress = UploadCompressFilesRequest.this.compress(file);
                            val.add(compress);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            Log.d("network", file.getName() + "压缩失败，使用源文件上传");
                            val.add(file);
                        }
                    }
                    compressor_map.put(map.getKey(), val);
                }
                try {
                    BaseApplication.getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Done on the UI thread so that the map swap and the prepared flag are
                            // both in place before the callback runs.
                            filesMap = compressor_map;
                            isPrepared = true;
                            NetWork.netLoading.hide();
                            if (callback != null) {
                                callback.onOver(UploadCompressFilesRequest.this);
                            }
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Subclasses return the compressed copy of one file; throwing makes the worker fall back to
     * the source file.
     */
    protected abstract File compress(File file) throws IOException;

    @Override
    protected RequestBody buildRequestBody() {
        // Set first so that a compress thread still running bails out; if preparation is
        // unfinished, the upload uses the uncompressed filesMap.
        isStartUpload = true;
        if (!isPrepared) {
            Log.e("network", "您在压缩未完成时已调用上传，已自动取消压缩");
        }
        return super.buildRequestBody();
    }

    public interface CompressCallback {
        void onOver(UploadCompressFilesRequest instance);
    }
}
