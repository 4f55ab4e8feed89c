/*
 * Builds a WebView in code as the activity's whole content and loads the address held in the
 * privacy_link string resource.
 */
package com.sybenia.gesturelock.Ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.sybenia.gesturelock.R;

/**
 * Shows the privacy policy page in a WebView.
 */
public class DLS_Privacy_Policy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.privacy_link));
    }
}
