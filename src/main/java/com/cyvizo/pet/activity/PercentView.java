/*
 * Custom view that draws a translucent white pie wedge growing clockwise from the top.
 * setPercentage stores the value and requests a redraw, and onDraw paints the wedge inside a
 * square whose side is the view's width.
 */
package com.cyvizo.pet.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PercentView extends View {

    public Paint paint;
    public float percentage = 0;
    public RectF rectF;

    public PercentView(Context context) {
        super(context);
        init();
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#59ffffff")); // 색상 설정
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        rectF = new RectF();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width sets both sides of the square, so the wedge stays circular whatever the view's
        // height is.
        float rectSize = getWidth();
        float left = 0;
        float top = 0;
        float right = left + rectSize;
        float bottom = top + rectSize;
        rectF.set(left, top, right, bottom);

        if (percentage != 0) {
            // Start angle 270 is twelve o'clock and the value is used as the sweep in degrees, so
            // 90 fills a quarter and 360 a full disc; useCenter true closes the arc into a wedge.
            canvas.drawArc(rectF, 270, percentage, true, paint);
        }
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate(); // 화면 다시 그리기 요청
    }
}
