/*
 * Entry page with five image buttons. Start goes to DLS_StartActivity, through a full-screen
 * interstitial when one is ready. Share delegates to AppActions, more apps and rate open store
 * links, and privacy opens a policy screen. onCreate repeats the wifi/mobile check for background
 * or toast, then builds the consent form and either runs the consent flow or loads ads at once.
 * Ads load through loadAds only after consent is handled. A SharedPreferences flag records a
 * finished consent so the form is not offered again, and the buttons are sized last.
 */
package com.sybenia.gesturelock.Ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.consent.manager.ConsentManager;
import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.common.AppActions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class DLS_StartUpPageActivity extends Activity {

    ImageView startButton;
    ImageView shareButton;
    ImageView moreAppsButton;
    ImageView rateButton;
    ImageView privacyButton;
    /**
     * Built by initConsentForm; it must exist before checkConsent is called in onCreate.
     */
    private ConsentManager consentForm;
    /**
     * Assigned only in loadInterstitialAd, which runs either directly from onCreate or from the
     * consent callback.
     */
    InterstitialAd interstitialAd;
    AdView adView;


    /**
     * Tries the store app first through a market: URI built from the app_share_value string. If no
     * activity handles that scheme, ActivityNotFoundException leads to the equivalent web URL
     * instead. NO_HISTORY keeps the store page off the back stack once the user leaves it, and
     * MULTIPLE_TASK with NEW_DOCUMENT opens it in a separate task. The fallback intent carries
     * only NEW_TASK.
     */
    public static void openMarketPage(Context context) {
        final String MARKET_URI_PREFIX = "market://details?id=";
        final Uri uri = Uri.parse(MARKET_URI_PREFIX + context.getResources().getString(R.string.app_share_value));
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required (here and on the web fallback) because the rate button passes the
        // application context, which cannot start an activity without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getResources().getString(R.string.app_share_value))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void initConsentForm(Context context)
    {
        // Configured with a log tag, the privacy link and the publisher id from resources.
        consentForm = new ConsentManager.Builder(this)
                .setLogTag("CUSTOM_TAG")
                .setPrivacyPolicy(getString(R.string.privacy_link))
                .setPublisherId(getString(R.string.publisher_id))
                .build();
    }

    private void loadInterstitialAd()
    {
        // A new InterstitialAd is created on each call. Loading is asynchronous, so readiness is
        // checked with isLoaded at click time.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentManager.getAdRequest(this));
    }

    private void loadAds()
    {
        // Loads the interstitial first, then the banner; it is reached from exactly one of the two
        // branches in onCreate.
        loadInterstitialAd();
        loadBannerAd();
    }

    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the active network, unlike the separate wifi and mobile entries checked in
        // onCreate; it is false when there is no active network.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void loadBannerAd()
    {
        adView = (AdView)findViewById(R.id.adView);
        adView.loadAd(ConsentManager.getAdRequest(this));

    }

    public void setButtonLayouts(){

        // Scaled from a 1080x1920 reference. Start and share sit side by side, each 529/1080 of
        // the width with 10 px inner margins, so 529*2 + 20 = 1078 fits at reference. On 1440x2560
        // each is 1440*529/1080 = 705 wide and 2560*280/1920 = 373 tall, both truncated. The
        // margins stay fixed in pixels.
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 529 / 1080, getResources().getDisplayMetrics().heightPixels * 280 / 1920);
        param1.setMargins(0, 0, 10, 10);
        startButton.setLayoutParams(param1);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 529 / 1080, getResources().getDisplayMetrics().heightPixels * 280 / 1920);
        param2.setMargins(10, 0, 0, 10);
        shareButton.setLayoutParams(param2);

        // The three smaller buttons share one size, 245/1080 of the width by 220/1920 of the
        // height, and are centered with equal margins.
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 245 / 1080, getResources().getDisplayMetrics().heightPixels * 220 / 1920);
        param3.setMargins(0,5, 0, 20);
        param3.gravity = Gravity.CENTER;
        moreAppsButton.setLayoutParams(param3);

        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 245 / 1080, getResources().getDisplayMetrics().heightPixels * 220 / 1920);
        param4.setMargins(0,5, 0, 20);
        param4.gravity = Gravity.CENTER;
        rateButton.setLayoutParams(param4);

        LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 245 / 1080, getResources().getDisplayMetrics().heightPixels * 220 / 1920);
        param5.setMargins(0,5, 0, 20);
        param5.gravity = Gravity.CENTER;
        privacyButton.setLayoutParams(param5);
    }


    void markConsentDone()
    {
        // apply writes asynchronously; the flag stays set for later launches, which then skip the
        // consent branch.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone()
    {
        SharedPreferences preferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so a first launch may show the consent form.
        return preferences.getBoolean("isDone", false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dls_activity_startuppage);

        RelativeLayout rrr=(RelativeLayout) findViewById(R.id.rrr);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if(wifiInfo != null | mobileInfo != null){
            isConnected = (wifiInfo != null && wifiInfo.isConnected()) | (mobileInfo != null && mobileInfo.isConnected());

            //Checking if there is an active internet connection
            if(isConnected){
                rrr.setBackground(getResources().getDrawable(R.drawable.setting_bg));
            }
            else{
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        // Must come before the consent check, because the callback path uses consentForm.
        initConsentForm(this);

        // Ask for ad consent first when it has not been given yet; ads load afterwards
        if(!isConsentDone() && isNetworkConnected() && ConsentManager.isConsentNeeded(this)) {
            consentForm.checkConsent(new ConsentManager.ConsentCallback() {
                @Override
                public void onResult(boolean isPersonalized) {
                    // The flag is set before ads load, so a later launch will not prompt again.
                    // The dialog is closed through the builder's static field.
                    markConsentDone();
                    ConsentManager.Builder.dialog.dismiss();
                    loadAds();
                }
            });
        }
        else {
            // Reached when consent was already recorded, no active network exists or
            // ConsentManager reports consent is not needed; ads load immediately.
            loadAds();
        }

        startButton = (ImageView)findViewById(R.id.start);
        shareButton = (ImageView)findViewById(R.id.share);
        moreAppsButton = (ImageView)findViewById(R.id.more);
        rateButton = (ImageView)findViewById(R.id.rate);
        privacyButton = (ImageView)findViewById(R.id.privacy);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an interstitial is ready, navigation happens only when the ad calls the
                // listener's a() method after show(). Otherwise navigation is immediate.
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void a() {
                            Intent myIntent = new Intent(DLS_StartUpPageActivity.this, DLS_StartActivity.class);
                            startActivity(myIntent);
                            // Finishing here pairs with DLS_StartActivity's back handling, which
                            // starts this page anew.
                            finish();
                        }
                    });
                    interstitialAd.show();
                }
                else {
                    Intent myIntent = new Intent(DLS_StartUpPageActivity.this, DLS_StartActivity.class);
                    startActivity(myIntent);
                    finish();
                }
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.shareApp(DLS_StartUpPageActivity.this);
            }
        });

        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The moreapps string is used as the full URI and opened with the activity
                // context, without the store-to-web fallback used by openMarketPage.
                Intent goPlaystore = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.moreapps)));
                startActivity(goPlaystore);
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarketPage(getApplicationContext());
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not finished, so back from the policy screen returns to this page.
                Intent myIntent =new Intent(DLS_StartUpPageActivity.this, DLS_Privacy_Policy.class);
                startActivity(myIntent);
            }
        });

        // Runs last because it needs all five button fields assigned.
        setButtonLayouts();
    }
}
