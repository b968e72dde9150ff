/*
 * Builds a multipart form upload from plain parameters plus files grouped under form field names.
 * The add methods ignore empty keys and null inputs and append to a per-key list created lazily by
 * getFromMap, so repeated calls with one key accumulate files in call order. buildRequestBody
 * writes every parameter as a text part, then each file as a part named by its key. Each file's
 * content type is guessed from the extension of its path.
 */
package com.lorrovik.alib.networks.commons;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadFilesRequest extends BaseRequest {
    protected HashMap<String, List<File>> filesMap = new HashMap<>();

    public UploadFilesRequest() {
        setLoadingContent("正在上传");
    }

    /**
     * 获取已保存的map列表
     */
    private List<File> getFromMap(String key) {
        // Creates and stores the list on first use, so the returned list is the live one held in
        // filesMap.
        List<File> list = filesMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            filesMap.put(key, list);
        }
        return list;
    }

    /**
     * 添加一个文件路径
     */
    public void addPath(String key, String filePath) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(filePath)) {
            return;
        }
        List<File> list = getFromMap(key);
        list.add(new File(filePath));
    }

    /**
     * 添加多个文件路径
     */
    public void addPaths(String key, List<String> filePaths) {
        // A null list is ignored as a whole; empty paths inside it are skipped one by one.
        if (TextUtils.isEmpty(key) || filePaths == null) {
            return;
        }
        List<File> list = getFromMap(key);
        for (String filePath : filePaths) {
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            list.add(new File(filePath));
        }
    }

    /**
     * 添加一个文件
     */
    public void addFile(String key, File file) {
        if (TextUtils.isEmpty(key) || file == null) {
            return;
        }
        List<File> list = getFromMap(key);
        list.add(file);
    }

    /**
     * 添加多个文件
     */
    public void addFiles(String key, List<File> files) {
        if (TextUtils.isEmpty(key) || files == null) {
            return;
        }
        List<File> list = getFromMap(key);
        // Null files are skipped, so the list never holds a null entry.
        for (File file : files) {
            if (file == null) {
                continue;
            }
            list.add(file);
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Log.d("network", "开始请求 请求参数 param -> key = value");
        for (String s : paramsMap.keySet()) {
            Log.d("network", "          param -> " + s + " = " + paramsMap.get(s));
            // Concatenating with an empty string turns any value into text; a null value becomes
            // the text "null".
            builder.addFormDataPart(s, paramsMap.get(s) + "");
        }
        Log.d("network", "请求文件 文件参数 file -> key = value");
        for (Map.Entry<String, List<File>> map : filesMap.entrySet()) {
            String key = map.getKey();
            List<File> value = map.getValue();
            for (File file : value) {
                try {
                    String filepath = file.getPath();
                    // 获取文件后缀名
                    String kzm = "";
                    if (!TextUtils.isEmpty(filepath)) {
                        // The extension is the text after the last dot: "img/photo.jpg" gives
                        // "jpg", while "photo." or a path with no dot leaves it empty.
                        int index = filepath.lastIndexOf(".");
                        if (index != -1 && index < filepath.length() - 1) {
                            kzm = filepath.substring(index + 1);
                        }
                    }
                    MediaType mediaType;
                    if (TextUtils.isEmpty(kzm)) {
                        mediaType = MediaType.parse("application/octet-stream");
                    } else {
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(kzm);
                        // An extension unknown to MimeTypeMap falls back to
                        // application/octet-stream.
                        mediaType = MediaType.parse(mimeType != null ? mimeType : "application/octet-stream");
                    }
                    Log.d("network", "          file -> " + key + " = " + filepath);
                    RequestBody requestBody = RequestBody.create(mediaType, file);
                    // Several files under one key repeat the same field name, one part each, with
                    // the file's own name as the filename.
                    builder.addFormDataPart(key, file.getName(), requestBody);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            return builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null is returned when the body could not be built.
        return null;
    }
}
