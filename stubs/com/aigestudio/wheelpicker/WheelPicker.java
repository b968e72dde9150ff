/*
 * Draws a column of items with the selected one in the middle and moves the selection in whole
 * item steps as the user drags or taps, with no scrolling in between. The listener hears of each
 * step as soon as it is taken.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WheelPicker library's wheel (served by no registry here), with the members
 * this app calls: a column of items, the selected one in the middle. Dragging moves the selection
 * one item per item height, a tap above or below the middle moves it one step; each move the user
 * makes is reported to the listener. Setting data or a position from code reports nothing.
 */
public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> data = new ArrayList<>();
    private int selectedPosition;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private int itemSpace = 12;
    private float downY;
    private int downPosition;
    private boolean dragged;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selectedPosition = Math.max(0, Math.min(selectedPosition, this.data.size() - 1));
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
    }

    /**
     * In this stub this does nothing and the wheel is always drawn flat, unlike the library, where
     * it turns on curved, drum-like drawing.
     */
    public void setCurved(boolean curved) {
    }

    /**
     * In this stub this does nothing and every item except the selected one has the same colour,
     * unlike the library, where items fade as they get further from the middle.
     */
    public void setAtmospheric(boolean atmospheric) {
    }

    private int getItemHeight() {
        return (int) (paint.getTextSize() + itemSpace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getItemHeight() * 5, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - selectedPosition) * itemHeight + paint.getTextSize() / 3;
            if (y < 0 || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == selectedPosition ? selectedItemTextColor : itemTextColor);
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        int itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = selectedPosition;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((downY - event.getY()) / itemHeight);
                if (steps != 0) {
                    dragged = true;
                }
                moveTo(downPosition + steps);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    float offset = event.getY() - getHeight() / 2f;
                    if (Math.abs(offset) > itemHeight / 2f) {
                        moveTo(selectedPosition + (offset > 0 ? 1 : -1));
                    }
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveTo(int position) {
        position = Math.max(0, Math.min(position, data.size() - 1));
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(this, data.get(position), position);
        }
    }
}
