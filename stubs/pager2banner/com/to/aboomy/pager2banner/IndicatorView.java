/* Stand-in for the pager2banner library's IndicatorView (replaces com.to.aboomy:pager2banner, which is not served here): one dot per banner page, the current one in the selector colour and size; sizes are in dp. */
package com.to.aboomy.pager2banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

public class IndicatorView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int color;
	private int selectorColor;
	private float radius;
	private float selectedRadius;
	private float ratio = 1F;
	private float selectedRatio = 1F;
	private float spacing;
	private int style;
	private int count;
	private int current;

	public IndicatorView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	public IndicatorView setIndicatorColor(int color) {
		this.color = color;
		invalidate();
		return this;
	}

	public IndicatorView setIndicatorSelectorColor(int color) {
		this.selectorColor = color;
		invalidate();
		return this;
	}

	public IndicatorView setIndicatorRadius(float radius) {
		this.radius = radius * density;
		requestLayout();
		return this;
	}

	public IndicatorView setIndicatorSelectedRadius(float radius) {
		this.selectedRadius = radius * density;
		requestLayout();
		return this;
	}

	/**
	 * Width of a dot as a multiple of its height, used by style 3.
	 */
	public IndicatorView setIndicatorRatio(float ratio) {
		this.ratio = ratio;
		requestLayout();
		return this;
	}

	public IndicatorView setIndicatorSelectedRatio(float ratio) {
		this.selectedRatio = ratio;
		requestLayout();
		return this;
	}

	public IndicatorView setIndicatorSpacing(float spacing) {
		this.spacing = spacing * density;
		requestLayout();
		return this;
	}

	/**
	 * Style 3 draws rounded bars whose widths follow the ratios; any other style draws round dots.
	 */
	public IndicatorView setIndicatorStyle(int style) {
		this.style = style;
		requestLayout();
		return this;
	}

	/**
	 * The layout params the Banner places this view with.
	 */
	public IndicatorView setParams(RelativeLayout.LayoutParams params) {
		setLayoutParams(params);
		return this;
	}

	void setCount(int count, int current) {
		this.count = count;
		this.current = current;
		requestLayout();
		invalidate();
	}

	void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	private float dotWidth(boolean selected) {
		float r = selected ? selectedRadius : radius;
		return 2 * r * (style == 3 ? (selected ? selectedRatio : ratio) : 1F);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int i = 0; i < count; i++) {
			width += dotWidth(i == current) + (i > 0 ? spacing : 0);
		}
		int height = (int) Math.ceil(2 * Math.max(radius, selectedRadius));
		setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getPaddingLeft();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2F;
		for (int i = 0; i < count; i++) {
			boolean selected = i == current;
			float r = selected ? selectedRadius : radius;
			float width = dotWidth(selected);
			paint.setColor(selected ? selectorColor : color);
			canvas.drawRoundRect(x, centerY - r, x + width, centerY + r, r, r, paint);
			x += width + spacing;
		}
	}
}
