/*
 * Builds a title-less dialog whose content comes from a subclass. In onStart the window is
 * stretched to full screen with a transparent background. Touch-outside and back-key dismissal can
 * be switched off. The optional animation view plays its show animation on every onStart. On
 * dismiss it plays the hide animation, and the real dismissal is delayed by that animation's
 * duration.
 */
package com.lorrovik.alib.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;

/**
 * A full-window dialog whose view comes from createDialogView. An animation added with
 * addAnimation runs when the dialog opens, and its hide animation before it closes.
 */
public abstract class BaseDialog extends DialogFragment {
    /**
     * Read in onCreateDialog, so a value set before show takes effect; once the dialog exists, the
     * setter also updates it directly.
     */
    private boolean clickOutToDismiss = true;
    private boolean clickBackToDismiss = true;
    private View animationView;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Blocks repeated dismiss calls while the hide animation runs; nothing here resets it, so
     * later dismiss calls on this instance return at once.
     */
    private boolean dismissing = false;

    protected abstract View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(clickOutToDismiss);
        // Returning true consumes the key, so back is swallowed exactly when clickBackToDismiss is
        // false; other keys pass through.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !clickBackToDismiss);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createDialogView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Applied in onStart, once the dialog's window exists; the transparent background
            // leaves the visible panel to the inflated view.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (animationView != null && showAnimation != null) {
            animationView.startAnimation(showAnimation);
        }
    }

    public void setClickOutToDismiss(boolean clickOutToDismiss) {
        this.clickOutToDismiss = clickOutToDismiss;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(clickOutToDismiss);
        }
    }

    /**
     * No dialog update is needed here because the key listener reads the field on every key press.
     */
    public void setClickBackToDismiss(boolean clickBackToDismiss) {
        this.clickBackToDismiss = clickBackToDismiss;
    }

    public void addAnimation(View view, Animation show, Animation hide) {
        this.animationView = view;
        this.showAnimation = show;
        this.hideAnimation = hide;
    }

    /**
     * With a hide animation, the dialog closes once it has run.
     */
    @Override
    public void dismiss() {
        if (animationView == null || hideAnimation == null) {
            super.dismiss();
            return;
        }
        if (dismissing) {
            return;
        }
        dismissing = true;
        animationView.startAnimation(hideAnimation);
        // The close waits for the hide animation's duration; isAdded skips it if the fragment was
        // removed in the meantime.
        animationView.postDelayed(() -> {
            if (isAdded()) {
                super.dismiss();
            }
        }, hideAnimation.getDuration());
    }
}
