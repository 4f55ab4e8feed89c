package com.sybenia.gesturelock.Ui;

import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenia.gesturelock.R;

/**
 * Sets the lock gesture: drawn once, then again to confirm. A confirmed gesture replaces the saved
 * one and the activity finishes with RESULT_OK; a second drawing unlike the first starts over.
 */
public class DLS_SecureActivity extends AppCompatActivity implements GestureOverlayView.OnGesturePerformedListener {
    private TextView promptText;
    /**
     * Holds the first drawing until it is confirmed. It is never loaded, so saving it writes
     * this gesture alone to the file.
     */
    private GestureLibrary pending;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dls_activity_gesture);
        promptText = findViewById(R.id.tv_prompt);
        promptText.setText(R.string.s_draw_new_gesture);
        ((GestureOverlayView) findViewById(R.id.gesture_overlay)).addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // No pending library means this is the first drawing.
        if (pending == null) {
            pending = DLS_GestureLockActivity.openLibrary(this);
            pending.addGesture(DLS_GestureLockActivity.GESTURE_NAME, gesture);
            promptText.setText(R.string.s_draw_gesture_again);
            return;
        }
        // The confirmation uses the same threshold as the lock itself, so a confirmed gesture will
        // also unlock.
        if (DLS_GestureLockActivity.matches(pending, gesture)) {
            pending.save();
            setResult(RESULT_OK);
            finish();
            return;
        }
        // The first drawing is discarded, so the next drawing counts as a new first one.
        pending = null;
        promptText.setText(R.string.s_draw_new_gesture);
        Toast.makeText(this, R.string.s_gesture_mismatch, Toast.LENGTH_SHORT).show();
    }
}
