/*
 * Splits one chosen PDF into two new files: the pages the user names go into "<name>-1.pdf" and
 * every other page into "<name>-2.pdf", both in the split folder. The user picks a file on the
 * list screen, which hands it back through the static mysplitpath field and onActivityResult. If
 * the file is locked, password_dialog checks the password by loading the file into PDFView and
 * stores it in isPass and pdf_pass. Done checks the page text against a pattern and starts
 * SplitPDF, which copies the pages in the background and then opens the creations screen.
 * split_type and the fields above are shared by the click handlers and the task, which reads them
 * while it runs.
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
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import telratra.bjg.pdfutilityimagetopdf.model.TELRATRA_PdfList;

public class TELRATRA_SplitPdfActivity extends AppCompatActivity {
    private FrameLayout adContainerView;
    Context mContext;
    TextView title;
    ImageView back, done;
    LinearLayout laypage,layrange,lay_page_num;
    ImageView specific_page_radio,specific_range_radio,add;
    TextView pdf_path_txt,infotxt;
    EditText pagenumber;
    /**
     * True for specific-page mode and false for range mode; it picks the pattern in Done, the
     * separator in onPreExecute and the selection loop in doInBackground.
     */
    boolean split_type;
    /**
     * Request code sent with the picker intent; onActivityResult acts only on results that carry
     * it.
     */
    int ResultCode=129;
    /**
     * Done refuses to start a split while this is null, and onActivityResult reads the chosen path
     * from it.
     */
    public static TELRATRA_PdfList mysplitpath;
    /**
     * Output folder that both split files are written into; Done creates it with mkdirs before
     * each split.
     */
    private String splitpath;
    ProgressDialog progress;
    SplitPDF splitPDF;
    String filepath;
    /**
     * Set only after PDFView has loaded the file with this password, and used by doInBackground
     * only when isPass is true.
     */
    PDFView pdfView;String pdf_pass;
    /**
     * isCanceled is set by the progress dialog's Cancel button and read in the page loop of
     * doInBackground.
     */
    public boolean isPass,isCanceled=false;
    View blue_line;
    boolean pass_show;
    /**
     * One timestamp is shared by every debounced button, so any click within 1000 ms of the last
     * accepted one is dropped, for example back at 5000 ms and then add at 5600 ms: 600 < 1000, so
     * add does nothing.
     */
    public long mLastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_split_pdf);
        mContext = this;
        Help.FS(this);
        // Screen size is stored on Help before resize() sizes the views through Help.w and Help.h.
        Help.width = getResources ().getDisplayMetrics ().widthPixels;
        Help.height = getResources ().getDisplayMetrics ().heightPixels;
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

        // Path of the split folder, built from the app folder path plus the split_pdf string
        // resource.
        splitpath = Help.getFolderPath(mContext)+getResources().getString(R.string.split_pdf);
        add = findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(mContext, TELRATRA_PdfListActivity.class);
                // The extras maxnum 1 and name "split" go to the list screen, and its answer comes
                // back under ResultCode.
                intent.putExtra("maxnum", 1);
                intent.putExtra("name", "split");
                startActivityForResult(intent, ResultCode);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                File f = new File(splitpath);
                // Runs before any input check, so the folder exists even when validation then
                // fails; mkdirs does nothing if it is already there.
                f.mkdirs();
                if(mysplitpath !=null){
                    // Specific-page mode takes numbers separated by commas, range mode two numbers
                    // joined by '-'; spaces may stand around each number, which doInBackground
                    // trims before parsing.
                    String patternsomepage,patternallpage,matchpattern="";
                    if (pagenumber.getText().length() != 0) {
                        // For example "2, 5,7" matches, but "2,,5" and a trailing comma do not; "
                        // 3 - 8 " matches the range pattern.
                        patternsomepage = " *[0-9]+ *(, *[0-9]+ *)*";
                        patternallpage = " *[0-9]+ *- *[0-9]+ *";
                        if(split_type){
                            matchpattern = patternsomepage;
                        }else{
                            matchpattern = patternallpage;
                        }
                        // Pattern.matches must match the whole text, so extra characters anywhere
                        // make the input invalid.
                        if (Pattern.matches(matchpattern, pagenumber.getText().toString())) {
                            // Cleared before each run, because a Cancel in an earlier run may have
                            // left it true.
                            isCanceled = false;
                            // A new task is made on every press, since an AsyncTask instance can
                            // run only once.
                            splitPDF = new SplitPDF();
                            splitPDF.execute();
                        } else {
                            Help.Toast(mContext, "Enter valid string format");
                        }
                    } else {
                        Help.Toast(mContext, "Please Enter Page Numbers");
                    }
                }else{
                    Help.Toast(mContext, "Select File First");
                }

            }
        });

        // This static field outlives the activity, so it is reset here and every new screen starts
        // with no file chosen. A screen recreated while the picker was open keeps the pick.
        if (savedInstanceState == null) mysplitpath = null;
        // The screen starts in specific-page mode until laypage or layrange is tapped.
        split_type = true;
        isPass = false;
        pdf_path_txt = findViewById(R.id.pdf_path_txt);
        infotxt = findViewById(R.id.infotxt);
        laypage = findViewById(R.id.laypage);
        layrange = findViewById(R.id.layrange);
        specific_page_radio = findViewById(R.id.specific_page_radio);
        specific_range_radio = findViewById(R.id.specific_range_radio);
        pagenumber = findViewById (R.id.pagenumber);

        laypage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                split_type=true;
                specific_page_radio.setImageResource(R.drawable.specificpage_select);
                specific_range_radio.setImageResource(R.drawable.specificrange_unselect);
                infotxt.setText(getResources().getString(R.string.specific_page));
                // The blue line is hidden in page mode and shown in range mode, as the layrange
                // handler below does the reverse.
                blue_line.setVisibility(View.GONE);
            }
        });

        layrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                split_type=false;
                specific_page_radio.setImageResource(R.drawable.specificpage_unselect);
                specific_range_radio.setImageResource(R.drawable.specificrange_select);
                infotxt.setText(getResources().getString(R.string.specific_range));
                blue_line.setVisibility(View.VISIBLE);
            }
        });

        resize();

    }

    /**
     * Sets pixel sizes for the header buttons, the add button, the page-number box and both mode
     * images, scaled through Help.w and Help.h.
     */
    private void resize() {
        LinearLayout.LayoutParams lp;
        RelativeLayout.LayoutParams rp;

        // One params object is shared by back and done, so both get the same size and centring.
        rp = new RelativeLayout.LayoutParams(Help.w(100), Help.w(100));
        rp.addRule (RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(rp);
        done.setLayoutParams(rp);

        rp = new RelativeLayout.LayoutParams(Help.w(160), Help.w(160));
        rp.setMargins(0,0,Help.w(95),Help.h(0));
        rp.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
        add.setLayoutParams(rp);

        lp = new LinearLayout.LayoutParams(Help.w(996), Help.h(172));
        lp.setMargins(Help.w(40),Help.h(70),Help.w(40),0);
        lay_page_num.setLayoutParams(lp);

        // Both mode images share these params and so have the same width and height.
        lp = new LinearLayout.LayoutParams(Help.w(444), Help.h(132));
        specific_page_radio.setLayoutParams(lp);
        specific_range_radio.setLayoutParams(lp);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen file is read from mysplitpath, which must be filled by the time this result
        // arrives.
        if (resultCode == RESULT_OK && requestCode == ResultCode) {
            filepath = mysplitpath.getPath();
            pdf_path_txt.setText(filepath);
            try {
                // Check if PDF is password protected
                PdfReader reader = new PdfReader(filepath);
                reader.close();
            } catch (Exception e) {
                // Only this exact message opens the password dialog, and any other failure is
                // ignored here, also one without a message.
                if ("Bad user password".equals(e.getLocalizedMessage ())) {
                    // The dialog works on the same path that was just shown in pdf_path_txt.
                    password_dialog(filepath);
                }
            }
        }
    }


    /**
     * Asks for the password of a locked PDF. Cancelling leaves isPass false, so a later split
     * opens the file without a password. Done only closes the dialog after PDFView has loaded the
     * file with that password.
     */
    void password_dialog(final String path) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.telratra_password_popup);
        // Back cannot close the dialog; only its cancel button, or a password that loads, closes
        // it.
        dialog.setCancelable(false);

        LinearLayout mainlay = dialog.findViewById (R.id.mainLay);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams (Help.w(848), Help.w(630));
        mainlay.setLayoutParams(rp);
        // Keeps the soft keyboard up so the password can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        final ImageView title=dialog.findViewById(R.id.title);final EditText edit_pass=dialog.findViewById(R.id.edit_pass);
        final ImageView cancel=dialog.findViewById(R.id.cancel);final ImageView done=dialog.findViewById(R.id.done);

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(Help.w(358), Help.h(108));
        title.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(Help.w(278), Help.h(118));
        cancel.setLayoutParams(lp);
        done.setLayoutParams(lp);

        edit_pass.requestFocus();
        cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Help.Toast(mContext,"It might not Created");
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
                    final String pass=edit_pass.getText().toString();
                    // A load is tried only if Help.hasChar accepts the text; otherwise the field
                    // is flagged as invalid at once.
                    if (Help.hasChar(pass)) {
                        if (path != null) {
                            // The activity's own PDFView does the check: a wrong password ends in
                            // onError, a right one in loadComplete.
                            pdfView = findViewById(R.id.pdfView);
                            pdfView.fromFile(new File(path)).password(pass).onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    String errorMsg = t.getMessage();
                                    // Only errors whose message starts with "Password" mark the
                                    // field; any other load error leaves the dialog open with no
                                    // message.
                                    if (errorMsg.startsWith("Password")) {
                                        edit_pass.setError("Invalid Password");
                                        edit_pass.selectAll();
                                    }
                                }
                            }).onLoad(new OnLoadCompleteListener() {
                                @Override
                                public void loadComplete(int nbPages) {
                                    // isPass and pdf_pass are set before the dialog closes, so the
                                    // next split opens the file with this password.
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

        final ImageView pass_img=dialog.findViewById(R.id.pass_img);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(Help.w(50), Help.h(40));
        pass_img.setLayoutParams(lp2);

        // Reset on every dialog opening so that the first eye tap always reveals the password.
        pass_show=false;
        pass_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pass_show) {
                    pass_show=false;
                    pass_img.setImageResource(R.drawable.eye);
                    edit_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // The transformation method is set again after the input type, so the text is
                    // masked once more.
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else {
                    pass_show=true;
                    pass_img.setImageResource(R.drawable.eye_hide);
                    edit_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                edit_pass.setSelection(edit_pass.getText().length());
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hides the navigation and status bars each time the screen comes back to the front;
            // the sticky flag lets the bars show briefly on a swipe and then hide again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /*
    Create Split PDF
     */
    public class SplitPDF extends AsyncTask<String, String, String> {
        PdfReader reader;
        /**
         * invalidpage keeps the last selected number that is larger than pageCount.
         */
        int pageCount,invalidpage;
        File file1,file2;
        String[] PageNoList;
        String filename;
        ArrayList<Integer> selectpages;
        /**
         * Stays true unless some selected page is larger than the page count.
         */
        boolean checkedPage=true;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try{
                progress= new ProgressDialog(TELRATRA_SplitPdfActivity.this);
                progress.setIndeterminate(false);
                progress.setCancelable(false);
                progress.setTitle("Converting");
                progress.setMessage("Please wait...");
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                if (split_type) {
                    // For example "2, 5" gives "2" and " 5", which doInBackground trims before
                    // parsing.
                    PageNoList = pagenumber.getText().toString().split(",");
                } else {
                    // For example "3 - 5" gives "3 " and " 5".
                    PageNoList = pagenumber.getText().toString().split("-");
                }

                progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            progress.dismiss();
                            isCanceled =true;
                            // Along with dismissing the dialog, the flag tells the page loop to
                            // delete both partial files.
                            splitPDF.cancel(true);
                        }
                    });
                // Shown only now, since a dialog lays out its buttons when it is first shown.
                progress.show();

            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... args) {
            try{
                if(isPass){
                    // The stored password is turned into bytes with the platform default charset.
                    reader= new PdfReader(filepath,pdf_pass.getBytes());
                }else{
                    reader= new PdfReader(filepath);
                }

                pageCount = reader.getNumberOfPages();
                // The bar's maximum is the page count, and the loop below moves it one page at a
                // time.
                progress.setMax(pageCount);
                selectpages=new ArrayList<>();
                // A file with one page or none returns "Nopages" before any output file is made.
                if(pageCount<=1) {
                    return "Nopages";
                }

                if(split_type){
                    for(String page:PageNoList) {
                        // The Done check lets only numbers with spaces around them through.
                        selectpages.add(Integer.valueOf(page.trim()));
                    }
                }else {
                    // "3-5" gives pages 3, 4 and 5. If the first number is larger, no page is
                    // selected.
                    for (int page = Integer.valueOf(PageNoList[0].trim()); page <= Integer.valueOf(PageNoList[1].trim()); page++) {
                        selectpages.add(page);
                    }
                }
                // Each selected number is compared with pageCount; for example 10 pages and "4,12"
                // set invalidpage to 12 and return "notfound".
                for(int chk=0;chk<selectpages.size();chk++){
                    if(selectpages.get(chk)>pageCount){
                        invalidpage = selectpages.get(chk);
                        checkedPage=false;
                    }
                }
                if(!checkedPage){
                    return "notfound";
                }

                filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                // The name is cut at the first ".pdf" in any case, so "Report.PDF" gives
                // "Report-1.pdf"; a name without ".pdf" makes substring throw, and the catch then
                // returns null.
                String splitfilename1 = filename.substring(0,filename.toLowerCase().indexOf(".pdf")) + "-1.pdf";
                Document document = new Document();
                String path1 = splitpath + "/" + splitfilename1;
                File makepath1 = new File(path1);
                // An existing file is not overwritten: the date-time is put before ".pdf", as in
                // "Report-1 <dateTime>.pdf".
                if (makepath1.exists()) {
                    String dateTime = Help.getDateTime(System.currentTimeMillis());
                    path1 = path1.replace(".pdf", " " + dateTime + ".pdf");
                }
                PdfCopy writer = new PdfCopy(document, new FileOutputStream(path1));
                // The document must be open before PdfCopy can take pages.
                document.open();
                file1 = new File(path1);

                String splitfilename2 = filename.substring(0, filename.toLowerCase().indexOf(".pdf")) + "-2.pdf";
                Document document1 = new Document();
                String path2 = splitpath + "/" + splitfilename2;
                File makepath2 = new File(path2);
                if (makepath2.exists()) {
                    String dateTime = Help.getDateTime(System.currentTimeMillis());
                    path2 = path2.replace(".pdf", " " + dateTime + ".pdf");
                }
                PdfCopy writer1 = new PdfCopy(document1, new FileOutputStream(path2));
                document1.open();
                file2 = new File(path2);

                // PDF pages are numbered from 1, so the loop runs 1 to pageCount inclusive.
                for (int i = 1; i <= pageCount; i++) {
                    if (isCanceled) {
                        isCanceled = false;
                        // On cancel the flag is cleared and both partial files are deleted.
                        if (file1.exists())
                            file1.delete();
                        if (file2.exists())
                            file2.delete();
                        continue;
                    }
                    progress.setProgress(i);
                    // Each page goes to exactly one file: with 5 pages and "2,4", file1 gets pages
                    // 2 and 4 and file2 gets 1, 3 and 5. A repeated number still copies its page
                    // only once, since contains is checked per page.
                    if(selectpages.contains(i)){
                       writer.addPage(writer.getImportedPage(reader, i));
                    }else{
                       writer1.addPage(writer1.getImportedPage(reader, i));
                    }
                }
                // Closing each document writes out the rest of its PDF file.
                document1.close();
                document.close();
            }catch(Exception e){
                e.printStackTrace();
                return null;
            }finally{
                // Runs on every return, including "Nopages" and "notfound", so the reader is
                // always closed once it was opened.
                if (reader != null) reader.close();
            }
            return "Successful";
        }

        @Override
        public void onPostExecute(String sfile) {
            super.onPostExecute(sfile);
            progress.dismiss();
            // Null means an exception was caught, so any partly written output is removed.
            if (sfile==null) {
                if (file1 != null && file1.exists()) {
                    file1.delete();
                }

                if (file2 != null && file2.exists()) {
                    file2.delete();
                }

                Help.Toast(mContext, "Error When Creating");
            }
            else{
                if(sfile.equals("Nopages")){
                    Help.Toast(mContext, "PDF File must contain more than 1 pages.");
                }else if(sfile.equals("notfound")){
                    Help.Toast(mContext, "PDF does not contain Page No.");
                }else{
                    // Both new files are sent to the media scanner so that other apps can find
                    // them.
                    MediaScannerConnection.scanFile(mContext, new String[]{file1.getAbsolutePath()}, new String[]{"application/pdf"}, null);
                    MediaScannerConnection.scanFile(mContext, new String[]{file2.getAbsolutePath()}, new String[]{"application/pdf"}, null);
                    // This screen closes and the creations screen is opened in its place.
                    finish();
                    Help.next(mContext, TELRATRA_MyCreationActivity.class);
                }
            }
        }
    }




}
