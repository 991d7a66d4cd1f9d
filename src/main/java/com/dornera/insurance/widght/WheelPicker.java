/*
 * Draws a vertical list of strings around a middle row and turns touches into selection changes.
 * data and selectedPosition are the core state: onDraw paints the rows around selectedPosition,
 * and each touch change goes through select, which wraps or clamps through toPosition and notifies
 * the listener only when the row changes. setSelectedItemPosition and setData change the selection
 * without notifying. Height is visibleItemCount rows unless the parent's spec says otherwise.
 */
package com.dornera.insurance.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dornera.insurance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text rows: the selected row sits in the middle between two lines. Dragging up or
 * down moves the selection one row for each row height dragged; a tap on a row above or below the
 * middle selects that row. A cyclic wheel runs from the last row back to the first.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, int position);
    }

    private final List<String> data = new ArrayList<>();
    /**
     * Set through toPosition, so it stays within data, and 0 while data is empty.
     */
    private int selectedPosition;
    private boolean cyclic;
    private int visibleItemCount = 5;
    /**
     * Row height, 40dp converted to pixels once; drawing, measuring and touch math all step by it.
     */
    private final int itemHeight;
    private final int touchSlop;
    private final Paint textPaint;
    private final Paint selectedPaint;
    private final Paint linePaint;
    /**
     * downY, downPosition and moved hold the gesture since ACTION_DOWN, so a drag is measured from
     * where it began, not step by step.
     */
    private float downY;
    private int downPosition;
    private boolean moved;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.widget_text_grey));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        selectedPaint = new Paint(textPaint);
        selectedPaint.setColor(getResources().getColor(R.color.widget_text_dark));
        selectedPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                getResources().getDisplayMetrics()));
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.widget_line));
    }

    /**
     * Shows these rows and selects the first.
     */
    public void setData(List<String> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        selectedPosition = 0;
        invalidate();
    }

    /**
     * Returns the live list, not a copy; changing it skips invalidate and the selection clamping.
     */
    public List<String> getData() {
        return data;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * The wheel is as tall as this many rows.
     */
    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    /**
     * Selects a row without telling the listener.
     */
    public void setSelectedItemPosition(int position) {
        selectedPosition = toPosition(position);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Maps any row number to a valid one: cyclic wraps it, otherwise it is clamped to 0..size-1.
     * Empty data gives 0.
     */
    private int toPosition(int position) {
        int size = data.size();
        if (size == 0) {
            return 0;
        }
        if (cyclic) {
            // The second modulo is needed because Java's % keeps the sign: -1 with 12 rows gives
            // ((-1 % 12) + 12) % 12 = 11.
            return ((position % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, position));
    }

    private void select(int position) {
        int newPosition = toPosition(position);
        if (newPosition != selectedPosition) {
            selectedPosition = newPosition;
            invalidate();
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, selectedPosition);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an EXACTLY parent size win and caps the rows' height at an AT_MOST
        // size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(visibleItemCount * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // Two 1px lines at the selected row's top and bottom edges, drawn even when there is no
        // data.
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f + 1, linePaint);
        canvas.drawRect(0, centerY + itemHeight / 2f - 1, getWidth(), centerY + itemHeight / 2f, linePaint);
        int size = data.size();
        if (size == 0) {
            return;
        }
        // One row beyond half the visible count on each side, so rows partly shown at the edges
        // are drawn too: with 5 visible, k runs -3..3.
        int half = visibleItemCount / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int position = selectedPosition + k;
            // Without cycling, rows past either end stay blank; with it, toPosition wraps them, so
            // a list shorter than the drawn span repeats rows.
            if (!cyclic && (position < 0 || position >= size)) {
                continue;
            }
            Paint paint = k == 0 ? selectedPaint : textPaint;
            float rowCenterY = centerY + k * itemHeight;
            // Moves the baseline so the text's ascent-to-descent box is centred on the row.
            float baseline = rowCenterY - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(toPosition(position)), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Drags count from the selection at touch-down, so rows already moved in this
                // gesture are not added twice.
                downPosition = selectedPosition;
                moved = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up, which selects later rows.
                float dy = downY - event.getY();
                // Once past touch slop the gesture stays a drag, even if the finger returns near
                // its start.
                if (Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    // One row per itemHeight dragged, rounded: with 40dp rows, 50dp up selects one
                    // row after downPosition, 70dp selects two.
                    select(downPosition + Math.round(dy / itemHeight));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // The tap's offset from the middle in whole rows: a tap 1.2 rows below the
                    // centre gives 1 and selects the next row; a tap on the middle row gives 0 and
                    // changes nothing.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    if (rows != 0) {
                        select(selectedPosition + rows);
                    }
                    // Only taps count as clicks, so click listeners do not fire after a drag.
                    performClick();
                }
                return true;
            default:
                // ACTION_CANCEL and other actions go to View's handling; the gesture fields keep
                // their values until the next ACTION_DOWN.
                return super.onTouchEvent(event);
        }
    }
}
