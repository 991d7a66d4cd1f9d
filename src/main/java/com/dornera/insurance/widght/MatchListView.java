/*
 * A ListView that measures to the full height of all its rows, so an enclosing ScrollView does the
 * scrolling.
 */
package com.dornera.insurance.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for use inside a ScrollView.
 */
public class MatchListView extends ListView {

    public MatchListView(Context context) {
        super(context);
    }

    public MatchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets ListView measure every row; the shift by two keeps the
        // value inside the spec's size bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
