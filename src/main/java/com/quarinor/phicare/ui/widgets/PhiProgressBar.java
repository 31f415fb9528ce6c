package com.quarinor.phicare.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.phicare.R;

public class PhiProgressBar extends View {

	public static final String TAG = "PhiProgressBar";

	/*圈圈宽度*/
	private float borderWidth = 23;

	/*当前所在的进度条*/
	private float currentNumber;

	/*数字文字大小*/
	private float numberTextSize = 37;

	/*显示的数字文本*/
	private String stepNumber = "0";

	/*总目标*/
	private float totalNumber = 1;

	/*圆心起始位置*/
	private float startAngle = 135;

	/*角度总长度*/
	private float angleLength = 270;

	/*当前角度长度*/
	private float currentAngleLength = 0;

	/*动画长度*/
	private int animationLength = 3000;

	private ValueAnimator progressAnimator;

	/**
	 * Empty constructor
	 * @param context
	 */
	public PhiProgressBar(Context context) {
		super(context);
	}

	/**
	 * Ctor with attributes
	 * @param context
	 * @param attrs
	 */
	public PhiProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ctor with attributes and styles
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PhiProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Draw progress view with animation of red areas.
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The circle is sized from the width only, while the text is centred using the height.
		int viewSize = getWidth() / 2;
		float offset = 0;
		float mRadius = viewSize;
		// The rect is inset by the stroke width because the stroke is centred on the arc path.
		RectF mRectF = new RectF(offset + borderWidth, borderWidth,
				2 * mRadius - borderWidth, 2 * mRadius - borderWidth);
		// The background arc is drawn first so the red progress arc paints over it.
		drawArcYellow(canvas, mRectF);
		drawArcRed(canvas, mRectF);
		drawTextNumber(canvas, viewSize);
		drawTextStepString(canvas, viewSize);
	}

	/**
	 * Method to draw background arc with the progress background color
	 * @param canvas
	 * @param mRectF
	 */
	private void drawArcYellow(Canvas canvas, RectF mRectF) {
		Paint yellowP = new Paint();
		yellowP.setColor(getResources().getColor(R.color.progress_background));
		yellowP.setStrokeJoin(Paint.Join.ROUND);
		yellowP.setStrokeCap(Paint.Cap.ROUND);
		yellowP.setStyle(Paint.Style.STROKE);
		yellowP.setAntiAlias(true);
		yellowP.setStrokeWidth(borderWidth);
		// Angles run clockwise from 3 o'clock, so 135° through 405° leaves a 90° gap centred at
		// the bottom.
		canvas.drawArc(mRectF, startAngle, angleLength, false, yellowP);
	}

	/**
	 * Method to draw current progress arc with Red color
	 * @param canvas
	 * @param mRectF
	 */
	private void drawArcRed(Canvas canvas, RectF mRectF) {
		Paint p = new Paint();
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		p.setStrokeWidth(borderWidth);
		p.setColor(getResources().getColor(R.color.red));
		canvas.drawArc(mRectF, startAngle, currentAngleLength, false, p);
	}

	/**
	 * Method to draw text for current progress Percentage
	 * @param canvas
	 * @param viewSize
	 */
	private void drawTextNumber(Canvas canvas, float viewSize) {
		Paint mTextPaint = new Paint();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(numberTextSize);
		mTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		mTextPaint.setColor(getResources().getColor(R.color.white));

		Rect rect = new Rect();
		// Bounds come from the text left by the previous draw, before it is replaced below.
		mTextPaint.getTextBounds(stepNumber, 0, stepNumber.length(), rect);
		String str;
		// The int cast truncates, so 2 of 3 shows 66%. A total of zero gives Infinity or NaN,
		// which the cast turns into Integer.MAX_VALUE or 0.
		str = (int) (currentNumber * 100 / totalNumber) + "%";
		if (str != null) {
			stepNumber = str;
		}
		canvas.drawText(stepNumber, viewSize, getHeight() / 2 + (rect.height() / 2), mTextPaint);
	}

	/**
	 * Method to draw text for below percentage
	 * @param canvas
	 * @param viewSize
	 */
	private void drawTextStepString(Canvas canvas, float viewSize) {
		Paint tp = new Paint();
		tp.setTextSize(dipToPx(12));
		tp.setTextAlign(Paint.Align.CENTER);
		tp.setAntiAlias(true);
		tp.setColor(getResources().getColor(R.color.white));
		String text = getResources().getString(R.string.train_complete);
		Rect rect = new Rect();
		tp.getTextBounds(text, 0, text.length(), rect);
		// The label sits below the number, offset by the number's glyph height.
		canvas.drawText(text, viewSize, getHeight() / 2 + rect.height()
				+ getFontHeight(numberTextSize), tp);
	}

	/**
	 * MEthod to get Font Height
	 * @param fontSize
	 * @return
	 */
	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Rect rect = new Rect();
		paint.getTextBounds(stepNumber, 0, stepNumber.length(), rect);
		return rect.height();
	}

	/**
	 * Method to convert density-independent pixels to pixels
	 * @param dipValue
	 * @return
	 */
	private int dipToPx(float dipValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds half away from zero; 12 dp at density 2.625 gives 31.5 + 0.5 = 32 px.
		return (int) (dipValue * scale + 0.5f * (dipValue >= 0 ? 1 : -1));
	}

	/**
	 * Method to set current count in the progress view
	 * @param totalNumer
	 * @param currentCount
	 */
	public void setCurrentCount(float totalNumer, float currentCount) {
		this.stepNumber = "" + currentCount;
		this.currentNumber = currentCount;
		this.totalNumber = totalNumer;
		// 9 has one digit, so the number text is always set to 45 dp here.
		setTextSize(9);
		// Only the arc is clamped; the percentage text uses the unclamped count, so 150 of 100
		// shows 150% with a full 270° arc.
		if (currentCount > totalNumer) {
			currentCount = totalNumer;
		}
        // The sweep is a share of 270°; 50 of 200 gives 0.25 * 270 = 67.5°.
        setAnimation(0, (currentCount/totalNumer)* angleLength, animationLength);
	}

	/**
	 *Method to set animation of current progress arc
	 * @param start
	 * @param end
	 * @param length
	 */
	private void setAnimation(float start, float end, int length) {
		// A running animation stops, so that only the newest one writes the sweep.
		if (progressAnimator != null) {
			progressAnimator.cancel();
		}
		ValueAnimator animator = ValueAnimator.ofFloat(start, end);
		progressAnimator = animator;
		animator.setDuration(length);
		animator.setTarget(currentAngleLength);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame stores the new sweep and redraws.
				currentAngleLength = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
        animator.start();
	}

	/**
	 * Method to set Percentage Text size - Number Text
	 * @param currentCount
	 */
	public void setTextSize(int currentCount) {
		int len = String.valueOf(currentCount).length();
		if (len <= 4) {
			numberTextSize = dipToPx(45);
		} else if (len > 4 && len <= 6) {
			numberTextSize = dipToPx(35);
		} else if (len > 6 && len <= 8) {
			numberTextSize = dipToPx(25);
		} else if (len > 8) {
			numberTextSize = dipToPx(20);
		}
	}
}
