/*
 * Lets the user pick PDF files found anywhere under external storage, up to a cap passed in the
 * intent, and hands the picks back to the tool screen named by the "name" extra through that
 * screen's static field. A background task walks the storage tree into pdfpaths and sorts it, and
 * only then are the list adapter and search filter built. Taps toggle entries in selpdf, which is
 * also passed to the adapter; in merge mode selpdf is the merge screen's own list object, so edits
 * land in it directly. The done button may first show an interstitial ad, cached or freshly
 * loaded, and the dismissed, failed-to-show, failed-to-load, no-ad and exception paths all end by
 * writing the picks back, setting RESULT_OK and finishing. Back and done share one click
 * timestamp.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import telratra.bjg.pdfutilityimagetopdf.adapter.TELRATRA_PdfListAdapter;
import telratra.bjg.pdfutilityimagetopdf.model.TELRATRA_PdfList;

public class TELRATRA_PdfListActivity extends AppCompatActivity {

    Context mContext;
    ListView list;
    ProgressDialog progress;
    /**
     * Every PDF the scan finds, sorted in onPostExecute; item-click positions index straight into
     * this list.
     */
    ArrayList<TELRATRA_PdfList> pdfpaths = new ArrayList<>();
    TELRATRA_PdfListAdapter adapter;
    /**
     * Ranking used by NameASS: digits take indexes 0 to 9, capitals 10 to 35 and lower case 36 to
     * 61, so "Zeta" sorts before "alpha". Any other character, such as a space or dot, gets
     * indexOf's -1 and ranks ahead of all of them.
     */
    String ASSORDER = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    EditText search;
    ImageView done, back;
    TextView selnum, maxnum;
    LinearLayout lay_search, lay_list;
    ImageView iv_search;
    /**
     * Current picks; replaced by the merge screen's own list in merge mode and handed to the
     * adapter once the scan ends.
     */
    ArrayList<TELRATRA_PdfList> selpdf = new ArrayList<>();
    TextView title;
    /**
     * Shared by back and done, so an accepted tap on either blocks both for 1000 ms.
     */
    public long mLastClickTime = 0;
    /**
     * Static, so it survives across openings of this screen; bumped after each done tap that gets
     * past the empty check, and reset to 0 when mainAdFlagOnline is "0".
     */
    public static int allPdfOptionAdFlag = 0;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.telratra_activity_pdf_list);

        mContext = this;

        Help.FS(TELRATRA_PdfListActivity.this);

        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;


        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Drops a tap within 1000 ms of the last accepted one:
                                        // taps at 5000 and 5600 ms elapsed time keep only the
                                        // first, since 600 < 1000.
                                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                            return;
                                        }
                                        mLastClickTime = SystemClock.elapsedRealtime();
                                        onBackPressed();
                                    }
                                });

        list = findViewById(R.id.list);
        search = findViewById(R.id.search);
        selnum = findViewById(R.id.selnum);
        maxnum = findViewById(R.id.maxnum);
        iv_search = findViewById(R.id.iv_search);
        lay_search=findViewById(R.id.lay_search);
        lay_list=findViewById(R.id.lay_list);

        progress = new ProgressDialog(TELRATRA_PdfListActivity.this);
        progress.setCancelable(false);
        progress.setMessage("Loading...");

        // Both lists are emptied before the scan starts; the scan then fills pdfpaths off the main
        // thread.
        selpdf.clear();
        pdfpaths.clear();
        new PDFFinder().execute();

        // With no "maxnum" extra the cap is 0; an empty selection then already equals it, so a tap
        // on an unpicked row only shows the limit toast.
        final int max = getIntent().getIntExtra("maxnum", 0);
        final String name = getIntent().getStringExtra("name");

        // The "name" extra must be present, as every mode check calls equals on it. In merge mode
        // selpdf becomes the same list object as TELRATRA_MergePdfActivity.myList, so picks change
        // it at once, even if the screen is left with back. This runs before the scan's
        // onPostExecute can run on the main thread, so the adapter is built with this list.
        if (name.equals("merge")) {
            selpdf = TELRATRA_MergePdfActivity.myList;
        }
        selnum.setText("" + selpdf.size());
        maxnum.setText("/" + max);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The tapped row is looked up by position in pdfpaths and matched against picks by
                // absolute path rather than by object identity.
                TELRATRA_PdfList item = pdfpaths.get(i);
                boolean found = false;
                int pos = 0;
                // The loop never breaks early; if a path is in selpdf more than once, pos ends on
                // the last match and only that copy is removed.
                for (int j = 0; j < selpdf.size(); j++) {
                    if (selpdf.get(j).getPath().equals(item.getPath())) {
                        found = true;
                        pos = j;
                    }
                }
                if (found) {
                    selpdf.remove(pos);
                } else {
                    // Adds only while the count differs from the cap: with max 3 and two picks a
                    // third is added, and a fourth tap gets the toast.
                    if (max != selpdf.size()) {
                        selpdf.add(item);
                    } else {
                        Help.Toast(mContext, "Reach Max Limit");
                    }
                }
                // Counters and rows are refreshed after every tap, the toast case included.
                selnum.setText("" + selpdf.size());
                maxnum.setText("/" + max);
                adapter.notifyDataSetChanged();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Every mode but merge hands back the first pick, so with nothing picked done goes
                // back as the back button does.
                if (selpdf.isEmpty() && !name.equals("merge")) {
                    onBackPressed();
                    return;
                }

                // A "0" from mainAdFlagOnline resets the shared counter before it is tested.
                if (SplashScreen.mainAdFlagOnline.equalsIgnoreCase("0")) {
                    allPdfOptionAdFlag = 0;
                }
                if (allPdfOptionAdFlag % 1 == 0) {
                    try {
                        // Path one: a cached interstitial exists and the stored ad unit string is
                        // not "11"; it is shown, and the hand-back waits for its callback.
                        if (HelperResizer.interstitialAd != null && !SplashScreen.allpdfoption_intertial.equalsIgnoreCase("11")) {

                            // needToShow stays true while the ad is up and is set false in both
                            // callbacks that end it.
                            MyApplication.needToShow = true;
                            HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    MyApplication.needToShow = false;
                                    HelperResizer.loadInterstitial(getApplicationContext());
                                    // Hand-back: merge stores the whole list, and the five
                                    // single-file modes store only the first pick in the target
                                    // screen's static field. Any other name stores nothing but
                                    // still returns RESULT_OK.
                                    if (name.equals("merge")) {
                                        TELRATRA_MergePdfActivity.myList = selpdf;
                                    } else if (name.equals("split")) {
                                        TELRATRA_SplitPdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("delete_extract")) {
                                        TELRATRA_DeleteExtractPdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("lock_unlock")) {
                                        TELRATRA_LockPdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("rotate")) {
                                        TELRATRA_RotatePdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("watermark")) {
                                        TELRATRA_WatermarkActivity.mysplitpath = selpdf.get(0);
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    MyApplication.needToShow = false;
                                    HelperResizer.loadInterstitial(getApplicationContext());
                                    if (name.equals("merge")) {
                                        TELRATRA_MergePdfActivity.myList = selpdf;
                                    } else if (name.equals("split")) {
                                        TELRATRA_SplitPdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("delete_extract")) {
                                        TELRATRA_DeleteExtractPdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("lock_unlock")) {
                                        TELRATRA_LockPdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("rotate")) {
                                        TELRATRA_RotatePdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("watermark")) {
                                        TELRATRA_WatermarkActivity.mysplitpath = selpdf.get(0);
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clears the cached reference once shown, so a later done tap
                                    // finds no cached ad and takes another path.
                                    HelperResizer.interstitialAd = null;
                                }
                            });
                            HelperResizer.interstitialAd.show(TELRATRA_PdfListActivity.this);
                        }
                        else if (!SplashScreen.allpdfoption_intertial.equalsIgnoreCase("11") && SplashScreen.ads_loading_flg.equalsIgnoreCase("1")) {
                            final ProgressDialog progressDialog = new ProgressDialog(TELRATRA_PdfListActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Showing Ads...");
                            progressDialog.show();
                            // Loads with the unit string from SplashScreen and a request built by
                            // ConsentSDK; each outcome below ends by handing back and finishing.
                            InterstitialAd.load(TELRATRA_PdfListActivity.this, SplashScreen.allpdfoption_intertial, ConsentSDK.getAdRequest(TELRATRA_PdfListActivity.this), new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow = false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            if (name.equals("merge")) {
                                                TELRATRA_MergePdfActivity.myList = selpdf;
                                            } else if (name.equals("split")) {
                                                TELRATRA_SplitPdfActivity.mysplitpath = selpdf.get(0);
                                            } else if (name.equals("delete_extract")) {
                                                TELRATRA_DeleteExtractPdfActivity.mysplitpath = selpdf.get(0);
                                            } else if (name.equals("lock_unlock")) {
                                                TELRATRA_LockPdfActivity.mysplitpath = selpdf.get(0);
                                            } else if (name.equals("rotate")) {
                                                TELRATRA_RotatePdfActivity.mysplitpath = selpdf.get(0);
                                            } else if (name.equals("watermark")) {
                                                TELRATRA_WatermarkActivity.mysplitpath = selpdf.get(0);
                                            }
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            MyApplication.needToShow = false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            if (name.equals("merge")) {
                                                TELRATRA_MergePdfActivity.myList = selpdf;
                                            } else if (name.equals("split")) {
                                                TELRATRA_SplitPdfActivity.mysplitpath = selpdf.get(0);
                                            } else if (name.equals("delete_extract")) {
                                                TELRATRA_DeleteExtractPdfActivity.mysplitpath = selpdf.get(0);
                                            } else if (name.equals("lock_unlock")) {
                                                TELRATRA_LockPdfActivity.mysplitpath = selpdf.get(0);
                                            } else if (name.equals("rotate")) {
                                                TELRATRA_RotatePdfActivity.mysplitpath = selpdf.get(0);
                                            } else if (name.equals("watermark")) {
                                                TELRATRA_WatermarkActivity.mysplitpath = selpdf.get(0);
                                            }
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        // Nothing is cleared here, because this ad was never
                                        // stored in HelperResizer.
                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                        }
                                    });
                                    MyApplication.needToShow = true;
                                    interstitialAd.show(TELRATRA_PdfListActivity.this);
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // The dialog is closed here too, since this failure path never
                                    // reaches the show call that closes it on success.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    HelperResizer.loadInterstitial(getApplicationContext());
                                    if (name.equals("merge")) {
                                        TELRATRA_MergePdfActivity.myList = selpdf;
                                    } else if (name.equals("split")) {
                                        TELRATRA_SplitPdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("delete_extract")) {
                                        TELRATRA_DeleteExtractPdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("lock_unlock")) {
                                        TELRATRA_LockPdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("rotate")) {
                                        TELRATRA_RotatePdfActivity.mysplitpath = selpdf.get(0);
                                    } else if (name.equals("watermark")) {
                                        TELRATRA_WatermarkActivity.mysplitpath = selpdf.get(0);
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                        else {
                            // Path three: reached when the unit string is "11", or when no ad is
                            // cached and ads_loading_flg is not "1"; the picks go back at once.
                            HelperResizer.loadInterstitial(getApplicationContext());
                            if (name.equals("merge")) {
                                TELRATRA_MergePdfActivity.myList = selpdf;
                            } else if (name.equals("split")) {
                                TELRATRA_SplitPdfActivity.mysplitpath = selpdf.get(0);
                            } else if (name.equals("delete_extract")) {
                                TELRATRA_DeleteExtractPdfActivity.mysplitpath = selpdf.get(0);
                            } else if (name.equals("lock_unlock")) {
                                TELRATRA_LockPdfActivity.mysplitpath = selpdf.get(0);
                            } else if (name.equals("rotate")) {
                                TELRATRA_RotatePdfActivity.mysplitpath = selpdf.get(0);
                            } else if (name.equals("watermark")) {
                                TELRATRA_WatermarkActivity.mysplitpath = selpdf.get(0);
                            }
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    catch (Exception e)
                    {
                        // An exception thrown synchronously inside the try falls back to the same
                        // hand-back, so the screen still closes; exceptions raised later inside ad
                        // callbacks are not caught here.
                        HelperResizer.loadInterstitial(getApplicationContext());
                        if (name.equals("merge")) {
                            TELRATRA_MergePdfActivity.myList = selpdf;
                        } else if (name.equals("split")) {
                            TELRATRA_SplitPdfActivity.mysplitpath = selpdf.get(0);
                        } else if (name.equals("delete_extract")) {
                            TELRATRA_DeleteExtractPdfActivity.mysplitpath = selpdf.get(0);
                        } else if (name.equals("lock_unlock")) {
                            TELRATRA_LockPdfActivity.mysplitpath = selpdf.get(0);
                        } else if (name.equals("rotate")) {
                            TELRATRA_RotatePdfActivity.mysplitpath = selpdf.get(0);
                        } else if (name.equals("watermark")) {
                            TELRATRA_WatermarkActivity.mysplitpath = selpdf.get(0);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    if (name.equals("merge")) {
                        TELRATRA_MergePdfActivity.myList = selpdf;
                    } else if (name.equals("split")) {
                        TELRATRA_SplitPdfActivity.mysplitpath = selpdf.get(0);
                    } else if (name.equals("delete_extract")) {
                        TELRATRA_DeleteExtractPdfActivity.mysplitpath = selpdf.get(0);
                    } else if (name.equals("lock_unlock")) {
                        TELRATRA_LockPdfActivity.mysplitpath = selpdf.get(0);
                    } else if (name.equals("rotate")) {
                        TELRATRA_RotatePdfActivity.mysplitpath = selpdf.get(0);
                    } else if (name.equals("watermark")) {
                        TELRATRA_WatermarkActivity.mysplitpath = selpdf.get(0);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                // Incremented once the chosen path has started; when an ad is showing, the
                // activity has not finished yet at this point.
                allPdfOptionAdFlag++;
            }
        });

        resize();
    }

    private void resize() {
        // back and done share one params object, both square at Help.w(100) and centred in their
        // parents.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Help.w(100), Help.w(100));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(params);
        done.setLayoutParams(params);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(Help.w(960), Help.h(136));
        params4.setMargins(Help.w(60), Help.h(50), Help.w(60), Help.h(50));
        lay_search.setLayoutParams(params4);

        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(Help.w(100), Help.w(100));
        iv_search.setLayoutParams(params5);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(Help.w(1006), Help.h(1372));
        params2.setMargins(Help.w(37), 0, Help.w(37), 0);
        lay_list.setLayoutParams(params2);
    }

    /**
     * Depth-first walk that appends each non-directory entry whose name ends in lower-case ".pdf"
     * to pdfpaths, so "REPORT.PDF" is skipped. It runs on the AsyncTask worker thread.
     */
    void checkDirectory(File root) {
        try {
            // listFiles returns null for a directory it cannot list; the loop then throws, the
            // catch logs it, and only that directory is abandoned, because each recursive call has
            // its own try.
            File[] list = root.listFiles();
            for (File f : list) {

                if (f.isDirectory()) {
                    checkDirectory(f);
                } else if (f.isFile() || f.canRead() || f.getTotalSpace() > 0) {
                    if (f.getName().endsWith(".pdf")) {
                        // Keeps the bare file name as the title, which NameASS sorts on, and the
                        // absolute path, which item taps match on.
                        pdfpaths.add(new TELRATRA_PdfList(f.getName(), f.getAbsolutePath()));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PDFListActivity", e.toString());
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background scan, so the
     * adapter and search listener exist only after the scan ends; text typed earlier filters
     * nothing.
     */
    class PDFFinder extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pdfpaths.clear();
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Scanning starts at the root of external storage and recurses through everything
            // under it.
            File mpath = new File(Environment.getExternalStorageDirectory() + "/");
            checkDirectory(mpath);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Sorted before the adapter is built, so rows first appear in NameASS order.
            Collections.sort(pdfpaths, new NameASS());
            progress.dismiss();
            // Created only now, so the click handler in onCreate, which calls
            // adapter.notifyDataSetChanged, can only fire once rows exist.
            adapter = new TELRATRA_PdfListAdapter(mContext, pdfpaths, selpdf);
            list.setAdapter(adapter);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = search.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                }
            });
            progress.dismiss();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 1000);
            super.onPostExecute(s);
        }
    }


    // Orders titles by the position of their characters in ASSORDER; on a common prefix the shorter title comes first.
    class NameASS implements Comparator<TELRATRA_PdfList> {
        /**
         * ass1 and ass2 change only while they are equal, so they freeze at the first differing
         * position. Example: "b1" against "b2" gives 37 and 37, then 1 and 2, so the result is -1.
         * "ab" against "abc" ends equal, so it returns 2 - 3 = -1 and the shorter title sorts
         * first. Characters outside ASSORDER all give -1, so a space and an underscore compare
         * equal and the scan goes on.
         */
        public int compare(TELRATRA_PdfList left, TELRATRA_PdfList right) {
            int ass1 = 0, ass2 = 0;
            for (int i = 0; i < Math.min(left.getTitle().length(), right.getTitle().length()); i++) {
                if (ass1 == ass2) {
                    ass1 = ASSORDER.indexOf(left.getTitle().charAt(i));
                    ass2 = ASSORDER.indexOf(right.getTitle().charAt(i));
                }
            }
            if ((ass1 == ass2) && (left.getTitle().length() != right.getTitle().length())) {
                return (left.getTitle().length() - right.getTitle().length());
            }
            // Equal ranks with equal lengths give 0, even for titles that differ only in
            // characters outside ASSORDER.
            return ass1 - ass2;
        }
    }
}
