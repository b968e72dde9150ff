/*
 * Reads this app's installed versionCode from the package manager.
 */
package com.lorrovik.alib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PhoneUtil {
    /**
     * This app's versionCode, or 0 when it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // versionCode is the older int field, which holds only the lower 32 bits of a long
            // version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
