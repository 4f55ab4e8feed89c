/*
 * Relay activity that turns a gesture code from the SET_APP extra into an action. Most codes
 * launch an app whose package name is stored under a key for that gesture. Code 6 opens
 * DLS_ScreenCaptureActivity once storage write permission is held. onResume finishes the activity
 * each time, so it never stays on screen.
 */
package com.sybenia.gesturelock.Ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.sybenia.gesturelock.Utils.AppUtils;

public class DLS_OpenAppActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent nothing is launched, and onResume still finishes the activity.
        if(getIntent()==null){
            return;
        }
        // Codes: 0 up, 1 left, 2 right, 3 up-down, 4 left-down, 5 fast swipe, 6 screen capture,
        // 7 up hold, 8 left hold, 9 right hold; a missing extra means 0.
        int appSlot = getIntent().getIntExtra("SET_APP",0);

        // An empty or uninstalled package gives a null launch intent, so startActivity throws;
        // the catch below then opens nothing.
        try {
            // Codes outside 0 to 9 match no branch and launch nothing.
            if (appSlot == 4) {

                startActivity(getPackageManager().getLaunchIntentForPackage(AppUtils.getStoredString(this, "LEFT_DOWN_APP", "")));

            } else if (appSlot == 0) {
                startActivity(getPackageManager().getLaunchIntentForPackage(AppUtils.getStoredString(this, "SWIPE_UP_APP", "")));

            } else if (appSlot == 1) {

                startActivity(getPackageManager().getLaunchIntentForPackage(AppUtils.getStoredString(this, "SWIPE_LEFT_APP", "")));

            } else if (appSlot == 2) {

                startActivity(getPackageManager().getLaunchIntentForPackage(AppUtils.getStoredString(this, "SWIPE_RIGHT_APP", "")));

            } else if (appSlot == 6) {

                // Without write permission only the request is made before returning;
                // onRequestPermissionsResult just calls super, so nothing here opens the capture
                // screen after a grant.
                if (!AppUtils.hasPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return;
                }

                startActivity(new Intent(this, DLS_ScreenCaptureActivity.class));
                return;
            } else if (appSlot == 5) {

                startActivity(getPackageManager().getLaunchIntentForPackage(AppUtils.getStoredString(this, "FAST_SWIPE_APP", "")));

            } else if (appSlot == 3) {

                startActivity(getPackageManager().getLaunchIntentForPackage(AppUtils.getStoredString(this, "UP_DOWN_APP", "")));

            } else if (appSlot == 7) {
                startActivity(getPackageManager().getLaunchIntentForPackage(AppUtils.getStoredString(this, "UP_HOLD_APP", "")));
            } else if (appSlot == 8) {
                startActivity(getPackageManager().getLaunchIntentForPackage(AppUtils.getStoredString(this, "LEFT_HOLD_APP", "")));
            } else if (appSlot == 9) {
                startActivity(getPackageManager().getLaunchIntentForPackage(AppUtils.getStoredString(this, "RIGHT_HOLD_APP", "")));
            }
        } catch (Exception e) {
            // Any failure is dropped silently; the activity is still finished in onResume.
            return;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    protected void onResume() {
        super.onResume();
        // Finishing on every resume closes this relay right after its launch or its permission
        // request.
        finish();
    }
}
