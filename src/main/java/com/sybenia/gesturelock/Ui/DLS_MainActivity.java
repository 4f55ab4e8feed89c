/*
 * Entry screen that shows a banner, preloads a fullscreen ad, starts DLS_IphoneGesturesService and
 * prompts for permission to draw over other apps. onResume decides each time whether the
 * permission prompt is visible. Tapping the prompt opens either OPPO floating-window screens or
 * the system overlay settings. Back leaves for DLS_StartActivity, after the fullscreen ad when one
 * has loaded.
 */
package com.sybenia.gesturelock.Ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ads.helper.AdRequestFactory;
import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Service.DLS_IphoneGesturesService;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.Utils.LockPreferences;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DLS_MainActivity extends Activity {
    AdView adView;

    InterstitialAd interstitialAd;

    /**
     * Holds the floating-window flag used on OPPO devices, where onResume reads it instead of the
     * system overlay check.
     */
    LockPreferences overlayHelper;
    ImageView backImage;


    private RelativeLayout permissionLayout;


    // Tries the known OPPO / ColorOS floating window settings screens in turn.
    private void openOverlaySettings() {
        try {
            // The flag is set before each attempt, so it reads true even when no screen opens, and
            // onResume then hides the prompt on OPPO.
            this.overlayHelper.setFloatingWindow(true);
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.floatwindow.FloatWindowListActivity"));
            startActivity(intent);
        } catch (Exception e) {
            // A component that cannot be started makes startActivity throw, which moves on to the
            // next screen; after the third failure nothing opens.
            ThrowableExtension.printStackTrace(e);
            try {
                this.overlayHelper.setFloatingWindow(true);
                Intent intent = new Intent("action.coloros.safecenter.FloatWindowListActivity");
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity"));
                startActivity(intent);
            } catch (Exception e2) {
                ThrowableExtension.printStackTrace(e2);
                try {
                    this.overlayHelper.setFloatingWindow(true);
                    Intent intent = new Intent("com.coloros.safecenter");
                    intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
                    startActivity(intent);
                } catch (Exception e3) {
                    ThrowableExtension.printStackTrace(e3);
                }
            }
        }
    }

    private void setupBanner() {
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(AdRequestFactory.buildAdRequest(this));
    }

    private void setupInterstitial() {
        interstitialAd = new InterstitialAd(this);
        // The ad unit comes from the fullscreen_id string resource; loading starts right away, so
        // an ad may be ready by the time back is pressed.
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));

        interstitialAd.loadAd(AdRequestFactory.buildAdRequest(this));
    }
    @Override
    public void onBackPressed() {


        // When no ad has loaded, DLS_StartActivity opens at once and nothing is shown.
        if (interstitialAd.isLoaded()) {
            // This listener replaces any earlier one; its a() override starts DLS_StartActivity
            // and finishes this screen.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void a() {

                    startActivity(new Intent(DLS_MainActivity.this, DLS_StartActivity.class));
                    finish();

                }
            });
            interstitialAd.show();

        } else {
            startActivity(new Intent(this, DLS_StartActivity.class));
            finish();

        }


    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dls_activity_main_new);
        setupBanner();
        setupInterstitial();
        overlayHelper = new LockPreferences(getApplicationContext());
        // Any exception from startService is swallowed, so the rest of the screen still gets
        // built.
        try {
            startService(new Intent(getApplication(), DLS_IphoneGesturesService.class));

        } catch (Exception ignored) {

        }
        this.backImage = (ImageView) findViewById(R.id.back_image);
        permissionLayout = (RelativeLayout) findViewById(R.id.permission_layout);
        permissionLayout.setOnClickListener(new PermissionClickListener());
        this.backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so returning from a settings screen updates the prompt; for
        // example, on a non-OPPO device with overlay permission granted, the layout is hidden.
        final boolean canDrawOverlay;
        if (Build.BRAND.equalsIgnoreCase("oppo")) {
            canDrawOverlay = overlayHelper.isFloatingWindow();
        } else if (AppUtils.canDrawOverlays(this)) {
            canDrawOverlay = true;
        } else {
            canDrawOverlay = false;
        }
        if (canDrawOverlay) {
           permissionLayout.setVisibility(View.GONE);
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    class PermissionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The brand check ignores case, so OPPO and Oppo both take the vendor screens; other
            // brands get the system overlay screen for this package, opened with a package: URI.
            if (Build.BRAND.equalsIgnoreCase("oppo")) {
                openOverlaySettings();
                return;
            } else {

                Toast.makeText(DLS_MainActivity.this, "hello", Toast.LENGTH_SHORT).show();
                String packageName = getPackageName();
                startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + packageName)));
            }
        }
    }
}
