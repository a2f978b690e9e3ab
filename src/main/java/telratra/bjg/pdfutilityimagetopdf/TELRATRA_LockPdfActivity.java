/*
 * Lets the user pick one PDF and write a password-protected copy or a password-removed copy of it
 * into a folder named after the operation. onCreate reads TELRATRA_MainActivity.operation to
 * choose the mode, and it wires up the picker, the password fields and a banner ad. The picker
 * activity fills the static mysplitpath and returns through onActivityResult, which records
 * filepath and test-opens the file. The done button validates the input and starts LockUnlock,
 * whose background step calls LockPdf or UnLockPdf. On success the screen closes and opens
 * TELRATRA_MyCreationActivity.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import telratra.bjg.pdfutilityimagetopdf.model.TELRATRA_PdfList;

/**
 * Picks one PDF and writes a locked or unlocked copy into a subfolder of Help.getFolderPath,
 * depending on TELRATRA_MainActivity.operation.
 */
public class TELRATRA_LockPdfActivity extends AppCompatActivity {
    ImageView back, done, add;
    /**
     * Request code passed to startActivityForResult for the PDF picker and matched again in
     * onActivityResult to recognise its reply.
     */
    int ResultCode = 129;
    EditText pass,rpass;
    ImageView pass_img,rpass_img;
    /**
     * Track whether each password field currently shows plain text; each eye icon flips its own
     * flag.
     */
    boolean pass_show, rpass_show;
    LinearLayout lay_pass, lay_re_pass;
    TextView title;
    ImageView lock_icon1, lock_icon2;
    String destination,path;
    /**
     * Static so the picker activity can store the chosen file here. It is read in onActivityResult
     * and checked for null by the done button.
     */
    public static TELRATRA_PdfList mysplitpath;
    String filepath;
    Context mContext;
    ProgressDialog progress;
    String txt;
    TextView pdf_path_txt;
    /**
     * True in lock mode, false in unlock mode. It selects the validation branch, the background
     * worker and the result messages.
     */
    public boolean pageLock = false;
    /**
     * Shared by back, add and done, so an accepted tap on any one of them also blocks the other
     * two for the next second.
     */
    public long mLastClickTime = 0;
    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_lock_pdf);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // banner
        adContainerView = findViewById(R.id.ad_view_container);
        // The ad view is built in code and added to its container before loadBanner gives it a
        // size and requests an ad.
        adView = new AdView(this);
        adView.setAdUnitId(SplashScreen.banner_lockpdf);
        adContainerView.addView(adView);
        loadBanner();

        // Registers the spongycastle provider at position 1, ahead of the platform providers, so
        // lookups by algorithm find it first.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        mContext = this;
        Help.FS(this);

        // Screen size is stored on Help before resize() runs, and resize sizes every view through
        // Help.w and Help.h.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a tap less than 1000 ms after the last accepted tap is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });
        pass = findViewById(R.id.pass);
        rpass = findViewById(R.id.rpass);
        pass_img = findViewById(R.id.pass_img);
        rpass_img = findViewById(R.id.rpass_img);
        pass_show = false;
        rpass_show = false;
        lay_pass = findViewById(R.id.lay_pass);
        lay_re_pass = findViewById(R.id.lay_re_pass);

        lock_icon1 = findViewById(R.id.lock_icon1);
        lock_icon2 = findViewById(R.id.lock_icon2);

        progress = new ProgressDialog(this);
        progress.setMessage("Creating PDF ...");
        progress.setCancelable(false);
        // Any operation value other than "lock" gives unlock mode, which hides the repeat field
        // because opening a locked file takes only one password.
        if (TELRATRA_MainActivity.operation.equals("lock")) {
            pageLock = true;
            txt = getResources().getString(R.string.lock_pdf);
        } else {
            pageLock = false;
            txt = getResources().getString(R.string.unlock_pdf);
            pass.setHint("Unlock Password");
            lay_re_pass.setVisibility(View.GONE);
        }
        // Output folder is the folder path with the localized title appended directly; no
        // separator is added here.
        path = Help.getFolderPath(mContext) + txt;
        title.setText(txt);
        // Cleared on every new screen so a selection from an earlier visit does not satisfy the
        // "Select File First" check in done; a screen recreated while the picker was open keeps it.
        if (savedInstanceState == null) mysplitpath = null;
        add = findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(mContext, TELRATRA_PdfListActivity.class);
                // maxnum 1 asks the picker for a single file, and "name" tells it which screen
                // opened it.
                intent.putExtra("maxnum", 1);
                intent.putExtra("name", "lock_unlock");
                startActivityForResult(intent, ResultCode);
            }
        });

        pass_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding restores both the password input type and the dot transformation; showing
                // switches only the input type to normal text.
                if (pass_show) {
                    pass_show = false;
                    pass_img.setImageResource(R.drawable.show_password_click);
                    pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pass_show = true;
                    pass_img.setImageResource(R.drawable.hide_click);
                    pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                pass.setSelection(pass.getText().length());
            }
        });

        rpass_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rpass_show) {
                    rpass_show = false;
                    rpass_img.setImageResource(R.drawable.show_password_click);
                    rpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    rpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    rpass_show = true;
                    rpass_img.setImageResource(R.drawable.hide_click);
                    rpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                }
                rpass.setSelection(rpass.getText().length());
            }
        });

        pdf_path_txt = findViewById(R.id.pdf_path_txt);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Runs on every accepted tap before validation, so the output folder exists before
                // LockPdf or UnLockPdf writes into it.
                File dir1 = new File(path);
                dir1.mkdirs();
                String password = pass.getText().toString();
                String rePassword = rpass.getText().toString();
                // Lock mode checks in this order: the password has content per Help.hasChar, the
                // repeat has content, the two are equal, and a file is chosen. The first failed
                // check shows its error, and the failing row gets item_bg while the other row
                // stays gray_patto.
                if (pageLock) {
                    if (Help.hasChar(password)) {
                        lay_pass.setBackgroundResource(R.drawable.gray_patto);
                        lay_re_pass.setBackgroundResource(R.drawable.gray_patto);
                        if (Help.hasChar(rePassword)) {
                            lay_pass.setBackgroundResource(R.drawable.gray_patto);
                            lay_re_pass.setBackgroundResource(R.drawable.gray_patto);
                            // Exact, case-sensitive match: "abc" against "ABC" gives "Password Not
                            // Match".
                            if (password.equals(rePassword)) {
                                lay_pass.setBackgroundResource(R.drawable.gray_patto);
                                lay_re_pass.setBackgroundResource(R.drawable.gray_patto);
                                if (mysplitpath != null) {
                                    new LockUnlock().execute();
                                } else {
                                    Help.Toast(mContext, "Select File First");
                                }
                            } else {
                                Help.Toast(mContext, "Password Not Match");
                                lay_pass.setBackgroundResource(R.drawable.gray_patto);
                                lay_re_pass.setBackgroundResource(R.drawable.item_bg);
                            }
                        } else {
                            rpass.setError("Invalid");
                            lay_pass.setBackgroundResource(R.drawable.gray_patto);
                            lay_re_pass.setBackgroundResource(R.drawable.item_bg);
                        }
                    } else {
                        pass.setError("Invalid");
                        lay_pass.setBackgroundResource(R.drawable.item_bg);
                        lay_re_pass.setBackgroundResource(R.drawable.gray_patto);
                    }
                } else {
                    // Unlock mode only needs a non-empty password; whether it is correct shows up
                    // only when UnLockPdf tries to open the file.
                    if (Help.hasChar(password)) {
                        lay_pass.setBackgroundResource(R.drawable.gray_patto);
                        if (mysplitpath != null) {
                            new LockUnlock().execute();
                        } else {
                            Help.Toast(mContext, "Select File First");
                        }
                    } else {
                        pass.setError("Invalid");
                        lay_pass.setBackgroundResource(R.drawable.item_bg);
                    }
                }
            }
        });
        resize();
    }

    /**
     * Replaces the layout params with sizes scaled by Help.w and Help.h. One params object is
     * shared by each pair: back and done, the two lock icons, and the two eye icons.
     */
    private void resize() {
        RelativeLayout.LayoutParams params;
        LinearLayout.LayoutParams param;

        params = new RelativeLayout.LayoutParams(Help.w(100), Help.w(100));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(params);
        done.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(Help.w(160), Help.w(160));
        params.setMargins(0, 0, Help.w(95), Help.h(185));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        add.setLayoutParams(params);

        param = new LinearLayout.LayoutParams(Help.w(996), Help.h(172));
        param.setMargins(Help.w(40), Help.h(70), Help.w(40), 0);
        lay_pass.setLayoutParams(param);

        param = new LinearLayout.LayoutParams(Help.w(996), Help.h(172));
        param.setMargins(Help.w(40), Help.h(30), Help.w(40), 0);
        lay_re_pass.setLayoutParams(param);

        param = new LinearLayout.LayoutParams(Help.w(100), Help.w(100));
        lock_icon1.setLayoutParams(param);
        lock_icon2.setLayoutParams(param);

        param = new LinearLayout.LayoutParams(Help.w(86), Help.w(86));
        pass_img.setLayoutParams(param);
        rpass_img.setLayoutParams(param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the picker request is handled; a cancelled pick leaves any
        // earlier selection in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == ResultCode) {
                // The picker is expected to have set mysplitpath before it returns RESULT_OK.
                filepath = mysplitpath.getPath();
                pdf_path_txt.setText(filepath);
                PdfReader reader;
                try {
                    // Test-opens the file without a password. Success means no user password is
                    // needed, which in unlock mode leaves nothing to remove. In lock mode the
                    // exception message "Bad user password" means the file is already protected.
                    // These toasts only inform; the selection stays and done still proceeds.
                    reader = new PdfReader(filepath);
                    reader.close();
                    if (!pageLock) {
                        Help.Toast(mContext, "Already Unlocked");
                    }
                } catch (Exception e) {
                    if (pageLock) {
                        if ("Bad user password".equals(e.getLocalizedMessage())) {
                            Help.Toast(mContext, "Already Locked");
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the progress dialog on the UI thread, runs the chosen worker on a background thread,
     * then dismisses the dialog and reports the Boolean result.
     */
    public class LockUnlock extends AsyncTask<Boolean, Boolean, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progress.dismiss();
            // On success the screen finishes and the creations list opens. Lock mode first warns
            // that the password cannot be recovered.
            if (success) {
                lay_pass.setBackgroundResource(R.drawable.gray_patto);
                lay_re_pass.setBackgroundResource(R.drawable.gray_patto);
                if (pageLock)
                    Help.ToastL(mContext, "Remember your password it won't  be Recovered");
                finish();
                Help.next(mContext, TELRATRA_MyCreationActivity.class);
            } else {
                // Any exception inside the worker ends up here. Unlock mode names a wrong password
                // as the likely cause, since PdfReader throws when the password does not open the
                // file.
                if (pageLock) {
                    Help.Toast(mContext, "Something went wrong");
                    lay_pass.setBackgroundResource(R.drawable.item_bg);
                    lay_re_pass.setBackgroundResource(R.drawable.gray_patto);
                } else {
                    Help.Toast(mContext, "Password might be wrong");
                    lay_pass.setBackgroundResource(R.drawable.item_bg);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // The worker is chosen by pageLock, which was fixed in onCreate.
            return pageLock ? LockPdf() : UnLockPdf();
        }
    }

    public Boolean LockPdf() {
        try {
            // Builds the name, for example "/sdcard/Docs/Report.PDF" becomes "Report.PDF". The
            // lowercase ".pdf" is found at index 6, which gives "Report" and then
            // "Lock_Report.pdf". A name without ".pdf" gives index -1, substring throws, and the
            // method returns false.
            String temp = filepath.substring(filepath.lastIndexOf("/") + 1);
            int pos = temp.toLowerCase().indexOf(".pdf");
            temp = temp.substring(0, pos);
            destination = "Lock_" + temp + ".pdf";

            PdfReader reader = new PdfReader(filepath);
            String mdest = path + "/" + destination;

            File ff = new File(mdest);
            // When the name is taken, a space and Help.getDateTime of the current time go before
            // ".pdf", so the existing file is kept.
            if (ff.exists()) {
                long date = System.currentTimeMillis();
                String dateString = Help.getDateTime(date);
                mdest = mdest.replace(".pdf", " " + dateString + ".pdf");
            }
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(mdest));
            // The user password comes from pass and the owner password from rpass, which done has
            // already checked are equal. Only printing is allowed, and content is encrypted with
            // 128-bit AES while the metadata is left readable.
            stamper.setEncryption(pass.getText().toString().getBytes(), rpass.getText().toString().getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128 | PdfWriter.DO_NOT_ENCRYPT_METADATA);
            // Closing the stamper writes the output file, and this happens before the reader is
            // released.
            stamper.close();
            reader.close();
            // Asks the media scanner to index the new file as application/pdf so other apps can
            // see it; no completion callback is used.
            MediaScannerConnection.scanFile(mContext, new String[]{mdest}, new String[]{"application/pdf"}, null);
            return true;
        } catch (Exception e) {
            // Any failure, from a bad name, a read or a write, is reported as false to
            // onPostExecute.
            return false;
        }
    }

    public Boolean UnLockPdf() {
        try {
            // Same naming rule as LockPdf, with the prefix "Unlock_".
            String temp = filepath.substring(filepath.lastIndexOf("/") + 1);
            int pos = temp.toLowerCase().indexOf(".pdf");
            temp = temp.substring(0, pos);
            destination = "Unlock_" + temp + ".pdf";

            // Opens the source with the typed password; a wrong password makes PdfReader throw, so
            // the method returns false.
            PdfReader reader = new PdfReader(filepath, pass.getText().toString().getBytes());
            String mdest = path + "/" + destination;

            File ff = new File(mdest);
            if (ff.exists()) {
                long date = System.currentTimeMillis();
                String dateString = Help.getDateTime(date);
                mdest = mdest.replace(".pdf", " " + dateString + ".pdf");
            }
            // No encryption is set on the stamper, so the copy it writes has no password.
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(mdest));
            stamper.close();
            reader.close();
            MediaScannerConnection.scanFile(mContext, new String[]{mdest}, new String[]{"application/pdf"}, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive sticky flag needs KitKat or later. It is reapplied on every resume because
        // the system can clear these flags while the screen is away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }


    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner. For example,
     * 1080 px at density 3.0 gives a width of 360, and the banner height is derived from that
     * width.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Return an adaptive banner with a fixed width and the height is automatically
        // calculated.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                adWidth);
    }
}
