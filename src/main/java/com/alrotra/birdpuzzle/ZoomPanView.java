/*
 * Keeps a zoom scale and a pan offset for a view and turns them into a matrix that subclasses
 * apply to their canvas before drawing. Touch events set a drag state in onTouchEvent, which moves
 * the content with one finger once the view is zoomed in. Every event is also passed to a pinch
 * detector that rescales around the fingers' focus point and to a double-tap detector that resets
 * the zoom. Each change rebuilds the shared matrix through updateMatrix and redraws.
 */
package com.alrotra.birdpuzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

//
//  This class is used to deal with the pan and zoom.  It keeps a
//  translation and a scale in a matrix that is applied to the canvas,
//  limiting the scale to a minimum and maximum and keeping the pan
//  within the view's bounds.
//
public class ZoomPanView extends View {

    private static float minScale = 1f;
    private static float maxScale = 5f;
    protected static int stateIdle = 0;
    protected static int stateDrag = 1;
    protected static int stateZoom = 2;
    /**
     * Holds stateIdle, stateDrag or stateZoom; dragging happens only in stateDrag, so adding a
     * second finger or lifting any finger stops the pan.
     */
    private int touchState;

    public float scale;
    /**
     * Offset in unscaled content units, because updateMatrix maps a point p to scale*(p +
     * translation).
     */
    public PointF translation;
    private PointF touchStart;
    private PointF panAtStart;
    private boolean moved;
    public float pivotX;
    public float pivotY;
    public Matrix matrix;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public ZoomPanView(Context context) {
        super(context);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(this.getContext(), new DoubleTapListener());
        translation = new PointF();
        matrix = new Matrix();
        scale = 1.0f;
        updateMatrix();
        touchStart = new PointF();
    }

    private double distance(double x1, double y1, double x2, double y2) {
        double dx = x1-x2;
        double dy = y1-y2;
        return Math.sqrt(dx*dx+dy*dy);
    }

    /**
     * The finger's movement is divided by scale so the content follows the finger on screen. The
     * clamp lets at most a tenth of the view's width or height show empty past either edge: with
     * width 1000 and scale 2, x stays between -550 and 50, which puts the content's left edge
     * between -1100 and 100 on screen.
     */
    private void dragTo(MotionEvent event) {
        PointF d = new PointF();
        d.set(event.getX() - touchStart.x, event.getY() - touchStart.y);
        d.x /= scale;
        d.y /= scale;
        translation.set(d.x + panAtStart.x, d.y + panAtStart.y);

        if (translation.x > getWidth() / scale * .1f)
            translation.x = getWidth() / scale * .1f;
        else if (translation.x < getWidth() * -1f + (getWidth() / scale * .9f) ) {
            translation.x = getWidth() * -1f + (getWidth() / scale * .90f);
        }

        if (translation.y > getHeight() / scale * .1f) {
            translation.y = getHeight() / scale * .1f;
        } else if (translation.y < getHeight() * -1f + (getHeight() / scale * .9f)) {
            translation.y = getHeight() * -1f + (getHeight() / scale * .9f);
        }

        updateMatrix();
    }

    private void startDrag(MotionEvent event)
    {
        touchStart.set(event.getX(), event.getY());
        // Takes a copy so that the start offset is not changed while dragTo moves translation.
        panAtStart = getTranslation();
        moved = false;
    }

    public float distanceFromStart(MotionEvent event)
    {
        if (touchStart != null) {
            return (float) distance(touchStart.x, touchStart.y, event.getX(), event.getY());
        }
        // Returns 0 before any touch has been recorded.
        return 0f;
    }

    /**
     * Here dx and dy are in content units and are added to the current pan.
     */
    public void applyScale(float scale, float dx, float dy) {
        this.scale = scale;
        translation.set(translation.x + dx, (translation.y + dy));
        updateMatrix();
    }

    protected void applyToCanvas(Canvas canvas) {
        canvas.setMatrix(matrix);
    }

    public PointF getTranslation() {
        return new PointF(translation.x, translation.y);
    }
    public void updateMatrix() {
        matrix.reset();
        matrix.preTranslate(translation.x, translation.y);
        // The translation is applied first and the scale after it, so the pan is measured in
        // content units, not screen pixels.
        matrix.postScale(scale, scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                touchState = stateDrag;
                break;
            case MotionEvent.ACTION_MOVE:
                // At scale 1 or below, panning is disabled and any leftover offset is reset to
                // zero.
                if (scale > 1f) {
                    if (touchState != stateDrag)
                        break;
                    // A drag starts only once the finger has moved more than 10 pixels from where
                    // it went down; after that, moved stays true until the next touch-down.
                    if (distanceFromStart(event) > 10)
                        moved = true;
                    if (!moved)
                        break;
                    dragTo(event);
                } else {
                    translation.set(0,0);
                    updateMatrix();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = stateZoom;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchState = stateIdle;
                break;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the following events of the gesture coming to this view.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float oldScale = scale;
            float newScale = scale * detector.getScaleFactor();
            newScale = Math.max(minScale, Math.min(newScale, maxScale));
            if (newScale != oldScale) {
                // Shifts the pan so the content point under the focus stays fixed: going from
                // scale 1 to 2 with focus at x=400 gives -1*400/2 = -200, and 2*(400-200) is still
                // 400.
                float focusShift = (1f - newScale / oldScale);
                pivotX = (focusShift * detector.getFocusX()) / newScale;
                pivotY = (focusShift * detector.getFocusY()) / newScale;
                applyScale(newScale, pivotX, pivotY);
                invalidate();
            }
            return true;
        }
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap while zoomed in restores scale 1 with no pan.
            if (scale > 1f) {
                translation.set(0,0);
                scale = 1f;
                updateMatrix();
                invalidate();
            }
            return true;
        }
    }
}
