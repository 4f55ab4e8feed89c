package com.sybenia.gesturelock.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A gesture row: picks an action from a list and can show the icon of the app chosen for it.
 */
public class DLS_ListPreferenceIcon extends ListPreference {

    /**
     * Used when the row is inflated from preference XML.
     */
    public DLS_ListPreferenceIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given app icon on the row; null hides it.
     */
    public void setAppIcon(Drawable icon) {
        setIcon(icon);
    }
}
