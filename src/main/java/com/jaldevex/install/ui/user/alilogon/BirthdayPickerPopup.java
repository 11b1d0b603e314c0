/*
 * Builds, in code, a full-width popup with a confirm label above a row of three number wheels for
 * year, month and day, each starting at the string passed in. The constructor lays out the views
 * and wires the confirm tap. The listener is read only when that tap happens, so
 * setOnBirthdaySelectedListener may be called any time before then. A tap reads the three wheel
 * values, reports them if a listener is set, and closes the popup either way.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A year / month / day picker shown from the bottom. "确定" hands the choice to the listener with
 * each part followed by its unit ("1990年", "5月", "20日") and closes the popup.
 */
public class BirthdayPickerPopup extends PopupWindow {

    public interface BirthdaySelectedListener {
        void onBirthdaySelected(String year, String month, String day);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private BirthdaySelectedListener listener;

    /**
     * year, month and day must be plain decimal digits, because each goes through
     * Integer.parseInt, which throws NumberFormatException on anything else, such as a value that
     * already carries its unit.
     */
    public BirthdayPickerPopup(Activity activity, String year, String month, String day) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key events, such as back, while it is shown.
        setFocusable(true);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setGravity(Gravity.END);
        confirm.setPadding(32, 24, 32, 24);
        root.addView(confirm);

        LinearLayout pickers = new LinearLayout(activity);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(pickers);

        // The year wheel ends at the year read from the device clock when the popup is built, so
        // no later year can be picked.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker = addPicker(pickers, 1900, thisYear, Integer.parseInt(year));
        monthPicker = addPicker(pickers, 1, 12, Integer.parseInt(month));
        dayPicker = addPicker(pickers, 1, 31, Integer.parseInt(day));

        // Wheel values are read at tap time, so they reflect wherever the user left the wheels.
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBirthdaySelected(yearPicker.getValue() + "年", monthPicker.getValue() + "月",
                        dayPicker.getValue() + "日");
            }
            // Runs with or without a listener, so confirm always closes the popup.
            dismiss();
        });
        setContentView(root);
    }

    public void setOnBirthdaySelectedListener(BirthdaySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Limits the wheel to min..max, starts it at value, and adds it with width 0 and weight 1, so
     * the three wheels share the row's width equally.
     */
    private static NumberPicker addPicker(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
