/*
 * Holds at most one ProgressDialog for the whole app; it is created on the activity passed to show
 * and dismissed by hide.
 */
package com.lorrovik.alib.networks.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One loading dialog for the whole app: show replaces the one showing.
 */
public class NetLoading {
    private static final NetLoading instance = new NetLoading();
    private ProgressDialog dialog;

    public static NetLoading getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        show(activity, "加载中");
    }

    public void show(Activity activity, String content) {
        // Hiding first keeps a single dialog; a null or finishing activity then gets none at all.
        hide();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(content);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hide() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
