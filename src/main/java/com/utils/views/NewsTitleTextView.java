/*
 * Both lines are off by default. They are painted after the text, so they sit on top of it, using
 * one shared Paint whose colour is switched before each line. Each setter stores its value and
 * calls invalidate, so the next onDraw shows the change.
 */
package com.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tab title that can draw a line along its bottom edge and a divider along its right edge.
 */
public class NewsTitleTextView extends TextView {
	private final Paint paint = new Paint();
	private boolean horizontalLine;
	private int horizontalLineColor;
	private boolean verticalLine;
	private int verticalLineColor;

	public NewsTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsHorizontaline(boolean show) {
		horizontalLine = show;
		invalidate();
	}

	public void setHorizontalineColor(int color) {
		horizontalLineColor = color;
		invalidate();
	}

	public void setIsVerticalLine(boolean show) {
		verticalLine = show;
		invalidate();
	}

	public void setVerticalLineColor(int color) {
		verticalLineColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		if (horizontalLine) {
			paint.setColor(horizontalLineColor);
			// Draws a band 3dp high at the bottom. At density 2 on a 48px view it spans y 42 to
			// 48.
			canvas.drawRect(0, getHeight() - 3 * density, getWidth(), getHeight(), paint);
		}
		if (verticalLine) {
			paint.setColor(verticalLineColor);
			// Draws a divider 1dp wide over the middle half of the height, for example y 12 to 36
			// on a 48px view.
			canvas.drawRect(getWidth() - density, getHeight() / 4f, getWidth(), getHeight() * 3 / 4f, paint);
		}
	}
}
