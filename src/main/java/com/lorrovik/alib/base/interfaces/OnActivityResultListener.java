/*
 * Single-method callback receiving a BaseActivity together with the request code, result code and
 * result Intent.
 */
package com.lorrovik.alib.base.interfaces;

import android.content.Intent;

import com.lorrovik.alib.base.BaseActivity;

public interface OnActivityResultListener {
    void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data);
}
