package sharedata.mobiletransfer.copyfile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with text in the middle; once started, rings spread out from it and fade.
 */
public class RippleView extends View {
    private static final int RING_COUNT = 3;
    /**
     * Milliseconds each ring takes to grow from the circle's edge to the view's edge.
     */
    private static final long RING_DURATION = 3000;

    private String text = "";
    private boolean started = false;
    private long startTime;
    private Paint circlePaint;
    private Paint ringPaint;
    private Paint textPaint;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#8b90da"));
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#9d9ce8"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void startRippleAnimation() {
        started = true;
        // Uptime rather than wall clock, so changes to the clock do not make the rings jump.
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side, so the circle and the rings stay round and inside the view.
        float maxRadius = Math.min(cx, cy);
        // The circle takes the inner half; the rings grow from its edge to the view's edge.
        float circleRadius = maxRadius / 2;
        if (started) {
            // The stroke scales with the view: a radius of 200 gives 5.
            ringPaint.setStrokeWidth(maxRadius / 40);
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // The offsets are 0, 1000 and 2000 ms in integer math. At 1000 ms the rings are at
            // 1/3, 2/3 and 0 of their path.
            for (int i = 0; i < RING_COUNT; i++) {
                // Each ring runs a third of the period behind the one before it.
                float progress = ((elapsed + i * RING_DURATION / RING_COUNT) % RING_DURATION) / (float) RING_DURATION;
                // Fades from 255 at the circle to 0 at the view's edge; only the alpha of the
                // colour changes.
                ringPaint.setAlpha((int) (255 * (1 - progress)));
                canvas.drawCircle(cx, cy, circleRadius + (maxRadius - circleRadius) * progress, ringPaint);
            }
            // Draws again on the next frame; this stops by itself while the view is not shown.
            postInvalidateOnAnimation();
        }
        // Drawn after the rings, so the part of a stroke that lies inside the circle is covered.
        canvas.drawCircle(cx, cy, circleRadius, circlePaint);
        textPaint.setTextSize(circleRadius / 3);
        // ascent is negative, so ascent -30 with descent 8 puts the baseline 11 below the centre,
        // centring the text.
        canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
