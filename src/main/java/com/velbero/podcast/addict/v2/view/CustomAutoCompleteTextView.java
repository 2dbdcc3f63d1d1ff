/*
 * Auto-complete field that shows its suggestions whenever it holds both view and window focus, and
 * keeps an editor action key on the soft keyboard.
 */
package com.velbero.podcast.addict.v2.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Only the action bits are compared here; flag bits in imeOptions are not touched by this
        // check.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (imeActions == EditorInfo.IME_ACTION_NEXT) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the NEXT action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
        }
        // TextView adds this flag to multi-line fields; removing it lets the keyboard show the
        // action key instead of a plain enter key.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return ic;
    }

    // Show the suggestions as soon as the field gets the focus
    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        if (hasFocus) {
            showDropDown();
        }
    }

    @Override
    public void showDropDown() {

        // Guards every call, including the one from onFocusChanged, so no popup opens while the
        // field or its window lacks focus.
        if (hasFocus() && hasWindowFocus()) {
            super.showDropDown();
        }
    }
}
