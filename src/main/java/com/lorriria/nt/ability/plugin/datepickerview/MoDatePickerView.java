/*
 * Builds, in code, a dialog of three NumberPicker wheels and reports one answer through the
 * Builder's callback. The Builder collects the range, unit labels, texts and window options, and
 * build hands them over. show creates the views, clamps the starting day and wires the listeners.
 * The wheels and dialog are fields so that limit, setRange and getSelectedTimeStamp can read them
 * after show; before show the pickers are null. Whenever the year or month wheel moves, limit
 * narrows the month and day wheels, and answer lets only the first of confirm, cancel or back
 * press reach the callback.
 */
package com.lorriria.nt.ability.plugin.datepickerview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date picker dialog: a title, three wheels (year, month, day) kept inside [min, max], and cancel
 * and confirm buttons. Confirm answers TYPE_CONFIRM with the picked day's start (local time);
 * cancel, or a back press when cancelable, answers TYPE_CANCEL with 0.
 */
public class MoDatePickerView {
    public static final int TYPE_CANCEL = 0;
    public static final int TYPE_CONFIRM = 1;

    public interface Callback {
        void onTimeSelected(int type, long timeStamp);
    }

    private final Builder builder;
    private Dialog dialog;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    /**
     * Guards against a second callback for the same show.
     */
    private boolean answered;

    private MoDatePickerView(Builder builder) {
        this.builder = builder;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Shows the dialog with the given "yyyy-MM-dd" day selected (moved into the range).
     */
    public void show(String defaultDate) {
        Activity activity = builder.activity;
        Calendar min = calendar(builder.minTimeStamp);
        // max is raised to at least min, so a reversed range collapses to the single min day.
        Calendar max = calendar(Math.max(builder.minTimeStamp, builder.maxTimeStamp));
        // Unparsable or null text gives 0, which the clamp below turns into min when min is after
        // 1970; an empty defaultDate then opens on the first allowed day.
        long selected = DateFormatUtils.str2Long(defaultDate, false);
        // Clamped to [min, max] in milliseconds: with min 2023-03-15 and max 2024-02-10, a default
        // of 2025-01-01 opens on 2024-02-10.
        Calendar sel = calendar(Math.min(Math.max(selected, min.getTimeInMillis()), max.getTimeInMillis()));

        // Reset for this show so the new dialog can answer once.
        answered = false;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 16dp converted to pixels with the screen density, e.g. 48 px at density 3.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(builder.title);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        // An empty or null title hides the view instead of leaving a blank row.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? TextView.GONE : TextView.VISIBLE);
        root.addView(title);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = new NumberPicker(activity);
        monthPicker = new NumberPicker(activity);
        dayPicker = new NumberPicker(activity);
        wheels.addView(yearPicker);
        wheels.addView(monthPicker);
        wheels.addView(dayPicker);
        root.addView(wheels);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(activity);
        cancel.setText(TextUtils.isEmpty(builder.cancelText) ? activity.getString(android.R.string.cancel) : builder.cancelText);
        Button confirm = new Button(activity);
        confirm.setText(TextUtils.isEmpty(builder.confirmText) ? activity.getString(android.R.string.ok) : builder.confirmText);
        // Zero width with weight 1 makes the two buttons share the row equally, and confirm gets a
        // copy of the same params.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, half);
        buttons.addView(confirm, new LinearLayout.LayoutParams(half));
        root.addView(buttons);
        dialog.setContentView(root);

        // The year wheel's range is set only here and limit never changes it, so its labels are
        // built once per show.
        yearPicker.setMinValue(min.get(Calendar.YEAR));
        yearPicker.setMaxValue(max.get(Calendar.YEAR));
        yearPicker.setValue(sel.get(Calendar.YEAR));
        yearPicker.setDisplayedValues(labels(yearPicker.getMinValue(), yearPicker.getMaxValue(), builder.yearUnit));
        // Shared by the year and month wheels; the day wheel needs none because no other wheel
        // depends on the day.
        NumberPicker.OnValueChangeListener relimit = (picker, oldVal, newVal) -> limit(min, max);
        yearPicker.setOnValueChangedListener(relimit);
        monthPicker.setOnValueChangedListener(relimit);
        // Month and day start with full 1..12 and 1..31 ranges so the starting values can be set,
        // then limit narrows them to the allowed range and the month's length.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(sel.get(Calendar.MONTH) + 1);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setValue(sel.get(Calendar.DAY_OF_MONTH));
        // Called directly because values set in code do not go through the change listener.
        limit(min, max);

        cancel.setOnClickListener(v -> {
            answer(TYPE_CANCEL, 0);
            dialog.dismiss();
        });
        confirm.setOnClickListener(v -> {
            answer(TYPE_CONFIRM, getSelectedTimeStamp());
            dialog.dismiss();
        });
        dialog.setCancelable(builder.cancelable);
        // A back press while cancelable arrives here as a cancel; answered keeps it from reporting
        // after a button already did.
        dialog.setOnCancelListener(d -> answer(TYPE_CANCEL, 0));

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = builder.gravity;
            // horizontalMargin is a fraction of the container width, as WindowManager.LayoutParams
            // defines it; the Builder's default is 0.
            lp.horizontalMargin = builder.horizontalMargin;
            window.setAttributes(lp);
        }
        dialog.show();
    }

    /** The selected day at 00:00 local time, in milliseconds. */
    public long getSelectedTimeStamp() {
        Calendar c = Calendar.getInstance();
        // clear drops the current time of day, so the result is midnight of the picked day in the
        // default time zone; Calendar months are 0-based, hence the -1.
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        return c.getTimeInMillis();
    }

    private void answer(int type, long timeStamp) {
        // Only the first call per show reaches the callback; later calls return here.
        if (answered) {
            return;
        }
        answered = true;
        // With no callback set, the answer is still marked as given.
        if (builder.callback != null) {
            builder.callback.onTimeSelected(type, timeStamp);
        }
    }

    /** Keeps the month and day wheels inside the range and the month's length. */
    private void limit(Calendar min, Calendar max) {
        // Example with min 2023-03-15 and max 2024-02-10: year 2023 gives months 3..12, with days
        // 15..31 for month 3 and 1..30 for month 4; year 2024 gives months 1..2, with days 1..10
        // for month 2.
        int year = yearPicker.getValue();
        int monthMin = year == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) + 1 : 1;
        int monthMax = year == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) + 1 : 12;
        // The month is narrowed first because the day range depends on the month that survives the
        // clamp.
        setRange(monthPicker, monthMin, monthMax, builder.monthUnit);
        int month = monthPicker.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        // The first of the picked month, used only to read how many days it has, e.g. 29 for
        // February 2024.
        c.set(year, month - 1, 1);
        int dayMin = year == min.get(Calendar.YEAR) && month == min.get(Calendar.MONTH) + 1 ? min.get(Calendar.DAY_OF_MONTH) : 1;
        int dayMax = year == max.get(Calendar.YEAR) && month == max.get(Calendar.MONTH) + 1
                ? max.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(dayPicker, dayMin, dayMax, builder.dayUnit);
    }

    private void setRange(NumberPicker picker, int lo, int hi, String unit) {
        // The old value is clamped into the new range first, e.g. day 31 becomes 30 when the month
        // turns to April.
        int value = Math.min(Math.max(picker.getValue(), lo), hi);
        // Labels are cleared before min and max change and rebuilt after, so the label array
        // always has hi - lo + 1 entries for the range in force.
        picker.setDisplayedValues(null);
        picker.setMinValue(lo);
        picker.setMaxValue(hi);
        picker.setDisplayedValues(labels(lo, hi, unit));
        picker.setValue(value);
        // Reapplied on every range change; with scrollLoop false the wheel does not wrap from its
        // last value to its first.
        picker.setWrapSelectorWheel(builder.scrollLoop);
    }

    private static String[] labels(int lo, int hi, String unit) {
        // One label per value with the unit appended: 2020..2022 with unit "y" gives 2020y, 2021y,
        // 2022y, and a null unit gives the bare numbers.
        String[] labels = new String[hi - lo + 1];
        for (int i = lo; i <= hi; i++) {
            labels[i - lo] = i + (unit != null ? unit : "");
        }
        return labels;
    }

    private static Calendar calendar(long timeStamp) {
        // Uses the default time zone, so the wheels' days follow the device's local calendar.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        return c;
    }

    public static class Builder {
        private final Activity activity;
        private final long minTimeStamp;
        private final long maxTimeStamp;
        private final String yearUnit;
        private final String monthUnit;
        private final String dayUnit;
        private final String cancelText;
        private final String title;
        private final String confirmText;
        /**
         * Cancelable and centred unless set otherwise, while scrollLoop and horizontalMargin
         * default to false and 0.
         */
        private boolean cancelable = true;
        private boolean scrollLoop;
        private float horizontalMargin;
        private int gravity = Gravity.CENTER;
        private Callback callback;

        public Builder(Activity activity, long minTimeStamp, long maxTimeStamp, String yearUnit, String monthUnit,
                       String dayUnit, String cancelText, String title, String confirmText) {
            this.activity = activity;
            this.minTimeStamp = minTimeStamp;
            this.maxTimeStamp = maxTimeStamp;
            this.yearUnit = yearUnit;
            this.monthUnit = monthUnit;
            this.dayUnit = dayUnit;
            this.cancelText = cancelText;
            this.title = title;
            this.confirmText = confirmText;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setScrollLoop(boolean scrollLoop) {
            this.scrollLoop = scrollLoop;
            return this;
        }

        public Builder setHorizontalMargin(Float horizontalMargin) {
            // The parameter is boxed, and null stores 0.
            this.horizontalMargin = horizontalMargin != null ? horizontalMargin : 0f;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each build makes a new view over this Builder; no dialog exists until show is called.
         */
        public MoDatePickerView build() {
            return new MoDatePickerView(this);
        }
    }
}
