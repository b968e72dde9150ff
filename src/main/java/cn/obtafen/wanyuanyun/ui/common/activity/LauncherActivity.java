/*
 * Splash screen that goes to MainActivity once jumpToMain has been called three times. The 1.5 s
 * timer and the permission callback each make one call, and jumpToMain is public so the remaining
 * call can come from elsewhere. The version-update check runs alongside, and the permission result
 * is forwarded to PermissionUtil so its callback fires.
 */
package cn.obtafen.wanyuanyun.ui.common.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

import cn.obtafen.wanyuanyun.R;
import cn.obtafen.wanyuanyun.ui.common.dialog.VersionUpdateDialog;

import com.lorrovik.alib.base.BaseActivity;
import com.lorrovik.alib.utils.JumpIntent;
import com.lorrovik.alib.utils.ToastUtils;
import com.lorrovik.alib.utils.permission.PermissionCallback;
import com.lorrovik.alib.utils.permission.PermissionUtil;

/**
 * 描述：
 * 欢迎页，目前无业务逻辑，主要做检查之类的
 */
public class LauncherActivity extends BaseActivity {
    /**
     * Incremented only inside the synchronized jumpToMain; volatile keeps reads current across
     * threads.
     */
    private volatile int mTimes = 0;//用于计算当前计数值

    public LauncherActivity() {
        statusBarIsLight = true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launcher);
        // When launcherRepeatCheck returns true, none of the timer, permission request or update
        // check starts, so jumpToMain is never called from here.
        if (launcherRepeatCheck()) {
            return;
        }

        minJumpTime();// 当前规定时间内，跳转到首页
        requestPermission();// 向用户申请权限
        VersionUpdateDialog.check(this);// 检查版本更新
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initControl() {

    }

    @Override
    protected void initListener() {

    }

    /**
     * 控制跳转到首页
     */
    public synchronized void jumpToMain() {
        mTimes++;
        // Equality rather than >= means only the third call jumps; a fourth call does nothing, so
        // MainActivity starts once.
        if (mTimes == 3) {
            JumpIntent.jump(this, MainActivity.class);
            finish();
        }
    }

    /**
     * 设置最小跳转时间
     */
    private void minJumpTime() {
        // The tick interval equals the total time, so onTick does no work and onFinish fires after
        // 1500 ms as the minimum splash time.
        new CountDownTimer(1500, 1500) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                jumpToMain();
            }
        }.start();
    }

    /**
     * 动态获取权限
     */
    private void requestPermission() {
        PermissionUtil.with(this)
                .callback(new PermissionCallback() {
                    @Override
                    public void callback(String[] permissionsName) {
                        // Denied permissions only show a toast; the launch still counts this call
                        // and proceeds.
                        if (!PermissionUtil.arrayIsEmpty(permissionsName)) {
                            ToastUtils.show("有未允许的权限");
                        }
                        jumpToMain();
                    }
                })
                .xml()
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding is required: without it PermissionUtil never delivers its callback and the
        // count never reaches three.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 把申请权限的回调交由PermissionUtil处理
        PermissionUtil.handleResult(requestCode, permissions, grantResults);
    }
}
