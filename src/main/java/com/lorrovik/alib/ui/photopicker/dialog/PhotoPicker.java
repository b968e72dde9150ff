package com.lorrovik.alib.ui.photopicker.dialog;

import android.content.Intent;

public class PhotoPicker {
    /**
     * Takes the result of a photo pick that PhotoPicker started; this app starts none, so there is
     * nothing to hand on.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data) {
    }
}
