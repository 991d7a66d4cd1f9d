/*
 * Draws 27 index letters in equal horizontal bands and maps the height of a touch to one of those
 * bands. dispatchTouchEvent drives everything: it updates chosenIndex, repaints, and notifies the
 * listener and the dialog only when the band changes. It clears all of this on lift or cancel.
 * onDraw reads chosenIndex to draw the chosen letter in blue and bold.
 */
package com.dornera.insurance.util.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dornera.insurance.R;

/**
 * The letter bar beside a contact list: A to Z and "#", one above the other. Touching or sliding
 * over it reports the letter under the finger to the listener and shows that letter in the given
 * TextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no letter is chosen; otherwise it is the highlighted index into LETTERS, from 0 to
     * 26.
     */
    private int chosenIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp is converted to pixels with the display metrics, so the letters follow the user's
        // font-size setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice; a 540px-high view gives 540 / 27 = 20px per letter.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            if (i == chosenIndex) {
                paint.setColor(getResources().getColor(R.color.widget_blue));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(getResources().getColor(R.color.widget_text_grey));
                paint.setTypeface(Typeface.DEFAULT);
            }
            // Centres the text in its slice. ascent is negative, so subtracting half of descent
            // plus ascent moves the baseline down by half the text height. The centre of slice 2
            // at 20px per slice is 50px.
            float baseline = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Truncating maps y to a slice: y = 105 on a 540px view gives 105 / 540 × 27 = 5.25, which
        // is index 5, "F". Results outside 0 to 26 are rejected below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // On lift or cancel the tint, the highlight and the dialog all reset, and no letter is
        // reported.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            chosenIndex = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        setBackgroundColor(getResources().getColor(R.color.widget_sidebar_touched));
        // The listener fires only when the finger enters a new slice, not on every move within the
        // same one.
        if (index != chosenIndex && index >= 0 && index < LETTERS.length) {
            chosenIndex = index;
            invalidate();
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        // Returning true consumes every event, including the first DOWN, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }
}
