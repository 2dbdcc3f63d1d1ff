package com.velbero.podcast.addict.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Always square, with the side taken from the height spec whatever the layout params say.
 */
public class SquareViewHeight extends ViewGroup {

    public SquareViewHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);

        // Layout the child in the parent View based on the left,top,right and bottom position
        child.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the SquareView
        View child = getChildAt(0);
        // The width spec is ignored; the child gets the available height as an exact square.
        int measureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        child.measure(measureSpec, measureSpec);

        // Use the measured height for both dimensions
        int newHeight = child.getMeasuredHeight();
        newHeight = resolveSize(newHeight, heightMeasureSpec);
        int newWidth = newHeight;
        setMeasuredDimension(newWidth, newHeight);
    }
}
