package com.lorrovik.alib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text shown over an image, such as a message count.
 */
public class TextImage extends TextView {
    public TextImage(Context context) {
        super(context);
    }

    public TextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
