package com.lorrivia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small on/off switch: a rounded track with a round knob, drawn in onDraw. The knob sits on the
 * right on a green track when on, on the left on a grey track when off.
 */
public class SwitchView extends View {

    public interface OnCheckedChangeListener {
        /**
         * Asked before a tap changes the state; true keeps the state as it is.
         */
        boolean onSwitchStateChangeBeforeByTouch();

        /**
         * Called after a tap changed the state.
         */
        void onSwitchStateChange(boolean isOn);
    }

    private static final int COLOR_TRACK_ON = Color.parseColor("#04B56B");
    private static final int COLOR_TRACK_OFF = Color.parseColor("#DCDFE6");
    private static final int COLOR_KNOB = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Sets the state without asking or telling the listener.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (mListener != null && mListener.onSwitchStateChangeBeforeByTouch()) {
            return true;
        }
        mChecked = !mChecked;
        invalidate();
        if (mListener != null) {
            mListener.onSwitchStateChange(mChecked);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets 44dp x 24dp.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (24 * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2;
        mTrack.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        mPaint.setColor(mChecked ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        float inset = height / 12;
        float knobRadius = radius - inset;
        float cx = mChecked ? mTrack.right - radius : mTrack.left + radius;
        mPaint.setColor(COLOR_KNOB);
        canvas.drawCircle(cx, mTrack.centerY(), knobRadius, mPaint);
    }
}
