/*
 * Presents two image buttons, each of which opens its own next screen (DLS_SplashActivity or
 * DLS_Splash) and closes this one. onCreate inflates the layout and checks the wifi and mobile
 * network entries, either setting a background on the root layout or showing a toast. It then
 * loads a banner ad, wires both buttons, requests the listed permissions if any is missing, and
 * finally sizes the buttons to the screen. Pressing back goes to DLS_StartUpPageActivity instead
 * of simply closing.
 */
package com.sybenia.gesturelock.Ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.consent.manager.ConsentManager;
import com.sybenia.gesturelock.R;
import com.google.android.gms.ads.AdView;

public class DLS_StartActivity extends Activity {

    ImageView gestureLockButton;
    ImageView gestureControlButton;
    AdView adView;
    /**
     * The whole array, including entries already granted, is checked by hasPermissions and passed
     * to requestPermissions together under request code 1.
     */
    String permissions [] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_SECURE_SETTINGS,
            Manifest.permission.USE_FINGERPRINT,
            Manifest.permission.MEDIA_CONTENT_CONTROL,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
    };

    /**
     * Stops at the first permission not granted and returns false; if the third entry is denied,
     * the rest are not checked. It returns true below API 23, where grants are made at install
     * time, and also when context or permissions is null or the array is empty.
     */
    public static boolean hasPermissions(Context context, String... permissions){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context !=null && permissions !=null)
        {
            for(String permission: permissions){
                if(ContextCompat.checkSelfPermission( context,permission) != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }
        return true;
    }

    private void loadAd()
    {
        // Must run after setContentView, because findViewById searches the inflated layout. The ad
        // request itself is built by ConsentManager.
        adView = (AdView)findViewById(R.id.adView);
        adView.loadAd(ConsentManager.getAdRequest(this));

    }

    public void setButtonLayouts(){

        // Sizes are scaled from a 1080x1920 reference, multiplying before dividing so integer
        // division loses little. On a 720x1280 screen: 720*765/1080 = 510 wide and 1280*232/1920 =
        // 154 tall (154.67 truncated). Margins are raw pixels and are not scaled.
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 765 / 1080, getResources().getDisplayMetrics().heightPixels * 232 / 1920);
        param1.setMargins(0, 0, 0, 10);
        gestureLockButton.setLayoutParams(param1);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 765 / 1080, getResources().getDisplayMetrics().heightPixels * 232 / 1920);
        // The 280 px bottom margin leaves fixed space below the second button whatever the screen
        // size.
        param2.setMargins(0, 10, 0,280);
        gestureControlButton.setLayoutParams(param2);
    }
    /**
     * Back opens DLS_StartUpPageActivity and finishes this activity, so leaving this screen
     * returns to that page rather than exiting.
     */
    @Override
    public void onBackPressed(){
        Intent startIntent = new Intent(this,DLS_StartUpPageActivity.class);
        startActivity(startIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dls_activity_start);

        RelativeLayout rrr=(RelativeLayout) findViewById(R.id.rrr);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Either network entry may be missing, e.g. on a wifi-only device; a connected one is
        // enough.
        if(wifiInfo != null | mobileInfo != null){
            // The non-short-circuit | evaluates both sides, but each side has its own null guard
            // through &&. For example, a null wifi entry and a connected mobile entry gives true.
            isConnected = (wifiInfo != null && wifiInfo.isConnected()) | (mobileInfo != null && mobileInfo.isConnected());

            //Checking if there is an active internet connection
            if(isConnected){
                // The background is replaced only when connected; otherwise the layout's own
                // background stays and a toast is shown.
                rrr.setBackground(getResources().getDrawable(R.drawable.setting_bg));
            }
            else{
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        // Both buttons must be assigned before the listeners below and setButtonLayouts use them.
        gestureLockButton = (ImageView)findViewById(R.id.start_gesture_lock);
        gestureControlButton = (ImageView)findViewById(R.id.start_gesture_control);
        loadAd();

        gestureLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(DLS_StartActivity.this, DLS_SplashActivity.class);
                startActivity(myIntent);
                // Finishing removes this activity from the back stack, so back from the next
                // screen does not return here.
                finish();
            }
        });
        gestureControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(DLS_StartActivity.this, DLS_Splash.class);
                startActivity(myIntent);
                finish();
            }
        });

        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        // Runs last because it needs both button fields already assigned.
        setButtonLayouts();
    }
}
