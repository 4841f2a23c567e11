/*
 * ViewPager whose swiping can be switched off: while pagingEnabled is false it neither intercepts
 * nor handles touch events, and setPagingEnabled changes this at any time.
 */
package com.pelrelio.familychatkid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled;

    /**
     * Paging starts enabled.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    /**
     * Returning false leaves touches with the child views instead of starting a page drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (this.pagingEnabled) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returning false marks the event as unhandled, so swipes do not move between pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (this.pagingEnabled) {
                return super.onTouchEvent(ev);
            }
        } catch (Exception e) {

        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        try {
            this.pagingEnabled = enabled;
        } catch (Exception e) {

        }
    }
}
