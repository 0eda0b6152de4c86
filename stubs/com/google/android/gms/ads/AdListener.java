// Stand-in for Google Mobile Ads' AdListener (not served by the registry): no ad loads, so it is
// never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
