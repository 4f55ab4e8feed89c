/*
 * A Preference with only the XML-inflation constructor, so it can be declared in preference XML.
 */
package com.sybenia.gesturelock.View;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A plain clickable settings row.
 */
public class DLS_PreferenceScreenIcon extends Preference {

    public DLS_PreferenceScreenIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
