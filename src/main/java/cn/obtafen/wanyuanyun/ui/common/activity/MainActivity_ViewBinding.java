/*
 * Looks up five views of a MainActivity by id, stores them in its fields, and clears those fields
 * again on unbind. The one-argument constructor searches the window's decor view, so it only works
 * once the activity's content view is set. The two-argument form searches any given root. The
 * binding allows one unbind.
 */
package cn.obtafen.wanyuanyun.ui.common.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.obtafen.wanyuanyun.R;

import com.lorrovik.alib.views.TextImage;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target) {
        // The decor view is the root of the whole window, so any id in the activity's layout is
        // found from here.
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        target.example1Rb = Utils.findRequiredViewAsType(source, R.id.example1_rb, "field 'example1Rb'", RadioButton.class);
        target.example2Rb = Utils.findRequiredViewAsType(source, R.id.example2_rb, "field 'example2Rb'", RadioButton.class);
        target.mainRg = Utils.findRequiredViewAsType(source, R.id.main_rg, "field 'mainRg'", RadioGroup.class);
        target.messageNumTi = Utils.findRequiredViewAsType(source, R.id.message_num_ti, "field 'messageNumTi'", TextImage.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // target is nulled before the fields are cleared, so a second unbind call throws instead
        // of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.example1Rb = null;
        target.example2Rb = null;
        target.mainRg = null;
        target.messageNumTi = null;
    }
}
