// Stand-in for Google Mobile Ads' AdListener: events of a banner or native load, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
