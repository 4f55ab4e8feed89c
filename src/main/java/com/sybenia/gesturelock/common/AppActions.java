/*
 * Static helpers that act from the calling activity. shareApp sends a plain-text message through
 * the system chooser, and rateApp hands off to DLS_StartUpPageActivity.openMarketPage.
 */
package com.sybenia.gesturelock.common;

import android.app.Activity;
import android.content.Intent;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Ui.DLS_StartUpPageActivity;

/**
 * The share and rate actions, for the start page and the other screens that offer them.
 */
public class AppActions {

    public static void shareApp(Activity activity) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The package name follows the shareapp string with no space, so that string must end
        // where the package name belongs.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download " + activity.getResources().getString(R.string.app_name) + " " + activity.getResources().getString(R.string.shareapp) + activity.getPackageName());
        activity.startActivity(Intent.createChooser(sharingIntent, "Share Using"));
    }

    public static void rateApp(Activity activity) {
        DLS_StartUpPageActivity.openMarketPage(activity);
    }
}
