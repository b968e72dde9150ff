/*
 * Shows a dialog offering to save one image view, with save and cancel buttons on a content panel
 * over a shadow. The static show method creates the dialog and stores the view; createDialogView
 * then binds the views and sets up clicks and the slide animations. Save hands the stored view to
 * SaveImageUtil and then dismisses; cancel or a tap on the shadow only dismisses.
 */
package com.lorrovik.alib.ui.simple.saveimg;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrovik.alib.R;
import com.lorrovik.alib.base.BaseDialog;
import com.lorrovik.alib.utils.permission.PermissionUtil;

public class SaveImageDialog extends BaseDialog implements View.OnClickListener {

    View shadow;
    Button saveBt;
    Button cancelBt;
    LinearLayout contentLl;

    /**
     * Set only by show() before the dialog is displayed; SaveImageUtil returns at once if it is
     * null.
     */
    ImageView savingImageView;

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.save_image_dialog, container, false);
        shadow = dialogView.findViewById(R.id.shadow);
        saveBt = dialogView.findViewById(R.id.save_bt);
        cancelBt = dialogView.findViewById(R.id.cancel_bt);
        contentLl = dialogView.findViewById(R.id.content_ll);
        // Listeners and animations are set up only after all four views are found, since both
        // steps read these fields.
        initListener();
        initAnimation();

        return dialogView;
    }

    private void initListener() {
        saveBt.setOnClickListener(this);
        shadow.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
    }

    private void initAnimation() {

        // Slides the panel from one of its own heights below its place (y delta 1, relative to
        // itself) up to 0 in 100 ms; the out animation below follows the same path in reverse.
        TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        inAnimation.setDuration(100);

        TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        outAnimation.setDuration(100);

        addAnimation(contentLl, inAnimation, outAnimation);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_bt) {
            // Saving goes on in a background thread after the dismiss, and because no callback is
            // passed, its result shows as a toast.
            SaveImageUtil.saveImageViewToFile(getActivity(), savingImageView);
            dismiss();
        } else if (view.getId() == R.id.cancel_bt || view.getId() == R.id.shadow) {
            dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handleResult(requestCode, permissions, grantResults);
    }



    public static void show(Activity activity, ImageView savingImageView) {
        SaveImageDialog saveImageDialog = new SaveImageDialog();
        saveImageDialog.savingImageView = savingImageView;
        // Every dialog shown through this method uses the same fragment tag.
        saveImageDialog.show(activity.getFragmentManager(), "SaveImageDialog");
    }
}
