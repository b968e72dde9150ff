/*
 * Starts the given activity class from the current activity, with no extras or flags.
 */
package com.lorrovik.alib.utils;

import android.app.Activity;
import android.content.Intent;

public class JumpIntent {
    public static void jump(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
