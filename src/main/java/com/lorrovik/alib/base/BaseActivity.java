package com.lorrovik.alib.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.BarUtils;

/**
 * onCreate calls initView, initData, initControl and initListener, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * True for dark status-bar icons on a light page.
     */
    protected boolean statusBarIsLight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, statusBarIsLight);
        initView(savedInstanceState);
        initData();
        initControl();
        initListener();
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initControl();

    protected abstract void initListener();

    /**
     * The launcher started again on top of the app's running task: finishes this copy and returns
     * true.
     */
    protected boolean launcherRepeatCheck() {
        Intent intent = getIntent();
        if (!isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Sends the user to the phone's home screen, leaving this task as it is.
     */
    public void backToPhoneHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }
}
