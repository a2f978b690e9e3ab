// Stand-in for Google Mobile Ads' AdView: a plain view that serves no banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Serves no banner; the app sets no listener on it, so there is nothing to report. */
    public void loadAd(AdRequest adRequest) {
    }
}
