/*
 * Round connect button that doubles as the spinner. setLoading swaps the background, the rotating
 * or stopped drawable and the label, and onDraw paints that label centred before the bar draws on
 * top of it.
 */
package com.obsarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.obsarel.common.DisplayUtil;
import com.obsarel.da500.R;

public class MyProgressBar extends ProgressBar {

	/**
	 * Read by ConnectActivity to decide what a tap does.
	 */
	private boolean Loading = true;
	/**
	 * Default label until the first setLoading call replaces it with a string resource.
	 */
	private String _text="连接设备";
	private Paint paint = new Paint();

	public boolean isLoading() {
		return Loading;
	}

	public void setLoading(boolean loading) {
		Loading = loading;
		if (loading) {
			this.setBackgroundResource(R.drawable.circlebtn_pressed);
			Drawable drawable = getContext().getResources().getDrawable(
					R.drawable.rotate_loading);
			// Only the loading branch sets indeterminate mode; the idle branch changes the
			// drawable and leaves that mode as it was.
			this.setIndeterminate(true);
			this.setIndeterminateDrawable(drawable);
			this.setProgressDrawable(drawable);
			_text= this.getResources().getString(R.string.ConnectingText);
		}

		else {
			this.setBackgroundResource(R.drawable.circlebtn_normal);
			Drawable drawable = getContext().getResources().getDrawable(
					R.drawable.rotate_stop);
			this.setIndeterminateDrawable(drawable);
			this.setProgressDrawable(drawable);
			_text= this.getResources().getString(R.string.ConnectText);
		}
	}

	/**
	 * Starts in the loading look to match Loading=true, but the label stays at its default until
	 * setLoading is called.
	 */
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable drawable = getContext().getResources().getDrawable(
				R.drawable.rotate_loading);
		this.setIndeterminateDrawable(drawable);
		setBackgroundResource(R.drawable.circlebtn_pressed);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);// 画笔为抗锯齿
		paint.setStrokeWidth(3);
		int textSize = DisplayUtil.dip2px(getContext(), 23);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		Rect rect = new Rect();
		// 测量字符串宽度
		paint.getTextBounds(_text, 0, _text.length(), rect);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Centres the text box vertically. For example, height 200, top -30 and bottom 8 give
		// (200-8-30)/2+30 = 111 as the baseline; x is half the width minus half the measured text
		// width.
		int baseline = (this.getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		canvas.drawText(_text, this.getMeasuredWidth()
				/ 2 - rect.width() / 2, baseline,
				paint);
		// The text is drawn first, so the progress drawable is painted over it.
		super.onDraw(canvas);
	}

	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
	}


}
