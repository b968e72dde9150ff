/*
 * Receives the saved JPEG file on success, or null on failure.
 */
package com.lorrovik.alib.ui.simple.saveimg;

import java.io.File;

public interface SaveOverCallback {
    void onOver(File saveImageFile);
}
