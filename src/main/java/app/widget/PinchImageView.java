/*
 * Image view that zooms with two fingers between 1x and 4x and pans with one finger while zoomed.
 * The scale listener and onTouchEvent both edit one shared zoomMatrix, and every change goes
 * through applyMatrix. applyMatrix centres an image smaller than the view and stops a larger one
 * from leaving a gap at an edge. release returns the view to its unzoomed, empty state.
 */
package app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// 두 손가락으로 확대/축소, 확대 상태에서 한 손가락으로 이동
public class PinchImageView extends ImageView {
    /**
     * Current transform in view coordinates; zoom holds its accumulated scale relative to the
     * display at the start of the first pinch.
     */
    public final Matrix zoomMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    public float zoom = 1.0f;
    /**
     * Values from the previous event, used to turn a move into a pan delta and to detect a finger
     * count change.
     */
    public float lastX, lastY;
    public int lastPointerCount;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Copying the current image matrix before switching to MATRIX keeps the fit-center
                // layout as the 1x baseline, so the image does not jump when the pinch starts.
                if (getScaleType() != ScaleType.MATRIX) { // 현재 표시 상태에서 시작
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the target zoom to [1, 4] and divides by the current zoom to get this
                // step's factor. For example, zoom 3.5 with a gesture factor of 1.5 targets 5.25,
                // which is clamped to 4, so factor = 4 / 3.5 ≈ 1.143.
                float factor = Math.max(1.0f, Math.min(zoom * detector.getScaleFactor(), 4.0f)) / zoom;
                zoom *= factor;
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Pans only while zoomed, with one finger now and in the previous event, and no pinch in
        // progress. The previous-count check stops a jump when a second finger lifts and the
        // remaining finger sits away from the last recorded point.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoom > 1.0f
                && event.getPointerCount() == 1 && lastPointerCount == 1 && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        // Recorded on every event, including the down event, so the first move's delta starts from
        // where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        lastPointerCount = event.getPointerCount();
        // Stops the parent from intercepting while zoomed or multi-touch; at 1x a single-finger
        // drag can still go to the parent.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(zoom > 1.0f || event.getPointerCount() > 1);
        return true;
    }

    // 이미지가 화면 밖으로 벗어나지 않도록 보정
    public final void applyMatrix() {
        Drawable drawable = getDrawable();
        // A missing drawable, or one with no intrinsic size, skips the bounds correction but still
        // sets the matrix.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            zoomMatrix.mapRect(rect);
            zoomMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(zoomMatrix);
    }

    /**
     * Shift for one axis. Content no larger than the view is centred; otherwise a gap at either
     * edge is closed. Example: view 1000 with content 200..800 gives (1000 - 600) / 2 - 200 = 0;
     * content 100..1300 gives -100.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    /**
     * Resets zoom, matrix and scale type and clears the image, so the next image starts at
     * fit-center.
     */
    public final void release() {
        zoom = 1.0f;
        zoomMatrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
        setImageDrawable(null);
    }
}
