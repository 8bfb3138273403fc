package jsc.kit.wheel.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import jsc.kit.wheel.base.WheelItem;

/**
 * Stand-in for wheel-view's column dialog, which no registry serves here: one wheel of items,
 * those of the one list given to setItems. The OK callback gets the item picked in the place of
 * that list and null in the other four.
 */
public class ColumnWheelDialog<T0 extends WheelItem, T1 extends WheelItem, T2 extends WheelItem,
        T3 extends WheelItem, T4 extends WheelItem> extends WheelDialog {
    private static final int COLUMNS = 5;

    public interface OnClickCallBack<T0, T1, T2, T3, T4> {
        /** Called on OK; true keeps the dialog open. */
        boolean callBack(View v, T0 item0, T1 item1, T2 item2, T3 item3, T4 item4);
    }

    private final NumberPicker wheel;
    private WheelItem[] items;
    private int column = -1;
    private OnClickCallBack<T0, T1, T2, T3, T4> okCallBack;

    public ColumnWheelDialog(Context context) {
        super(context);
        wheel = addWheel();
        wheel.setVisibility(View.GONE);
    }

    public void setOKButton(CharSequence text, OnClickCallBack<T0, T1, T2, T3, T4> callBack) {
        okCallBack = callBack;
        showOkButton(text);
    }

    /** The wheel's items: one of the lists, the others null. */
    public void setItems(T0[] items0, T1[] items1, T2[] items2, T3[] items3, T4[] items4) {
        WheelItem[][] lists = {items0, items1, items2, items3, items4};
        items = null;
        column = -1;
        // More than one list throws here, unlike wheel-view's dialog, which shows one wheel for
        // each list it is given.
        for (int i = 0; i < COLUMNS; i++) {
            if (lists[i] != null) {
                if (items != null) {
                    throw new IllegalArgumentException("This stand-in shows one wheel: give one list, the others null");
                }
                items = lists[i];
                column = i;
            }
        }
        if (items == null || items.length == 0) {
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            texts[i] = items[i].getShowText();
        }
        // The old texts go first, so that the range and the new texts never disagree.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
        wheel.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressWarnings("unchecked")
    boolean onOk(View okButton) {
        if (okCallBack == null) {
            return false;
        }
        WheelItem[] picked = new WheelItem[COLUMNS];
        if (items != null && items.length > 0) {
            picked[column] = items[wheel.getValue()];
        }
        return okCallBack.callBack(okButton, (T0) picked[0], (T1) picked[1], (T2) picked[2],
                (T3) picked[3], (T4) picked[4]);
    }
}
