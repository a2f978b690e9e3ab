/*
 * Displays a PDF named either by a "path" string extra or by the intent's data URI, using PDFView
 * with one shared page-change listener that briefly shows a page counter. If a load fails with an
 * error message starting with "Password", password_dialog collects a password and reloads the same
 * source; the source is passed as whichever of path or uri it came from, the other being null. Any
 * other load error shows a toast and closes the activity. The dialog's buttons share
 * mLastClickTime, so a tap within one second of the last accepted tap on either button is ignored.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

public class TELRATRA_ShowPdfActivity extends AppCompatActivity {
    PDFView pdfView;
    Context mContext;
    TextView page_number;
    /**
     * Time of the last accepted dialog button tap in SystemClock.elapsedRealtime milliseconds,
     * shared by Cancel and Done.
     */
    public long mLastClickTime = 0;

    /// <<<<<<<<<<<<<<<<<<<< only from password >>>>>>>>>>>>>>>>>>>>>>> ///
    boolean pass_show;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_show_pdf);

        // Screen size is stored in Help's static fields before Help.FS and the Help.w and Help.h
        // sizing calls below run.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;
        mContext = this;
        Help.FS(TELRATRA_ShowPdfActivity.this);

        pdfView = findViewById(R.id.pdfView);
        page_number = findViewById(R.id.page_number);

        // Null when no "path" extra was supplied; the URI branch below is checked separately, not
        // as an else.
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            pdfView.fromFile(new File(path))
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            // A prefix match on the library's error message separates encrypted
                            // documents from other failures; the null uri tells the dialog to
                            // reload from the file.
                            if (t.getMessage().startsWith("Password")) {
                                password_dialog(path, null);
                            } else {
                                Help.Toast(mContext, t.getMessage());
                                finish();
                            }
                        }
                    }).onPageChange(listener).spacing(Help.w(10))
                    .load();
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The catch covers exceptions thrown while building or starting the load; failures
            // during loading arrive through onError instead.
            try {
                pdfView.fromUri(uri)
                        .onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                // The message is toasted before the check, so the password case
                                // also shows it before the dialog opens.
                                Help.Toast(mContext, t.getMessage());
                                if (t.getMessage().startsWith("Password")) {
                                    password_dialog(null, uri);
                                } else {
                                    Help.Toast(mContext, t.getMessage());
                                    finish();
                                }

                            }
                        })
                        .onPageChange(listener).spacing(Help.w(10))
                        .load();
            } catch (Exception e) {
                Help.Toast(mContext, "Something went Wrong");
                finish();
            }
        }
    }

    /**
     * Created during construction on the main thread, so the delayed hide below runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    // Shows the current page indicator and hides it again after two seconds
    OnPageChangeListener listener = new OnPageChangeListener() {
        @Override
        public void onPageChanged(int page, int pageCount) {
            // Dropping pending hides restarts the two-second countdown on every page change, so
            // while pages keep changing the counter stays visible until two seconds after the last
            // change.
            handler.removeCallbacksAndMessages(null);
            page_number.setVisibility(View.VISIBLE);
            // page is zero-based, so the first page of a 12-page file shows "1/12".
            page_number.setText(((page + 1) + "/" + pageCount));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page_number.setVisibility(View.GONE);
                }
            }, 2000);
        }
    };

    /**
     * Called with exactly one non-null source; the Done button reloads that source with the typed
     * password, and the dialog closes only on a successful load or through Cancel.
     */
    void password_dialog(String path, Uri uri) {
        Dialog dialog = new Dialog(TELRATRA_ShowPdfActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.telratra_password_popup);
        // With back-press dismissal disabled, the dialog can leave only through Cancel, which
        // finishes the activity, or through a completed load.
        dialog.setCancelable(false);
        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        RelativeLayout.LayoutParams mainlayoutParams = new RelativeLayout.LayoutParams(Help.w(848), Help.w(630));
        mainLay.setLayoutParams(mainlayoutParams);
        // Together with requestFocus below, this opens the keyboard with the dialog so typing can
        // start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ImageView title = dialog.findViewById(R.id.title);
        ImageView cancel = dialog.findViewById(R.id.cancel);
        ImageView done = dialog.findViewById(R.id.done);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(Help.w(358), Help.h(108));
        title.setLayoutParams(titleParams);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(Help.w(278), Help.h(118));
        cancel.setLayoutParams(buttonParams);
        done.setLayoutParams(buttonParams);

        EditText edit_pass = dialog.findViewById(R.id.edit_pass);
        edit_pass.requestFocus();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap at 5000 ms followed by one at 5600 ms is ignored, since 600 is under 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                dialog.cancel();
                // The activity finishes as well, because without a password there is no document
                // to show.
                finish();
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
                // Input rejected by Help.hasChar gets an error on the field and no reload is
                // attempted.
                if (Help.hasChar(pass)) {
                    if (path != null) {
                        pdfView.fromFile(new File(path)).password(pass)
                                .onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable t) {
                                        // A wrong password marks the field and selects its text,
                                        // so retyping replaces it; errors of any other kind leave
                                        // the dialog open with no message.
                                        if (t.getMessage().startsWith("Password")) {
                                            edit_pass.setError("Invalid Password");
                                            edit_pass.selectAll();
                                        }
                                    }
                                }).onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                // The dialog is dismissed only here, after the protected document
                                // has loaded.
                                dialog.cancel();
                            }
                        }).onPageChange(listener)
                                .spacing(Help.w(10))
                                .load();
                    } else {
                        // The URI branch mirrors the file branch above with the same error and
                        // completion handling.
                        pdfView.fromUri(uri).password(pass)
                                .onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable t) {
                                        if (t.getMessage().startsWith("Password")) {
                                            edit_pass.setError("Invalid Password");
                                            edit_pass.selectAll();
                                        }
                                    }
                                }).onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                dialog.cancel();
                            }
                        }).onPageChange(listener)
                                .spacing(Help.w(10))
                                .load();
                    }


                } else {
                    edit_pass.setError("Invalid Password");
                }
            }
        });

        // The eye icon toggles the password field between masked and plain text.
        ImageView pass_img = dialog.findViewById(R.id.pass_img);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(Help.w(50), Help.h(40));
        pass_img.setLayoutParams(imageParams);
        pass_show = false;
        pass_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pass_show) {
                    pass_show = false;
                    pass_img.setImageResource(R.drawable.eye);
                    // Hiding the text again restores the password input type and the masking
                    // transformation.
                    edit_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pass_show = true;
                    pass_img.setImageResource(R.drawable.eye_hide);
                    // A normal text variation shows the characters unmasked.
                    edit_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                }
                // Places the cursor after the last character once the input type has changed.
                edit_pass.setSelection(edit_pass.getText().length());
            }
        });
        dialog.show();
    }
}
