// Stand-in for Google Mobile Ads' MobileAds (not served by the registry): no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** There is no ad service here, so initialization never completes. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
