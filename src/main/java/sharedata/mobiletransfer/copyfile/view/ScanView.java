/*
 * Draws a radar-style scanning indicator: a filled disc, two rings around it, and a sweep-gradient
 * sector that rotates while scanning is active. start() launches a background thread that posts a
 * UI-thread task every 20 ms. Each task advances the angle, rebuilds the rotation matrix and
 * invalidates the view. onDraw applies that matrix only while threadFlag is set. stop() clears the
 * flags and redraws, which ends the loop and hides the sector. All sizes scale from the measured
 * width.
 */
package sharedata.mobiletransfer.copyfile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class ScanView extends View {
	private static final String TAG = "ScanView";
	// 设置一个标志位:用于控制绘画woring 线程的启动与停止
	private boolean threadFlag = false;
	private boolean start = false;
	private ScanThread mThread;
	private Matrix matrix;
	private Paint sectorPaint; // 扇形画笔
	private Paint circlePaint;
	private int angle = 0;
	/**
	 * Measured width, used as the side of the square area behind every center and radius, even
	 * when the height differs.
	 */
	private int viewSize;
	private int mMinSize = 100;

	public ScanView(Context context) {
		this(context, null);
	}

	public ScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (specModeWidth == MeasureSpec.EXACTLY)// match_parent , accurate
		{
			w = specSizeWidth;
		} else {
			// Falls back to 100 px, capped by the parent's limit under AT_MOST; for example,
			// AT_MOST 80 gives 80 and UNSPECIFIED gives 100.
			w = mMinSize;
			if (specModeWidth == MeasureSpec.AT_MOST)// wrap_content
			{
				w = Math.min(w, specSizeWidth);
			}
		}
		
		int h;
		int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (specModeHeight == MeasureSpec.EXACTLY)// match_parent , accurate
		{
			h = specSizeHeight;
		} else {
			h = mMinSize;
			if (specModeHeight == MeasureSpec.AT_MOST)// wrap_content
			{
				h = Math.min(h, specSizeHeight);
			}
		}
		
		viewSize = w;
		this.setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(viewSize / 10);
		circlePaint.setColor(Color.parseColor("#8b90da"));// 圆形颜色
		// viewSize / 10 is integer division before scaling, so a width of 105 gives a radius of 10
		// * 2.5 = 25, the same as a width of 100.
		canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 10 * 2.5f,
				circlePaint); // 画出圆
		circlePaint.setColor(Color.parseColor("#9d9ce8"));// 圆环颜色
		circlePaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 10 * 2.5f,
				circlePaint); // 画出圆环
		circlePaint.setColor(Color.parseColor("#9d9ce8"));// 圆环颜色
		circlePaint.setStyle(Paint.Style.STROKE);
		// Must follow setColor, which replaces the alpha; 163 of 255 leaves the outer ring about
		// two-thirds opaque.
		circlePaint.setAlpha(163);
		canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 10 * 3.5f,
				circlePaint); // 画出圆环


		// 绘制扇形
		sectorPaint = new Paint();
		sectorPaint.setAntiAlias(true);
		sectorPaint.setStyle(Paint.Style.STROKE);
		// A stroke 5 tenths wide on a circle of radius 1.5 tenths spreads 2.5 tenths to each side,
		// so a width of 100 paints a solid disc of radius 40.
		sectorPaint.setStrokeWidth(viewSize / 10 * 5);
		// Colors stay fully transparent over the first 87.5% of the turn, then fade to opaque over
		// the last 45 degrees, forming the visible sector.
		SweepGradient shader = new SweepGradient(viewSize / 2, viewSize / 2,
				new int[] { 0x00000000, 0x009d9ce8, 0xff9d9ce8 }, new float[] {
						0, 0.875f,
						1f });
		sectorPaint.setShader(shader);// 梯度
		if (threadFlag) {
			canvas.concat(matrix);
			canvas.drawCircle(viewSize / 2, viewSize / 2,
					viewSize / 10 * 1.5f, sectorPaint); // 画出圆
		}
	}

	public void start() {
		mThread = new ScanThread(this);
		// flags must be set before the thread runs, or its loop may exit at once
		threadFlag = true;
		start = true;
		mThread.start();
	}

	public void stop() {
		if (start) {
			threadFlag = false;
			start = false;
			invalidate();
		}
	}

	class ScanThread extends Thread {
		private ScanView view;

		public ScanThread(ScanView view) {
			this.view = view;
		}

		@Override
		public void run() {
			super.run();
			// The loop runs until stop() clears threadFlag, or a later start() replaces this
			// thread; after that, posted updates stop and the next draw omits the sweep.
			while (threadFlag && view.mThread == this) {
				if (start) {
					view.post(new Runnable() {
						public void run() {
							// Steps of 2 degrees land exactly on 360 and wrap, so one turn takes
							// 180 ticks, about 3.6 s at 20 ms each.
							angle += 2;
							if (angle == 360)
								angle = 0;
							matrix = new Matrix();
							matrix.setRotate(angle, viewSize / 2,
									viewSize / 2);
							view.invalidate();
						}
					});
					try {
						Thread.sleep(20); // 线程休眠20毫秒
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
