/*
 * Writes a bitmap as a JPEG on a new background thread and reports back on the UI thread. The two
 * front methods differ only in where the bitmap comes from: an image view's drawing cache, read on
 * the calling thread, or a Glide download run on the worker thread, both at quality 80.
 * saveBitmapToFile writes the file, asks the media scanner to index it, and then calls the
 * callback with the file or null, or shows a toast when no callback is given.
 */
package com.lorrovik.alib.ui.simple.saveimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.PathUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lorrovik.alib.utils.StringFormatUtil;
import com.lorrovik.alib.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveImageUtil {
    public static void saveImageViewToFile(Activity activity, ImageView savingImageView) {
        if (savingImageView == null) {
            return;
        }
        // The drawing cache is built here on the UI thread, which owns the view; only the finished
        // bitmap goes to the saving thread.
        savingImageView.buildDrawingCache(true);
        savingImageView.buildDrawingCache();
        Bitmap drawingCache = savingImageView.getDrawingCache();
        // No callback is passed, so the outcome is shown only as a toast.
        saveBitmapToFile(activity, 80, () -> drawingCache, null);
    }

    public static void saveImageUrlToFile(Activity activity, String imageUrl, SaveOverCallback callback) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // The getter runs on the worker thread, so Glide's blocking get() does not stall the UI;
        // any failure is printed and becomes null, which is reported as a failed save.
        saveBitmapToFile(activity, 80, () -> {
            try {
                return Glide.with(activity).asBitmap()
                        .load(imageUrl)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }, callback);
    }

    /**
     * quality goes straight to Bitmap.compress, whose scale runs from 0 to 100; callback may be
     * null, and when it is set it receives the file, or null on failure, on the UI thread.
     */
    public static void saveBitmapToFile(Activity activity, int quality, BitmapGetter bitmapGetter, SaveOverCallback callback) {
        new Thread(() -> {
            try {
                Bitmap bitmap = bitmapGetter.getBitmap();
                if (bitmap == null) {
                    activity.runOnUiThread(() -> {
                        if (callback == null) {
                            ToastUtils.show("保存失败");
                        } else {
                            callback.onOver(null);
                        }
                    });
                    return;
                }
                // If the folder cannot be made, createNewFile throws and the catch below reports
                // failure.
                String path = PathUtils.getFilesPathExternalFirst() + "/Thomas/images";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Milliseconds in the name keep two saves in the same second apart.
                String fileName = StringFormatUtil.dateFormat(System.currentTimeMillis(), "yyyyMMddHHmmssSSS") + ".jpg";
                File photoFile = new File(path, fileName);
                // An existing file with the same name is removed first, so the new image replaces
                // it.
                if (photoFile.exists()) {
                    photoFile.delete();
                }
                photoFile.createNewFile();
                // The stream is closed even if compress throws, and any such error reaches the
                // failure path below.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                    bos.flush();
                }

                activity.runOnUiThread(() -> {
                    Uri uri = Uri.fromFile(photoFile);
                    // Asks the media scanner to add the file to the media store before the caller
                    // is told the save finished.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    if (callback == null) {
                        ToastUtils.show("保存成功");
                    } else {
                        callback.onOver(photoFile);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    if (callback == null) {
                        ToastUtils.show("保存失败");
                    } else {
                        callback.onOver(null);
                    }
                });
            }
        }).start();
    }
}
