/* Stand-in for margaritov's net.margaritov.preference.colorpicker.ColorPickerPreference: a preference that picks a colour from a short list and stores it as an int. */
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A colour preference. A click opens a dialog listing a few colours; the chosen one goes to the
 * change listener as an Integer and, if accepted, is stored with {@link #persistInt(int)}. The
 * default value may be written "#AARRGGBB" / "#RRGGBB" or as an integer.
 */
public class ColorPickerPreference extends Preference {

    private static final String[] COLOR_NAMES = {"Black", "White", "Grey", "Dark grey", "Red", "Orange", "Yellow",
            "Green", "Cyan", "Blue", "Purple", "Translucent black"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.DKGRAY, Color.RED, 0xFFFF8800,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9933CC, 0x80000000};

    private int value = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String text = a.getString(index);
        if (text != null && text.startsWith("#")) {
            return Color.parseColor(text);
        }
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            value = getPersistedInt(value);
        } else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(COLOR_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = COLORS[which];
                        if (callChangeListener(color)) {
                            value = color;
                            persistInt(color);
                            notifyChanged();
                        }
                    }
                })
                .show();
    }
}
