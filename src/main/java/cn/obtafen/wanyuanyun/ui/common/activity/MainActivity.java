/*
 * Main screen that hosts fragments in the container view under a bottom RadioGroup whose change
 * listener does nothing yet. Views are bound by ButterKnife in initView. The back key sends the
 * app to the home screen instead of closing it. Activity results with code 1001 copy a returned
 * string to the clipboard, and every result is passed on to PhotoPicker.
 */
package cn.obtafen.wanyuanyun.ui.common.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.obtafen.wanyuanyun.R;

import com.lorrovik.alib.base.BaseActivity;
import com.lorrovik.alib.ui.photopicker.dialog.PhotoPicker;
import com.lorrovik.alib.utils.SwitchFragmentUtil;
import com.lorrovik.alib.views.TextImage;

public class MainActivity extends BaseActivity {

    @BindView(R.id.message_num_ti)
    TextImage messageNumTi;
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.example1_rb)
    RadioButton example1Rb;
    @BindView(R.id.example2_rb)
    RadioButton example2Rb;
    @BindView(R.id.main_rg)
    RadioGroup mainRg;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        // Binding must follow setContentView so the views exist, and must come before
        // initListener, which uses mainRg.
        ButterKnife.bind(this);
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void initControl() {

    }

    @Override
    protected void initListener() {

        mainRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
            }
        });
    }

    /**
     * 切换fragment 方法
     */
    public <T extends Fragment> T switchFragment(Class<T> fragmentClass) {
        // Shows the given fragment class in the container view and returns the instance
        // SwitchFragmentUtil uses.
        return SwitchFragmentUtil.switchPage(this, R.id.container, fragmentClass);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish never runs and the activity
        // stays alive behind the home screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToPhoneHome();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code, not the request code, and copies the "resultstrding" extra
        // as plain text.
        if (resultCode == 1001) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", data.getStringExtra("resultstrding")));
        }

        // Every result reaches PhotoPicker, including those already handled by the clipboard
        // branch above.
        PhotoPicker.handleResult(requestCode, resultCode, data);
    }
}
