/*
 * Shows an app-update dialog for a Version passed in its arguments, then downloads and installs
 * the APK if the user agrees. versionPrompt packs the Version into a Bundle and shows the dialog.
 * createDialogView reads it back, binds the views and picks the forced or normal button row. Any
 * update button runs updateAppCallBack, which swaps the buttons for a progress row and starts the
 * download. On failure the listener shows a retry row; on success it installs the file and shows
 * the completion row.
 */
package cn.obtafen.wanyuanyun.uniPlugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.obtafen.wanyuanyun.R;
import cn.obtafen.wanyuanyun.network.mapper.Version;
import cn.obtafen.wanyuanyun.network.request.ExampleRequest;
import cn.obtafen.wanyuanyun.ui.common.activity.LauncherActivity;

import com.blankj.utilcode.util.PathUtils;
import com.lorrovik.alib.base.BaseDialog;
import com.lorrovik.alib.networks.commons.NetWork;
import com.lorrovik.alib.utils.download.DownLoadListener;
import com.lorrovik.alib.utils.download.DownLoadUtil;
import com.lorrovik.alib.utils.download.FileOpen;
import com.lorrovik.alib.utils.permission.PermissionUtil;

import java.io.File;

public class VersionUpdateDialog extends BaseDialog {

    /**
     * Each view field is set by ButterKnife.bind in createDialogView and set back to null in
     * onDestroyView, so they may only be touched between those two calls.
     */
    @BindView(R.id.update_version_tv)
    TextView updateVersionTv;
    @BindView(R.id.update_content_tv)
    TextView updateContentTv;
    @BindView(R.id.update_force_tv)
    TextView updateForceTv;
    @BindView(R.id.update_force_ll)
    LinearLayout updateForceLl;
    @BindView(R.id.update_cancel_tv)
    TextView updateCancelTv;
    @BindView(R.id.update_nor_tv)
    TextView updateNorTv;
    @BindView(R.id.update_nor_ll)
    LinearLayout updateNorLl;
    @BindView(R.id.update_progress_bar)
    ProgressBar updateProgressBar;
    @BindView(R.id.update_progress_tv)
    TextView updateProgressTv;
    @BindView(R.id.update_progress_ll)
    LinearLayout updateProgressLl;
    @BindView(R.id.update_retry_tv)
    TextView updateRetryTv;
    @BindView(R.id.update_retry_ll)
    LinearLayout updateRetryLl;
    @BindView(R.id.update_over_tv)
    TextView updateOverTv;
    @BindView(R.id.update_over_ll)
    LinearLayout updateOverLl;
    @BindView(R.id.close_btn)
    ImageView closeBtn;

    /**
     * Set once from the arguments and read by every later step, including the download callbacks.
     */
    private Version mVersion;
    Unbinder unbinder;

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments, which the system keeps when it recreates the dialog.
        mVersion = (Version) getArguments().getSerializable("version");
        View view = inflater.inflate(R.layout.dialog_version_update, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Outside taps and the back key never close the dialog, so its buttons are the only exits;
        // a forced update also loses the close button.
        setClickOutToDismiss(false);
        setClickBackToDismiss(false);
        if(mVersion.force()){
            closeBtn.setVisibility(View.GONE);
        }
        initData();
        return view;
    }

    private void initData() {
        updateVersionTv.setText("版本V" + mVersion.getTitle());
        updateContentTv.setText(mVersion.getContent());
        updateOverTv.setText("应用已下载完成，如果安装失败，请尝试在：\n/Thomas/update目录下手动安装");
        updateOverTv.setVisibility(View.GONE);
        // Exactly one button row is visible, chosen by the same force flag that hid the close
        // button.
        if (mVersion.force()) {
            updateForceLl.setVisibility(View.VISIBLE);
            updateNorLl.setVisibility(View.GONE);
        } else {
            updateForceLl.setVisibility(View.GONE);
            updateNorLl.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.close_btn)
    public void closeDialog(){
        dismiss();
    }

    /**
     * Shared by every update button, including retry. It locks the dialog open, hides all button
     * rows, and resets the bar and label to 0 so a retry starts from zero.
     */
    public void updateAppCallBack(){
        closeBtn.setVisibility(View.GONE);
        setClickOutToDismiss(false);
        setClickBackToDismiss(false);
        // Captured by the listener, which needs it to reach the UI thread and to start the
        // installer.
        Activity a = this.getActivity();
        updateForceLl.setVisibility(View.GONE);
        updateNorLl.setVisibility(View.GONE);
        updateRetryLl.setVisibility(View.GONE);
        updateProgressBar.setProgress(0);
        updateProgressTv.setText("0%");
        updateProgressLl.setVisibility(View.VISIBLE);
        // The APK is saved as llhz_update.apk in an update folder under the path
        // PathUtils.getFilesPathExternalFirst returns.
        DownLoadUtil.customDownload(mVersion.getUrl(), PathUtils.getFilesPathExternalFirst() + "/Thomas/update", "llhz_update.apk", new DownLoadListener() {
            @Override
            public void onProgress(final int progress) {
                // Progress is posted to the UI thread because Android views may only change there;
                // a value of 42 sets the bar to 42 and the label to 42%.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressBar.setProgress(progress);
                        updateProgressTv.setText(progress + "%");
                    }
                });
            }

            @Override
            public void onOver(final File apkFile) {
                a.runOnUiThread(() -> {
                    // Only a non-forced update gets its exits back; with force set, the dialog
                    // stays locked whether the download succeeded or failed.
                    if(!mVersion.force()) {
                        closeBtn.setVisibility(View.VISIBLE);
                        setClickOutToDismiss(true);
                        setClickBackToDismiss(true);
                    }
                    // A null file means the download failed: the retry row replaces the progress
                    // row, and its button runs this method again.
                    if (apkFile == null) {
                        updateRetryLl.setVisibility(View.VISIBLE);
                        updateProgressLl.setVisibility(View.GONE);
                    } else {
                        //下载完成，进行安装
                        FileOpen.installAPK(a, apkFile);
                        updateProgressLl.setVisibility(View.GONE);
                        updateOverLl.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handleResult(requestCode, permissions, grantResults);
    }

    @OnClick({R.id.update_nor_tv, R.id.update_force_tv, R.id.update_retry_tv})
    public void updateApp(final View v) {
        updateAppCallBack();
    }

    @OnClick(R.id.update_cancel_tv)
    public void updateCancel(View v) {
        Activity activity = getActivity();
        // Shown from the launcher, cancelling must still move on to the main screen; from any
        // other activity it only dismisses.
        if (activity instanceof LauncherActivity){
            ((LauncherActivity)activity).jumpToMain();
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding a second time throws, so this must run once per bound view.
        unbinder.unbind();
    }

    // 弹出更新
    public static void versionPrompt(final Activity a, Version version) {
        // No version means nothing to update to: the launcher moves on.
        if (version == null) {
            if (a instanceof LauncherActivity) {
                ((LauncherActivity) a).jumpToMain();
            }
            return;
        }
        // The key version matches the one createDialogView reads back.
        VersionUpdateDialog dialog = new VersionUpdateDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("version", version);
        dialog.setArguments(arguments);
        dialog.show(a.getFragmentManager(), "VersionUpdateDialog");
    }

    // 检测版本
    public static void check(final Activity a) {
        NetWork.request(a, new ExampleRequest(), response -> versionPrompt(a, null), response -> versionPrompt(a, null), !(a instanceof LauncherActivity));
    }
}
