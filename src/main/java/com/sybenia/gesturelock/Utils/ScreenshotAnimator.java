/*
 * Plays a capture animation for a bitmap in a full-screen overlay window: a flash and zoom-in, a
 * 500 ms hold, then either a shrinking slide toward the top-left corner or a plain fade. show ends
 * any earlier run, reports onStarted and passes the bitmap to startAnimation. startAnimation adds
 * the overlay and chains the two ValueAnimators in one AnimatorSet, and StartRunnable starts that
 * set after the shutter click. Listeners reset the views when a run starts and hide them when the
 * exit phase ends. FinishListener then removes the overlay, drops the bitmap and reports
 * onFinished(true). The views, bitmap, callback and animator set are shared by these steps, so one
 * instance plays one animation at a time.
 */
package com.sybenia.gesturelock.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.media.MediaActionSound;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.sybenia.gesturelock.R;

public class ScreenshotAnimator {
    private Bitmap bitmap;
    private ScreenshotCallback callback;
    private Context context;
    private WindowManager windowManager;
    private AnimatorSet animatorSet;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private ImageView backgroundView, screenshotView, flashView;
    private Display display;
    private DisplayMetrics metrics;
    private float padding, scale;
    private MediaActionSound shutterSound;

    public ScreenshotAnimator(Context context) {
        Resources res = context.getResources();

        this.context = context;
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dls_global_screenshot, null);
        backgroundView = rootView.findViewById(R.id.global_screenshot_background);
        flashView = rootView.findViewById(R.id.global_screenshot_flash);
        screenshotView = rootView.findViewById(R.id.global_screenshot);
        rootView.setFocusable(true);
        rootView.setOnTouchListener(new TouchConsumer());
        // Full-screen translucent overlay with raw flag values: the application overlay type from
        // Android O, the toast type before; adding it needs the overlay permission checked by
        // AppUtils.canDrawOverlays.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0, AppUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST, 17302784, PixelFormat.TRANSLUCENT);
        layoutParams.setTitle("ScreenshotAnimation");
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display, system bars included, which matches the
        // MATCH_PARENT overlay.
        display.getRealMetrics(metrics);
        padding = (float) res.getDimensionPixelSize(R.dimen.global_screenshot_bg_padding);
        // scale is the padding as a fraction of the screen width. With 20 px of padding on a 1080
        // px wide screen it is about 0.0185, and every scale the animations set adds it.
        scale = padding / (float) metrics.widthPixels;
        shutterSound = new MediaActionSound();
        // The click is loaded here, ahead of time, so the first play does not wait for loading.
        shutterSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    class ShowListener extends AnimatorListenerAdapter {
        /**
         * The views are reused between runs, and the previous run leaves them GONE, shrunk and
         * moved. Each start therefore restores translation and visibility, sets the starting scale
         * to 1 + scale and makes everything transparent.
         */
        public void onAnimationStart(Animator animation) {
            backgroundView.setAlpha(0.0f);
            backgroundView.setVisibility(View.VISIBLE);
            screenshotView.setAlpha(0.0f);
            screenshotView.setTranslationX(0.0f);
            screenshotView.setTranslationY(0.0f);
            screenshotView.setScaleX(1.0f + scale);
            screenshotView.setScaleY(1.0f + scale);
            screenshotView.setVisibility(View.VISIBLE);
            flashView.setAlpha(0.0f);
            flashView.setVisibility(View.VISIBLE);
        }

        public void onAnimationEnd(Animator animation) {
            flashView.setVisibility(View.GONE);
        }
    }

    /**
     * Over 430 ms the flash rises and falls, the screenshot fades in and shrinks, and the
     * background dims. The constants split the run by time: 0.30232558 is 130/430 and 0.60465115
     * is 260/430. At t = 1 the delayed curve reaches 1, which leaves the screenshot at 0.725 +
     * scale and the background at alpha 0.5, exactly where the exit phase begins.
     */
    private ValueAnimator createShotAnimator() {
        final Interpolator sineInOut33 = new SineInterpolator();
        final Interpolator flashAlphaInterpolator = new DelayedInterpolator();
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(430);
        animator.addListener(new ShowListener());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = ((Float) animation.getAnimatedValue()).floatValue();
                float scaleT = ((1.0f + scale) - (0.27499998f * flashAlphaInterpolator.getInterpolation(t)));
                backgroundView.setAlpha(0.5f * flashAlphaInterpolator.getInterpolation(t));
                screenshotView.setAlpha(t);
                screenshotView.setScaleX(scaleT);
                screenshotView.setScaleY(scaleT);
                flashView.setAlpha(sineInOut33.getInterpolation(t));
            }
        });
        return animator;
    }

    // Swallows all touches while the overlay is shown
    class TouchConsumer implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    /**
     * Runs from FinishListener when the whole set ends, including when show ends a run early.
     */
    private void notifyDismissed() {
        if (callback != null) {
            callback.onFinished(true);
        }
    }

    /**
     * The slide-away exit plays only when slide and squeeze are both true; otherwise the
     * screenshot fades out in place. A null image reports onStarted and then onFinished(false),
     * without touching the overlay.
     */
    public void show(Bitmap image, ScreenshotCallback screenshotCallback, boolean slide, boolean squeeze) {
        // An earlier run still going is ended first, so it finishes with its own bitmap and
        // callback.
        if (animatorSet != null) {
            animatorSet.end();
        }
        bitmap = image;
        callback = screenshotCallback;
        if (callback != null) {
            callback.onStarted();
        }
        if (bitmap == null) {
            notifyFinished(context);
            return;
        }
        // Marking the bitmap opaque and calling prepareToDraw get it ready to draw before the
        // first animated frame.
        bitmap.setHasAlpha(false);
        bitmap.prepareToDraw();
        startAnimation(metrics.widthPixels, metrics.heightPixels, slide, squeeze);
    }

    public interface ScreenshotCallback {
        void onFinished(boolean completed);

        void onStarted();
    }

    class FinishListener extends AnimatorListenerAdapter {
        /**
         * Runs once, when the whole set ends and after HideListener. Removing the view here is
         * what lets the next startAnimation add it again, since adding a view that is already
         * attached throws.
         */
        public void onAnimationEnd(Animator animation) {
            notifyDismissed();
            windowManager.removeView(rootView);
            bitmap = null;
            screenshotView.setImageBitmap(null);
        }
    }

    /**
     * The 500 ms start delay holds the screenshot on screen after the shot phase. In the slide
     * case the run lasts 430 ms and the ease-out curve reaches 1 at 0.8604651, which is 370/430,
     * or 370 ms. Over that time the scale goes from 0.725 + scale to 0.45 + scale and the alpha
     * goes to 0. The translation moves linearly to 0.55 of the half-size toward the top-left: a
     * width of 1080 with 20 px padding gives a half-width of 520 and a final x offset of −286 px.
     */
    private ValueAnimator createSlideAnimator(final int w, final int h, final boolean slide, final boolean squeeze) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setStartDelay(500);
        animator.addListener(new HideListener());
        ValueAnimator.AnimatorUpdateListener listener;
        if (slide && squeeze) {
            animator.setDuration(430);
            final Interpolator sliderXInterpolator = new Interpolator() {
                public float getInterpolation(float t) {
                    if (t < 0.8604651f) {
                        return (float) (1.0d - Math.pow(1.0f - (t / 0.8604651f), 2.0d));
                    }
                    return 1.0f;
                }
            };
            float halfWidth = ((((float) w) - (2.0f * padding)) / 2.0f) ;
            float halfHeight = ((((float) h) - (2.0f * padding)) / 2.0f) ;
            final PointF slidePoint = new PointF(-halfWidth + (0.45f * halfWidth), -halfHeight + (0.45f * halfHeight));
            listener = new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = ((Float) animation.getAnimatedValue()).floatValue();
                    float scaleT = ((0.725f + scale) - (0.27500004f * sliderXInterpolator.getInterpolation(t)));
                    backgroundView.setAlpha((1.0f - t) * 0.5f);
                    screenshotView.setAlpha(1.0f - sliderXInterpolator.getInterpolation(t));
                    screenshotView.setScaleX(scaleT);
                    screenshotView.setScaleY(scaleT);
                    screenshotView.setTranslationX(slidePoint.x * t);
                    screenshotView.setTranslationY(slidePoint.y * t);
                }
            };
        } else {
            // When slide and squeeze are not both set, the exit is a 320 ms fade.
            animator.setDuration(320);
            listener = new FadeUpdateListener();
        }
        animator.addUpdateListener(listener);
        return animator;
    }

    class StartRunnable implements Runnable {
        public void run() {
            // The click plays only when the ringer is in normal mode, not silent or vibrate-only.
            if (AppUtils.isRingerNormal(context)) {
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);
            }
            // With a hardware layer, scale and alpha changes only recomposite the cached image;
            // HideListener sets it back to none.
            screenshotView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            screenshotView.buildLayer();
            animatorSet.start();
        }
    }
    /**
     * The end call must come before addView, because the set's FinishListener is what removes
     * rootView from the window. Removing the listeners keeps the old set from firing again.
     */
    private void startAnimation(int w, int h, boolean slide, boolean squeeze) {
        screenshotView.setImageBitmap(bitmap);
        rootView.requestFocus();
        if (animatorSet != null) {
            animatorSet.end();
            animatorSet.removeAllListeners();
        }
        windowManager.addView(rootView, layoutParams);
        ValueAnimator shotAnimator = createShotAnimator();
        ValueAnimator slideAnimator = createSlideAnimator(w, h, slide, squeeze);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(new Animator[]{shotAnimator, slideAnimator});
        animatorSet.addListener(new FinishListener());
        // post queues the start on the view's UI thread, so it runs after this method returns and
        // after the window addition, when the hardware layer can be built on an attached view.
        rootView.post(new StartRunnable());
    }

    /**
     * Applies a half sine over the first 260 ms of the 430 ms run. It is 0 at the start, 1 at t =
     * 0.3023 (130 ms), back to 0 at t = 0.6047 (260 ms), and 0 after that.
     */
    class SineInterpolator implements Interpolator {
        public float getInterpolation(float t) {
            if (t <= 0.60465115f) {
                return (float) Math.sin((t / 0.60465115f) * Math.PI);
            }
            return 0.0f;
        }
    }

    /**
     * Called only when the bitmap is null, where no animation runs and the overlay is never added.
     */
    private void notifyFinished(Context context) {
        if (callback != null) {
            callback.onFinished(false);
        }
    }

    /**
     * Returns 0 for the first 130 ms. After that it is a straight line that passes 0 at t = 0.6047
     * and reaches 1 at t = 1.
     */
    class DelayedInterpolator implements Interpolator {
        public float getInterpolation(float t) {
            if (t < 0.30232558f) {
                return 0f;
            }
            return (t - 0.60465115f) / 0.39534885f;
        }
    }

    class HideListener extends AnimatorListenerAdapter {
        /**
         * Fires when the exit phase ends, before the set's FinishListener removes the overlay.
         */
        public void onAnimationEnd(Animator animation) {
            backgroundView.setVisibility(View.GONE);
            screenshotView.setVisibility(View.GONE);
            screenshotView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Over 320 ms the background goes from alpha 0.5 to 0, and the screenshot fades out while
         * shrinking from 0.725 + scale to 0.6 + scale.
         */
        public void onAnimationUpdate(ValueAnimator animation) {
            float t = ((Float) animation.getAnimatedValue()).floatValue();
            float scaleT = (0.725f + scale) - (0.125f * t);
            backgroundView.setAlpha((1.0f - t) * 0.5f);
            screenshotView.setAlpha(1.0f - t);
            screenshotView.setScaleX(scaleT);
            screenshotView.setScaleY(scaleT);
        }
    }
}
