package cn.obtafen.wanyuanyun.ui.common.activity;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;

import cn.obtafen.wanyuanyun.R;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.UriUtils;
import com.lorrovik.alib.base.BaseActivity;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends BaseActivity {
    public static final String TAG = "FilePickerActivity";
    /**
     * Set by openFilePicker, read and then nulled by MyActivityResultCallback; static so the
     * static entry point can hand it to the activity instance it starts.
     */
    private static UniJSCallback filePickerCallback;
    /**
     * Registered in initView and launched in initControl, so initView must run first or the launch
     * finds it null.
     */
    private ActivityResultLauncher<Intent> filePickerLauncher;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_file_picker);
        // AndroidX requires registerForActivityResult before the activity reaches STARTED, which
        // is why this happens during view setup rather than at launch time.
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MyActivityResultCallback());
    }

    @Override
    protected void initControl() {
        // Restored after the process died while the picker was open: the static callback is gone
        // with the JS page that passed it, so there is nobody to answer and no picker is opened.
        if (null == filePickerCallback) {
            finish();
            return;
        }
        // 打开系统文件选择器，允许多选任意类型的文件
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to Uris that can be opened as streams, which the
        // cache-copy path in getRealPathFromUriByBlankj depends on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // With multi-select allowed, the result may carry a single data Uri or a ClipData list;
        // the result callback handles both shapes.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        filePickerLauncher.launch(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The flags are set again on every focus gain, so they are restored after the picker
            // or any other window has taken focus; content is laid out behind the system bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Every branch invokes filePickerCallback exactly once, then clears it and finishes.
     * filePickerCallback must therefore be non-null when this runs; initControl opens no picker
     * without one.
     */
    public class MyActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        /**
         * One helper serves all items of a result; as an inner class it uses this activity as its
         * Context and ContentResolver.
         */
        HandleUriUtil handleUriUtil = new HandleUriUtil();

        @Override
        public void onActivityResult(ActivityResult result) {
            // 拿到了用户点击之后的回调结果，可以从这里提取出Uri
            Log.d(TAG, "进入文件选择回调");
            try {
                // Any code other than RESULT_OK, for example the user backing out of the picker,
                // produces a message-only answer.
                if (result.getResultCode() == RESULT_OK) {
                    Log.d(TAG, "文件选择返回ok，说明选择了文件");
                    Intent resultIntent = result.getData();
                    if (null == resultIntent) {
                        Log.e(TAG, "文件选择返回intent对象为空");
                        filePickerCallback.invoke(JSON.toJSONString(new FilePickerResultGroup("文件选择返回intent对象为空")));
                    } else {
                        // The data Uri is checked first; the ClipData items are read only when it
                        // is null.
                        Uri singleUri = resultIntent.getData();
                        if (null == singleUri) {
                            ClipData clipData = resultIntent.getClipData();
                            // A missing or empty ClipData together with a null data Uri is
                            // answered as a failure whose group has a message and a null fileList.
                            if (clipData != null && clipData.getItemCount() != 0) {
                                Log.d(TAG, "文件选择返回了多个文件Uri：" + clipData);
                                FilePickerResultGroup filePickerResultGroup = new FilePickerResultGroup();
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    Uri uri = item.getUri();
                                    // Each item resolves its name and path immediately, including
                                    // any cache copy, so all copying finishes before the callback
                                    // is invoked.
                                    filePickerResultGroup.getFileList().add(new FilePickerResultItem(handleUriUtil, uri));
                                }
                                filePickerCallback.invoke(JSON.toJSONString(filePickerResultGroup));
                            } else {
                                Log.e(TAG, "文件选择返回intent对象中的data和clipData对象均为空");
                                filePickerCallback.invoke(JSON.toJSONString(new FilePickerResultGroup("文件选择返回intent对象中的data和clipData对象均为空")));
                            }
                        } else {
                            Log.d(TAG, "文件选择返回了单个文件Uri：" + singleUri);
                            FilePickerResultGroup filePickerResultGroup = new FilePickerResultGroup();
                            filePickerResultGroup.getFileList().add(new FilePickerResultItem(handleUriUtil, singleUri));
                            filePickerCallback.invoke(JSON.toJSONString(filePickerResultGroup));
                        }
                    }
                } else {
                    Log.e(TAG, "文件选择返回其他，说明未选择文件或有其他错误");
                    filePickerCallback.invoke(JSON.toJSONString(new FilePickerResultGroup("文件选择返回其他，说明未选择文件或有其他错误")));
                }
            } catch (Throwable e) {
                Log.e(TAG, "文件选择返回处理过程中发生错误", e);
                // Catching Throwable means even an error inside one item's resolution still yields
                // exactly one answer, carrying the throwable and its stack frames in msg; the
                // whole pick fails and no partial list is sent.
                filePickerCallback.invoke(JSON.toJSONString(new FilePickerResultGroup("文件选择返回处理过程中发生错误", e)));
            }
            // Cleared after answering so a later result cannot reach a stale callback, and a
            // recreated activity finds it null in initControl.
            filePickerCallback = null;
            Log.d(TAG, "文件选择回调结束");
            finish();
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    /**
     * One picked file as sent to JS; fastjson reads it through the public getters, and with a null
     * Uri every field stays null.
     */
    public static class FilePickerResultItem {
        String originUri;
        String path;    // 根据真实的Uri解析后得到的用于各种项目接口核心逻辑的文件能正常读取和处理的最终文件路径；
        String uniUrl;  // 专门为uniapp系统级路径封裝而成的 file://path 路径
        String name;    // 文件真实名称，而非path中的真实文件名称
        Long size;

        public FilePickerResultItem() {
        }

        public FilePickerResultItem(HandleUriUtil handleUriUtil, Uri uri) {
            if (null != uri) {
                this.originUri = uri.toString();
                this.name = handleUriUtil.getDocumentFileRealNameByUri(uri);
                // The name is resolved first because the cache copy is named after it.
                this.path = handleUriUtil.getRealPathFromUriByBlankj(uri, this.name);
                this.uniUrl = "file://" + this.path;
                // A null path makes the File constructor throw, which the result callback's catch
                // turns into an error answer for the whole pick.
                File file = new File(this.path);
                // When the provider gave no display name, the name falls back to the file name on
                // disk, which for a cache copy is the millisecond timestamp.
                this.name = TextUtils.isEmpty(this.name) ? file.getName() : this.name;
                // File.length returns 0 when nothing exists at the path, so a size of 0 can also
                // mean the file is missing.
                this.size = file.length();
            }
        }

        public String getOriginUri() {
            return originUri;
        }

        public void setOriginUri(String origin) {
            this.originUri = origin;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUniUrl() {
            return uniUrl;
        }

        public void setUniUrl(String uniUrl) {
            this.uniUrl = uniUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getSize() {
            return size;
        }

        public void setSize(Long size) {
            this.size = size;
        }
    }

    /**
     * Top-level JSON answer: the no-arg constructor marks success with an empty list to fill,
     * while the message constructors mark failure and leave fileList null.
     */
    public static class FilePickerResultGroup {
        List<FilePickerResultItem> fileList;
        String msg;

        public FilePickerResultGroup() {
            this.fileList = new ArrayList<>();
            this.msg = "成功";
        }

        public FilePickerResultGroup(String msg) {
            this.msg = msg;
        }

        /**
         * Builds a printStackTrace-like text without causes, e.g.
         * "msg\njava.lang.NullPointerException\n\tat a.b.C.d(C.java:5)"; a null throwable leaves
         * just msg.
         */
        public FilePickerResultGroup(String msg, Throwable throwable) {
            StringBuilder msgBuilder = new StringBuilder(msg);
            if (null != throwable) {
                msgBuilder.append("\n").append(throwable);
                for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
                    msgBuilder.append("\n\tat ").append(stackTraceElement);
                }
            }
            this.msg = msgBuilder.toString();
        }

        public List<FilePickerResultItem> getFileList() {
            return fileList;
        }

        public void setFileList(List<FilePickerResultItem> fileList) {
            this.fileList = fileList;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Inner helper that turns picker Uris into names and readable paths; FilePickerResultItem
     * calls getDocumentFileRealNameByUri and getRealPathFromUriByBlankj.
     */
    public class HandleUriUtil {

        /**
         * 根据Uri获取文件的真实名称
         *
         * @param uri 文件Uri
         * @return 文件名称，获取失败时为null
         */
        public String getDocumentFileRealNameByUri(Uri uri) {
            String fullFileName = null;
            // 直接点击的文件uri能进入，并不代表使用Cursor等方法能正常访问；
            if (DocumentsContract.isDocumentUri(FilePickerActivity.this, uri)) {
                DocumentFile singleDocumentFile = DocumentFile.fromSingleUri(FilePickerActivity.this, uri);
                if (null != singleDocumentFile) {
                    fullFileName = singleDocumentFile.getName();
                }
            } else {
                // 从内容解析器中查询Uri对应的文件信息
                String[] projection = {OpenableColumns.DISPLAY_NAME};
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null) {
                        int nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                        // The moveToFirst result is not checked: on an empty cursor getString
                        // throws, the catch logs it and the name stays null.
                        cursor.moveToFirst();
                        fullFileName = cursor.getString(nameIndex);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "根据Uri使用Cursor查询文件真实名称失败", e);
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            return fullFileName;
        }

        @Deprecated
        public InputStream getInputStreamFromUri(Context context, Uri uri) throws FileNotFoundException {
            // Non-content Uris, including a null scheme, are opened as a plain file path; content
            // Uris go through a read-only file descriptor; IO failures are logged and end in
            // FileNotFoundException.
            ContentResolver contentResolver = context.getContentResolver();
            try {
                if (uri.getScheme() == null || !uri.getScheme().equals("content")) {
                    // 非content://类型的URI，直接尝试打开文件
                    return new FileInputStream(uri.getPath());
                }
                // 对于content://等URI，使用ContentResolver尝试打开文件
                ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "r");
                if (pfd != null) {
                    return new FileInputStream(pfd.getFileDescriptor());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 如果无法成功打开InputStream
            throw new FileNotFoundException("Failed to open InputStream for Uri");
        }

        @Deprecated
        private String getRealPathFromUri(Uri uri) {
            // Maps a Uri to a file-system path only for primary external-storage documents,
            // downloads documents and content Uris with a _data column; every other case returns
            // null.
            String filePath = null;
            // document类型的Uri
            if (DocumentsContract.isDocumentUri(FilePickerActivity.this, uri)) {
                String wholeID = DocumentsContract.getDocumentId(uri);
                String uriAuthority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(uriAuthority)) {
                    // 根据":"切割，当第一段为primary时即可判断是内置存储
                    String[] fileArr = wholeID.split(":");
                    if (fileArr.length >= 2) {
                        if ("primary".equalsIgnoreCase(fileArr[0])) {
                            // The root is taken by cutting the app's files suffix, e.g.
                            // "/storage/emulated/0/Android/data/cn.obtafen.wanyuanyun/files" becomes
                            // "/storage/emulated/0". Then "primary:Download/a.txt" maps to
                            // "/storage/emulated/0/Download/a.txt".
                            String rootPath = String.valueOf(FilePickerActivity.this.getExternalFilesDir(null));
                            if (rootPath.endsWith("/Android/data/cn.obtafen.wanyuanyun/files")) {
                                rootPath = rootPath.replaceAll("/Android/data/cn.obtafen.wanyuanyun/files", "");
                            }
                            return rootPath + "/" + fileArr[1];
                        }
                    }
                } else if ("com.android.providers.downloads.documents".equals(uriAuthority)) {
                    // The document id is parsed as a long, so a non-numeric downloads id makes
                    // Long.valueOf throw NumberFormatException.
                    Uri downloadsUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeID));
                    String selection = null;
                    String[] selectionArgs = null;
                    filePath = getDataColumn(downloadsUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // content类型的Uri
                filePath = getDataColumn(uri, null, null);
            }
            return filePath;
        }

        @Deprecated
        private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
            // Reads the MediaStore DATA column (_data) of the first row, returning null when the
            // query gives no cursor or no rows.
            Cursor cursor = null;
            // 查询的列
            String[] columns = {MediaStore.Images.Media.DATA};
            try {
                cursor = FilePickerActivity.this.getContentResolver().query(uri, columns, selection, selectionArgs, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        @Deprecated
        public String getPathFromUri2(Uri uri) {
            // Same _data lookup without checking moveToFirst, so an empty cursor throws on
            // getString.
            String filePath = null;
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // 查询系统数据库，获取数据
            Cursor cursor = FilePickerActivity.this.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                // 获取指定列的数据，就是文件的路径
                filePath = cursor.getString(columnIndex);
                cursor.close();
            }
            return filePath;
        }

        @Deprecated
        private String getPathFromUri1(Uri uri) {
            // Queries all columns; getColumnIndex returns -1 when there is no _data column, and
            // getString is called with that index.
            Cursor cursor = null;
            String filePath = null;
            cursor = FilePickerActivity.this.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex("_data"));
            }
            if (cursor != null) {
                cursor.close();
            }
            return filePath;
        }

        @Deprecated
        public String getPathFromUri3(Uri uri) {
            // For document Uris this returns the Uri's own path component, such as
            // "/document/primary:Download/a.txt", not a file-system path.
            String filePath = null;
            if (DocumentsContract.isDocumentUri(FilePickerActivity.this, uri)) { //判断是否是document uri
                DocumentFile documentFile = DocumentFile.fromSingleUri(FilePickerActivity.this, uri);
                if (documentFile != null) {
                    filePath = documentFile.getUri().getPath();
                }
            } else {
                // 非document类型时查询_data列
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = FilePickerActivity.this.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    filePath = cursor.getString(column_index);
                    cursor.close();
                }
            }
            return filePath;
        }

        // 能直接转成文件时使用原文件路径，否则把Uri对应的内容拷贝到缓存目录中，返回拷贝后的文件路径
        private String getRealPathFromUriByBlankj(Uri uri, String fileName) {
            File file = null;
            String filePath = null;
            // Below Android 13 the Uri is first mapped to an existing file with no copy; from
            // Android 13 on it is always copied.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                file = UriUtils.uri2FileNoCacheCopy(uri);
                if (null != file) {
                    filePath = file.getAbsolutePath();
                }
            }
            if (null == file) {
                Log.d(TAG, "开始拷贝Uri对应文件到本程序有权限的缓存目录中");
                InputStream is = null;
                try {
                    is = getContentResolver().openInputStream(uri);
                    // 只取名称部分，防止名称中的路径跳出缓存目录
                    // Each uri gets its own folder, so two picked files with the same name do not
                    // overwrite each other's copy.
                    File tmpFile = new File(new File(getCacheDir(), Integer.toHexString(uri.hashCode())), TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + "" : new File(fileName).getName());
                    // A failed copy leaves the path null, which fails the pick instead of reporting
                    // a missing or partial file.
                    if (FileIOUtils.writeFileFromIS(tmpFile.getAbsolutePath(), is)) {
                        filePath = tmpFile.getAbsolutePath();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return filePath;
        }
    }

    public static void openFilePicker(Context context, UniJSCallback callback) {
        // The callback is stored before the activity starts, so initControl sees it and opens the
        // picker.
        FilePickerActivity.filePickerCallback = callback;
        context.startActivity(new Intent(context, FilePickerActivity.class));
    }

}
