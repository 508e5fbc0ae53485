/*
 * Draws a filled circle with a short label centered in the view, taking the circle color and the
 * text from XML attributes or from the setters. The color is a string passed to Color.parseColor
 * and defaults to white; the text defaults to "A". draw writes these defaults back into the
 * fields, so once the view has drawn, the getters return them.
 */
package com.belsarix.drawables;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belsarix.R;

public class CircularTextView extends View {
	Paint circlePaint = new Paint();
	AttributeSet attributeSet;
	String color;
	String text;

	public CircularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attributeSet = attrs;
		TypedArray attributesArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.CircularTextView, 0, 0);
		color = attributesArray.getString(R.styleable.CircularTextView_circleColor);
		text = attributesArray.getString(R.styleable.CircularTextView_circleText);
		attributesArray.recycle();
	}


	// Called when drawing the View.
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Find the largest dimension and use half of that for
		// the circle radius.
		int h = this.getHeight();
		int w = this.getWidth();

		// The radius is half the larger side, and the circle is centered at (radius, radius). A
		// 100x60 view gives radius 50 centered at (50, 50).
		int diameter = (h > w ? h : w);
		int radius = diameter / 2;

		Rect bounds = new Rect();

		String col = this.color;
		if (col == null) {
			col = "#FFFFFF";
		}
		this.color = col;
		this.text = this.text == null ? "A" : this.text;

		circlePaint.setColor(Color.parseColor(col));
		circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(radius, radius, radius, circlePaint);

		// Draw the text centered in the view.
		circlePaint.setColor(Color.WHITE);
		// The same paint is reused for the label, so the label is white at 45 pixels whatever the
		// circle color.
		circlePaint.setTextSize(45);
		circlePaint.setTextAlign(Paint.Align.LEFT);

		circlePaint.getTextBounds(this.text, 0, this.text.length(), bounds);
		// Subtracting bounds.left and bounds.bottom offsets the glyph box from the draw origin, so
		// the center of the box lands on the center of the view.
		float x = w / 2.0f - bounds.width() / 2.0f - bounds.left;
		float y = h / 2.0f + bounds.height() / 2.0f - bounds.bottom;

		canvas.drawText(this.text, x, y, circlePaint);
	}


	public void setCircleColor(String color) {
		if (color == null){
			color = "#FFFFFF";
		}
		this.color = color;
		invalidate();
		requestLayout();
	}


	public void setText(String text) {
		this.text = text;
		invalidate();
		requestLayout();
	}


	public String getCircleColor() {
		return this.color;
	}


	public String getText() {
		return this.text;
	}
}
