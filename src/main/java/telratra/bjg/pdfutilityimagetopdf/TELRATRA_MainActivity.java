/*
 * Runs the home screen of a PDF tool app. It sizes the tile grid from screen pixels, loads one
 * native ad into a hidden container, asks for storage access, and sends each tile click to a tool
 * screen. Every listener shares the mLastClickTime debounce. The eight tool tiles then pass
 * through an interstitial decision driven by static flags in SplashScreen and by the shared
 * HelperResizer.interstitialAd, and every exit of that decision ends in next(), which opens the
 * screen only when checkper() finds both storage permissions granted. The statics startAdFlag,
 * operation and MyApplication.needToShow carry state beyond this instance, and a back press
 * replaces this screen with Exit.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import static telratra.bjg.pdfutilityimagetopdf.Help.h;
import static telratra.bjg.pdfutilityimagetopdf.Help.w;
import static telratra.bjg.pdfutilityimagetopdf.Help.width;
import static telratra.bjg.pdfutilityimagetopdf.HelperResizer.interstitialAd;
import static telratra.bjg.pdfutilityimagetopdf.HelperResizer.loadInterstitial;
import static telratra.bjg.pdfutilityimagetopdf.MyApplication.needToShow;

public class TELRATRA_MainActivity extends AppCompatActivity {

    /**
     * Runtime storage permissions that AllowPermission requests together under request code 100.
     * checkper tests the same two permissions by name, not through this array, so adding an entry
     * here changes what is requested but not what next() requires before navigating.
     */
    String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Tool tiles. Each one opens its screen through the shared interstitial flow and then next().
     * resize() gives six of them one shared width, gives extract_pdf a wider one and gives
     * add_watermark the widest.
     */
    ImageView merge_pdf, split_pdf, delete_pdf, extract_pdf, lock_pdf, unlock_pdf, rotate_page, add_watermark;
    /**
     * iv_title is only sized in resize() and gets no listener. my_creation follows the same ad
     * flow as the tool tiles, while iv_share, iv_rate and iv_privacy act at once with only the
     * debounce in front of them.
     */
    ImageView iv_title, iv_share, iv_rate, iv_privacy, my_creation;
    /**
     * Panel that holds the tiles; resize() stretches it to the full display width taken from
     * Help.width.
     */
    LinearLayout lay_options;
    /**
     * Set to this activity in onCreate and handed to Help.next and Help.Toast from next().
     */
    Context mContext;
    /**
     * Found in initNativeAdvanceAds, which registers its asset views on it; populateNativeAdView
     * later fills those views and attaches the loaded ad.
     */
    public NativeAdView nativeAdView;
    /**
     * Kept in a field so the load listener can ask this same loader whether it is still loading
     * before showing the ad.
     */
    private AdLoader adLoader;
    /**
     * Wrapper around the native ad view. It is hidden in onCreate and made visible only from
     * onNativeAdLoaded, so a failed load leaves no empty ad area on screen.
     */
    private FrameLayout flNativeAds;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();


    /**
     * Static, so it outlives this activity instance and keeps counting across returns to the home
     * screen within one process. Each tile click that passes the debounce adds one at the end of
     * its listener, whichever ad path ran. When SplashScreen.startAdFlagOnline is "0" the counter
     * is reset to 0 first, so with that setting the test always sees 0 and the stored value is 1
     * afterwards.
     */
    public static int startAdFlag;
    /**
     * One timestamp for every listener on this screen, so the 1000 ms guard spans different
     * buttons. For example, after an accepted merge click at 5000 ms, a share click at 5800 ms is
     * dropped (800 < 1000) and one at 6000 ms goes through (1000 is not < 1000). Only accepted
     * clicks update it, and elapsedRealtime does not jump when the wall clock is changed.
     */
    public long mLastClickTime = 0;
    /**
     * Static value set just before next() by four tiles: "delete" or "extract" for the two that
     * open TELRATRA_DeleteExtractPdfActivity, and "lock" or "unlock" for the two that open
     * TELRATRA_LockPdfActivity. It is the only difference between the listeners in each pair.
     * Tiles that open other screens leave the last written value in place.
     */
    public static String operation;

    /**
     * Builds the screen in a fixed order. The layout comes first so every findViewById call finds
     * views, then the display size goes into Help before resize() reads Help.width, then the
     * native ad, the permission requests and the listeners follow. The permission requests are not
     * awaited: the tiles stay usable meanwhile, and each navigation checks the permissions again
     * in next().
     */
    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_main);
        mContext = this;
        Help.FS(this);
        // Help.width and Help.height receive the raw pixel size of the display. resize() passes
        // Help.width straight in as the panel width, so these assignments must stay above the
        // resize() call.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;

        flNativeAds = findViewById(R.id.flNativeAds);
        // Hidden before loading starts so the ad area takes no space until onNativeAdLoaded
        // reveals it.
        flNativeAds.setVisibility(View.GONE);
        // Needs setContentView to have run first, because it looks up R.id.ad_view and the asset
        // views inside it.
        initNativeAdvanceAds();

        // On API 23 and up this asks for read and write storage under code 100 when either one is
        // missing. The block below may send a second request, and onRequestPermissionsResult
        // handles neither code, so the outcome is only noticed when checkper() runs during
        // navigation.
        AllowPermission();

        // On API 30 and up this opens the system all-files-access settings page for this package
        // while access is not granted. It uses request code 2296, which onActivityResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
            if (!Environment.isExternalStorageManager()) {
                startActivityForResult(intent, 2296);
            }
        } else {
            // Below API 30, write access is requested again through the runtime dialog under code
            // 2296. That result arrives in onRequestPermissionsResult, which only forwards it;
            // onActivityResult sees 2296 only from the settings page started above.
            ActivityCompat.requestPermissions(TELRATRA_MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2296);
        }

        // Views are looked up after setContentView and before resize() and the listener setup,
        // which both dereference them. An id missing from the layout would make those calls throw
        // NullPointerException.
        my_creation = findViewById(R.id.my_creation);
        merge_pdf = findViewById(R.id.merge_pdf);
        split_pdf = findViewById(R.id.split_pdf);
        delete_pdf = findViewById(R.id.delete_pdf);
        extract_pdf = findViewById(R.id.extract_pdf);
        lock_pdf = findViewById(R.id.lock_pdf);
        unlock_pdf = findViewById(R.id.unlock_pdf);
        rotate_page = findViewById(R.id.rotate_page);
        add_watermark = findViewById(R.id.add_watermark);

        iv_title = findViewById(R.id.iv_title);
        iv_share = findViewById(R.id.iv_share);
        iv_rate = findViewById(R.id.iv_rate);
        iv_privacy = findViewById(R.id.iv_privacy);
        lay_options = findViewById(R.id.lay_options);

        // Must follow both the view lookups above and the Help.width assignment, since it sets
        // layout params on these views using that width.
        resize();

        // Merge tile. Every tool listener has the same shape: debounce, optional counter reset,
        // then one of three ad paths. Those paths are no ad, an ad loaded on demand behind a
        // progress dialog, or the cached interstitial. Each path ends in loadInterstitial followed
        // by next() with the tile's target class.
        merge_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the click if less than 1000 ms have passed since the last accepted click
                // on any button of this screen. Returning here also skips the startAdFlag
                // increment at the end.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // A "0" from SplashScreen.startAdFlagOnline resets the shared counter before it is
                // tested; any other value leaves the count running.
                if (SplashScreen.startAdFlagOnline.equalsIgnoreCase("0")) {
                    startAdFlag = 0;
                }

                if (startAdFlag % 1 == 0) {
                    // Anything thrown synchronously inside this block is caught and turned into
                    // the no-ad path: loadInterstitial, then next(). Exceptions raised later
                    // inside the asynchronous ad callbacks are not covered by this try.
                    try {
                        // This branch is taken when HelperResizer holds no cached interstitial, or
                        // whenever home_intertial is "11" regardless of the cache. Otherwise the
                        // else branch at the bottom shows the cached ad.
                        if (interstitialAd == null || SplashScreen.home_intertial.equalsIgnoreCase("11")) {
                            // Navigates at once, with no ad, when home_intertial is "11" or
                            // ads_loading_flg is anything but "1". With an empty cache and
                            // ads_loading_flg "1", the on-demand load below runs instead. With an
                            // empty cache and ads_loading_flg "0", the user goes straight through.
                            if (SplashScreen.home_intertial.equalsIgnoreCase("11") || !SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                                loadInterstitial(getApplicationContext());
                                next(TELRATRA_MergePdfActivity.class);
                            } else {
                                // The dialog cannot be cancelled, so the user cannot back out or
                                // tap again while the on-demand ad loads. Each callback below
                                // dismisses it, either before navigating or right after calling
                                // show().
                                final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();
                                // Loads a fresh interstitial, using SplashScreen.home_intertial as
                                // the ad unit id and the request ConsentSDK builds for this
                                // activity. The loaded ad goes to the callback and is not stored
                                // in HelperResizer.interstitialAd.
                                InterstitialAd.load(TELRATRA_MainActivity.this, SplashScreen.home_intertial, ConsentSDK.getAdRequest(TELRATRA_MainActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        loadInterstitial(getApplicationContext());
                                        next(TELRATRA_MergePdfActivity.class);
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                                        // The callback is attached before show(), so closing the
                                        // ad or failing to show it is what triggers navigation;
                                        // the merge screen opens only after the ad is gone.
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // needToShow goes back to false on both ways out of
                                                // the ad, this failure and the dismissal below,
                                                // undoing the true set just before show().
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_MergePdfActivity.class);
                                            }

                                            // Nothing to clear on show here, because this ad was
                                            // never placed in the shared cache.
                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Reached when the user closes the ad; only then
                                                // does the merge screen open.
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_MergePdfActivity.class);
                                            }
                                        });
                                        // Raised right before the full-screen ad appears and
                                        // lowered by the callbacks above when it closes or fails
                                        // to show.
                                        needToShow = true;
                                        interstitialAd.show(TELRATRA_MainActivity.this);
                                        // Dismissed after show() is called rather than from a
                                        // callback; isShowing guards against the dialog already
                                        // being gone.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                        } else {
                            // Cached-ad path: HelperResizer.interstitialAd is non-null and
                            // home_intertial is not "11". A new callback replaces any earlier one,
                            // so navigation goes to this tile's screen even if the ad was shown
                            // before from another tile's setup.
                            needToShow = true;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_MergePdfActivity.class);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clears the shared cache as soon as the ad is on screen, so
                                    // another click cannot show the same ad again; the dismiss
                                    // handler then calls loadInterstitial.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_MergePdfActivity.class);
                                }
                            });
                            // show() relies on the callback set just above. If the cached ad
                            // cannot be shown, onAdFailedToShowFullScreenContent still opens the
                            // merge screen.
                            interstitialAd.show(TELRATRA_MainActivity.this);
                        }
                    } catch (Exception ex) {
                        // Fallback for any exception in the try block, ending in the same state as
                        // the no-ad path.
                        loadInterstitial(getApplicationContext());
                        next(TELRATRA_MergePdfActivity.class);
                    }
                } else {
                    next(TELRATRA_MergePdfActivity.class);
                }
                // Runs on every click that passed the debounce, right after the ad flow has been
                // started. Ad loading and display are asynchronous, so this increment happens
                // before any ad callback fires.
                startAdFlag += 1;
            }
        });

        // Split tile: same flow as merge, ending in TELRATRA_SplitPdfActivity and leaving
        // operation untouched.
        split_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 1000 ms gate on the shared timestamp; a recent click on any other button
                // also blocks this one.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Same counter reset as in the other tiles, driven by
                // SplashScreen.startAdFlagOnline.
                if (SplashScreen.startAdFlagOnline.equalsIgnoreCase("0")) {
                    startAdFlag = 0;
                }

                if (startAdFlag % 1 == 0) {
                    try {
                        // Empty cache, or home_intertial "11", leads to the no-ad or on-demand
                        // choice below; a cached ad skips to the else branch.
                        if (interstitialAd == null || SplashScreen.home_intertial.equalsIgnoreCase("11")) {
                            // No ad at all when home_intertial is "11" or ads_loading_flg is not
                            // "1"; the split screen opens right after loadInterstitial.
                            if (SplashScreen.home_intertial.equalsIgnoreCase("11") || !SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                                loadInterstitial(getApplicationContext());
                                next(TELRATRA_SplitPdfActivity.class);
                            } else {
                                // Blocking dialog shown while the ad unit named by home_intertial
                                // is fetched for this click only.
                                final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();
                                InterstitialAd.load(TELRATRA_MainActivity.this, SplashScreen.home_intertial, ConsentSDK.getAdRequest(TELRATRA_MainActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // Load failure closes the dialog and continues to the
                                        // split screen without an ad.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        loadInterstitial(getApplicationContext());
                                        next(TELRATRA_SplitPdfActivity.class);
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                                        // Navigation is tied to the ad's dismiss and show-failure
                                        // callbacks, set before show() so neither event is missed.
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_SplitPdfActivity.class);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_SplitPdfActivity.class);
                                            }
                                        });
                                        // Flag raised before the ad takes the screen; both exit
                                        // callbacks above clear it.
                                        needToShow = true;
                                        interstitialAd.show(TELRATRA_MainActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        } else {
                            // Shows the cached interstitial, with callbacks that open the split
                            // screen once it closes or cannot be shown.
                            needToShow = true;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_SplitPdfActivity.class);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Emptying the cache on show means the next tool click finds
                                    // null here unless loadInterstitial has refilled it by then.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_SplitPdfActivity.class);
                                }
                            });
                            interstitialAd.show(TELRATRA_MainActivity.this);
                        }
                    } catch (Exception ex) {
                        // Exception fallback: preload, then open the split screen.
                        loadInterstitial(getApplicationContext());
                        next(TELRATRA_SplitPdfActivity.class);
                    }
                } else {
                    next(TELRATRA_SplitPdfActivity.class);
                }
                // Counted whether or not an ad was shown.
                startAdFlag += 1;
            }
        });

        // Delete tile. It opens TELRATRA_DeleteExtractPdfActivity and writes operation = "delete"
        // immediately before each of its next() calls on every exit, so the value is current
        // whichever ad path ran.
        delete_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce shared with all other buttons on this screen.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Counter reset when SplashScreen.startAdFlagOnline is "0".
                if (SplashScreen.startAdFlagOnline.equalsIgnoreCase("0")) {
                    startAdFlag = 0;
                }

                if (startAdFlag % 1 == 0) {
                    try {
                        // Same cache and home_intertial test as the other tool tiles.
                        if (interstitialAd == null || SplashScreen.home_intertial.equalsIgnoreCase("11")) {
                            if (SplashScreen.home_intertial.equalsIgnoreCase("11") || !SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                                loadInterstitial(getApplicationContext());
                                // operation is written before next(), so the value is already set
                                // when the shared delete/extract screen is opened.
                                operation = "delete";
                                next(TELRATRA_DeleteExtractPdfActivity.class);
                            } else {
                                // Non-cancelable dialog while the on-demand ad loads for this
                                // click.
                                final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();
                                InterstitialAd.load(TELRATRA_MainActivity.this, SplashScreen.home_intertial, ConsentSDK.getAdRequest(TELRATRA_MainActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        loadInterstitial(getApplicationContext());
                                        // Even on load failure the delete choice is recorded
                                        // before navigating.
                                        operation = "delete";
                                        next(TELRATRA_DeleteExtractPdfActivity.class);
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                // Failure to show the ad still records "delete" and
                                                // opens the screen.
                                                operation = "delete";
                                                next(TELRATRA_DeleteExtractPdfActivity.class);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                // Set again on dismissal, since the ad may stay up
                                                // for a while and the tile that wins is whichever
                                                // flow navigates.
                                                operation = "delete";
                                                next(TELRATRA_DeleteExtractPdfActivity.class);
                                            }
                                        });
                                        needToShow = true;
                                        interstitialAd.show(TELRATRA_MainActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                        } else {
                            // Cached-ad path for delete; callbacks are rebound so this tile's
                            // choice and target are used.
                            needToShow = true;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    operation = "delete";
                                    next(TELRATRA_DeleteExtractPdfActivity.class);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Shared cache cleared on show, as in every tool tile.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    operation = "delete";
                                    next(TELRATRA_DeleteExtractPdfActivity.class);
                                }
                            });
                            interstitialAd.show(TELRATRA_MainActivity.this);
                        }
                    } catch (Exception ex) {
                        loadInterstitial(getApplicationContext());
                        // Exception fallback still writes "delete" before opening the screen.
                        operation = "delete";
                        next(TELRATRA_DeleteExtractPdfActivity.class);
                    }
                } else {
                    // Reached only when the counter test fails; operation is still set before
                    // navigating.
                    operation = "delete";
                    next(TELRATRA_DeleteExtractPdfActivity.class);
                }
                // Counter advanced after the ad flow has been started.
                startAdFlag += 1;
            }
        });

        // Extract tile: same target class as delete, told apart only by operation = "extract"
        // written before every next() call.
        extract_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared 1000 ms debounce.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Counter reset when the remote flag is "0".
                if (SplashScreen.startAdFlagOnline.equalsIgnoreCase("0")) {
                    startAdFlag = 0;
                }

                if (startAdFlag % 1 == 0) {
                    try {
                        // Chooses between no ad or an on-demand load (empty cache or
                        // home_intertial "11") and the cached ad.
                        if (interstitialAd == null || SplashScreen.home_intertial.equalsIgnoreCase("11")) {
                            if (SplashScreen.home_intertial.equalsIgnoreCase("11") || !SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                                loadInterstitial(getApplicationContext());
                                // Direct path: preload, record "extract", open the shared screen.
                                operation = "extract";
                                next(TELRATRA_DeleteExtractPdfActivity.class);
                            } else {
                                // Dialog blocks input until the on-demand ad either loads or
                                // fails.
                                final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();
                                InterstitialAd.load(TELRATRA_MainActivity.this, SplashScreen.home_intertial, ConsentSDK.getAdRequest(TELRATRA_MainActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        loadInterstitial(getApplicationContext());
                                        // Load failure path keeps the extract choice.
                                        operation = "extract";
                                        next(TELRATRA_DeleteExtractPdfActivity.class);
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                // If the ad cannot be shown, the user still reaches
                                                // the extract screen.
                                                operation = "extract";
                                                next(TELRATRA_DeleteExtractPdfActivity.class);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                // Dismissal writes the extract choice again just
                                                // before navigating.
                                                operation = "extract";
                                                next(TELRATRA_DeleteExtractPdfActivity.class);
                                            }
                                        });
                                        needToShow = true;
                                        interstitialAd.show(TELRATRA_MainActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                        } else {
                            // Cached ad shown for extract; needToShow is raised before show().
                            needToShow = true;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    operation = "extract";
                                    next(TELRATRA_DeleteExtractPdfActivity.class);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Cache cleared on show so the ad appears only once.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    operation = "extract";
                                    next(TELRATRA_DeleteExtractPdfActivity.class);
                                }
                            });
                            interstitialAd.show(TELRATRA_MainActivity.this);
                        }
                    } catch (Exception ex) {
                        loadInterstitial(getApplicationContext());
                        // Exception fallback with the extract choice.
                        operation = "extract";
                        next(TELRATRA_DeleteExtractPdfActivity.class);
                    }
                } else {
                    // Path taken when the counter test fails; the choice is still recorded.
                    operation = "extract";
                    next(TELRATRA_DeleteExtractPdfActivity.class);
                }
                // Increment for the extract tile.
                startAdFlag += 1;
            }
        });

        // Lock tile. It opens TELRATRA_LockPdfActivity with operation = "lock"; the unlock tile
        // opens the same class with "unlock".
        lock_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared debounce across all buttons.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Counter reset on remote "0".
                if (SplashScreen.startAdFlagOnline.equalsIgnoreCase("0")) {
                    startAdFlag = 0;
                }

                if (startAdFlag % 1 == 0) {
                    try {
                        // Cache and home_intertial check, as in the other tool tiles.
                        if (interstitialAd == null || SplashScreen.home_intertial.equalsIgnoreCase("11")) {
                            if (SplashScreen.home_intertial.equalsIgnoreCase("11") || !SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                                loadInterstitial(getApplicationContext());
                                // Records "lock" before opening the screen with no ad.
                                operation = "lock";
                                next(TELRATRA_LockPdfActivity.class);
                            } else {
                                // On-demand ad load with a blocking dialog.
                                final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();
                                InterstitialAd.load(TELRATRA_MainActivity.this, SplashScreen.home_intertial, ConsentSDK.getAdRequest(TELRATRA_MainActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        loadInterstitial(getApplicationContext());
                                        // Failure to load still records "lock" and navigates.
                                        operation = "lock";
                                        next(TELRATRA_LockPdfActivity.class);
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                // Show failure: records "lock" and opens the screen
                                                // anyway.
                                                operation = "lock";
                                                next(TELRATRA_LockPdfActivity.class);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                // Dismissal: records "lock" and opens the screen.
                                                operation = "lock";
                                                next(TELRATRA_LockPdfActivity.class);
                                            }
                                        });
                                        needToShow = true;
                                        interstitialAd.show(TELRATRA_MainActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                        } else {
                            // Cached-ad path for lock.
                            needToShow = true;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    operation = "lock";
                                    next(TELRATRA_LockPdfActivity.class);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clears the shared cache on show.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    operation = "lock";
                                    next(TELRATRA_LockPdfActivity.class);
                                }
                            });
                            interstitialAd.show(TELRATRA_MainActivity.this);
                        }
                    } catch (Exception ex) {
                        loadInterstitial(getApplicationContext());
                        // Exception fallback with "lock".
                        operation = "lock";
                        next(TELRATRA_LockPdfActivity.class);
                    }
                } else {
                    // Counter test failed: records "lock" and opens without an ad.
                    operation = "lock";
                    next(TELRATRA_LockPdfActivity.class);
                }
                // Counter increment for the lock tile.
                startAdFlag += 1;
            }
        });

        // Unlock tile: same screen class as lock, with operation = "unlock" set before each next()
        // call.
        unlock_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared 1000 ms debounce.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Counter reset when the remote flag is "0".
                if (SplashScreen.startAdFlagOnline.equalsIgnoreCase("0")) {
                    startAdFlag = 0;
                }

                if (startAdFlag % 1 == 0) {
                    try {
                        // Same branch test on the cached ad and home_intertial.
                        if (interstitialAd == null || SplashScreen.home_intertial.equalsIgnoreCase("11")) {
                            if (SplashScreen.home_intertial.equalsIgnoreCase("11") || !SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                                loadInterstitial(getApplicationContext());
                                // Direct path records "unlock".
                                operation = "unlock";
                                next(TELRATRA_LockPdfActivity.class);
                            } else {
                                // Blocking dialog during the on-demand load.
                                final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();
                                InterstitialAd.load(TELRATRA_MainActivity.this, SplashScreen.home_intertial, ConsentSDK.getAdRequest(TELRATRA_MainActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        loadInterstitial(getApplicationContext());
                                        // Load failure still leads to the unlock screen.
                                        operation = "unlock";
                                        next(TELRATRA_LockPdfActivity.class);
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                // Show failure path, unlock.
                                                operation = "unlock";
                                                next(TELRATRA_LockPdfActivity.class);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                needToShow = false;
                                                loadInterstitial(getApplicationContext());
                                                // Dismiss path, unlock.
                                                operation = "unlock";
                                                next(TELRATRA_LockPdfActivity.class);
                                            }
                                        });
                                        needToShow = true;
                                        interstitialAd.show(TELRATRA_MainActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                        } else {
                            // Cached ad shown for unlock.
                            needToShow = true;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    operation = "unlock";
                                    next(TELRATRA_LockPdfActivity.class);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Shared cache emptied on show.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    operation = "unlock";
                                    next(TELRATRA_LockPdfActivity.class);
                                }
                            });
                            interstitialAd.show(TELRATRA_MainActivity.this);
                        }
                    } catch (Exception ex) {
                        loadInterstitial(getApplicationContext());
                        // Exception fallback, unlock.
                        operation = "unlock";
                        next(TELRATRA_LockPdfActivity.class);
                    }
                } else {
                    // Counter test failed: navigate without an ad.
                    operation = "unlock";
                    next(TELRATRA_LockPdfActivity.class);
                }
                // Counter increment for unlock.
                startAdFlag += 1;
            }
        });

        // Rotate tile: same ad flow, ending in TELRATRA_RotatePdfActivity; operation is not
        // changed.
        rotate_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared debounce.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Counter reset when startAdFlagOnline is "0".
                if (SplashScreen.startAdFlagOnline.equalsIgnoreCase("0")) {
                    startAdFlag = 0;
                }

                if (startAdFlag % 1 == 0) {
                    try {
                        // Cache and home_intertial decide between the direct, on-demand and cached
                        // paths.
                        if (interstitialAd == null || SplashScreen.home_intertial.equalsIgnoreCase("11")) {
                            if (SplashScreen.home_intertial.equalsIgnoreCase("11") || !SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                                // Direct path: preload, then rotate screen.
                                loadInterstitial(getApplicationContext());
                                next(TELRATRA_RotatePdfActivity.class);
                            } else {
                                // On-demand load behind a non-cancelable dialog.
                                final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();
                                InterstitialAd.load(TELRATRA_MainActivity.this, SplashScreen.home_intertial, ConsentSDK.getAdRequest(TELRATRA_MainActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // Load failure falls through to the rotate screen.
                                        loadInterstitial(getApplicationContext());
                                        next(TELRATRA_RotatePdfActivity.class);
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                needToShow = false;
                                                // Show failure opens the rotate screen.
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_RotatePdfActivity.class);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                needToShow = false;
                                                // Rotate screen opens only after the ad is closed.
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_RotatePdfActivity.class);
                                            }
                                        });
                                        needToShow = true;
                                        interstitialAd.show(TELRATRA_MainActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                        } else {
                            // Cached ad shown before rotate.
                            needToShow = true;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_RotatePdfActivity.class);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Cache cleared on show.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_RotatePdfActivity.class);
                                }
                            });
                            interstitialAd.show(TELRATRA_MainActivity.this);
                        }
                    } catch (Exception ex) {
                        // Exception fallback to the rotate screen.
                        loadInterstitial(getApplicationContext());
                        next(TELRATRA_RotatePdfActivity.class);
                    }
                } else {
                    next(TELRATRA_RotatePdfActivity.class);
                }
                // Counter increment for rotate.
                startAdFlag += 1;
            }
        });

        // Watermark tile: same ad flow, ending in TELRATRA_WatermarkActivity.
        add_watermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared debounce.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Counter reset rule, as for every tool tile.
                if (SplashScreen.startAdFlagOnline.equalsIgnoreCase("0")) {
                    startAdFlag = 0;
                }

                if (startAdFlag % 1 == 0) {
                    try {
                        // Chooses the ad path for watermark.
                        if (interstitialAd == null || SplashScreen.home_intertial.equalsIgnoreCase("11")) {
                            if (SplashScreen.home_intertial.equalsIgnoreCase("11") || !SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                                loadInterstitial(getApplicationContext());
                                // No-ad path to the watermark screen.
                                next(TELRATRA_WatermarkActivity.class);
                            } else {
                                // On-demand ad with a blocking dialog.
                                final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();
                                InterstitialAd.load(TELRATRA_MainActivity.this, SplashScreen.home_intertial, ConsentSDK.getAdRequest(TELRATRA_MainActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // Load failure leads to the watermark screen.
                                        loadInterstitial(getApplicationContext());
                                        next(TELRATRA_WatermarkActivity.class);
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                needToShow = false;
                                                // Show failure leads to the watermark screen.
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_WatermarkActivity.class);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                needToShow = false;
                                                // The watermark screen opens after the ad is
                                                // dismissed.
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_WatermarkActivity.class);
                                            }
                                        });
                                        needToShow = true;
                                        interstitialAd.show(TELRATRA_MainActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                        } else {
                            // Cached ad shown for watermark.
                            needToShow = true;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_WatermarkActivity.class);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Cache cleared once the ad is visible.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_WatermarkActivity.class);
                                }
                            });
                            interstitialAd.show(TELRATRA_MainActivity.this);
                        }
                    } catch (Exception ex) {
                        // Exception fallback for watermark.
                        loadInterstitial(getApplicationContext());
                        next(TELRATRA_WatermarkActivity.class);
                    }
                } else {
                    next(TELRATRA_WatermarkActivity.class);
                }
                // Counter increment for watermark.
                startAdFlag += 1;
            }
        });

        // Saved-files tile: uses the full interstitial flow and the permission gate in next(),
        // ending in TELRATRA_MyCreationActivity.
        my_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared debounce.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Counter reset on remote "0".
                if (SplashScreen.startAdFlagOnline.equalsIgnoreCase("0")) {
                    startAdFlag = 0;
                }

                if (startAdFlag % 1 == 0) {
                    try {
                        // Same three-way ad decision as the tool tiles.
                        if (interstitialAd == null || SplashScreen.home_intertial.equalsIgnoreCase("11")) {
                            if (SplashScreen.home_intertial.equalsIgnoreCase("11") || !SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                                loadInterstitial(getApplicationContext());
                                // No-ad path to the saved-files screen.
                                next(TELRATRA_MyCreationActivity.class);
                            } else {
                                // On-demand ad load with a dialog.
                                final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();
                                InterstitialAd.load(TELRATRA_MainActivity.this, SplashScreen.home_intertial, ConsentSDK.getAdRequest(TELRATRA_MainActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // Load failure leads to the saved-files screen.
                                        loadInterstitial(getApplicationContext());
                                        next(TELRATRA_MyCreationActivity.class);
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                needToShow = false;
                                                // Show failure leads to the saved-files screen.
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_MyCreationActivity.class);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                needToShow = false;
                                                // Navigation waits for the ad to close.
                                                loadInterstitial(getApplicationContext());
                                                next(TELRATRA_MyCreationActivity.class);
                                            }
                                        });
                                        needToShow = true;
                                        interstitialAd.show(TELRATRA_MainActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                        } else {
                            // Cached ad shown before the saved-files screen.
                            needToShow = true;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_MyCreationActivity.class);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Shared cache cleared on show.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    needToShow = false;
                                    loadInterstitial(getApplicationContext());
                                    next(TELRATRA_MyCreationActivity.class);
                                }
                            });
                            interstitialAd.show(TELRATRA_MainActivity.this);
                        }
                    } catch (Exception ex) {
                        // Exception fallback for the saved-files screen.
                        loadInterstitial(getApplicationContext());
                        next(TELRATRA_MyCreationActivity.class);
                    }
                } else {
                    next(TELRATRA_MyCreationActivity.class);
                }

                // Counter increment for this tile as well.
                startAdFlag += 1;
            }
        });

        // Share button: no ad flow and no permission check, only the debounce.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Builds the store page link from this app's own package name.
                String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                // Wrapping the intent in a chooser shows the app picker each time instead of
                // letting a default handler take it.
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        // Rate button: opens this app's store listing, with only the debounce in front.
        iv_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                try {
                    // Tries the market: scheme first, which only an installed store app can
                    // handle.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    // With no handler for market:, startActivity throws ActivityNotFoundException,
                    // and the https page is opened instead. That fallback is not caught if nothing
                    // handles https either.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        // Privacy button: opens the privacy screen directly, with no ad and no permission check.
        iv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent is = new Intent(TELRATRA_MainActivity.this, TELRATRA_PrivacyActivity.class);
                startActivity(is);
            }
        });

    }

    /**
     * Sets fixed sizes for the header, option panel, tiles and footer icons in the units returned
     * by Help.w and Help.h. These are plain LinearLayout params, so each view's parent is expected
     * to be a LinearLayout.
     */
    private void resize() {

        // The title image gets a left margin and no other margins.
        LinearLayout.LayoutParams ivLogo = new LinearLayout.LayoutParams(w(276), h(359));
        ivLogo.setMargins(w(402), h(0), 0 ,0);
        iv_title.setLayoutParams(ivLogo);

        // The panel spans the full pixel width stored in Help.width, which onCreate sets before
        // this method runs.
        LinearLayout.LayoutParams rlOptions = new LinearLayout.LayoutParams(width, h(1150));
        lay_options.setLayoutParams(rlOptions);
        // Inner padding is uneven: more space at the bottom than at the top.
        lay_options.setPadding(w(85), h(75), w(85), h(90));

        // One LayoutParams instance is shared by six tiles, so changing its fields later through
        // any one of them changes all six.
        LinearLayout.LayoutParams btnOptions = new LinearLayout.LayoutParams(w(176), h(226));
        merge_pdf.setLayoutParams(btnOptions);
        split_pdf.setLayoutParams(btnOptions);
        delete_pdf.setLayoutParams(btnOptions);
        lock_pdf.setLayoutParams(btnOptions);
        unlock_pdf.setLayoutParams(btnOptions);
        rotate_page.setLayoutParams(btnOptions);

        // extract_pdf and my_creation share a second, slightly wider instance.
        LinearLayout.LayoutParams btnOptions2 = new LinearLayout.LayoutParams(w(186), h(226));
        extract_pdf.setLayoutParams(btnOptions2);
        my_creation.setLayoutParams(btnOptions2);

        // add_watermark gets its own, widest instance.
        LinearLayout.LayoutParams btnOptions3 = new LinearLayout.LayoutParams(w(242), h(226));
        add_watermark.setLayoutParams(btnOptions3);

        // The three footer icons share one square instance.
        LinearLayout.LayoutParams rlbtn = new LinearLayout.LayoutParams(w(130), h(130));
        iv_share.setLayoutParams(rlbtn);
        iv_rate.setLayoutParams(rlbtn);
        iv_privacy.setLayoutParams(rlbtn);
    }

    /**
     * Single exit for every tile. It opens the given activity through Help.next only when
     * checkper() passes, and otherwise shows a "No Permission" toast and stays on this screen. The
     * ad callbacks reach this method too, so a denied permission still ends the flow with the
     * toast.
     */
    void next(Class ac) {
        if (checkper()) {
            Help.next(mContext, ac);
        } else {
            Help.Toast(mContext, "No Permission");
        }
    }

    /**
     * Replaces the VM policy with a freshly built one. On API 23 and up it asks for both storage
     * permissions under code 100 when either is missing, and below API 23 it asks for nothing.
     */
    @SuppressLint({"SdCardPath", "NewApi"})
    void AllowPermission() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        // Runtime permission prompts exist only from API 23; one missing permission is enough to
        // request both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(this.permission, 100);
            }
        }
    }

    /**
     * Only forwards to the superclass, so neither code 100 nor code 2296 triggers anything here;
     * permission state is read again in checkper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only when both read and write storage are granted on API 23 and up. It does not
     * consult Environment.isExternalStorageManager, so all-files access on API 30 and up plays no
     * part in the navigation gate.
     */
    boolean checkper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        // Below API 23 permissions are granted at install time, so there is nothing to check at
        // runtime.
        return true;
    }

    /**
     * Hides the navigation and status bars again on every resume, including after returning from a
     * tool screen, the settings page or an interstitial.
     */
    @SuppressLint({"NewApi"})
    @Override
    protected void onResume() {
        super.onResume();
        // Immersive sticky mode exists from API 19; with it a swipe shows the bars for a short
        // time without clearing these flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Registers the headline, body, call-to-action, icon, rating and advertiser views on
     * nativeAdView, then starts the load. Registration has to come first, since
     * populateNativeAdView reads these views back through the getters.
     */
    private void initNativeAdvanceAds() {
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        loadNativeAds();
    }

    private void loadNativeAds() {
        // Video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();


        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        // Uses SplashScreen.nativeid_start as the native ad unit id, with the listener below for
        // failures and the native ad listener for success.
        adLoader = new AdLoader.Builder(this, SplashScreen.nativeid_start)
                .withAdListener(new AdListener() {
                    // A failed load is only logged; flNativeAds stays hidden because nothing makes
                    // it visible on this path.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.i("TAG", "onAdFailedToLoad: ");
                    }
                })
                .withNativeAdOptions(adOptions)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        // The ad is shown only once the loader reports it is no longer loading;
                        // this single loadAd call requests one ad.
                        if (!adLoader.isLoading()) {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(nativeAd, nativeAdView);
                        }
                    }
                })
                .build();
        // Starts the single native ad request, built by ConsentSDK for this activity.
        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Copies one loaded native ad into the registered views and attaches it. The casts assume the
     * layout uses a TextView for headline, body and advertiser, a Button for the call-to-action,
     * an ImageView for the icon and a RatingBar for the stars.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // A video lifecycle callback is attached whose only action is the default onVideoEnd.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets that come back null are made INVISIBLE rather than GONE, so they keep
        // their space and the ad layout does not shift.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // getStarRating returns a Double, so it is null-checked before floatValue() is called.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Advertiser text is optional in the same way as the icon and rating.
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Attached last, after every asset view has its content and visibility.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Receives the return from the all-files-access settings page started in onCreate with code
     * 2296.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows a reminder toast on API 30 and up when access is still not granted after
        // returning. Nothing is requested again, and tiles remain usable because next() checks
        // only the runtime permissions.
        if (requestCode == 2296 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back press opens the Exit screen instead of simply closing the app.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(TELRATRA_MainActivity.this, Exit.class));
        // Finishing removes this screen from the back stack, so backing out of Exit does not
        // return here.
        finish();
    }

}
