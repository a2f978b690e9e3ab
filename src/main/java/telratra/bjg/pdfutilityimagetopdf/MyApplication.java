/*
 * Initialises the Mobile Ads SDK when the process starts and owns the single AppOpenAdManager
 * through which screens show the app-open ad. The manager holds at most one loaded ad. It starts a
 * new load after every show attempt, whether the ad was shown or not, and skips loading while a
 * load is pending, while an ad is held, or when SplashScreen.appopen is "11". Showing is also
 * skipped while the static needToShow flag is true, and the caller's listener runs in that case
 * too.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The manifest's application class. It starts the ad SDK and keeps the app-open ad.
 */
public class MyApplication extends Application {

    /**
     * True while a full-screen interstitial is up; no app-open ad is shown over it.
     */
    public static boolean needToShow = false;

    public AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The completion callback is empty, so nothing here waits for initialisation before the
        // manager is created.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The manager only exists once onCreate has run; showAdIfAvailable before that would
        // dereference a null field.
        appOpenAdManager = new AppOpenAdManager();
    }

    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public class AppOpenAdManager {
        private AppOpenAd appOpenAd = null;
        /**
         * Set before AppOpenAd.load and cleared in both callbacks, so repeated loadAd calls during
         * one pending load start no second request.
         */
        private boolean isLoadingAd = false;

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        public void loadAd(Context context) {
            // With the id "11" no request is ever made, so isAdAvailable stays false and every
            // show call falls straight through to the listener.
            if (isLoadingAd || isAdAvailable() || SplashScreen.appopen.equalsIgnoreCase("11")) {
                return;
            }
            isLoadingAd = true;
            AppOpenAd.load(context, SplashScreen.appopen, ConsentSDK.getAdRequest(context), new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // The failed load leaves appOpenAd null, so the next loadAd call, made after
                    // any later show attempt, tries again.
                    isLoadingAd = false;
                }
            });
        }

        /**
         * The listener runs once: when the ad is dismissed or fails to show, or at once when no
         * ad is held or an interstitial is up.
         */
        public void showAdIfAvailable(final Activity activity, final OnShowAdCompleteListener onShowAdCompleteListener) {
            // The listener runs before loadAd, so the caller carries on at once without waiting
            // for the next ad to load.
            if (!isAdAvailable() || needToShow) {
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            // The callback is attached before show so that either outcome clears the held ad, runs
            // the listener and reloads.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing first matters because loadAd returns early while an ad is held;
                    // without this no fresh ad would ever be fetched.
                    appOpenAd = null;
                    onShowAdCompleteListener.onShowAdComplete();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    appOpenAd = null;
                    onShowAdCompleteListener.onShowAdComplete();
                    loadAd(activity);
                }
            });
            appOpenAd.show(activity);
        }
    }
}
