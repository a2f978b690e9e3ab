/*
 * Runs the launch screen: it animates a progress bar, loads ad settings, shows a consent form
 * where needed, and then opens TELRATRA_MainActivity. onCreate starts the bar timer and calls
 * getOnlineIds. That method first reads cached settings from the "bdcPref" preferences, then tries
 * to overwrite them with a key$value list fetched with OkHttp, and every path ends in next() on
 * the UI thread. next() may show the consent dialog before goToMain, which either opens the main
 * screen directly or starts a 15 second wait for an app-open ad. The public static fields hold the
 * settings so that they can be read statically once this screen has finished.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashScreen extends AppCompatActivity {

    ImageView bluetoothIcon, splash_text;
    SeekBar sk;

    /**
     * These four fields (progress, h, i and the bar state) are not read by any method here;
     * seconds holds the bar timer length, and a user drag overwrites it.
     */
    int progress = 0;
    Handler h = new Handler();
    private int seconds = 3;
    CountDownTimer countDownTimer;

    /**
     * The values set here are replaced in getOnlineIds before next() runs. Preference entries that
     * are missing read as "11", and goToMain treats "11" in appopen_splash as meaning no splash
     * ad.
     */
    public static String ads_loading_flg = "1";
    public static String ads_loading_flg_activity = "1";
    public static String mainAdFlagOnline = "1";
    public static String startAdFlagOnline = "1";
    public static String appopen_splash = "11";
    public static String preload_intertial = "11";
    public static String allpdfoption_intertial = "11";
    public static String home_intertial = "11";
    public static String nativeid_start = "11";
    public static String appopen = "11";
    public static String banner_lockpdf = "11";
    public static String banner_mergepdf = "11";
    public static String banner_mycreation = "11";
    public static String pubid = "11";


    /**
     * Built anew on each next() call, because the publisher id it uses comes from pubid after the
     * fetch.
     */
    private ConsentSDK consentSDK;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;

    double i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window raises an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_screen);
        Help.FS(SplashScreen.this);
        // The screen size in pixels is stored in Help's static fields before the sizing calls
        // below.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;

        bluetoothIcon = findViewById(R.id.bluetoothIcon);
        splash_text = findViewById(R.id.splash_text);
        sk = findViewById(R.id.seekbar);

        Help.setSize(bluetoothIcon, 546, 833, false);
        Help.setMargin(bluetoothIcon, 0, 250, 0, 0, false);
        Help.setSize(sk, 750, 15, false);
        Help.setMargin(sk, 0, 0, 0, 220, false);

        // A maximum of 300 matches startTimer's millisecond-to-progress scale, which divides by
        // 10, for the default timer of 3000 ms.
        sk.setMax(300);

        sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only drags by the user change seconds; calls to setProgress from the timer
                // report b as false, so the animation never feeds back into seconds.
                if (b) {
                    seconds = i;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag restarts the bar from the position the user dropped it on, read as whole
                // seconds. For example, dropping it at 2 gives startTimer(2000).
                startTimer(seconds * 1000);
            }
        });

        startTimer(seconds * 1000);

        // Navigation is driven by getOnlineIds and not by the bar timer, whose onFinish is empty.
        getOnlineIds();
    }

    /**
     * Set to true on every path that leaves for the main screen from the ad wait.
     */
    boolean isLoaded = false;


    /**
     * On Android 11 and newer this checks all-files access only; on older versions both the read
     * and write storage permissions must be granted.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int readCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return readCheck == PackageManager.PERMISSION_GRANTED && writeCheck == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        } else {
            // Only WRITE_EXTERNAL_STORAGE is requested, and the result goes to the activity's
            // onRequestPermissionsResult with request code 2296.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2296);
        }
    }


    private void startTimer(long timeInMilles) {
        // Cancelling first keeps only one bar timer running when a drag restarts it.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // With a 1 ms interval, onTick runs as often as the main thread lets it, which keeps the
        // bar movement smooth.
        countDownTimer = new CountDownTimer(timeInMilles, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress fills up as the remaining time shrinks
                int progressValue = (int) millisUntilFinished / 10;
                // With 3000 ms, a tick at 3000 gives progress 0, a tick at 1500 gives 150, and the
                // bar nears 300 as the time runs out.
                sk.setProgress(300 - progressValue);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    private void getOnlineIds() {

        sharedPreferences = SplashScreen.this.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        // Cached values come first, so a failed or partial fetch still leaves the last known
        // settings, or "11" on first launch.
        ads_loading_flg = sharedPreferences.getString("ads_loading_flg", "11");
        ads_loading_flg_activity = sharedPreferences.getString("ads_loading_flg_activity", "11");
        banner_lockpdf = sharedPreferences.getString("banner_lockpdf", "11");
        banner_mergepdf = sharedPreferences.getString("banner_mergepdf", "11");
        banner_mycreation = sharedPreferences.getString("banner_mycreation", "11");

        allpdfoption_intertial = sharedPreferences.getString("allpdfoption_intertial", "11");
        startAdFlagOnline = sharedPreferences.getString("startAdFlagOnline", "11");
        mainAdFlagOnline = sharedPreferences.getString("mainAdFlagOnline", "11");
        preload_intertial = sharedPreferences.getString("preload_intertial", "11");
        home_intertial = sharedPreferences.getString("home_intertial", "11");
        // allpdfoption_intertial is read a second time here with the same key, which gives the
        // same result.
        allpdfoption_intertial = sharedPreferences.getString("allpdfoption_intertial", "11");


        nativeid_start = sharedPreferences.getString("nativeid_start", "11");
        appopen_splash = sharedPreferences.getString("appopen_splash", "11");

        appopen = sharedPreferences.getString("appopen", "11");

        pubid = sharedPreferences.getString("pubid", "11");


        // With no connection, the cached values are used and next() runs at once on the calling
        // thread.
        if (isNetworkAvailable()) {
            try {

                OkHttpClient client = new OkHttpClient();
                String urlLink = getResources().getString(R.string.urllink);
                Request request = new Request.Builder().url(urlLink).build();

                Call call = client.newCall(request);

                // enqueue runs the callbacks on an OkHttp background thread, which is why each
                // path posts next() to the UI thread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A status outside 200–299 is handled like a network failure, and closing
                        // the response releases its connection.
                        if (!response.isSuccessful()) {
                            response.close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                            return;
                        }

                        Headers responseHeaders = response.headers();
                        for (int i = 0; i < responseHeaders.size(); i++) {
                            // Each response header is written to standard output.
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }

                        String body;
                        try {
                            // string() reads the whole body into memory and can be consumed only
                            // once.
                            body = response.body().string().trim();
                        } catch (IOException e) {
                            // A body that fails to arrive counts as a failed fetch.
                            onFailure(call, e);
                            return;
                        }

                        // Entries are separated by '#', each as key$value
                        String[] entries = body.trim().split("#");
                        // For example, the body "appopen$X#pubid$Y" sets appopen to "X" and pubid
                        // to "Y". Keys the switch does not list are ignored, and keys absent from
                        // the body keep their cached values.
                        for (int i = 0; i < entries.length; i++) {
                            // An entry with no value after '$' leaves the cached value as it is.
                            if (entries[i].split("\\$").length < 2) {
                                continue;
                            }
                            // Keys and values are trimmed, so whitespace or line breaks around the
                            // '#' and '$' separators do not matter.
                            String key = entries[i].split("\\$")[0].trim();
                            switch (key) {
                                case "ads_loading_flg":
                                    ads_loading_flg = entries[i].split("\\$")[1].trim();
                                    break;
                                case "ads_loading_flg_activity":
                                    ads_loading_flg_activity = entries[i].split("\\$")[1].trim();
                                    break;
                                case "allpdfoption_intertial":
                                    allpdfoption_intertial = entries[i].split("\\$")[1].trim();
                                    break;
                                case "startAdFlagOnline":
                                    startAdFlagOnline = entries[i].split("\\$")[1].trim();
                                    break;
                                case "mainAdFlagOnline":
                                    mainAdFlagOnline = entries[i].split("\\$")[1].trim();
                                    break;
                                case "preload_intertial":
                                    preload_intertial = entries[i].split("\\$")[1].trim();
                                    break;
                                case "home_intertial":
                                    home_intertial = entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_start":
                                    nativeid_start = entries[i].split("\\$")[1].trim();
                                    break;

                                case "appopen_splash":
                                    appopen_splash = entries[i].split("\\$")[1].trim();
                                    break;
                                case "appopen":
                                    appopen = entries[i].split("\\$")[1].trim();
                                    break;
                                case "banner_lockpdf":
                                    banner_lockpdf = entries[i].split("\\$")[1].trim();
                                    break;
                                case "banner_mergepdf":
                                    banner_mergepdf = entries[i].split("\\$")[1].trim();
                                    break;
                                case "banner_mycreation":
                                    banner_mycreation = entries[i].split("\\$")[1].trim();
                                    break;

                                case "pubid":
                                    pubid = entries[i].split("\\$")[1].trim();
                                    break;

                            }
                        }

                        // Every setting is written back, including ones the body did not mention,
                        // so the cache always mirrors the current static values.
                        myEdit.putString("ads_loading_flg", ads_loading_flg);
                        myEdit.putString("ads_loading_flg_activity", ads_loading_flg_activity);
                        myEdit.putString("banner_lockpdf", banner_lockpdf);
                        myEdit.putString("banner_mergepdf", banner_mergepdf);
                        myEdit.putString("banner_mycreation", banner_mycreation);

                        myEdit.putString("allpdfoption_intertial", allpdfoption_intertial);
                        myEdit.putString("startAdFlagOnline", startAdFlagOnline);
                        myEdit.putString("mainAdFlagOnline", mainAdFlagOnline);
                        myEdit.putString("preload_intertial", preload_intertial);
                        myEdit.putString("home_intertial", home_intertial);
                        myEdit.putString("allpdfoption_intertial", allpdfoption_intertial);

                        myEdit.putString("nativeid_start", nativeid_start);
                        myEdit.putString("appopen_splash", appopen_splash);
                        myEdit.putString("appopen", appopen);

                        myEdit.putString("pubid", pubid);

                        // commit() writes synchronously, which is acceptable on this background
                        // thread, so the values are stored before next() is posted.
                        myEdit.commit();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });

                    }
                });


            } catch (Exception e) {
                // Reached if building or enqueueing the request throws, for example on a malformed
                // URL in R.string.urllink; next() then runs on the UI thread with the cached
                // values.
                next();
            }
        } else {
            next();
        }
    }


    void next() {
        // Must run after getOnlineIds, because the builder takes the pubid value that the fetch
        // may have just replaced.
        initConsentSDK(getApplicationContext());
        // The consent form is shown only when no earlier consent is recorded, the device is
        // online, and the SDK places the user in the EEA; otherwise the app goes straight on.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The choice is recorded before leaving, so later launches skip the form. The
                    // dialog is closed through the Builder's static field before goToMain.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }
    }


    public void goToMain() {
        // Starts loading an app-open ad early if none is ready, so one may be available during the
        // wait in createTimer.
        if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);
        }
        // Any value other than "11", compared without regard to case, turns on the splash ad and a
        // wait of at most 15 seconds.
        if (!appopen_splash.equalsIgnoreCase("11")) {
            createTimer(15);
        } else {
            startActivity(new Intent(getApplicationContext(), TELRATRA_MainActivity.class));
            finish();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network counts only when it is both present and connected, so a network that is still
        // connecting counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(pubid)
                .build();
    }

    /**
     * apply() writes in the background; the value is visible to isConsentDone at once through the
     * in-memory preferences.
     */
    void setPref() {
        SharedPreferences.Editor editor = this.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences preferences = this.getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install counts as not having consented yet.
        return preferences.getBoolean("isDone", false);
    }

    /**
     * Whole seconds left in the ad wait, rounded up, and set to 0 when the wait ends.
     */
    private long secondsRemaining;
    private CountDownTimer adTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash screen ends the ad wait, so the timer opens no screen afterwards.
        if (adTimer != null) {
            adTimer.cancel();
        }
    }

    private void createTimer(final long seconds) {
        // This timer is separate from the countDownTimer field, so startTimer's cancel() never
        // stops it; onDestroy does. The parameter also shadows the seconds field.
        adTimer =
                new CountDownTimer(seconds * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The first tick comes at about 15000 ms minus a few, giving 14 + 1 = 15,
                        // which is not below 15, so nothing acts on it. The next tick, near 13999
                        // ms, gives 14, and from then on the checks run each second.
                        secondsRemaining = ((millisUntilFinished / 1000) + 1);
                        // If the connection drops during the wait, the ad is dropped and the main
                        // screen opens without waiting further.
                        if (secondsRemaining < seconds && !isNetworkAvailable()) {
                            isLoaded = true;
                            MyApplication.needToShow = false;

                            startActivity(new Intent(getApplicationContext(), TELRATRA_MainActivity.class));
                            finish();

                            cancel();
                        } else {
                            if (secondsRemaining < seconds) {
                                // While no ad is ready, the tick does nothing and the wait goes on
                                // to the next second.
                                if (((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
                                    Application application = getApplication();

                                    if (!(application instanceof MyApplication)) {
                                        isLoaded = true;
                                        MyApplication.needToShow = false;

                                        startActivity(new Intent(getApplicationContext(), TELRATRA_MainActivity.class));
                                        finish();

                                        cancel();
                                    } else {
                                        ((MyApplication) application)
                                                .showAdIfAvailable(
                                                        SplashScreen.this,
                                                        new MyApplication.OnShowAdCompleteListener() {
                                                            @Override
                                                            public void onShowAdComplete() {
                                                                MyApplication.needToShow = false;

                                                                isLoaded = true;
                                                                startActivity(new Intent(getApplicationContext(), TELRATRA_MainActivity.class));
                                                                finish();
                                                            }
                                                        });
                                        // Cancelling right after asking for the ad keeps later
                                        // ticks and onFinish from requesting a second ad or
                                        // opening the main screen again.
                                        cancel();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reached only if no tick found an ad or lost the network. The app then
                        // asks once more for an ad, and the main screen opens from the completion
                        // callback.
                        secondsRemaining = 0;
                        Application application = getApplication();

                        if (!(application instanceof MyApplication)) {
                            MyApplication.needToShow = false;
                            isLoaded = true;

                            startActivity(new Intent(getApplicationContext(), TELRATRA_MainActivity.class));
                            finish();
                            return;
                        }

                        ((MyApplication) application)
                                .showAdIfAvailable(
                                        SplashScreen.this,
                                        new MyApplication.OnShowAdCompleteListener() {
                                            @Override
                                            public void onShowAdComplete() {
                                                MyApplication.needToShow = false;
                                                isLoaded = true;

                                                startActivity(new Intent(getApplicationContext(), TELRATRA_MainActivity.class));
                                                finish();
                                            }
                                        });
                    }
                };
        // The timer begins counting when start() is called, and onDestroy can cancel it through
        // adTimer.
        adTimer.start();
    }
}
