package com.sybenia.gesturelock.Ui;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.sybenia.gesturelock.Service.DLS_FloatWindowsService;

/**
 * Invisible: asks the user for screen capture and hands the grant to DLS_FloatWindowsService,
 * which takes the screenshot. Finishes whether or not capture was allowed.
 */
public class DLS_ScreenCaptureActivity extends Activity {

    private static final int REQUEST_SCREEN_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The system consent dialog. Its answer comes back to onActivityResult under this request
        // code.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK) {
            // The grant is set before startService so the service finds it when it starts.
            DLS_FloatWindowsService.setProjectionIntent(data);
            startService(new Intent(this, DLS_FloatWindowsService.class));
        }
        // Runs on refusal too, so this invisible activity never stays on screen.
        finish();
    }
}
