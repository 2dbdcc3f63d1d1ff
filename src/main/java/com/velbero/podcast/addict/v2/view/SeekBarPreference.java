/*
 * Dialog preference holding an int. onCreateDialogView builds a label above a seek bar,
 * onBindDialogView loads currentValue into both, dragging updates only the label, and
 * onDialogClosed commits the bar's progress. currentValue is the state shared by the summary and
 * the dialog; onSetInitialValue fills it from storage or from the default.
 */
package com.velbero.podcast.addict.v2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Integer preference edited with a seek bar in a dialog, from 0 to android:max (100 by default).
 * The value is persisted as an int, handed to the change listener as an Integer, and shown as the
 * summary.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int maxValue;
    private int currentValue = 0;
    private SeekBar seekBar = null;
    private TextView valueView = null;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing attribute or a null attrs gives 100; the bar always starts at 0.
        maxValue = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    @Override
    protected View onCreateDialogView() {
        Context context = getContext();
        // 16 dp in pixels: at a density of 2.0 this is 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextAppearance(context, android.R.style.TextAppearance_Large);
        layout.addView(valueView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setMax(maxValue);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Runs on each opening, so a drag that ended in Cancel is dropped and the bar shows the
        // kept value again.
        seekBar.setProgress(currentValue);
        valueView.setText(String.valueOf(currentValue));
    }

    /**
     * OK stores the value unless the change listener refuses it.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // seekBar is null until the dialog view is built; Cancel leaves both currentValue and
        // storage as they were.
        if (positiveResult && (seekBar != null)) {
            int value = seekBar.getProgress();
            if (callChangeListener(Integer.valueOf(value))) {
                currentValue = value;
                persistInt(value);
                // Refreshes the summary, which reads currentValue.
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An android:defaultValue that is not set gives 0.
        return Integer.valueOf(a.getInt(index, 0));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // currentValue, 0 unless set before, is the fallback when nothing has been persisted
            // yet.
            currentValue = getPersistedInt(currentValue);
        } else {
            // A default that is not an Integer, null included, becomes 0 and is written at once,
            // so later reads find a stored value.
            currentValue = (defaultValue instanceof Integer) ? (Integer) defaultValue : 0;
            persistInt(currentValue);
        }
    }

    @Override
    public CharSequence getSummary() {
        return String.valueOf(currentValue);
    }

    /**
     * Shows a value stored elsewhere; it is not persisted again.
     */
    public void setCurrentValue(int value) {
        currentValue = value;
        notifyChanged();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Null before the dialog view exists; only the label follows the drag, and the stored
        // value waits for OK.
        if (valueView != null) {
            valueView.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
