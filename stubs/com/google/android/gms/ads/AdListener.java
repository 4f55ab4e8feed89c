// Stands in for Google Mobile Ads' AdListener (not served); a() is the decompiled "ad closed" callback.
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }
}
