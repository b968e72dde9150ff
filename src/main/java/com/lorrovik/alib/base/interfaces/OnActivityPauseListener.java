/*
 * Single-method callback that is handed the BaseActivity on a pause event.
 */
package com.lorrovik.alib.base.interfaces;

import com.lorrovik.alib.base.BaseActivity;

public interface OnActivityPauseListener {
    void onActivityPause(BaseActivity activity);
}
