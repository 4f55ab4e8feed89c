/*
 * Application subclass that exposes a screenshot bitmap through a getter, null until assigned. Its
 * onCreate adds nothing to the default.
 */
package com.sybenia.gesturelock.Utils;

import android.app.Application;
import android.graphics.Bitmap;

public class ScreenshotApplication extends Application {

    private Bitmap screenshot;

    public Bitmap getScreenshot() {
        return screenshot;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
