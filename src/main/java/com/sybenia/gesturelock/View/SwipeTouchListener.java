/*
 * Turns touches on a view into swipe and long-press callbacks for subclasses to override.
 * ACTION_DOWN records the start point and posts a delayed message to LockHandler; ACTION_MOVE
 * fixes a direction once the finger passes the pixel threshold; ACTION_UP cancels the pending
 * message and, unless a long press already fired, calls a short or full swipe hook. The touch
 * fields and the handler both read and reset the shared direction and longPressed flags.
 */
package com.sybenia.gesturelock.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sybenia.gesturelock.R;

import java.lang.ref.WeakReference;

public class SwipeTouchListener implements View.OnTouchListener {

    private static final int LONG_PRESS_MESSAGE = 0x01;

    //Distance threshold before deciding swipe/longpress has occured in pixels
    private int threshold = 100;

    /**
     * Its no-argument Handler constructor binds to the Looper of the thread creating the listener,
     * so construction must happen on a thread with a Looper, such as the UI thread.
     */
    private final LockHandler handler = new LockHandler(this);

    private float startY = 0;
    /**
     * Used only on ACTION_UP to resolve the navi_height dimension in pixels.
     */
    private Context context;

    /**
     * Direction to indicate swipe direction - 0 - no direction - 1 - up - 2 -
     * right - 3 - left
     */
    private int direction = 0;

    // Long press flag
    private boolean longPressed;

    /**
     * Static with a weak reference, so a queued delayed message does not keep the listener alive;
     * if the listener is collected, the message is ignored.
     */
    private static class LockHandler extends Handler {
        private final WeakReference<SwipeTouchListener> listenerRef;

        public LockHandler(SwipeTouchListener listener) {
            listenerRef = new WeakReference<SwipeTouchListener>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            SwipeTouchListener listener = listenerRef.get();

            if (listener != null) {
                switch (msg.what) {
                    // Fires 500 ms after ACTION_DOWN; it acts only if a move has already set a
                    // direction, so holding still with no swipe does nothing and leaves
                    // longPressed false.
                    case SwipeTouchListener.LONG_PRESS_MESSAGE: {
                        if (listener.direction == 1) {
                            listener.longPressed = true;
                            listener.onLongPressUp();
                        } else if (listener.direction == 3) {
                            listener.longPressed = true;
                            listener.onLongPressLeft();
                        } else if (listener.direction == 2) {
                            listener.longPressed = true;
                            listener.onLongPressRight();
                        }
                    }
                }
            }
        }
    }


    public SwipeTouchListener(Context context) {
        this.context = context;

    }

    /**
     * Becomes true on the first move that picks a direction, which freezes that direction until
     * ACTION_UP.
     */
    private boolean handled;
    private float startX, currentX, upY, currentY;

    /**
     * Upon a swipe up gesture
     */
    public void onSwipeUp() {
    }

    /**
     * Upon a swipe right gesture
     */
    public void onSwipeRight() {
    }

    /**
     * Upon a swipe left gesture
     */
    public void onSwipeLeft() {
    }

    /**
     * Short swipe upward.
     */
    public void onSwipeUpShort() {
    }

    public void onSwipeRightShort() {
    }

    public void onSwipeLeftShort() {
    }

    /**
     * Long-press hooks run on the handler's thread before release; once one runs, no swipe hook is
     * called for that gesture.
     */
    public void onLongPressUp() {
    }

    public void onLongPressLeft() {
    }

    public void onLongPressRight() {
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();

                handled = false;
                longPressed = false;
                direction = 0;

                // Removing a leftover message keeps only one 500 ms timer per gesture.
                if (handler != null) {
                    if (handler.hasMessages(LONG_PRESS_MESSAGE))
                        handler.removeMessages(LONG_PRESS_MESSAGE);

                    handler.sendEmptyMessageDelayed(LONG_PRESS_MESSAGE, 500);
                }

                // Returning true keeps later events of this gesture coming to the listener.
                return true;
            }

            case MotionEvent.ACTION_MOVE:

                if (handled)
                    return false;

                currentX = event.getX();
                currentY = event.getY();

                float deltaX = startX - currentX;
                float deltaY = startY - currentY;

                // The axis with the larger displacement wins, and a tie goes to the vertical
                // branch. For example, start (300, 500) and current (150, 470) give deltaX 150 and
                // deltaY 30, so direction becomes 3 (left).
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > threshold) {
                        if (deltaX < 0) {
                            direction = 2;
                        } else if (deltaX > 0) {
                            direction = 3;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    // Downward moves return false without setting direction or handled, so later
                    // moves are still tested.
                    if (Math.abs(deltaY) > threshold) {
                        if (deltaY < 0) {
                            return false;
                        } else if (deltaY > 0) {
                            direction = 1;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                handled = true;
                return true;

            case MotionEvent.ACTION_UP:
                // Cancelling here stops a long press from firing after the finger lifts.
                if (handler != null && handler.hasMessages(LONG_PRESS_MESSAGE))
                    handler.removeMessages(LONG_PRESS_MESSAGE);

                upY = event.getY();

                if (!longPressed) {
                    // Measures only vertical travel, even for left and right swipes. For example,
                    // if the dimension resolves to 120 px, a swipe up from y 900 to y 700 (200 px)
                    // calls onSwipeUp, while one ending at y 820 (80 px) calls onSwipeUpShort.
                    boolean isHighSwipe = (Math.abs(startY - upY) > context.getResources().getDimension(R.dimen.navi_height));
                    switch (direction) {

                        case 1:
                            if (!isHighSwipe)
                                onSwipeUpShort();
                            else
                                onSwipeUp();
                            break;

                        case 2:
                            if (!isHighSwipe)
                                onSwipeRightShort();
                            else
                                onSwipeRight();
                            break;

                        case 3:
                            if (!isHighSwipe)
                                onSwipeLeftShort();
                            else
                                onSwipeLeft();
                            break;

                        default:
                            break;
                    }
                }

                // Resets state so the next ACTION_DOWN starts clean.
                handled = false;
                direction = 0;
                longPressed = false;

                return false;

            // A gesture taken over by a parent drops its pending long press.
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(LONG_PRESS_MESSAGE);
                return false;

            default:
                return false;
        }
    }
}
