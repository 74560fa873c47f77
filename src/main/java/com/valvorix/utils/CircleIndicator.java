/*
 * Shows one dot view per adapter page and recolours the dots whenever the pager reports a newly
 * selected page. setViewPager builds the dots, marks the pager's current page and registers the
 * shared listener. selectDot then repaints every dot, giving the primary colour to the selected
 * one and light grey to the rest.
 */
package com.valvorix.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.valvorix.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted.
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager viewPager;

    /**
     * Kept in a field so the same instance can be removed from the previous pager when
     * setViewPager is called again.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Builds the dots from the pager's adapter, which must be set first; an empty adapter gives no
     * dots.
     */
    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager first keeps its page changes from repainting these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // Dots are 8dp square with half that as margin on each side, so neighbouring dots sit 8dp
        // apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        selectDot(pager.getCurrentItem());
        pager.addOnPageChangeListener(pageChangeListener);
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // A position outside 0 to the dot count leaves every dot grey.
            dot.setColor(i == position ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : Color.LTGRAY);
            getChildAt(i).setBackground(dot);
        }
    }
}
