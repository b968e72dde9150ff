package com.lorrovik.alib.ui.simple.saveimg;

import android.graphics.Bitmap;

/**
 * Gives the bitmap to save, on SaveImageUtil's worker thread; null when there is none.
 */
public interface BitmapGetter {
    Bitmap getBitmap();
}
