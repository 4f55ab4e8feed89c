/*
 * Detects a horizontal swipe over a row from the down and up touch events and reports it through
 * OnRemoveListener; the list removes nothing itself. animateRemove reads the direction saved by
 * the last detected swipe, so it belongs after onRemove. When its slide ends, the caller's
 * listener runs before the adapter is refreshed.
 */
package com.sybenia.gesturelock.c;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows are swiped left or right to remove them.
 */
public class SwipeListView extends ListView {
    public interface OnRemoveListener {
        void onRemove(int position, SwipeDirection direction);
    }

    public enum SwipeDirection {
        LEFT, RIGHT
    }

    // Horizontal travel in pixels past which a swipe removes the row
    private int threshold = 100;
    private OnRemoveListener removeListener;
    private SwipeDirection direction = SwipeDirection.RIGHT;
    private float downX, downY;
    /**
     * Row under the finger at ACTION_DOWN; INVALID_POSITION when the touch began outside any row,
     * and then the up event is ignored.
     */
    private int downPosition = INVALID_POSITION;

    public SwipeListView(Context context) {
        super(context);
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
        } else if (event.getAction() == MotionEvent.ACTION_UP && removeListener != null && downPosition != INVALID_POSITION) {
            float deltaX = event.getX() - downX;
            // The move must exceed threshold pixels sideways and be more horizontal than vertical:
            // dx -150 with dy 40 is a left swipe, while dx 120 with dy 130 is not.
            if (Math.abs(deltaX) > threshold && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
                direction = deltaX < 0 ? SwipeDirection.LEFT : SwipeDirection.RIGHT;
                // Reports the row where the touch began, not where it ended.
                removeListener.onRemove(downPosition, direction);
            }
        }
        // Every event still goes to ListView, so scrolling and item clicks keep working.
        return super.onTouchEvent(event);
    }

    /**
     * Slides the row out the way it was swiped, then hands over to the listener and refreshes the
     * list.
     */
    public void animateRemove(int position, final Animation.AnimationListener listener) {
        // Children are indexed from the first visible row, so a position scrolled off screen gives
        // null here.
        View row = getChildAt(position - getFirstVisiblePosition());
        // Slides one full list width, to the left or right according to the last swipe.
        Animation slide = new TranslateAnimation(0, direction == SwipeDirection.LEFT ? -getWidth() : getWidth(), 0, 0);
        slide.setDuration(250);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                listener.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The caller's listener runs first, so it can change the data before the adapter
                // is told to redraw.
                listener.onAnimationEnd(animation);
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        });
        row.startAnimation(slide);
    }
}
