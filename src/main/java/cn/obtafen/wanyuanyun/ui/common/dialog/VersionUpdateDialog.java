/*
 * Shows an app-update prompt and drives the download and install of the new package. check sends a
 * network request and then calls versionPrompt. versionPrompt either moves on (LauncherActivity
 * goes to the main screen, other activities get a toast) or shows this dialog with the Version
 * stored in its arguments. createDialogView reads that Version, binds the views and shows either
 * the forced or the normal button row. The update, normal and retry buttons start a download whose
 * callbacks update the views on the UI thread. Cancel sends LauncherActivity to the main screen
 * and dismisses the dialog.
 */
package cn.obtafen.wanyuanyun.ui.common.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorrovik.alib.utils.PhoneUtil;
import com.lorrovik.alib.utils.ToastUtils;
import com.lorrovik.alib.utils.download.DownLoadListener;
import com.lorrovik.alib.utils.download.DownLoadUtil;
import com.lorrovik.alib.utils.download.FileOpen;

import java.io.File;

/**
 * Update prompt. mVersion comes from the arguments that versionPrompt sets, which the system keeps
 * when it recreates the dialog.
 */
public class VersionUpdateDialog extends BaseDialog {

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

    Unbinder unbinder;

    /**
     * Set only in createDialogView from the "version" argument. A dialog created without that
     * argument fails there or in initData.
     */
    private Version mVersion;

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before initData, which reads title, content and force() from mVersion.
        mVersion = (Version) getArguments().getSerializable("version");
        View view = inflater.inflate(R.layout.dialog_version_update, container, false);
        // Binding must happen before initData, because initData writes to the bound views.
        unbinder = ButterKnife.bind(this, view);
        setClickOutToDismiss(false);
        setClickBackToDismiss(false);
        initData();
        return view;
    }

    private void initData() {
        updateVersionTv.setText("版本V" + mVersion.getTitle());
        updateContentTv.setText(mVersion.getContent());
        updateOverTv.setText("应用已下载完成，如果安装失败，请尝试在：\n/Sample/update目录下手动安装");
        // Exactly one of the two button rows is left visible: the forced row when force() is true,
        // otherwise the normal row.
        if (mVersion.force()) {
            updateForceLl.setVisibility(View.VISIBLE);
            updateNorLl.setVisibility(View.GONE);
        } else {
            updateForceLl.setVisibility(View.GONE);
            updateNorLl.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.update_force_tv, R.id.update_nor_tv, R.id.update_retry_tv})
    public void updateApp(View v) {
        // The same handler serves the first attempt and a retry. It hides every button row,
        // including retry, and resets the bar and label to 0, so a retry does not start from the
        // last percentage shown.
        updateForceLl.setVisibility(View.GONE);
        updateNorLl.setVisibility(View.GONE);
        updateRetryLl.setVisibility(View.GONE);
        updateProgressBar.setProgress(0);
        updateProgressTv.setText("0%");
        updateProgressLl.setVisibility(View.VISIBLE);

        // The file goes to "<files path>/Sample/update/llhz_update.apk", where the files path is
        // the external app files directory if available and otherwise the internal one.
        DownLoadUtil.customDownload(
                mVersion.getUrl(),
                PathUtils.getFilesPathExternalFirst() + "/Sample/update",
                "llhz_update.apk",
                new DownLoadListener() {

                    @Override
                    public void onProgress(int progress) {
                        // The view updates are posted to the UI thread, so they are never made
                        // from the listener's thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgressBar.setProgress(progress);
                                // progress is shown as a percentage, for example 42 becomes "42%".
                                updateProgressTv.setText(progress + "%");
                            }
                        });
                    }

                    @Override
                    public void onOver(final File apk) {
                        getActivity().runOnUiThread(() -> {
                            // A null file counts as a failed download: the retry row is shown, and
                            // its button runs updateApp again.
                            if (apk == null) {
                                updateRetryLl.setVisibility(View.VISIBLE);
                                updateProgressLl.setVisibility(View.GONE);
                            } else {
                                // The installer is launched, then the progress row is swapped for
                                // the finished row, which holds the manual-install hint set in
                                // initData.
                                FileOpen.installAPK(getActivity(), apk);
                                updateProgressLl.setVisibility(View.GONE);
                                updateOverLl.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }

    @OnClick({R.id.update_cancel_tv})
    public void updateCancel(View v) {
        // Only the launcher continues to the main screen; from other activities cancel just closes
        // the dialog.
        if (getActivity() instanceof LauncherActivity) {
            ((LauncherActivity) getActivity()).jumpToMain();
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the view is destroyed clears every bound view field and removes the
        // click listeners.
        unbinder.unbind();
    }

    /**
     * 版本升级判断
     *
     * @param context
     * @param version 最新版本信息
     */
    private static void versionPrompt(Activity context, Version version) {
        // A null version counts as up to date. Otherwise the installed version code is compared
        // with the server's: installed 12 and server 12 gives no dialog, while server 13 shows it.
        if (version == null || PhoneUtil.getVersionCode(context) >= version.getVersion()) {
            if (context instanceof LauncherActivity) {
                ((LauncherActivity) context).jumpToMain();
            } else {
                ToastUtils.show("已是最新版本");
            }
            return;
        }
        // The Version is passed through the arguments bundle, and createDialogView reads it back
        // under the same "version" key.
        VersionUpdateDialog dialog = new VersionUpdateDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("version", version);
        dialog.setArguments(arguments);
        dialog.show(context.getFragmentManager(), "VersionUpdateDialog");
    }

    /**
     * 版本检测
     */
    public static void check(Activity activity) {
        // Both the success and the failure handler end in versionPrompt, so the launcher moves on
        // to the main screen whichever way the request ends.
        NetWork.request(activity,
                new ExampleRequest(),
                response -> {
                    // 请求成功
                    versionPrompt(activity, null);
                },
                response -> {
                    // 请求失败
                    versionPrompt(activity, null);
                },
                !(activity instanceof LauncherActivity));
    }
}
