/*
 * A FrameLayout with only the XML constructor; LockViewFactory casts the inflated lock layout's
 * root to it.
 */
package com.sybenia.gesturelock.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the lock screen layout.
 */
public class DLS_ServiceLayout extends FrameLayout {
    public DLS_ServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
