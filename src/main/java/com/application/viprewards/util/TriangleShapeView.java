package com.application.viprewards.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A corner banner: a triangle over the view's top-left half, filled with its colour, with its
 * text along the slanted edge.
 */
public class TriangleShapeView extends View {

	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private String text = "Show to Merchant";

	public TriangleShapeView(Context context) {
		super(context);
		init();
	}

	public TriangleShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		fill.setColor(Color.parseColor("#D32F2F"));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
	}

	/**
	 * The colour as text, such as "#00157F".
	 */
	public void setBackgroundColor(String hexColor) {
		fill.setColor(Color.parseColor(hexColor));
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(w, 0);
		path.lineTo(0, h);
		path.close();
		canvas.drawPath(path, fill);
		if (text == null) {
			return;
		}
		// The text runs parallel to the slanted edge, through the middle of the triangle, and
		// shrinks to fit half of that edge.
		float edge = (float) Math.hypot(w, h);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		float width = textPaint.measureText(text);
		if (width > edge / 2) {
			textPaint.setTextSize(textPaint.getTextSize() * edge / 2 / width);
		}
		canvas.save();
		canvas.translate(w / 4f, h / 4f);
		canvas.rotate((float) -Math.toDegrees(Math.atan2(h, w)));
		canvas.drawText(text, 0, textPaint.getTextSize() / 3, textPaint);
		canvas.restore();
	}
}
