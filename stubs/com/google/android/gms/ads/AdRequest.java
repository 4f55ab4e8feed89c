// Stands in for Google Mobile Ads' AdRequest (not served): a plain request object, no network.
package com.google.android.gms.ads;

public class AdRequest {
}
