/*
 * Lets the user pick PDFs, order them in a drag list and join them into one new PDF in the app's
 * merge folder. The chosen files pass through the static myList: it is filled from pdfs before the
 * picker opens, read back in onActivityResult to rebuild pdfs and the adapter, and filled again
 * from pdfs before merging. The done button needs at least two files; a name dialog then checks
 * the name and starts CreatingPDF, which appends each readable file to the output under a progress
 * dialog. On success the file is media-scanned and the creations screen opens; on failure the
 * output is deleted.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import telratra.bjg.pdfutilityimagetopdf.adapter.TELRATRA_ItemAdapter;
import telratra.bjg.pdfutilityimagetopdf.model.TELRATRA_PdfList;

public class TELRATRA_MergePdfActivity extends AppCompatActivity {
    Context mContext;
    TextView title;
    ImageView back, done,add;
    DragListView list;
    TELRATRA_ItemAdapter adapter;
    /**
     * Static, so it outlives this activity instance; it is filled before the picker starts, read
     * back when a result arrives, and read by CreatingPDF for the merge order.
     */
    public static ArrayList<TELRATRA_PdfList> myList = new ArrayList<>();
    String mergepath;
    /**
     * Rows of the drag list. Each pairs a Long key, the row's position when the result arrived,
     * with its file; this same list object is handed to the adapter.
     */
    ArrayList<Pair<Long, TELRATRA_PdfList>> pdfs = new ArrayList<>();
    File mergefilename;
    /**
     * Request code for the picker; onActivityResult acts only on results carrying it together with
     * RESULT_OK.
     */
    int ResultCode = 129;

    ProgressDialog progress;
    /**
     * Set by the progress dialog's Cancel button and read by the merge loop on its worker thread.
     */
    public boolean isCanceled = false;
    CreatingPDF creatingpdf;
    /**
     * Absolute paths of the files already in the merge folder, collected once in onCreate;
     * name_dialog refuses a name whose path is in here.
     */
    ArrayList<String>paths=new ArrayList<>();


    AdView adView;
    private FrameLayout adContainerView;



    /**
     * Shared by every button here, so a tap within 1000 ms of the last accepted tap on any of them
     * is dropped; e.g. accepted at 5000 ms, a tap at 5800 ms is ignored and one at 6000 ms goes
     * through.
     */
    public long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_merge_pdf);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(SplashScreen.banner_mergepdf);
        adContainerView.addView(adView);
        loadBanner();


        mContext = this;

        Help.FS(this);
        // Screen size is stored in Help before resize() runs at the end of onCreate.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;
        title=findViewById(R.id.title);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });

        mergepath = Help.getFolderPath(mContext) + getResources().getString(R.string.merge_pdf);

        File f = new File(mergepath);
        // listFiles returns null when the folder does not exist or cannot be read, hence the null
        // check below; subfolders are skipped.
        File file[] = f.listFiles();

        paths.clear();
        if (file != null) //If there are matches...
            for (File aFile : file)
                if (aFile.isFile())
                    paths.add(aFile.getAbsolutePath());

        add=findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Copies the current row order into myList, so myList holds the rows on screen
                // when the picker opens.
                setList();
                Intent i = new Intent(mContext, TELRATRA_PdfListActivity.class);
                i.putExtra("maxnum", 50);
                i.putExtra("name", "merge");
                startActivityForResult(i, ResultCode);

            }
        });
        list=findViewById(R.id.list);



        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                setList();
                // Merging needs two or more files; with zero or one only a toast is shown.
                if (myList.size()>=2) {
                    name_dialog();
                }else{
                    Help.Toast(mContext,"At least 2 file require");
                }
            }
        });
        pdfs.clear();
        resize();
    }

    private void resize() {
        // Back and done share one 100 by 100 size from Help.w, centred in their parents; add then
        // gets a 160 by 160 size pinned to the bottom right with margins from Help.w and Help.h.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Help.w(100), Help.w(100));
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(param);
        done.setLayoutParams(param);

        param = new RelativeLayout.LayoutParams(Help.w(160), Help.w(160));
        param.setMargins(0,0, Help.w(95),Help.h(185));
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        add.setLayoutParams(param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ResultCode) {

            // Rebuilds the rows from myList as returned: file i gets key i, so three files get
            // keys 0, 1 and 2.
            pdfs.clear();
            boolean invalid=false;
            for (int i = 0; i < myList.size(); i++) {
                pdfs.add(new Pair<Long, TELRATRA_PdfList>((long) i, myList.get(i)));
                // Opening each file with PdfReader is only a probe and the reader is closed at
                // once; protected files stay in the list and only a toast warns.
                try {
                    PdfReader reader = new PdfReader(myList.get(i).getPath());
                    reader.close();

                }catch (Exception ex){
                    // Only this exact message marks a file as protected; any other failure is
                    // ignored, also one without a message.
                    if ("Bad user password".equals(ex.getLocalizedMessage())){
                        invalid=true;
                    }
                }


            }if (invalid){
                Help.Toast(mContext,"Protected File cannot be Merge");
            }

            // A new adapter wrapping pdfs is made on every result, and horizontal dragging is
            // turned off so rows move only up and down.
            list.setLayoutManager(new LinearLayoutManager(mContext));
            adapter = new TELRATRA_ItemAdapter(TELRATRA_MergePdfActivity.this, pdfs,
                    R.layout.telratra_merge_list_adapter, R.id.mainLay, true);
            list.setAdapter(adapter, false);
            list.setCanDragHorizontally(false);


        }

    }

    /**
     * Replaces myList with the files of pdfs in their current order; called before the picker
     * opens and before a merge so both see the list on screen.
     */
    public void setList() {
        myList.clear();
        for (int i = 0; i < pdfs.size(); i++) {
            myList.add(pdfs.get(i).second);
        }
    }
    /**
     * Shows a dialog asking for the output name; Cancel closes it, while Done checks the name,
     * refuses one already in the merge folder and otherwise starts the merge and closes the
     * dialog.
     */
    public void name_dialog() {

        final Dialog resultdialog = new Dialog(TELRATRA_MergePdfActivity.this);
        resultdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resultdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultdialog.setContentView(R.layout.telratra_name_popup);

        LinearLayout mainlay = resultdialog.findViewById(R.id.mainLay);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(Help.w(848), Help.w(630));
        mainlay.setLayoutParams(param1);

        // The keyboard is shown as soon as the dialog opens, with focus on the name field.
        resultdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ImageView title = resultdialog.findViewById(R.id.title);
        ImageView cancel = resultdialog.findViewById(R.id.cancel);
        ImageView done = resultdialog.findViewById(R.id.done);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Help.w(358), Help.h(108));
        title.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(Help.w(278), Help.h(118));

        cancel.setLayoutParams(params);
        done.setLayoutParams(params);
        final EditText edit_name = resultdialog.findViewById(R.id.edit_name);
        edit_name.requestFocus();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                resultdialog.cancel();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                String name = edit_name.getText().toString();

                // Every ".pdf" in the text is removed before the check, so "report.pdf" becomes
                // "report" and then "report.pdf" again, and "a.pdf.pdf" ends up as "a.pdf".
                name = name.replace(".pdf", "");

                if (Help.hasChar(name)) {

                    name = name + ".pdf";
                    File pdffolder = new File(mergepath);
                    // mkdirs creates the merge folder if it is missing; its result is not checked.
                    pdffolder.mkdirs();
                    mergefilename = new File(pdffolder + "/" + name);

                    // The name is taken only if its full path is not in paths; on a clash the
                    // dialog stays open with an error on the field.
                    if (!paths.contains(mergefilename.getAbsolutePath())) {
                        // A cancel that came after an earlier merge ended must not stop this one.
                        isCanceled = false;
                        creatingpdf = new CreatingPDF();
                        creatingpdf.execute();
                        resultdialog.cancel();
                    } else {
                        edit_name.setError("Already Exist");

                    }
                } else {
                    edit_name.setError("Invalid");

                }
            }
        });

        resultdialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are set again on each resume, as the system can show the bars again
        // while the activity is away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //for hide navigation bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);


        }
    }
    /**
     * Runs the merge: onPreExecute shows a cancellable progress dialog, doInBackground appends
     * each file of myList in order to mergefilename, and onPostExecute keeps or deletes the
     * result.
     */
    public class CreatingPDF extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(TELRATRA_MergePdfActivity.this);
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.setTitle("Converting");
            progress.setMessage("Please wait...");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress counts files: the maximum is the file count and the loop sets i+1, so three
            // files show 1, 2 and 3.
            progress.setMax(myList.size());
            progress.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress.dismiss();
                    isCanceled = true;
                    // cancel(true) also interrupts the worker; a task cancelled this way gets
                    // onCancelled instead of onPostExecute, so none of the success or error
                    // handling below runs.
                    creatingpdf.cancel(true);
                }
            });
            progress.show();
        }

        @Override
        public String doInBackground(String... strings) {
            try {

                Document document = new Document();
                // PdfCopy writes to the output file as documents are added; the Document must be
                // opened before the first addDocument.
                PdfCopy copy = new PdfCopy(document, new FileOutputStream(mergefilename.getAbsolutePath()));
                PdfReader finalreader = null;
                document.open();
                File file = new File(mergefilename.getAbsolutePath());
                int i = 0;
                while (i < myList.size()) {

                    progress.setProgress(i+1);
                    if (isCanceled) {
                        isCanceled = false;
                        if (file.exists()) {
                            file.delete();
                        }
                        // Cancel stops the merge; the deleted output is not written on.
                        break;
                    }

                    // A file that fails to open or copy is skipped silently and the loop goes on
                    // with the next one.
                    try {

                        PdfReader reader = new PdfReader(myList.get(i).getPath());
                        copy.addDocument(reader);
                        reader.close();
                        // Keeps the last reader that was copied; it is closed again after the
                        // loop.
                        finalreader = reader;

                    } catch (Exception e) {

                    }

                    i++;
                }
                progress.dismiss();
                // Closing the document finishes the output file. If no file was copied,
                // finalreader is still null, the next line throws, and the outer catch makes the
                // result null.
                document.close();
                finalreader.close();
                return "Successful";

            } catch (Exception e) {
                e.printStackTrace();

            }


            // A null result tells onPostExecute the merge failed.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismiss();

            if (result == null) {

                // On failure whatever part of the output was written is deleted.
                File file = new File(mergefilename.getAbsolutePath());

                if (file.exists()) {
                    file.delete();
                }
                Help.Toast(mContext, "Error When Creating");
            } else {


                // Scanning with the PDF MIME type makes the new file visible to other apps through
                // the media store; then this screen closes and the creations screen opens.
                MediaScannerConnection.scanFile(mContext, new String[]{mergefilename.getAbsolutePath()},
                        new String[]{"application/pdf"},
                        null);
                finish();
                Help.next(mContext, TELRATRA_MyCreationActivity.class);

            }
        }

    }

    private void loadBanner() {
        // The banner size comes from getAdSize and the request from ConsentSDK.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        // Width in dp is pixels divided by density, e.g. 1080 px at density 2.75 gives 392 dp,
        // which sets the size of the anchored adaptive banner.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


}
