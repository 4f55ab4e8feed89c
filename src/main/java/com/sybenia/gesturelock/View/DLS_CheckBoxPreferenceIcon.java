package com.sybenia.gesturelock.View;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * A settings row with a check box.
 */
public class DLS_CheckBoxPreferenceIcon extends CheckBoxPreference {

    /**
     * The two-argument constructor is the one used when the row is inflated from preference XML.
     */
    public DLS_CheckBoxPreferenceIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
