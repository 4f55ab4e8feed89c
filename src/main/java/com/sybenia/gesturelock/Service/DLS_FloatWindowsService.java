/*
 * Takes one screenshot and then stops itself. On creation it reads the screen size and builds a
 * single-image RGBA ImageReader. It then posts a start task at 120 ms and a check task at 150 ms
 * on its handler. The start task turns the intent stored by setProjectionIntent into a
 * MediaProjection and mirrors the screen into the reader's surface. The check pulls the latest
 * frame, turns it into a Bitmap, writes it as a PNG under Pictures and plays it through
 * ScreenshotAnimator, whose finish callback stops the service. setProjectionIntent has to be
 * called before the service starts: with no intent no display is created, so each check finds no
 * frame and posts the pair again.
 */
package com.sybenia.gesturelock.Service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sybenia.gesturelock.Utils.ScreenshotAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * Mirrors the screen into an ImageReader through a MediaProjection virtual display.
 */
public class DLS_FloatWindowsService extends Service {


    /**
     * Static so a caller can store it before this service instance exists; requestProjection reads
     * it.
     */
    private static Intent projectionIntent;
    /**
     * Filled once by initScreenMetrics and used to size the reader, the virtual display and the
     * crop in toBitmap.
     */
    private int screenWidth, screenHeight, screenDensity;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private WindowManager windowManager;
    private VirtualDisplay virtualDisplay;
    /**
     * Created with the service on the main thread, so both posted tasks and every retry run on the
     * main looper.
     */
    private final Handler handler = new Handler();



    public static void setProjectionIntent(Intent intent) {
        projectionIntent = intent;
    }


    /**
     * Must run before createImageReader, because the reader is sized from these fields.
     */
    private void initScreenMetrics() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = displayMetrics.densityDpi;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * The 30 ms gap lets the start task attach the virtual display before the check reads the
     * reader.
     */
    private void scheduleCaptureChecks() {
        handler.postDelayed(new StartCaptureTask(), 120L);
        handler.postDelayed(new CaptureCheckTask(), 150L);
    }

    private void createImageReader() {
        // maxImages is 1, so each frame has to be closed before the reader can hand out another.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
    }

    private MediaProjectionManager getProjectionManager() {
        return (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
    }

    private void createVirtualDisplay() {
        if (mediaProjection != null) {
            // With a null callback and handler, the display simply mirrors the default screen into
            // the reader's surface until it is released.
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,imageReader.getSurface(), null, null);
        }
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }


    /**
     * An empty reader restarts the whole start-and-check cycle, which keeps repeating until a
     * frame arrives; that frame is saved and shown, and the service stops when the animation ends.
     */
    private void retryCaptureIfEmpty() {
        if (imageReader != null) {
            // acquireLatestImage returns null until the mirrored display has produced a frame.
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                scheduleCaptureChecks();
            } else {
                showScreenshot(saveScreenshot(toBitmap(image)));
            }
        }
    }

    /**
     * Rows of plane 0 may be padded past the screen width, so the bitmap is made rowStride wide
     * and then cropped to the screen.
     */
    private Bitmap toBitmap(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        int pixelStride = plane.getPixelStride();
        // Example: a rowStride of 4352 bytes with a pixelStride of 4 gives a 1088-pixel-wide
        // bitmap for a 1080-pixel screen.
        Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
        // The copy has to happen before image.close below, because the plane's buffer belongs to
        // the image.
        bitmap.copyPixelsFromBuffer(plane.getBuffer());
        // Closing here frees the reader's single slot.
        image.close();
        // The crop keeps the left screenWidth columns and drops the padding pixels at the end of
        // each row.
        return Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
    }

    private Bitmap saveScreenshot(Bitmap bitmap) {
        // mkdirs returns false when the folder already exists, and that result is ignored.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The current time in milliseconds keeps each file name distinct. On an IOException the
        // bitmap is still returned, so it is shown even if it was not saved.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Screenshot_" + System.currentTimeMillis() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void showScreenshot(Bitmap bitmap) {
        // The two trailing true flags are passed on to ScreenshotAnimator.show unchanged.
        new ScreenshotAnimator(this).show(bitmap, new ScreenshotAnimator.ScreenshotCallback() {
            @Override
            public void onFinished(boolean completed) {
                // The service stops whether or not the animation completed, and onDestroy then
                // releases the display, the projection and the reader.
                stopSelf();
            }

            @Override
            public void onStarted() {
            }
        }, true, true);
    }

    public void requestProjection() {
        if (projectionIntent != null) {
            // RESULT_OK is passed together with the stored result intent to obtain the projection.
            mediaProjection = getProjectionManager().getMediaProjection(Activity.RESULT_OK,projectionIntent);
        }
    }

    /**
     * Reuses an existing projection, releasing the display of the previous try; otherwise it
     * requests one first.
     */
    public void startCapture() {
        if (mediaProjection != null) {
            releaseVirtualDisplay();
            createVirtualDisplay();
            return;
        }
        // On the first attempt the projection is created before the display, since
        // createVirtualDisplay does nothing while mediaProjection is null.
        requestProjection();
        createVirtualDisplay();
    }

    /**
     * Posted by scheduleCaptureChecks 150 ms after the start task's delay begins.
     */
    class CaptureCheckTask implements Runnable {
        CaptureCheckTask() {}
        @Override
        public void run() {
            retryCaptureIfEmpty();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initScreenMetrics();
        createImageReader();
        // Starts the first capture cycle. Nothing else in the shown code triggers a capture.
        scheduleCaptureChecks();
    }

    /**
     * Posted 120 ms after scheduling, so it attaches the display just before CaptureCheckTask
     * runs.
     */
    class StartCaptureTask implements Runnable {
        StartCaptureTask() {}

        @Override
        public void run() {
            startCapture();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending capture checks are dropped, so none runs on the closed reader.
        handler.removeCallbacksAndMessages(null);
        releaseVirtualDisplay();
        stopProjection();
        // Closed last, after the display that renders into its surface has been released.
        imageReader.close();
    }

}
