/*
 * Wraps one Drawable so background lists can hold it.
 */
package com.sybenia.gesturelock.c;

import android.graphics.drawable.Drawable;

public class BackgroundItem {
	Drawable drawable;
	public BackgroundItem(Drawable drawable) {
		this.drawable = drawable;
	}
	
	public Drawable getDrawable() {
		return drawable;
	}
}
