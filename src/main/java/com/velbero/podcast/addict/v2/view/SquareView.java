/*
 * Lays out its first child over its whole area and makes itself square when exactly one of its
 * layout dimensions is wrap_content, taking the side from the other dimension's spec. When both or
 * neither are wrap_content it keeps the default measurement, which need not be square, and
 * stretches the child to match.
 */
package com.velbero.podcast.addict.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Forcing a ViewGroup to be square even when some of its children have rectangular shape
 */
public class SquareView extends ViewGroup {

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is laid out, and one must exist; any other children get no
        // position.
        View child = getChildAt(0);

        // Layout the child in the parent View based on the left,top,right and bottom position
        child.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Measure the SquareView
            View child = getChildAt(0);
            // The child is measured exactly square at the available width; e.g. an AT_MOST 300
            // width spec measures it at 300x300, and resolveSize keeps 300, so the view is
            // 300x300.
            int measureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            child.measure(measureSpec, measureSpec);
            int newWidth = resolveSize(child.getMeasuredWidth(), widthMeasureSpec);
            int newHeight = newWidth;
            setMeasuredDimension(newWidth, newHeight);
        } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Measure the SquareView
            View child = getChildAt(0);
            int measureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
            child.measure(measureSpec, measureSpec);

            // The child was measured square, so its width equals the height spec's size before
            // resolveSize clamps it.
            int newHeight = child.getMeasuredWidth();
            newHeight = resolveSize(newHeight, heightMeasureSpec);
            int newWidth = newHeight;
            setMeasuredDimension(newWidth, newHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            View child = getChildAt(0);
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}
