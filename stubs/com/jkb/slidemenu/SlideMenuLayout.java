/*
 * Stand-in for the SlideMenuLayout library, which no registry serves: the content (first child)
 * and a menu (second child) that slides in over it from the left (slide mode 1001) or the right
 * (1002), leaving slidePadding pixels of the content uncovered.
 */
package com.jkb.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlideMenuLayout extends FrameLayout {

    public static final int SLIDE_MODE_LEFT = 1001;
    public static final int SLIDE_MODE_RIGHT = 1002;

    private int slideMode = SLIDE_MODE_RIGHT;
    private int slidePadding = 0;
    private boolean contentToggle = false;
    private boolean open = false;

    public SlideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menu().setVisibility(GONE);
    }

    private View menu() {
        return getChildAt(1);
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
        requestLayout();
    }

    public void setSlidePadding(int slidePadding) {
        this.slidePadding = slidePadding;
        requestLayout();
    }

    /**
     * When true, a tap on the uncovered content closes an open menu.
     */
    public void setContentToggle(boolean contentToggle) {
        this.contentToggle = contentToggle;
    }

    /**
     * This stand-in opens the menu only through the toggle calls, never by dragging.
     */
    public void setAllowTogging(boolean allowTogging) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = (LayoutParams) menu().getLayoutParams();
        lp.width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - slidePadding);
        lp.height = LayoutParams.MATCH_PARENT;
        lp.gravity = slideMode == SLIDE_MODE_LEFT ? Gravity.LEFT : Gravity.RIGHT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (open && contentToggle && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View m = menu();
            if (ev.getX() < m.getLeft() || ev.getX() > m.getRight()) {
                setOpen(false);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void setOpen(boolean open) {
        this.open = open;
        menu().setVisibility(open ? VISIBLE : GONE);
    }

    public void toggleLeftSlide() {
        if (slideMode == SLIDE_MODE_LEFT) setOpen(!open);
    }

    public void toggleRightSlide() {
        if (slideMode == SLIDE_MODE_RIGHT) setOpen(!open);
    }

    public void closeLeftSlide() {
        if (slideMode == SLIDE_MODE_LEFT) setOpen(false);
    }

    public void closeRightSlide() {
        if (slideMode == SLIDE_MODE_RIGHT) setOpen(false);
    }

    public boolean isLeftSlideOpen() {
        return open && slideMode == SLIDE_MODE_LEFT;
    }

    public boolean isRightSlideOpen() {
        return open && slideMode == SLIDE_MODE_RIGHT;
    }
}
