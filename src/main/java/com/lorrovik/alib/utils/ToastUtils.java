package com.lorrovik.alib.utils;

import android.widget.Toast;

import com.lorrovik.alib.base.BaseApplication;

public class ToastUtils {
    /**
     * A short toast; call it on the main thread.
     */
    public static void show(String msg) {
        Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
