/*
 * Puts year, month and day wheels side by side, each followed by its label. The date is kept in
 * year, month and day, and each of the three setters sends a new date through setDate, which keeps
 * it in range. showDate then resizes the day wheel to the month's length and puts each wheel on
 * its value. Only the user turning a wheel notifies the listener.
 */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the WheelPicker library's date picker (served by no registry here): year, month
 * and day wheels with their labels, starting on today. A wheel the user turns reports the new
 * date; the day wheel follows the month's length.
 */
public class WheelDatePicker extends LinearLayout {
    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }

    private static final int YEAR_START = 1900;
    private static final int YEAR_END = 2100;

    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    private final TextView yearTv;
    private final TextView monthTv;
    private final TextView dayTv;
    private OnDateSelectedListener listener;
    private int year;
    private int month;
    private int day;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        yearPicker = addWheel(context, numbers(YEAR_START, YEAR_END));
        yearTv = addLabel(context, "年");
        monthPicker = addWheel(context, numbers(1, 12));
        monthTv = addLabel(context, "月");
        dayPicker = addWheel(context, numbers(1, 31));
        dayTv = addLabel(context, "日");

        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
        showDate();

        yearPicker.setOnItemSelectedListener((picker, data, position) -> userSelected((Integer) data, month, day));
        monthPicker.setOnItemSelectedListener((picker, data, position) -> userSelected(year, (Integer) data, day));
        dayPicker.setOnItemSelectedListener((picker, data, position) -> userSelected(year, month, (Integer) data));
    }

    private WheelPicker addWheel(Context context, List<Integer> data) {
        WheelPicker picker = new WheelPicker(context);
        picker.setData(data);
        addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return picker;
    }

    private TextView addLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return label;
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    private void userSelected(int year, int month, int day) {
        setDate(year, month, day);
        if (listener != null) {
            listener.onDateSelected(this, getCurrentDate());
        }
    }

    private void setDate(int year, int month, int day) {
        this.year = Math.max(YEAR_START, Math.min(year, YEAR_END));
        this.month = Math.max(1, Math.min(month, 12));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(this.year, this.month - 1, 1);
        this.day = Math.max(1, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        showDate();
    }

    private void showDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        dayPicker.setData(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        yearPicker.setSelectedItemPosition(year - YEAR_START);
        monthPicker.setSelectedItemPosition(month - 1);
        dayPicker.setSelectedItemPosition(day - 1);
    }

    public Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    public void setSelectedYear(int year) {
        setDate(year, month, day);
    }

    public void setSelectedMonth(int month) {
        setDate(year, month, day);
    }

    public void setSelectedDay(int day) {
        setDate(year, month, day);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub this call is ignored, unlike the library, which passes it on to all three
     * wheels. setAtmospheric below does the same.
     */
    public void setCurved(boolean curved) {
    }

    public void setAtmospheric(boolean atmospheric) {
    }

    public void setSelectedItemTextColor(int color) {
        yearPicker.setSelectedItemTextColor(color);
        monthPicker.setSelectedItemTextColor(color);
        dayPicker.setSelectedItemTextColor(color);
    }

    public void setItemSpace(int space) {
        yearPicker.setItemSpace(space);
        monthPicker.setItemSpace(space);
        dayPicker.setItemSpace(space);
    }

    public void setItemTextSize(int size) {
        yearPicker.setItemTextSize(size);
        monthPicker.setItemTextSize(size);
        dayPicker.setItemTextSize(size);
    }

    public TextView getTextViewYear() {
        return yearTv;
    }

    public TextView getTextViewMonth() {
        return monthTv;
    }

    public TextView getTextViewDay() {
        return dayTv;
    }

    public WheelPicker getWheelYearPicker() {
        return yearPicker;
    }

    public WheelPicker getWheelMonthPicker() {
        return monthPicker;
    }

    public WheelPicker getWheelDayPicker() {
        return dayPicker;
    }
}
