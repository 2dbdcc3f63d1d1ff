/*
 * Video view that sizes itself to keep the video's aspect ratio inside a frame. setDimensions
 * stores the video size and an optional forced frame size, then requests a new layout. onMeasure
 * scales the video to the largest size that fits the frame and applies that size to both the
 * surface and the measured size. Until both video sizes are positive it measures like a plain
 * VideoView.
 */
package com.velbero.podcast.addict.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AspectRatioVideoView extends VideoView {

    private int forcedWidth;
    private int forcedHeight;

    private int videoWidth = 0;
    private int videoHeight = 0;

    public AspectRatioVideoView(Context context) {
        this(context, null);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ((videoWidth > 0) && (videoHeight > 0)) {
            // A forced size of 0 falls back to the view's current size. The larger ratio sets the
            // scale; e.g. 1920x1080 in a 1000x1000 frame gives ratios 1.08 and 1.92, so both sides
            // are divided by 1.92, giving 1000x563.
            int frameHeight = (forcedHeight == 0) ? getHeight() : forcedHeight;
            int frameWidth = (forcedWidth == 0) ? getWidth() : forcedWidth;
            float heightRatio = (float) videoHeight / frameHeight;
            float widthRatio = (float) videoWidth / frameWidth;

            int finalWidth, finalHeight;
            if (heightRatio > widthRatio) {
                finalHeight = (int) Math.ceil(videoHeight / heightRatio);
                finalWidth = (int) Math.ceil(videoWidth / heightRatio);
            } else {
                finalHeight = (int) Math.ceil(videoHeight / widthRatio);
                finalWidth = (int) Math.ceil(videoWidth / widthRatio);
            }

            getHolder().setFixedSize(finalWidth, finalHeight);

            setMeasuredDimension(finalWidth, finalHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setDimensions(int videoWidth, int videoHeight, int forcedWidth, int forcedHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.forcedWidth = forcedWidth;
        this.forcedHeight = forcedHeight;
        // requestLayout asks for a layout pass that remeasures this view with the new sizes.
        requestLayout();
        invalidate();
    }
}
