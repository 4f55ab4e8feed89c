// Stands in for the ad helper library's AdRequestFactory (not served): builds a plain AdRequest.
package com.ads.helper;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest();
    }
}
