/*
 * A text view that can briefly swap its text for a red rounded banner showing an error message,
 * fading it in, holding it, fading it out and then restoring the text. showError stores the
 * message, blanks the text, disables clicks and starts redraws; onDraw moves alpha by alphaStep on
 * each frame and reschedules itself every 20 ms while fading. When alpha passes 255 it holds for
 * 1500 ms until hideTipRunnable reverses the step, and a touch during the hold swaps that fade for
 * a reset 100 ms later. originalText, captured in setText, is what both resetTip and the end of
 * the fade-out restore.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velsavik.sdk.util.DensityUtils;

public class TipsTextView extends AppCompatTextView {
	/**
	 * Opacity of the banner and its text, kept within 0 to 255.
	 */
	private int alpha;
	/**
	 * Per-frame change in alpha: +20 fading in, 0 holding, -20 fading out.
	 */
	private int alphaStep = 20;
	private String tipText;
	private CharSequence originalText;

	private Runnable invalidateRunnable = new Runnable() {
		public void run() {
			postInvalidate();
		}
	};

	private Runnable hideTipRunnable = new Runnable() {
		public void run() {
			alphaStep = -20;
			postInvalidate();
		};
	};

	public TipsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TipsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TipsTextView(Context context) {
		super(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Calls to super.setText inside this class bypass this override, so originalText keeps the
		// caller's text rather than the blank used while a tip shows.
		originalText = text;
		setTag("122454124");
		super.setText(text, type);
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tipText != null) {
			// From 0, alpha climbs 20, 40, ... 240, then 260 clamps to 255; fading out goes 255,
			// 235, ... 15, then -5 clamps to 0.
			alpha += alphaStep;

			if (alpha > 255) {
				alpha = 255;
				alphaStep = 0;
				postDelayed(hideTipRunnable, 1500);
			} else if (alpha < 0) {
				alpha = 0;
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.argb(alpha, 255, 0, 0));
			RectF area = new RectF();
			area.left = 0;
			area.top = 0;
			area.right = getWidth();
			area.bottom = getHeight();
			int r = DensityUtils.dpToPx(getContext(), 6.0F);
			canvas.drawRoundRect(area, r, r, paint);

			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			paint.setStrokeWidth(3);
			float textSize = getTextSize();
			paint.setTextSize(textSize);

			// 获取直到字符串能够显示完全
			while (paint.measureText(tipText) > getWidth() - 20) {
				textSize = textSize - 1;
				paint.setTextSize(textSize);
			}
			paint.setColor(Color.argb(alpha, 255, 255, 255));
			paint.setStyle(Paint.Style.FILL);
			Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			// Centers the text vertically; with height 100, top -30 and bottom 8, baseline is (100
			// - 8 + 30) / 2 = 61.
			int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(tipText, rect.centerX(), baseline, paint);

			// While fading, a redraw is queued every 20 ms; at 255 with step 0 nothing is queued
			// because hideTipRunnable resumes the cycle; reaching 0 ends the tip and restores the
			// text.
			if (alpha != 255 || alphaStep != 0) {
				if (alpha < 255 && alpha > 0) {
					postDelayed(invalidateRunnable, 20);
				} else if (alpha != 255) {
					tipText = null;
					alpha = 0;
					alphaStep = 20;
					setClickable(true);
					super.setText(originalText, BufferType.NORMAL);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tipText != null) {
			// Cancels the pending fade-out and clears the tip at once 100 ms later instead.
			if (removeCallbacks(hideTipRunnable)) {
				postDelayed(new Runnable() {
					public void run() {
						resetTip();
					};
				}, 100);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Restores the original text immediately with no fade-out and makes the view clickable again.
	 */
	public void resetTip() {
		tipText = null;
		alpha = 0;
		alphaStep = 20;
		postInvalidate();
		setClickable(true);
		super.setText(originalText, BufferType.NORMAL);
	}

	/**
	 * Calling this while a tip is showing swaps in the new message and continues from the current
	 * alpha.
	 */
	public void showError(String s) {
		tipText = s;
		super.setText("", BufferType.NORMAL);
		setClickable(false);
		postDelayed(invalidateRunnable, 20);
	}
}
