package com.sybenia.gesturelock.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.sybenia.gesturelock.R;

/**
 * A settings row with a colour swatch at its end.
 */
public class DLS_PreferenceScreenIconColor extends Preference {
    private Drawable colorPreview;

    public DLS_PreferenceScreenIconColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ColorDrawable has no size of its own, so the swatch is a sized view.
        setWidgetLayoutResource(R.layout.dls_color_preview);
    }

    public void setColorPreview(Drawable preview) {
        colorPreview = preview;
        // Makes the list rebind the row, so onBindView applies the new swatch.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Runs on every bind. A null preview clears the swatch.
        view.findViewById(R.id.color_preview).setBackground(colorPreview);
    }
}
