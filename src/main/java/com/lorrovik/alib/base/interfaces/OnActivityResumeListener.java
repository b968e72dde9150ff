/*
 * Single-method callback that is handed the BaseActivity on a resume event.
 */
package com.lorrovik.alib.base.interfaces;

import com.lorrovik.alib.base.BaseActivity;

public interface OnActivityResumeListener {
    void onActivityResume(BaseActivity activity);
}
