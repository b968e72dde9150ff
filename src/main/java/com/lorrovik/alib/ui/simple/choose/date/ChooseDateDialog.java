/*
 * Shows a dialog with year, month and day wheels and reports the chosen date to a
 * ChooseDateCallback on confirm, optionally holding it at or after a minimum day. The minimum is
 * either a fixed minDate or the current time shifted by a stored field and amount. checkMinDate
 * turns it into a raised Calendar, which both the wheel listener and the confirm handler use.
 * Builder methods set the initial date, the limit and the callback, and must run before show,
 * because initDatePicker reads them when the view is created and raises the initial date to the
 * minimum before positioning the wheels.
 */
package com.lorrovik.alib.ui.simple.choose.date;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.lorrovik.alib.R;
import com.lorrovik.alib.base.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChooseDateDialog extends BaseDialog {
    WheelDatePicker datePicker;
    LinearLayout contentLl;
    TextView confirmTv;

    ChooseDateCallback chooseDateCallback;
    Date selectedDate;
    Date minDate;
    /**
     * When true, the minimum is minDate, or, if that is null, the current time plus the stored
     * offset, recomputed on every check.
     */
    boolean isLimitMinDate = false;
    /**
     * A Calendar field constant and an amount; the offset is applied only when the amount is
     * non-zero and the field lies between Calendar.YEAR and Calendar.MILLISECOND.
     */
    int limitAutoAddCalendarField;
    int limitAutoAddCalendarAmount;

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_date_dialog, container, false);
        // initView runs first because initDatePicker and initAnimation use the views it binds.
        initView(view);
        initDatePicker();
        initAnimation();
        return view;
    }

    private void initView(View view) {
        confirmTv = view.findViewById(R.id.confirm_tv);
        datePicker = view.findViewById(R.id.date_picker);
        contentLl = view.findViewById(R.id.content_ll);

        confirmTv.setOnClickListener(v -> {
            // With the listener removed first, no selection event fired after confirm can move the
            // wheels or replace selectedDate.
            datePicker.setOnDateSelectedListener(null);
            if (chooseDateCallback != null) {
                // The minimum is checked again here because a time-based minimum is recomputed
                // from the current time on every check; without a callback nothing is checked.
                Calendar minCalendar = checkMinDate(selectedDate);
                if (minCalendar != null) {
                    selectedDate = minCalendar.getTime();
                }
                chooseDateCallback.onConfirm(selectedDate);
            }
            dismiss();
        });
    }

    private void initDatePicker() {
        float textSize = getResources().getDimension(R.dimen.date_picker_text_size);
        datePicker.setCurved(true);
        datePicker.setAtmospheric(true);
        datePicker.setSelectedItemTextColor(0xFF333333);
        datePicker.setItemSpace((int) getResources().getDimension(R.dimen.activity_vertical_spacing_small));

        datePicker.setItemTextSize((int) textSize);
        datePicker.getTextViewYear().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        datePicker.getTextViewMonth().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        datePicker.getTextViewDay().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        datePicker.getTextViewYear().setTextColor(0xFF333333);
        datePicker.getTextViewMonth().setTextColor(0xFF333333);
        datePicker.getTextViewDay().setTextColor(0xFF333333);

        datePicker.getTextViewYear().setPadding(0, 0, 43, 0);
        datePicker.getTextViewMonth().setPadding(0, 0, 27, 0);

        ((LinearLayout.LayoutParams) datePicker.getWheelYearPicker().getLayoutParams()).weight = 1.5f;
        ((LinearLayout.LayoutParams) datePicker.getWheelMonthPicker().getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams) datePicker.getWheelDayPicker().getLayoutParams()).weight = 1;

        // A day below the minimum is not stored; the wheels are moved back to the minimum day
        // instead. Calendar months start at 0, hence the +1 for setSelectedMonth.
        datePicker.setOnDateSelectedListener((picker, date) -> {
            Calendar minCalendar = checkMinDate(date);
            if (minCalendar == null) {
                selectedDate = date;
            } else {
                datePicker.setSelectedYear(minCalendar.get(Calendar.YEAR));
                datePicker.setSelectedMonth(minCalendar.get(Calendar.MONTH) + 1);
                datePicker.setSelectedDay(minCalendar.get(Calendar.DAY_OF_MONTH));
            }
        });

        // Here the initial date is compared by full timestamp, unlike checkMinDate's day-only
        // check, and is replaced by the minimum when it is earlier or null. With amount 2 and
        // field HOUR_OF_DAY, a null selection starts two hours from now.
        if (isLimitMinDate) {
            if (minDate == null) {
                Calendar calendar = Calendar.getInstance();
                if (Math.abs(limitAutoAddCalendarAmount) != 0 && Calendar.YEAR <= limitAutoAddCalendarField && limitAutoAddCalendarField <= Calendar.MILLISECOND) {
                    calendar.add(limitAutoAddCalendarField, limitAutoAddCalendarAmount);
                }

                if (selectedDate == null || selectedDate.getTime() < calendar.getTimeInMillis()) {
                    selectedDate = calendar.getTime();
                }
            } else {
                if (selectedDate == null || selectedDate.getTime() < minDate.getTime()) {
                    selectedDate = new Date(minDate.getTime());
                }
            }

        }

        // With no selected date and no limit, the picker's own current date becomes the initial
        // selection.
        if (selectedDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            datePicker.setSelectedYear(calendar.get(Calendar.YEAR));
            datePicker.setSelectedMonth(calendar.get(Calendar.MONTH) + 1);
            datePicker.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            selectedDate = datePicker.getCurrentDate();
        }
    }

    private void initAnimation() {
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(100);
        TranslateAnimation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(100);
        addAnimation(contentLl, showAnimation, hideAnimation);
    }

    // Returns the date raised to the minimum date, or null when it needs no change.
    private Calendar checkMinDate(Date checkDate) {
        // Only year, month and day are compared, and the returned Calendar keeps checkDate's time
        // of day. A date in an earlier year but a later month gets only its year raised: month 9
        // against a minimum in month 3 of the next year becomes month 9 of that year.
        if (isLimitMinDate) {
            Calendar calendar = Calendar.getInstance();
            if (minDate == null) {
                if (Math.abs(limitAutoAddCalendarAmount) != 0 && Calendar.YEAR <= limitAutoAddCalendarField && limitAutoAddCalendarField <= Calendar.MILLISECOND) {
                    calendar.add(limitAutoAddCalendarField, limitAutoAddCalendarAmount);
                }
            } else {
                calendar.setTime(minDate);
            }

            // Read before the same Calendar is reused for checkDate.
            int minYear = calendar.get(Calendar.YEAR);
            int minMonth = calendar.get(Calendar.MONTH);
            int minDay = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(checkDate);
            int checkYear = calendar.get(Calendar.YEAR);
            int checkMon = calendar.get(Calendar.MONTH);
            int checkDay = calendar.get(Calendar.DAY_OF_MONTH);

            // For example, an earlier year in the same month as the minimum, day 5 against minimum
            // day 20, gets the year raised and the day set to 20.
            if (checkYear < minYear) {
                calendar.set(Calendar.YEAR, minYear);
                if (checkMon < minMonth) {
                    // The day is kept within the new month: the 31st raised into a 30-day month
                    // becomes the 30th, not the 1st of the month after.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, minMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(checkDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    if (checkDay < minDay) {
                        calendar.set(Calendar.DAY_OF_MONTH, minDay);
                    }
                } else if (checkMon == minMonth) {
                    if (checkDay < minDay) {
                        calendar.set(Calendar.DAY_OF_MONTH, minDay);
                    }
                }
            } else if (checkYear == minYear) {
                if (checkMon < minMonth) {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, minMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(checkDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    if (checkDay < minDay) {
                        calendar.set(Calendar.DAY_OF_MONTH, minDay);
                    }
                } else if (checkMon == minMonth) {
                    if (checkDay < minDay) {
                        calendar.set(Calendar.DAY_OF_MONTH, minDay);
                    } else {
                        // Same year and month with the day at or after the minimum: no change is
                        // needed.
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
            return calendar;
        }
        return null;
    }

    public ChooseDateDialog selectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
        return this;
    }

    /**
     * Parses with the pattern yyyy-MM-dd in the default locale.
     */
    public ChooseDateDialog selectedDate(String selectedDate) {
        return selectedDate("yyyy-MM-dd", selectedDate);
    }

    /**
     * On a parse failure the error is logged and the previous selectedDate stays.
     */
    public ChooseDateDialog selectedDate(String dateFormat, String selectedDate) {
        try {
            return this.selectedDate(new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(selectedDate));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this;
    }

    /**
     * A null date turns the limit off; a non-null one turns it on and takes precedence over any
     * time offset.
     */
    public ChooseDateDialog minDate(Date minDate) {
        this.minDate = minDate;
        return minDate(minDate != null);
    }

    /**
     * Amount 0 leaves any earlier field and amount in place; with none set, the minimum is today.
     */
    public ChooseDateDialog minDate(boolean isLimitMinDate) {
        return minDate(isLimitMinDate, 0, 0);
    }

    public ChooseDateDialog minDate(boolean isLimitMinDate, int autoAddCalendarField, int autoAddCalendarAmount) {
        this.isLimitMinDate = isLimitMinDate;

        // When the field is outside YEAR to MILLISECOND, the unit is picked from the amount's
        // size: hours below 24, minutes below 1440, seconds below 86400, otherwise milliseconds.
        // So 30 means 30 minutes and 5000 means 5000 seconds, and a negative amount puts the
        // minimum in the past.
        if (isLimitMinDate && Math.abs(autoAddCalendarAmount) != 0) {
            limitAutoAddCalendarAmount = autoAddCalendarAmount;
            if (Calendar.YEAR <= autoAddCalendarField && autoAddCalendarField <= Calendar.MILLISECOND) {
                limitAutoAddCalendarField = autoAddCalendarField;
            } else if (Math.abs(autoAddCalendarAmount) < 24) {
                limitAutoAddCalendarField = Calendar.HOUR_OF_DAY;
            } else if (Math.abs(limitAutoAddCalendarAmount) < 24 * 60) {
                limitAutoAddCalendarField = Calendar.MINUTE;
            } else if (Math.abs(limitAutoAddCalendarAmount) < 24 * 60 * 60) {
                limitAutoAddCalendarField = Calendar.SECOND;
            } else {
                limitAutoAddCalendarField = Calendar.MILLISECOND;
            }
        }
        return this;
    }

    public ChooseDateDialog callback(ChooseDateCallback chooseDateCallback) {
        this.chooseDateCallback = chooseDateCallback;
        return this;
    }

    /**
     * Shows at once, since this dialog has no data to load first.
     */
    public void show(Activity activity) {
        show(activity.getFragmentManager(), "ChooseDateDialog");
    }

    /**
     * Factory for chaining builder calls before show.
     */
    public static ChooseDateDialog get() {
        return new ChooseDateDialog();
    }
}
