/*
 * Lets the user pick one PDF, type page numbers, and write a new PDF that either leaves those
 * pages out (delete mode) or keeps only those pages (extract mode). The mode is read from
 * TELRATRA_MainActivity.operation when the screen is created. After the picker returns, the chosen
 * file is read from the static mysplitpath. A file that rejects opening without a password shows a
 * dialog, which checks the typed password by loading the file in the PDFView and stores it in
 * pdf_pass and isPass. Done starts a DeleteExtractPdf task: onPreExecute reads the page list,
 * doInBackground copies pages with iText's PdfCopy, and onPostExecute reports the result, has the
 * new file scanned and opens the creations screen.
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
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import telratra.bjg.pdfutilityimagetopdf.model.TELRATRA_PdfList;

public class TELRATRA_DeleteExtractPdfActivity extends AppCompatActivity {
    Context mContext;

    LinearLayout lay_page_num;
    View blue_line;

    ImageView back, add, done;
    TextView title, pdf_path_txt, infotxt;
    EditText pagenumber;
    PDFView pdfView;

    private FrameLayout adContainerView;
    /**
     * Request code for the picker; onActivityResult only acts on a result that carries this value.
     */
    int ResultCode = 129;
    /**
     * Set by the progress dialog's Cancel button and read inside the page-copy loop, so it is
     * shared between the UI thread and the background task.
     */
    public boolean isCanceled = false;
    boolean pass_show;
    ProgressDialog progress;
    DeleteExtractPdf deleteExtractPdf;
    String destination;
    String txt;
    String path, filepath, pdf_pass;
    /**
     * True in delete mode; it decides whether listed pages are skipped or are the only ones
     * copied.
     */
    public boolean pageAction = false;
    /**
     * Becomes true only after the viewer has loaded the file with the typed password; it chooses
     * which PdfReader constructor the task uses.
     */
    public boolean isPass;
    public static TELRATRA_PdfList mysplitpath;


    /**
     * One timestamp shared by every button on the screen and in the password dialog, so a tap is
     * dropped if it comes within 1000 ms of the last accepted tap on any of them, e.g. Done tapped
     * 600 ms after Add does nothing.
     */
    public long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_delete_extract_pdf);
        mContext = this;

        Help.FS(this);
        Help.width = this.getResources().getDisplayMetrics().widthPixels;
        Help.height = this.getResources().getDisplayMetrics().heightPixels;


        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);

        lay_page_num = findViewById(R.id.lay_page_num);

        blue_line = findViewById(R.id.blue_line);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                onBackPressed();
            }
        });

        // Any operation value other than "delete" gives extract mode.
        if (TELRATRA_MainActivity.operation.equals("delete")) {
            pageAction = true;
            txt = getResources().getString(R.string.delete_pdf);

            blue_line.setVisibility(View.GONE);

        } else {
            pageAction = false;
            txt = getResources().getString(R.string.extract_pdf);

            blue_line.setVisibility(View.VISIBLE);

        }

        // The output folder name ends with the localized title text, so delete and extract results
        // go to different folders.
        path = Help.getFolderPath(mContext) + txt;

        title.setText(txt);

        // The static selection is cleared on every new screen, so Done refuses to run until a file
        // is picked again. The picker result is read from this field, so a screen recreated while
        // the picker was open keeps it.
        if (savedInstanceState == null) mysplitpath = null;
        // A file counts as unprotected until the password dialog succeeds for it.
        isPass = false;

        add = findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The picker is asked for a single file; its answer comes back through
                // onActivityResult with ResultCode.
                Intent sc = new Intent(mContext, TELRATRA_PdfListActivity.class);
                sc.putExtra("maxnum", 1);
                sc.putExtra("name", "delete_extract");
                startActivityForResult(sc, ResultCode);
            }
        });

        pdf_path_txt = findViewById(R.id.pdf_path_txt);

        infotxt = findViewById(R.id.infotxt);
        pagenumber = findViewById(R.id.pagenumber);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The output folder is created on every accepted Done tap, before any input check;
                // mkdirs leaves an existing folder as it is.
                File file = new File(path);
                file.mkdirs();

                // Checks run in order: file chosen, page text not empty, page text well formed;
                // the first that fails shows its toast and nothing starts.
                if (mysplitpath != null) {

                    if (pagenumber.getText().length() != 0) {

                        // Only numbers separated by commas, with spaces around them, get through.
                        // The text is later split on commas, and each piece is trimmed and parsed
                        // as one page number.
                        if (pagenumber.getText().toString().matches(" *[0-9]+ *(, *[0-9]+ *)*")) {


                            // The cancel flag is cleared so a cancel from an earlier run cannot
                            // affect this one, and a new task object is made because an AsyncTask
                            // can run only once.
                            isCanceled = false;
                            deleteExtractPdf = new DeleteExtractPdf();
                            deleteExtractPdf.execute();

                        } else Help.Toast(mContext, "Enter valid string format");
                    } else Help.Toast(mContext, "Please Enter Page Numbers");

                } else Help.Toast(mContext, "Select File First");
            }
        });

        resize();

    }

    /**
     * Sets fixed layout parameters: back and done share one centred square LayoutParams object,
     * add is pinned to the bottom right with a right margin, and the page-number row gets margins
     * on three sides.
     */
    private void resize() {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Help.w(100), Help.w(100));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        back.setLayoutParams(lp);
        done.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(Help.w(160), Help.w(160));
        lp2.setMargins(0, 0, Help.w(95), Help.h(0));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        add.setLayoutParams(lp2);

        LinearLayout.LayoutParams lpf = new LinearLayout.LayoutParams(Help.w(996), Help.h(172));
        lpf.setMargins(Help.w(40), Help.h(70), Help.w(40), 0);
        lay_page_num.setLayoutParams(lpf);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker changes nothing, so the earlier selection and path text stay.
        if (resultCode == RESULT_OK && requestCode == ResultCode) {

            filepath = mysplitpath.getPath();
            pdf_path_txt.setText(filepath);

            // Opening without a password tells whether the file is protected
            try {
                new PdfReader(filepath).close();
            } catch (Exception e) {
                // Only this exact message opens the password dialog. Any other failure to open the
                // file is ignored here, also one without a message.
                if ("Bad user password".equals(e.getLocalizedMessage())) {
                    password_dialog(filepath);
                }
            }

        }


    }

    /**
     * The path parameter hides the output-folder field and holds the PDF to unlock; closing the
     * dialog with Cancel leaves isPass false, so the task later opens the file without a password.
     */
    void password_dialog(String path) {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.telratra_password_popup);
        // Back and outside taps do not close it; only Cancel or a password that loads closes it.
        dialog.setCancelable(false);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Help.w(848), Help.w(630));
        mainLay.setLayoutParams(lp);

        // The soft keyboard is kept visible so the password can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ImageView title = dialog.findViewById(R.id.title), cancel = dialog.findViewById(R.id.cancel), done = dialog.findViewById(R.id.done);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Help.w(358), Help.h(108));
        title.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams allparam = new LinearLayout.LayoutParams(Help.w(278), Help.h(118));
        cancel.setLayoutParams(allparam);
        done.setLayoutParams(allparam);

        final EditText edit_pass = dialog.findViewById(R.id.edit_pass);


        edit_pass.requestFocus();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();


                Help.Toast(mContext, "It might not Created");
                dialog.cancel();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                String pass = edit_pass.getText().toString();
                // Text that Help.hasChar rejects gets the same error as a wrong password, and no
                // load is tried.
                if (Help.hasChar(pass)) {

                    if (path != null) {
                        // The screen's own PDFView is used to try the password; loading is
                        // asynchronous, so the outcome arrives in the callbacks below.
                        pdfView = findViewById(R.id.pdfView);

                        // The password is accepted once the viewer manages to load the file with it
                        pdfView.fromFile(new File(path)).password(pass).onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                // Only errors whose message starts with "Password" mark the field;
                                // any other load error leaves the dialog open with no message.
                                if (t.getMessage().startsWith("Password")) {
                                    edit_pass.setError("Invalid Password");
                                    edit_pass.selectAll();
                                }
                            }
                        }).onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                // On a successful load the password is kept for the background
                                // task, which passes it to PdfReader as bytes.
                                isPass = true;
                                pdf_pass = pass;
                                dialog.cancel();
                            }
                        }).load();

                    }

                } else edit_pass.setError("Invalid Password");
            }
        });


        ImageView pass_img = dialog.findViewById(R.id.pass_img);
        layoutParams = new LinearLayout.LayoutParams(Help.w(50), Help.h(40));
        pass_img.setLayoutParams(layoutParams);
        // The flag starts false each time the dialog is built, so the first tap on the eye shows
        // the password.
        pass_show = false;

        pass_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding restores both the password input type and the masking transformation;
                // showing switches to plain text input.
                if (pass_show) {
                    pass_show = false;
                    pass_img.setImageResource(R.drawable.eye);
                    edit_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pass_show = true;
                    pass_img.setImageResource(R.drawable.eye_hide);
                    edit_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                // Keeps the cursor at the end of the text after the switch.
                edit_pass.setSelection(edit_pass.getText().length());
            }
        });

        dialog.show();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The immersive flags are set again on every resume; IMMERSIVE_STICKY needs API 19
        // (KitKat) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Runs the copy off the UI thread; fields here carry values from one phase to the next.
     */
    public class DeleteExtractPdf extends AsyncTask<String, String, String> {
        /**
         * Stays true unless a listed page number is greater than the file's page count.
         */
        boolean checkedPage = true;
        PdfReader reader;
        File outputFile;
        int invalidpage;
        String[] PageNoList;
        int pageCount;


        @Override
        public void onPreExecute() {
            super.onPreExecute();

            try {

                Log.d("Start", "Start");
                progress = new ProgressDialog(TELRATRA_DeleteExtractPdfActivity.this);
                progress.setIndeterminate(false);
                progress.setCancelable(false);
                progress.setTitle("Converting");
                progress.setMessage("Please wait...");
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                // The page list is read on the UI thread before the background work starts, e.g.
                // "2, 5" splits into "2" and " 5".
                PageNoList = pagenumber.getText().toString().split(",");

                // Cancelling the task means onPostExecute does not run, so the progress dialog is
                // dismissed here instead.
                progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progress.dismiss();
                        isCanceled = true;
                        deleteExtractPdf.cancel(true);
                    }
                });
                // Shown only now, since a dialog lays out its buttons when it is first shown.
                progress.show();


            } catch (Exception e) {

                e.printStackTrace();

            }


        }

        @Override
        public String doInBackground(String... strings) {

            try {

                if (isPass) reader = new PdfReader(filepath, pdf_pass.getBytes());
                else reader = new PdfReader(filepath);

                Log.d("Start", "Start1111");

                pageCount = reader.getNumberOfPages();
                progress.setMax(pageCount);

                List<Integer> pageno = new ArrayList<>();
                // Each piece is trimmed and parsed, e.g. " 5" becomes 5; a number too large for an
                // int throws, which ends the task with a null result and the error toast.
                for (String aPageNoList : PageNoList) {
                    // The Done check lets only numbers with spaces around them through.
                    pageno.add(Integer.valueOf(aPageNoList.trim()));
                }

                // Only the upper bound is checked: with 10 pages and "3,12", page 12 is recorded
                // and the result is "notfound", while 0 passes and simply matches no page.
                for (int i = 0; i < pageno.size(); i++) {
                    if (pageno.get(i) > pageCount) {
                        invalidpage = pageno.get(i);
                        checkedPage = false;
                        break;
                    }
                }


                // A file with one page or none is rejected first, so "Nopages" takes precedence
                // over "notfound".
                if (pageCount <= 1) {
                    return "Nopages";
                } else {

                    if (checkedPage) {

                        // The file name is taken after the last slash and cut at the first ".pdf"
                        // in any letter case, e.g. "Report.PDF" gives "Del_Report.pdf" or
                        // "Ext_Report.pdf"; a name without ".pdf" makes substring throw and the
                        // task returns null.
                        String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                        if (TELRATRA_MainActivity.operation.equals("delete")) {
                            filename = filename.substring(0, filename.toLowerCase().indexOf(".pdf"));
                            destination = "Del_" + filename + ".pdf";
                        } else {
                            filename = filename.substring(0, filename.toLowerCase().indexOf(".pdf"));
                            destination = "Ext_" + filename + ".pdf";
                        }

                        Document document = new Document();

                        String outputPath = path + "/" + destination;

                        File f = new File(outputPath);

                        // Keep an existing file by adding a timestamp to the new name
                        if (f.exists()) {
                            // Every ".pdf" in the path gets a space and a timestamp inserted in
                            // front of it, so an earlier result with the same name is not
                            // overwritten.
                            outputPath = outputPath.replace(".pdf", " " + Help.getDateTime(System.currentTimeMillis()) + ".pdf");
                        }

                        outputFile = new File(outputPath);

                        // PdfCopy writes straight to the output stream, and the document must be
                        // opened before pages are added.
                        PdfCopy copy = new PdfCopy(document, new FileOutputStream(outputPath));
                        document.open();

                        // Looping through each page
                        for (int i = 1; i <= pageCount; i++) {

                            // Progress counts source pages examined, from 1 up to pageCount.
                            progress.setProgress(i);

                            if (isCanceled) {
                                isCanceled = false;
                                if (outputFile.exists()) {
                                    outputFile.delete();
                                }
                            }
                            // Delete mode keeps the pages that are not listed, extract mode keeps the listed ones
                            if (pageAction) {
                                if (!pageno.contains(i)) {
                                    copy.addPage(copy.getImportedPage(reader, i));

                                }
                            } else {
                                if (pageno.contains(i)) {
                                    copy.addPage(copy.getImportedPage(reader, i));
                                }
                            }
                        }

                        // Closing finishes the PDF on disk; if no page was copied, e.g. delete
                        // with every page listed, iText throws here and the task returns null.
                        document.close();

                    } else {
                        return "notfound";
                    }
                }

                return "Successful";

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early "Nopages" and "notfound" returns.
                if (reader != null) reader.close();
            }

            // Reached only after an exception was caught above.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is closed before the result is handled.
            progress.dismiss();

            if (result == null) {

                // A partly written output file is removed when the task failed.
                if (outputFile != null && outputFile.exists()) {
                    outputFile.delete();
                }
                Help.Toast(mContext, "Error When Creating");
            } else {

                if (result.equals("notfound")) {
                    Help.Toast(mContext, "PDF does not contain Page No. ");
                } else if (result.equals("Nopages")) {
                    Help.Toast(mContext, "PDF does not have sufficient pages.");
                } else {
                    // The new file is scanned so other apps can see it; then this screen closes
                    // and Help.next is called with the creations activity.
                    MediaScannerConnection.scanFile(mContext, new String[]{outputFile.getAbsolutePath()}, new String[]{"application/pdf"}, null);
                    finish();
                    Help.next(mContext, TELRATRA_MyCreationActivity.class);
                }

            }

        }
    }
}
