package jsc.kit.wheel.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for wheel-view's date dialog, which no registry serves here: year, month and day
 * wheels over the dates between the area's start and end (at first just now). The picked date
 * keeps its time of day and stays inside the area; the OK callback gets it.
 */
public class DateTimeWheelDialog extends WheelDialog {
    /** configShowUI: the year, month and day wheels, the only ones this stand-in has. */
    public static final int SHOW_YEAR_MONTH_DAY = 2;

    public interface OnClickCallBack {
        /** Called on OK with the picked date; true keeps the dialog open. */
        boolean callBack(View v, @NonNull Date selectedDate);
    }

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private OnClickCallBack okCallBack;

    public DateTimeWheelDialog(Context context) {
        super(context);
        start.setTime(selected.getTime());
        end.setTime(selected.getTime());
        yearWheel = addWheel();
        monthWheel = addWheel();
        dayWheel = addWheel();
        NumberPicker.OnValueChangeListener onTurn = (wheel, oldValue, newValue) -> pickFromWheels();
        yearWheel.setOnValueChangedListener(onTurn);
        monthWheel.setOnValueChangedListener(onTurn);
        dayWheel.setOnValueChangedListener(onTurn);
        showSelected();
    }

    /** Which wheels show: SHOW_YEAR_MONTH_DAY is the one this stand-in has. */
    public void configShowUI(int config) {
        // Any other config throws here, unlike wheel-view's dialog, which also offers other sets
        // of wheels, such as ones with the time of day.
        if (config != SHOW_YEAR_MONTH_DAY) {
            throw new IllegalArgumentException("This stand-in shows year, month and day only (SHOW_YEAR_MONTH_DAY): " + config);
        }
    }

    /** The rows a wheel shows: a NumberPicker always shows three, so the count is not used. */
    public void setShowCount(int count) {
    }

    public void setOKButton(CharSequence text, OnClickCallBack callBack) {
        okCallBack = callBack;
        showOkButton(text);
    }

    /**
     * The dates that can be picked, from startDate to endDate; the picked date is moved inside.
     * The third argument is taken and not used: both callers pass true and then pick the date
     * with updateSelectedDate.
     */
    public void setDateArea(Date startDate, Date endDate, boolean flag) {
        if (startDate.after(endDate)) {
            throw new IllegalArgumentException("The area starts after it ends: " + startDate + " > " + endDate);
        }
        start.setTime(startDate);
        end.setTime(endDate);
        keepInArea();
        showSelected();
    }

    /** Turns the wheels to date, which must be inside the area. */
    public void updateSelectedDate(Date date) {
        if (date.before(start.getTime()) || date.after(end.getTime())) {
            throw new IllegalArgumentException("The date is outside the area " + start.getTime()
                    + " .. " + end.getTime() + ": " + date);
        }
        selected.setTime(date);
        showSelected();
    }

    @Override
    boolean onOk(View okButton) {
        return okCallBack != null && okCallBack.callBack(okButton, selected.getTime());
    }

    /** The wheels' year, month and day; a day past the month's end becomes its last day. */
    private void pickFromWheels() {
        Calendar picked = (Calendar) selected.clone();
        picked.set(Calendar.DAY_OF_MONTH, 1);
        picked.set(Calendar.YEAR, yearWheel.getValue());
        picked.set(Calendar.MONTH, monthWheel.getValue() - 1);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(dayWheel.getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected.setTimeInMillis(picked.getTimeInMillis());
        keepInArea();
        showSelected();
    }

    private void keepInArea() {
        if (selected.before(start)) {
            selected.setTimeInMillis(start.getTimeInMillis());
        } else if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** Each wheel's range is what the area allows around the picked date, its value the date's. */
    private void showSelected() {
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH);
        boolean startYear = year == start.get(Calendar.YEAR);
        boolean endYear = year == end.get(Calendar.YEAR);
        boolean startMonth = startYear && month == start.get(Calendar.MONTH);
        boolean endMonth = endYear && month == end.get(Calendar.MONTH);
        setWheel(yearWheel, start.get(Calendar.YEAR), end.get(Calendar.YEAR), year);
        setWheel(monthWheel, startYear ? start.get(Calendar.MONTH) + 1 : 1,
                endYear ? end.get(Calendar.MONTH) + 1 : 12, month + 1);
        setWheel(dayWheel, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH),
                selected.get(Calendar.DAY_OF_MONTH));
    }

    private static void setWheel(NumberPicker wheel, int min, int max, int value) {
        // In this order the range is never empty on the way.
        if (min > wheel.getMaxValue()) {
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
        } else {
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
        }
        wheel.setValue(value);
    }
}
