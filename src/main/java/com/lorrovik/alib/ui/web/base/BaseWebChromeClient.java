/*
 * Mirrors page load progress on the host activity's progress bar, hiding the bar at 100 and
 * otherwise showing it at that value. It reads tWebProgress directly, so calls must come after
 * initView has set it.
 */
package com.lorrovik.alib.ui.web.base;

import android.view.View;

public class BaseWebChromeClient {
    private BaseWebActivity baseWebActivity;

    static BaseWebChromeClient with(BaseWebActivity baseWebActivity) {
        return new BaseWebChromeClient(baseWebActivity);
    }

    private BaseWebChromeClient(BaseWebActivity baseWebActivity) {
        this.baseWebActivity = baseWebActivity;
    }

    public void onProgressChanged(int newProgress) {
        if (newProgress == 100) {
            baseWebActivity.tWebProgress.setVisibility(View.GONE);
        } else {
            baseWebActivity.tWebProgress.setVisibility(View.VISIBLE);
            baseWebActivity.tWebProgress.setProgress(newProgress);
        }
    }
}
