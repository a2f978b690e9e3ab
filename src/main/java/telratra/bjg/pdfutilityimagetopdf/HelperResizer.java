package telratra.bjg.pdfutilityimagetopdf;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds the preloaded interstitial that the main screen and the picker show and then clear.
 */
public class HelperResizer {

    public static InterstitialAd interstitialAd;

    /**
     * "11" is the code's value for an id that is off. Nothing is loaded while an ad is held.
     */
    public static void loadInterstitial(Context context) {
        if (SplashScreen.preload_intertial.equalsIgnoreCase("11") || interstitialAd != null) {
            return;
        }
        InterstitialAd.load(context, SplashScreen.preload_intertial, ConsentSDK.getAdRequest(context), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }
}
