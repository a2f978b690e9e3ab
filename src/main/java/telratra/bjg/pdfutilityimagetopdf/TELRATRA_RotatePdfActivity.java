/*
 * Lets the user pick one PDF, choose a rotation of 0, 90, 180 or 270 degrees, and apply it either
 * to every page or to a comma-separated list of page numbers, then writes a rotated copy into the
 * app's rotate folder. The picker's choice arrives through the static mysplitpath field, and
 * onActivityResult reads the path from it and probes the file with PdfReader. When the reader
 * reports a bad user password, a dialog confirms the typed password by loading the file into the
 * PDFView and keeps it in pdf_pass. The Done button checks the inputs and starts
 * RotatePagesAsyntask, which adds the angle to each target page's /Rotate entry, saves through
 * PdfStamper and, on success, scans the new file and moves to the creations screen.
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
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import telratra.bjg.pdfutilityimagetopdf.model.TELRATRA_PdfList;

public class TELRATRA_RotatePdfActivity extends AppCompatActivity {
    Context mContext;
    ImageView back, all_pages_radio, done, r0_radio, r90_radio, r180_radio, r270_radio, add;

    LinearLayout lay_all_pages, lay_specific_pages, lay_r0, lay_r90, lay_r180, lay_r270, lay_degrees, lay_page_num;
    TextView specific_pages_txt, all_pages_txt, r0_txt, r90_txt, r180_txt, r270_txt, pdf_path_txt, infotxt, title;
    ImageView specific_pages_radio;
    View blue_line;

    String destination;
    EditText pagenumber;
    String path, filepath;
    /**
     * Shared between the progress dialog's Cancel button on the UI thread and the page loop in
     * doInBackground, which checks it once per page and deletes the output when it is set.
     */
    public boolean isCanceled = false;
    /**
     * Request code passed to the picker and matched in onActivityResult, so results from other
     * requests are ignored.
     */
    int ResultCode = 129;
    ProgressDialog progress;
    RotatePagesAsyntask rotatePagesAsyntask;
    /**
     * Read in onActivityResult after a RESULT_OK from the picker, and checked for null by Done
     * before any work starts.
     */
    public static TELRATRA_PdfList mysplitpath;
    /**
     * selectPage is true in specific-pages mode; isPass becomes true only after the PDFView has
     * loaded the file with the typed password.
     */
    boolean selectPage, isPass;
    PDFView pdfView;
    /**
     * Password used by doInBackground to open the reader when isPass is set.
     */
    String pdf_pass;
    boolean pass_show;
    private FrameLayout adContainerView;

    /**
     * Degrees added to each target page's /Rotate; the click handlers set only 0, 90, 180 or 270.
     */
    int rotation_Value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_rotate_pdf);
        mContext = this;

        Help.FS(this);
        // Screen size is stored in Help before resize() calls Help.w and Help.h.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;


        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        lay_page_num = findViewById(R.id.lay_page_num);
        lay_degrees = findViewById(R.id.lay_degrees);
        blue_line = findViewById(R.id.blue_line);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 1000 ms of the last handled one are dropped; mLastClickTime is
                // shared by back, add, Done and the password dialog buttons, so a click on any of
                // them blocks all of them for that second.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();

            }
        });
        // Output folder for rotated files; Done creates it with mkdirs before starting the task.
        path = Help.getFolderPath(mContext) + getResources().getString(R.string.rotate_page);

        // mysplitpath is static and outlives the activity. Clearing it on each launch makes "done"
        // refuse to run until a file has been picked again; a screen recreated while the picker
        // was open keeps the pick.
        if (savedInstanceState == null) mysplitpath = null;
        // Starting state is all pages, no password and 90 degrees.
        selectPage = false;
        isPass = false;
        rotation_Value = 90;

        add = findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // maxnum 1 and the name "rotate" go to the picker, and its answer comes back to
                // onActivityResult under ResultCode.
                Intent iv = new Intent(mContext, TELRATRA_PdfListActivity.class);
                iv.putExtra("maxnum", 1);
                iv.putExtra("name", "rotate");
                startActivityForResult(iv, ResultCode);
            }
        });
        pdf_path_txt = findViewById(R.id.pdf_path_txt);
        infotxt = findViewById(R.id.infotxt);
        all_pages_txt = findViewById(R.id.all_pages_txt);
        specific_pages_txt = findViewById(R.id.specific_pages_txt);
        all_pages_radio = findViewById(R.id.all_pages_radio);
        specific_pages_radio = findViewById(R.id.specific_pages_radio);
        lay_all_pages = findViewById(R.id.lay_all_pages);
        lay_specific_pages = findViewById(R.id.lay_specific_pages);
        pagenumber = findViewById(R.id.pagenumber);
        lay_all_pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                all_pages_radio.setImageResource(R.drawable.allpages_selected);
                specific_pages_radio.setImageResource(R.drawable.specificpage_unselect);
                // With selectPage false, the task never parses the page field, so whatever text it
                // holds is harmless.
                selectPage = false;
                lay_page_num.setVisibility(View.GONE);
                infotxt.setVisibility(View.GONE);
            }
        });
        lay_specific_pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                all_pages_radio.setImageResource(R.drawable.allpages_unselected);
                specific_pages_radio.setImageResource(R.drawable.specificpage_select);
                selectPage = true;

                lay_page_num.setVisibility(View.VISIBLE);
                infotxt.setVisibility(View.VISIBLE);
            }
        });
        r0_txt = findViewById(R.id.r0_txt);
        r90_txt = findViewById(R.id.r90_txt);
        r180_txt = findViewById(R.id.r180_txt);
        r270_txt = findViewById(R.id.r270_txt);
        r0_radio = findViewById(R.id.r0_radio);
        r90_radio = findViewById(R.id.r90_radio);
        r180_radio = findViewById(R.id.r180_radio);
        r270_radio = findViewById(R.id.r270_radio);
        lay_r0 = findViewById(R.id.lay_r0);
        lay_r90 = findViewById(R.id.lay_r90);
        lay_r180 = findViewById(R.id.lay_r180);
        lay_r270 = findViewById(R.id.lay_r270);
        lay_r0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allOff resets all four images before the chosen one is marked, so only one shows
                // as selected.
                allOff();
                r0_radio.setImageResource(R.drawable.degree_selected_white);
                rotation_Value = 0;
            }
        });
        lay_r90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allOff();
                r90_radio.setImageResource(R.drawable.degree_selected_white);
                rotation_Value = 90;
            }
        });
        lay_r180.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allOff();
                r180_radio.setImageResource(R.drawable.degree_selected_white);
                rotation_Value = 180;
            }
        });
        lay_r270.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allOff();
                r270_radio.setImageResource(R.drawable.degree_selected_white);
                rotation_Value = 270;
            }
        });


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                File fil = new File(path);
                // mkdirs has no effect when the folder already exists, so running it on each click
                // is harmless.
                fil.mkdirs();
                if (mysplitpath != null) {
                    if (selectPage) {
                        // An empty field is rejected before the pattern check, with its own
                        // message.
                        if (pagenumber.getText().toString().length() != 0) {
                            // Accepts numbers separated by commas, with spaces around them.
                            // Each comma-separated entry is parsed later as a page number.
                            if (pagenumber.getText().toString().matches(" *[0-9]+ *(, *[0-9]+ *)*")) {
                                // Reset because a previously cancelled run leaves it true, and the
                                // loop would otherwise stop at once.
                                isCanceled = false;
                                rotatePagesAsyntask = new RotatePagesAsyntask();
                                rotatePagesAsyntask.execute();
                            } else {
                                Help.Toast(mContext, "Enter valid string format");
                            }
                        } else {
                            Help.Toast(mContext, "Please Enter Page Numbers");
                        }
                    } else {
                        // The field is cleared, so the task's split yields one empty entry, which
                        // is never parsed in all-pages mode.
                        pagenumber.setText("");
                        isCanceled = false;
                        rotatePagesAsyntask = new RotatePagesAsyntask();
                        rotatePagesAsyntask.execute();
                    }
                } else {
                    Help.Toast(mContext, "Select File First");
                }
            }
        });

        resize();
    }


    /**
     * Sizes pass through Help.w and Help.h; back and done share one LayoutParams object, as do the
     * four degree images.
     */
    private void resize() {
        RelativeLayout.LayoutParams llsb = new RelativeLayout.LayoutParams(Help.w(100), Help.w(100));
        llsb.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(llsb);
        done.setLayoutParams(llsb);

        RelativeLayout.LayoutParams llsb1 = new RelativeLayout.LayoutParams(Help.w(160), Help.w(160));
        llsb1.setMargins(0, 0, Help.w(95), Help.h(0));
        llsb1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llsb1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        add.setLayoutParams(llsb1);

        LinearLayout.LayoutParams llr = new LinearLayout.LayoutParams(Help.w(444), Help.h(132));
        all_pages_radio.setLayoutParams(llr);
        specific_pages_radio.setLayoutParams(llr);

        LinearLayout.LayoutParams pageLay = new LinearLayout.LayoutParams(Help.w(996), Help.h(172));
        pageLay.setMargins(Help.w(40), Help.h(70), Help.w(40), 0);
        lay_page_num.setLayoutParams(pageLay);

        LinearLayout.LayoutParams degreesLay = new LinearLayout.LayoutParams(Help.w(996), Help.h(322));
        degreesLay.setMargins(Help.w(40), Help.w(40), Help.w(40), 0);
        lay_degrees.setLayoutParams(degreesLay);


        LinearLayout.LayoutParams llir = new LinearLayout.LayoutParams(Help.w(70), Help.w(70));
        r0_radio.setLayoutParams(llir);
        r90_radio.setLayoutParams(llir);
        r180_radio.setLayoutParams(llir);
        r270_radio.setLayoutParams(llir);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or another request code leaves the current selection unchanged.
        if (resultCode == RESULT_OK && requestCode == ResultCode) {
            filepath = mysplitpath.getPath();
            pdf_path_txt.setText(filepath);
            pdf_path_txt.setVisibility(View.VISIBLE);
            blue_line.setVisibility(View.VISIBLE);
            try {
                // Opening and closing a reader only tests whether the file can be read without a
                // password; only an exception whose message equals "Bad user password" opens the
                // dialog, and any other failure here is ignored, so it shows up later when the
                // task's catch returns null and shows the error toast.
                new PdfReader(filepath).close();

            } catch (Exception e) {
                if ("Bad user password".equals(e.getLocalizedMessage())) {
                    password_dialog(filepath);
                }
            }
        }
    }

    void allOff() {
        r0_radio.setImageResource(R.drawable.degree_unselected_white);
        r90_radio.setImageResource(R.drawable.degree_unselected_white);
        r180_radio.setImageResource(R.drawable.degree_unselected_white);
        r270_radio.setImageResource(R.drawable.degree_unselected_white);
    }

    /**
     * The dialog cannot be dismissed by back or outside touches; the password is checked by
     * loading the file into the activity's PDFView, and only a successful load stores it.
     */
    void password_dialog(final String path) {
        final Dialog dialog = new Dialog(TELRATRA_RotatePdfActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.telratra_password_popup);
        dialog.setCancelable(false);

        LinearLayout mLay = dialog.findViewById(R.id.mainLay);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Help.w(848), Help.w(630));
        mLay.setLayoutParams(params);


        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ImageView title, cancel, done;
        title = dialog.findViewById(R.id.title);
        cancel = dialog.findViewById(R.id.cancel);
        done = dialog.findViewById(R.id.done);

        LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(Help.w(358), Help.h(108));
        title.setLayoutParams(lll);
        lll = new LinearLayout.LayoutParams(Help.w(278), Help.h(118));
        cancel.setLayoutParams(lll);
        done.setLayoutParams(lll);

        final EditText edit_pass = dialog.findViewById(R.id.edit_pass);
        edit_pass.requestFocus();


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Closing here stores no password, so isPass and pdf_pass keep their earlier
                // values.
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
                final String pass = edit_pass.getText().toString();
                if (Help.hasChar(pass)) {
                    if (path != null) {
                        pdfView = findViewById(R.id.pdfView);
                        // The load runs asynchronously, and the dialog stays open until one of the
                        // two listeners reacts.
                        pdfView.fromFile(new File(path))
                                .password(pass)
                                .onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable t) {
                                        // Only errors whose message starts with "Password" mark
                                        // the field; any other load error leaves the dialog open
                                        // with no message.
                                        if (t.getMessage().startsWith("Password")) {
                                            edit_pass.setError("Invalid Password");
                                            edit_pass.selectAll();
                                        }
                                    }
                                })
                                .onLoad(new OnLoadCompleteListener() {
                                    @Override
                                    public void loadComplete(int nbPages) {
                                        // These two fields are what doInBackground uses to open
                                        // the reader with the password.
                                        isPass = true;
                                        pdf_pass = pass;

                                        dialog.cancel();
                                    }
                                }).load();
                    }

                } else {
                    edit_pass.setError("Invalid Password");
                }


            }
        });

        final ImageView pass_img = dialog.findViewById(R.id.pass_img);
        LinearLayout.LayoutParams pll = new LinearLayout.LayoutParams(Help.w(50), Help.h(40));
        pass_img.setLayoutParams(pll);
        pass_show = false;
        pass_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding restores the password input type and masking; showing switches to plain
                // text input.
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
                // Keeps the cursor at the end of the text after the input type changes.
                edit_pass.setSelection(edit_pass.getText().length());
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume; KITKAT is the first level that has the immersive sticky flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Shared debounce time for all buttons on this screen and in the password dialog.
     */
    public long mLastClickTime = 0;

    /**
     * onPreExecute runs on the UI thread, shows the progress dialog and splits the page field;
     * doInBackground opens, checks, rotates and saves; onPostExecute turns its result string into
     * a toast or the move to the creations screen. checkedPage turns false and invalidpage holds
     * the page when a requested page is past the count n.
     */
    public class RotatePagesAsyntask extends AsyncTask<String, String, String> {
        int invalidpage, n;
        boolean checkedPage = true;
        PdfReader reader;
        File f1;
        String[] PageNoList;

        @Override
        public void onPreExecute() {
            try {
                super.onPreExecute();
                progress = new ProgressDialog(TELRATRA_RotatePdfActivity.this);
                progress.setIndeterminate(false);
                progress.setCancelable(false);
                progress.setTitle("Converting");
                progress.setMessage("Please wait...");
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                // Split on the UI thread from the text Done has just checked, so "1, 3 ,5" becomes
                // "1", " 3 " and "5".
                PageNoList = pagenumber.getText().toString().split(",");
                progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute,
                        // so no toast or screen change follows a cancelled run.
                        progress.dismiss();
                        isCanceled = true;
                        rotatePagesAsyntask.cancel(true);
                    }
                });
                // Shown only now, since a dialog lays out its buttons when it is first shown.
                progress.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... args) {
            try {


                // Takes the file name after the last '/', cuts it at the first ".pdf" found
                // case-insensitively and adds an RT_ prefix: "/Docs/Report.PDF" gives
                // "Report.PDF", ".pdf" is at index 6, so the result is "RT_Report.pdf". A name
                // with no ".pdf" makes substring throw, and the catch then returns null.
                destination = "RT_" + (filepath.substring(filepath.lastIndexOf("/") + 1)).substring(0, (filepath.substring(filepath.lastIndexOf("/") + 1)).toLowerCase().indexOf(".pdf")) + ".pdf";
                File old = new File(path + "/" + destination);
                if (old.exists()) {
                    old.deleteOnExit();
                }

                if (isPass) {
                    // The password is turned into bytes with the platform's default charset before
                    // iText uses it.
                    reader = new PdfReader(filepath, pdf_pass.getBytes());
                } else {
                    reader = new PdfReader(filepath);
                }

                n = reader.getNumberOfPages();
                // The bar runs from 1 to the page count as the loop sets each page.
                progress.setMax(n);

                ArrayList<Integer> list = new ArrayList<Integer>();
                if (selectPage) {
                    for (String pageNo : PageNoList) {
                        // The Done check lets only numbers with spaces around them through.
                        list.add(Integer.valueOf(pageNo.trim()));
                    }
                }


                // Every requested page is checked against n before any page changes; with n = 5
                // and the list [2, 7], 7 fails, so the task returns "notfound" and writes nothing.
                for (int k = 0; k < list.size(); k++) {
                    int pageno = list.get(k);
                    if (pageno > n) {
                        checkedPage = false;
                        invalidpage = list.get(k);
                    }
                }

                if (!checkedPage) {
                    reader.close();
                    return "notfound";
                }
                // iText numbers pages from 1, so the loop covers 1 to n inclusive.
                for (int j = 1; j <= n; j += 1) {

                    progress.setProgress(j);
                    if (isCanceled) {
                        break;
                    }
                    if (!selectPage) {
                        PdfDictionary pdfDictionary = reader.getPageN(j);
                        PdfNumber pdfNumber = pdfDictionary.getAsNumber(PdfName.ROTATE);
                        // A page without /Rotate counts as 0, so the chosen value is stored as it
                        // is.
                        if (pdfNumber == null) {
                            pdfDictionary.put(PdfName.ROTATE, new PdfNumber(rotation_Value));
                        } else {
                            int oldRotation = pdfNumber.intValue();
                            // Adds to any /Rotate the page already has and wraps at 360, so a page
                            // at 270 rotated by 180 becomes (270 + 180) % 360 = 90.
                            pdfDictionary.put(PdfName.ROTATE, new PdfNumber((oldRotation + rotation_Value) % 360));
                        }
                    } else {
                        // Each page is visited once, so a repeated entry such as "2,2" still
                        // rotates page 2 only once.
                        if (list.contains(j)) {
                            PdfDictionary pdfDictionary = reader.getPageN(j);
                            PdfNumber pdfNumber = pdfDictionary.getAsNumber(PdfName.ROTATE);
                            if (pdfNumber == null) {
                                pdfDictionary.put(PdfName.ROTATE, new PdfNumber(rotation_Value));
                            } else {
                                int oldRotation = pdfNumber.intValue();
                                pdfDictionary.put(PdfName.ROTATE, new PdfNumber((oldRotation + rotation_Value) % 360));
                            }
                        }
                    }
                }

                // When the name is taken, the text from Help.getDateTime goes before ".pdf", and
                // replace acts on every ".pdf" in the whole path.
                String newpath = path + "/" + destination;
                File ifFile = new File(newpath);
                if (ifFile.exists()){
                    newpath = newpath.replace(".pdf", " "+Help.getDateTime(System.currentTimeMillis())+".pdf");
                }
                // f1 names this run's output only, so a failure never deletes an earlier one.
                f1 = new File(newpath);
                // The stamper writes the reader's edited page dictionaries to the new file, and
                // closing it finishes that file.
                PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(newpath));
                stamper.close();

                // The reader is closed only after the stamper, which reads from it while writing.
                reader.close();
                // A cancelled run leaves no partly rotated file behind.
                if (isCanceled) {
                    f1.delete();
                }

                return "Successful";
            } catch (Exception e) {
                e.printStackTrace();
                // The reader is closed on failure too; the null result makes onPostExecute delete
                // any output and show the error toast.
                if (reader != null) {
                    reader.close();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before any result is handled, so the dialog never stays over a toast or a
            // finished screen.
            progress.dismiss();
            if (result == null) {
                if (f1 != null && f1.exists()) {
                    f1.delete();
                }
                Help.Toast(mContext, "Error When Creating");
            } else if (result.equals("notfound")) {
                Help.Toast(mContext, "PDF does not contain Page No. ");
            } else if (result.equals("Nopages")) {
                Help.Toast(mContext, "PDF does not have sufficient pages.");
            } else {
                // The scan adds the new file to the media store; the activity then closes and
                // opens the creations screen.
                MediaScannerConnection.scanFile(mContext, new String[]{f1.getAbsolutePath()}, new String[]{"application/pdf"}, null);
                finish();
                Help.next(mContext, TELRATRA_MyCreationActivity.class);
            }
        }
    }



}
