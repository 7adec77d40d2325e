/*
 * Value and angle convert linearly in both directions. onDraw turns the value into a pointer
 * angle. onTouchEvent turns the touch angle back into a value rounded to a tenth, and it redraws
 * and notifies the listener only when the value changes. The setters only store fields, so a
 * caller that changes the range or value must invalidate the view to redraw it.
 */
package com.obsarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 音量旋钮：指针在 -135°..135°（0° 朝上）间指向当前值，拖动时按触点角度取值
 */
public class RotatView extends View {
	private static final float SWEEP = 135f;
	private float minValue = -40f;
	private float maxValue = 0f;
	private float value = 0f;
	private MyValueChanged myValueChanged;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface MyValueChanged {
		void OnMyValueChanged(View v);
	}

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setOnMyValueChanged(MyValueChanged myValueChanged) {
		this.myValueChanged = myValueChanged;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.9f;
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		// For the range -40..0, value -20 gives (0.5*2 - 1)*135 = 0, pointing straight up; value 0
		// gives 135.
		double angle = Math.toRadians(((value - minValue) / (maxValue - minValue) * 2 - 1) * SWEEP);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(r / 8);
		// Screen y grows downward, so the end point subtracts the cosine.
		canvas.drawLine(cx, cy, cx + (float) (Math.sin(angle) * r * 0.8), cy - (float) (Math.cos(angle) * r * 0.8), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// atan2 of the offset to the right and the offset upward gives degrees clockwise from
			// up; a touch at the right middle gives 90.
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			angle = Math.max(-SWEEP, Math.min(SWEEP, angle));
			// At 90 degrees in the range -40..0: -40 + 225/270*40 = -6.667, rounded to -6.7.
			float v = Math.round((minValue + (angle + SWEEP) / (2 * SWEEP) * (maxValue - minValue)) * 10) / 10f;
			if (v != value) {
				value = v;
				invalidate();
				if (myValueChanged != null) {
					myValueChanged.OnMyValueChanged(this);
				}
			}
		}
		// Consuming every event, including the down, keeps move events coming to this view.
		return true;
	}
}
