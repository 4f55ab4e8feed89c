// Stands in for the ad consent library's ConsentManager (not served): no network, consent is
// never needed, and a check answers non-personalized ads.
package com.consent.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentManager {

    private final Activity activity;

    private ConsentManager(Activity activity) {
        this.activity = activity;
    }

    public static boolean isConsentNeeded(Context context) {
        return false;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public void checkConsent(ConsentCallback callback) {
        // The caller dismisses Builder.dialog from the callback, so it must exist.
        Builder.dialog = new Dialog(activity);
        callback.onResult(false);
    }

    public interface ConsentCallback {
        void onResult(boolean isPersonalized);
    }

    public static class Builder {

        public static Dialog dialog;
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLogTag(String tag) {
            return this;
        }

        public Builder setPrivacyPolicy(String url) {
            return this;
        }

        public Builder setPublisherId(String publisherId) {
            return this;
        }

        public ConsentManager build() {
            return new ConsentManager(activity);
        }
    }
}
