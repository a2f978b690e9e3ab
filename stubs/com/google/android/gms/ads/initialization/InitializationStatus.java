// Stand-in for Google Mobile Ads' InitializationStatus: the (empty) status handed to the init listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
