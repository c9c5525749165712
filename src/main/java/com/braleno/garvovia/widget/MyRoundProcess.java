/*
 * Circular progress ring for a value from 0 to 100. Colours and text size come from styled
 * attributes, and paints are rebuilt on each layout. onDraw paints a full background ring with a
 * progress arc over it, starting at the top and running clockwise. animateTo drives the value from
 * 0 to a target through setProgress, and a click replays the animation to the last positive
 * target.
 */
package com.braleno.garvovia.widget;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melsalio.jiazhan100.R;

/*
 * 百分比显示条
 */
public class MyRoundProcess extends View
{
	private static final String TAG = "MyRoundProcess";
	private Paint ringPaint , textPaint;
	float textSize;
	private int width, height;
	private float progress = 0;
	@SuppressWarnings("unused")
	private final float maxProgress =100;
	private float strokeWidth=20;
	private float targetProgress=-1;
	private ValueAnimator animator;

	//color
	int normalColor, progressColor;
	int textColor;

	public MyRoundProcess(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs, defStyleAttr);
		setupClick();
	}

	public MyRoundProcess(Context context) {
		this(context, null);
	}

	public MyRoundProcess(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray arr = null;
		try {
			// Attributes are read by position 0 to 3, so the styleable order must match normal
			// colour, progress colour, text colour, text size; each has its own default.
			arr = context.obtainStyledAttributes(attrs, R.styleable.MyRoundProcess);
			normalColor = arr.getColor(0, getResources().getColor(android.R.color.darker_gray));
			progressColor = arr.getColor(1, getResources().getColor(android.R.color.holo_red_dark));
			textColor = arr.getColor(2, getResources().getColor(android.R.color.holo_blue_dark));
			textSize = arr.getDimension(3, 22.0f);
		}finally {
			arr.recycle();
		}
	}

	private void setupClick() {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				restartAnimation();
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = getMeasuredWidth();
		height = getMeasuredHeight();

		// Paints are created here, after measurement, so onDraw relies on a layout pass having
		// run; the stroke is reset to 5 px each time.
		initStrokeWidth();
		initRingPaint();
		initTextPaint();
	}

	private void initStrokeWidth() {
		strokeWidth = 5.0f;
	}

	private void initRingPaint() {
		ringPaint = new Paint();

		ringPaint.setAntiAlias(true);
		ringPaint.setColor(normalColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
	}

	private void initTextPaint() {
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//画最外圈
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(normalColor);
		// The radius is half the width minus half the stroke, so the stroke stays inside the view;
		// width is used for both axes, so a square view gives a round ring.
		canvas.drawCircle(width / 2f, height / 2f, width / 2f - strokeWidth / 2f, ringPaint);

		ringPaint.setDither(true);
		ringPaint.setStrokeJoin(Paint.Join.BEVEL);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		ringPaint.setStrokeWidth(strokeWidth);

		//画中间的圈圈
		ringPaint.setColor(progressColor);

		//画进度
		RectF r = new RectF();
		r.left = strokeWidth / 2f + 0;
		r.top = strokeWidth / 2f + 0;
		r.right = width - strokeWidth / 2f;
		r.bottom = height - strokeWidth / 2f;

		// Progress is a percentage: 25 gives a 90 degree sweep from -90, the top, clockwise to the
		// right side; 100 or more draws the full ring.
		float sweep = 360 * (progress / 100);
		canvas.drawArc(r, -90, sweep, false, ringPaint);
	}

	/**
	 * 重新开始
	 */
	private void restartAnimation() {
		// Replays only after animateTo has set a positive target; targetProgress starts at -1.
		if (targetProgress > 0) {
			cancelAnimation();
			setProgress(0);
			animateTo(targetProgress);
		}
	}

	/**
	 * 设置0-100的进度
	 */
	public void setProgress(float p) {
		progress = p;
		// postInvalidate lets the animator or another thread call this, and the redraw runs on the
		// UI thread.
		this.postInvalidate();
	}

	/**
	 * 从0动画到目标进度，每单位进度33毫秒
	 */
	public void animateTo(float target) {
		cancelAnimation();
		this.targetProgress = target;
		animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, target);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float p = (float) animation.getAnimatedValue();
				setProgress(p);
			}
		});
		// 33 ms per unit, so a target of 60 runs 1980 ms; a negative target makes setDuration
		// throw IllegalArgumentException.
		animator.setDuration((long) (33 * target));
		animator.start();
	}

	/**
	 * 取消动画
	 */
	public void cancelAnimation() {
		// Cancelling leaves the ring at the last animated value.
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
	}
}
