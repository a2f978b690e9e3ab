// Stand-in for Google Mobile Ads' old UnifiedNativeAd: only a type name; no such ad is ever made.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
