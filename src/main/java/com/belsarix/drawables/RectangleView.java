/*
 * Fills its whole area with a color parsed from a string. The string comes from the rectColor XML
 * attribute or from setRectColor, and gray is used when none is set.
 */
package com.belsarix.drawables;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belsarix.R;

public class RectangleView extends View {
	Paint rectPaint = new Paint();
	AttributeSet attributeSet;
	String color;


	/**
	 * Only the two-argument constructor reads color. Without one, draw paints gray, as
	 * setRectColor does for a missing color.
	 */
	public RectangleView(Context context) {
		super(context);
	}


	// Called when drawing the View.
	@Override
	public void draw(Canvas canvas) {
		int h = this.getHeight();
		int w = this.getWidth();

		// Color.parseColor accepts strings such as "#RRGGBB" and some color names such as "gray".
		// Anything else throws IllegalArgumentException here, during drawing.
		rectPaint.setColor(Color.parseColor(this.color == null ? "gray" : this.color));
		rectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRect(0, 0, w, h, rectPaint);

		// The fill is drawn before super.draw, so any background or content the view draws lands
		// on top of it.
		super.draw(canvas);
	}

	public RectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attributeSet = attrs;
		TypedArray attributesArray = context.getTheme()
										.obtainStyledAttributes(attrs, R.styleable.RectangleView, 0, 0);
		this.color = attributesArray.getString(R.styleable.RectangleView_rectColor);
		attributesArray.recycle();
	}


	public RectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	public void setRectColor(String color) {
		if (color == null || color.isEmpty()) {
			// An empty string is treated like null here. A missing attribute in the constructor is
			// left as null and only becomes gray at draw time.
			color = "gray";
		}
		this.color = color;
		invalidate();
		requestLayout();
	}
}
