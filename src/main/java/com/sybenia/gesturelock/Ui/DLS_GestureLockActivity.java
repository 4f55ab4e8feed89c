package com.sybenia.gesturelock.Ui;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenia.gesturelock.R;

import java.io.File;

/**
 * Asks for the saved lock gesture. A match finishes with RESULT_OK; back leaves the default
 * RESULT_CANCELED. The matching here is also what the lock screen uses.
 */
public class DLS_GestureLockActivity extends AppCompatActivity implements GestureOverlayView.OnGesturePerformedListener {
    static final String GESTURE_FILE = "lock_gesture";
    static final String GESTURE_NAME = "lock";
    private TextView promptText;

    /**
     * The library file DLS_SecureActivity saves to; not yet loaded.
     */
    static GestureLibrary openLibrary(Context context) {
        // Every call returns a new, unloaded library over the same file. Its contents are read
        // only by load().
        return GestureLibraries.fromFile(new File(context.getFilesDir(), GESTURE_FILE));
    }

    /**
     * True when the library holds the given gesture under the lock entry with a score above 2. A
     * drawing equal to the saved one (or its exact reverse) scores NaN, as its cosine rounds past 1.
     */
    static boolean matches(GestureLibrary library, Gesture gesture) {
        for (Prediction prediction : library.recognize(gesture)) {
            // recognize returns predictions for every entry name, so only the lock entry counts.
            if (GESTURE_NAME.equals(prediction.name) && (prediction.score > 2.0 || Double.isNaN(prediction.score))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSavedGesture(Context context) {
        GestureLibrary library = openLibrary(context);
        // load() is false when the file is missing or unreadable, which counts as no saved
        // gesture.
        return library.load() && library.getGestures(GESTURE_NAME) != null;
    }

    public static boolean matchesSavedGesture(Context context, Gesture gesture) {
        GestureLibrary library = openLibrary(context);
        // The file is reloaded on every attempt, so a newly saved gesture applies at once.
        return library.load() && matches(library, gesture);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Nothing to check without a saved gesture.
        if (!hasSavedGesture(this)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        setContentView(R.layout.dls_activity_gesture);
        promptText = findViewById(R.id.tv_prompt);
        promptText.setText(R.string.s_draw_saved_gesture);
        ((GestureOverlayView) findViewById(R.id.gesture_overlay)).addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        if (matchesSavedGesture(this, gesture)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // A wrong drawing keeps the activity open for another try, with no limit on attempts.
        promptText.setText(R.string.s_gesture_wrong);
        Toast.makeText(this, R.string.s_gesture_wrong, Toast.LENGTH_SHORT).show();
    }
}
