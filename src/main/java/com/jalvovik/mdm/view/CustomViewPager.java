package com.jalvovik.mdm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} whose swiping between pages can be switched off; pages can still be changed
 * from code with setCurrentItem.
 */
public class CustomViewPager extends ViewPager {
    private boolean swipeable = true;

    /**
     * @param context the context
     */
    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * Used when the pager is inflated from a layout.
     *
     * @param context the context
     * @param attrs   the layout attributes
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param swipeable false to ignore swipes between pages
     */
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeable && super.onInterceptTouchEvent(ev);
    }
}
