/*
 * A prompt dialog built with chained calls. get makes an instance, the setters store the title,
 * prompt, gravity and button label, and show adds it through the activity's framework
 * FragmentManager. createDialogView reads these fields when the view is made, so set them before
 * showing.
 */
package com.lorrovik.alib.ui.simple.prompt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrovik.alib.R;
import com.lorrovik.alib.base.BaseDialog;

/**
 * A title, a prompt and a yes button that closes it.
 */
public class PromptDialog extends BaseDialog {
    /**
     * These are plain fields, not fragment arguments, so after the system recreates the fragment
     * they hold their defaults again.
     */
    String title;
    String prompt;
    int gravity = Gravity.CENTER;
    String yesText = "确定";

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prompt_dialog, container, false);
        ((TextView) view.findViewById(R.id.prompt_title_tv)).setText(title);
        TextView promptTv = view.findViewById(R.id.prompt_content_tv);
        promptTv.setText(prompt);
        promptTv.setGravity(gravity);
        TextView yesTv = view.findViewById(R.id.prompt_yes_tv);
        yesTv.setText(yesText);
        // Goes through BaseDialog.dismiss, so a hide animation added with addAnimation plays
        // before the dialog closes.
        yesTv.setOnClickListener(v -> dismiss());
        return view;
    }

    public static PromptDialog get() {
        return new PromptDialog();
    }

    public PromptDialog title(String title) {
        this.title = title;
        return this;
    }

    public PromptDialog prompt(String prompt) {
        this.prompt = prompt;
        return this;
    }

    public PromptDialog gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public PromptDialog yesText(String yesText) {
        this.yesText = yesText;
        return this;
    }

    public void show(Activity activity) {
        // Every prompt uses the same fixed tag, so two prompts showing at once share one tag.
        show(activity.getFragmentManager(), "PromptDialog");
    }
}
