/*
 * Feeds every touch event to a ScaleGestureDetector whose listener multiplies a running zoom
 * factor and applies it to the view's scaleX and scaleY.
 */
package com.torrovo.help;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers (from its own size up to four times).
 */
public class TouchImageView extends ImageView {

    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // At 3.5, a factor of 1.5 gives 5.25, which is held at 4; at 2, a factor of 0.2
                // gives 0.4, which is raised to 1.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the later events of each gesture coming to this view.
        return true;
    }
}
