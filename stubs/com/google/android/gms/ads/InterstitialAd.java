// Stand-in for the ad service's interstitial ad: not the real Google Mobile Ads library, which no
// registry here serves. No ad ever loads here, so isLoaded() is false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
