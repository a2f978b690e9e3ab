/*
 * Shows eight rows, one per output folder, each labelled with the number of entries found in that
 * folder. The rows are located and sized in onCreate, while their labels, counts and click
 * listeners are rebuilt in setdata on every onResume, so counts stay current after returning from
 * another screen. Every tap goes through one shared timestamp, mLastClickTime, which blocks repeat
 * taps for a second. A row tap first resets every row with allGray, then highlights the tapped one
 * and opens the list screen with that folder's path. onCreate also attaches an adaptive banner ad
 * whose width matches the screen.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;

/**
 * Screen listing one row per output folder, each showing how many entries that folder holds;
 * tapping a row opens TELRATRA_CreationListActivity on that folder.
 */
public class TELRATRA_MyCreationActivity extends AppCompatActivity {

    TextView title;
    ImageView back;
    /**
     * Row containers, found in onCreate, sized in resize and recoloured in allGray and by their
     * own click listeners.
     */
    LinearLayout lay_merge_files, lay_split_files, lay_delete_files, lay_extract_files, lay_lock_files, lay_unlock_files, lay_rotate_files, lay_watermark_files;
    /**
     * Row labels. They are assigned in setdata, not onCreate, so allGray depends on setdata having
     * run; onResume guarantees that before any row can be tapped.
     */
    TextView merge_files, split_files, unlock_files, lock_files, extract_files, delete_files, watermark_files, rotate_files;

    /**
     * Shared by the back button and all eight row listeners, so a tap on any of them blocks every
     * other for 1000 ms. Example: a tap at 5000 ms of elapsed time followed by one at 5600 ms
     * gives 600 < 1000 and is ignored, while a tap at 6100 ms passes.
     */
    public long mLastClickTime = 0;
    /**
     * Set to the activity in onCreate; setdata uses it to look up the folder path and the
     * anonymous listeners use it to build their intents.
     */
    Context mContext;

    /**
     * Layout slot that holds the AdView created in code below.
     */
    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_my_creation);

        // The completion listener is empty, and loadBanner is called right after without waiting
        // for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        // The unit id comes from a static field on SplashScreen. The ad size must be set before
        // loadAd, which loadBanner does in that order.
        adView = new AdView(this);
        adView.setAdUnitId(SplashScreen.banner_mycreation);
        adContainerView.addView(adView);
        loadBanner();


        mContext = this;
        // Called after setContentView, so it runs against an inflated layout.
        Help.FS(TELRATRA_MyCreationActivity.this);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);

        lay_merge_files = findViewById(R.id.lay_merge_files);
        lay_split_files = findViewById(R.id.lay_split_files);
        lay_delete_files = findViewById(R.id.lay_delete_files);
        lay_extract_files = findViewById(R.id.lay_extract_files);
        lay_lock_files = findViewById(R.id.lay_lock_files);
        lay_unlock_files = findViewById(R.id.lay_unlock_files);
        lay_rotate_files = findViewById(R.id.lay_rotate_files);
        lay_watermark_files = findViewById(R.id.lay_watermark_files);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a second tap within 1000 ms of the last accepted tap anywhere on this
                // screen is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });

        // Must run after the findViewById calls above, because it sets layout params on back and
        // on every row container.
        resize();
    }

    /**
     * Replaces the layout params from XML with sizes computed by Help.w and Help.h. The back icon
     * gets equal width and height from Help.w(100) and is centred, which assumes its parent is a
     * RelativeLayout.
     */
    private void resize() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Help.w(100), Help.w(100));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(layoutParams);

        // One LayoutParams object is shared by all eight rows, so a later change to layoutParams2
        // would reach every row at once. Rows get side and top margins but no bottom margin, so
        // spacing comes only from each row's top margin.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(Help.w(996), Help.h(172));
        layoutParams2.setMargins(Help.w(40), Help.h(25), Help.w(40), 0);
        lay_merge_files.setLayoutParams(layoutParams2);
        lay_split_files.setLayoutParams(layoutParams2);
        lay_delete_files.setLayoutParams(layoutParams2);
        lay_extract_files.setLayoutParams(layoutParams2);
        lay_lock_files.setLayoutParams(layoutParams2);
        lay_unlock_files.setLayoutParams(layoutParams2);
        lay_rotate_files.setLayoutParams(layoutParams2);
        lay_watermark_files.setLayoutParams(layoutParams2);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume so counts reflect files added or removed while another screen was
        // open; it also builds fresh listeners for every row each time.
        setdata();
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19 (KITKAT). The flags are
        // reapplied each time the screen comes back to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Repeats one pattern eight times: folder path = Help.getFolderPath result plus a string
     * resource, an entry count from listFiles, a hard-coded English label, then a click listener.
     * The count covers every entry in the folder, including subfolders and files of any type.
     * Example: a merge folder holding three entries shows "Merge PDF (3)".
     */
    void setdata() {

        merge_files = findViewById(R.id.merge_files);
        // Declared final so the anonymous listener below can capture it.
        final String mergepath = Help.getFolderPath(mContext) + getResources().getString(R.string.merge_pdf);
        File mergedir = new File(mergepath);
        // listFiles returns null when the path is missing, is not a directory, or cannot be read;
        // the else branch shows "(0)" for that case. An empty folder gives a zero-length array and
        // also shows "(0)".
        File merge_files_list[] = mergedir.listFiles();

        if (merge_files_list != null) {
            merge_files.setText("Merge PDF (" + merge_files_list.length + ")");
        } else {
            merge_files.setText("Merge PDF (0)");
        }
        lay_merge_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Resetting all rows first leaves only the tapped row highlighted, whatever was
                // selected before.
                allGray();
                lay_merge_files.setBackgroundResource(R.drawable.mycreation_select);
                merge_files.setTextColor(getResources().getColor(R.color.white));

                // The list screen gets the folder under the extra key "path", the same key used by
                // all eight rows.
                Intent mIntent = new Intent(mContext, TELRATRA_CreationListActivity.class);
                mIntent.putExtra("path", mergepath);
                startActivity(mIntent);
            }
        });

        split_files = findViewById(R.id.split_files);
        final String splitpath = Help.getFolderPath(mContext) + getResources().getString(R.string.split_pdf);
        File splitdir = new File(splitpath);
        // Same null handling as the merge block: a missing split folder shows "(0)".
        File split_files_list[] = splitdir.listFiles();

        if (split_files_list != null) {
            split_files.setText("Split PDF (" + split_files_list.length + ")");
        } else {
            split_files.setText("Split PDF (0)");
        }

        lay_split_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                allGray();
                lay_split_files.setBackgroundResource(R.drawable.mycreation_select);
                split_files.setTextColor(getResources().getColor(R.color.white));

                // Passes splitpath, the value computed during the setdata call that built this
                // listener.
                Intent mIntent = new Intent(mContext, TELRATRA_CreationListActivity.class);
                mIntent.putExtra("path", splitpath);
                startActivity(mIntent);
            }
        });

        delete_files = findViewById(R.id.delete_files);
        final String deletepath = Help.getFolderPath(mContext) + getResources().getString(R.string.delete_pdf);
        File deletedir = new File(deletepath);
        // Counts entries in the delete output folder built from R.string.delete_pdf.
        File delete_files_list[] = deletedir.listFiles();

        if (delete_files_list != null) {
            delete_files.setText("Delete PDF (" + delete_files_list.length + ")");
        } else {
            delete_files.setText("Delete PDF (0)");
        }

        lay_delete_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                allGray();
                lay_delete_files.setBackgroundResource(R.drawable.mycreation_select);
                delete_files.setTextColor(getResources().getColor(R.color.white));

                Intent deleteIntent = new Intent(mContext, TELRATRA_CreationListActivity.class);
                deleteIntent.putExtra("path", deletepath);
                startActivity(deleteIntent);
            }
        });

        extract_files = findViewById(R.id.extract_files);
        final String extractpath = Help.getFolderPath(mContext) + getResources().getString(R.string.extract_pdf);
        File extractdir = new File(extractpath);
        // Counts entries in the extract output folder built from R.string.extract_pdf.
        File extract_files_list[] = extractdir.listFiles();

        if (extract_files_list != null) {
            extract_files.setText("Extract PDF (" + extract_files_list.length + ")");
        } else {
            extract_files.setText("Extract PDF (0)");
        }

        lay_extract_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                allGray();
                lay_extract_files.setBackgroundResource(R.drawable.mycreation_select);
                extract_files.setTextColor(getResources().getColor(R.color.white));

                Intent extractIntent = new Intent(mContext, TELRATRA_CreationListActivity.class);
                extractIntent.putExtra("path", extractpath);
                startActivity(extractIntent);
            }
        });

        lock_files = findViewById(R.id.lock_files);
        final String lockpath = Help.getFolderPath(mContext) + getResources().getString(R.string.lock_pdf);
        File lockdir = new File(lockpath);
        // Counts entries in the lock output folder built from R.string.lock_pdf.
        File lock_files_list[] = lockdir.listFiles();

        if (lock_files_list != null) {
            lock_files.setText("Lock PDF (" + lock_files_list.length + ")");
        } else {
            lock_files.setText("Lock PDF (0)");
        }

        lay_lock_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                allGray();
                lay_lock_files.setBackgroundResource(R.drawable.mycreation_select);
                lock_files.setTextColor(getResources().getColor(R.color.white));

                Intent lockIntent = new Intent(mContext, TELRATRA_CreationListActivity.class);
                lockIntent.putExtra("path", lockpath);
                startActivity(lockIntent);
            }
        });

        unlock_files = findViewById(R.id.unlock_files);
        final String unlockpath = Help.getFolderPath(mContext) + getResources().getString(R.string.unlock_pdf);
        File unlockdir = new File(unlockpath);
        // Counts entries in the unlock output folder built from R.string.unlock_pdf.
        File unlock_files_list[] = unlockdir.listFiles();

        if (unlock_files_list != null) {
            unlock_files.setText("Unlock PDF (" + unlock_files_list.length + ")");
        } else {
            unlock_files.setText("Unlock PDF (0)");
        }

        lay_unlock_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                allGray();
                lay_unlock_files.setBackgroundResource(R.drawable.mycreation_select);
                unlock_files.setTextColor(getResources().getColor(R.color.white));

                Intent unlockIntent = new Intent(mContext, TELRATRA_CreationListActivity.class);
                unlockIntent.putExtra("path", unlockpath);
                startActivity(unlockIntent);
            }
        });


        rotate_files = findViewById(R.id.rotate_files);
        // This folder name comes from R.string.rotate_page, unlike the *_pdf resources used for
        // the other rows.
        final String rotatepath = Help.getFolderPath(mContext) + getResources().getString(R.string.rotate_page);
        File rotatedir = new File(rotatepath);
        File rotate_files_list[] = rotatedir.listFiles();

        if (rotate_files_list != null) {
            rotate_files.setText("Rotate Page (" + rotate_files_list.length + ")");
        } else {
            rotate_files.setText("Rotate Page (0)");
        }

        lay_rotate_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                allGray();
                lay_rotate_files.setBackgroundResource(R.drawable.mycreation_select);
                rotate_files.setTextColor(getResources().getColor(R.color.white));

                Intent rotateIntent = new Intent(mContext, TELRATRA_CreationListActivity.class);
                rotateIntent.putExtra("path", rotatepath);
                startActivity(rotateIntent);
            }
        });


        watermark_files = findViewById(R.id.watermark_files);
        // This folder name comes from R.string.add_watermark; the label likewise reads "Add
        // Watermark" rather than "... PDF".
        final String watermarkpath = Help.getFolderPath(mContext) + getResources().getString(R.string.add_watermark);
        File watermarkdir = new File(watermarkpath);
        File watermark_files_list[] = watermarkdir.listFiles();

        if (watermark_files_list != null) {
            watermark_files.setText("Add Watermark (" + watermark_files_list.length + ")");
        } else {
            watermark_files.setText("Add Watermark (0)");
        }

        // Last of the eight rows; it follows the same debounce, reset, highlight and launch order
        // as the others.
        lay_watermark_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                allGray();
                lay_watermark_files.setBackgroundResource(R.drawable.mycreation_select);
                watermark_files.setTextColor(getResources().getColor(R.color.white));

                Intent watermarkIntent = new Intent(mContext, TELRATRA_CreationListActivity.class);
                watermarkIntent.putExtra("path", watermarkpath);
                startActivity(watermarkIntent);
            }
        });

    }

    /**
     * Returns every row to its unselected look: a gray_patto background and gray_font text. It
     * uses the label fields set in setdata, so it must not run before setdata.
     */
    void allGray() {
        lay_merge_files.setBackgroundResource(R.drawable.gray_patto);
        lay_split_files.setBackgroundResource(R.drawable.gray_patto);
        lay_delete_files.setBackgroundResource(R.drawable.gray_patto);
        lay_extract_files.setBackgroundResource(R.drawable.gray_patto);
        lay_lock_files.setBackgroundResource(R.drawable.gray_patto);
        lay_unlock_files.setBackgroundResource(R.drawable.gray_patto);
        lay_rotate_files.setBackgroundResource(R.drawable.gray_patto);
        lay_watermark_files.setBackgroundResource(R.drawable.gray_patto);

        merge_files.setTextColor(getResources().getColor(R.color.gray_font));
        split_files.setTextColor(getResources().getColor(R.color.gray_font));
        delete_files.setTextColor(getResources().getColor(R.color.gray_font));
        extract_files.setTextColor(getResources().getColor(R.color.gray_font));
        lock_files.setTextColor(getResources().getColor(R.color.gray_font));
        unlock_files.setTextColor(getResources().getColor(R.color.gray_font));
        rotate_files.setTextColor(getResources().getColor(R.color.gray_font));
        watermark_files.setTextColor(getResources().getColor(R.color.gray_font));

    }


    /**
     * The adaptive size is computed first and applied before loadAd, because the AdView needs a
     * size before loading. The request itself is built by ConsentSDK.getAdRequest.
     */
    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the default display's pixel width to density-independent units, truncating toward
     * zero. Example: 1080 px at density 2.75 gives 392.7, so adWidth is 392. The anchored adaptive
     * banner for the current orientation is then sized to that width.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
