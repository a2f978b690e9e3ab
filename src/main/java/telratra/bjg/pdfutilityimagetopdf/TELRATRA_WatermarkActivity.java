/*
 * Lets the user pick one PDF, set watermark text, font, rotation, over or under placement and a
 * page scope, then stamps the text onto a copy of that file. onCreate wires each option row to a
 * field such as rotationValue, watermark_overlay or specificpage. The picker's choice arrives
 * through the static mysplitpath in onActivityResult, which probes the file and may open
 * password_dialog to store a password in isPass and pdf_pass. Done checks the inputs and starts
 * AddWatermarkasyntask: onPreExecute reads the views, doInBackground writes the stamped copy, and
 * onPostExecute reports the result. A shared isCanceled flag links the progress dialog's Cancel
 * button to the page loop.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import telratra.bjg.pdfutilityimagetopdf.adapter.TELRATRA_ArrayAdapter;
import telratra.bjg.pdfutilityimagetopdf.model.TELRATRA_PdfList;

public class TELRATRA_WatermarkActivity extends AppCompatActivity {

	/**
	 * Request code for the picker; onActivityResult acts only when a result comes back with this
	 * value and RESULT_OK.
	 */
	int ResultCode=129;
	/**
	 * Holds the running task so the progress dialog's Cancel button can cancel it; a new instance
	 * is built for each run, since an AsyncTask can execute only once.
	 */
	AddWatermarkasyntask addWatermarkasyntask;
	/**
	 * The radio images and label colours are switched by hand in the click handlers, so the chosen
	 * option lives in the fields below and not in these views.
	 */
	ImageView add, back, done,rotation_txt,content_place_txt,r0_radio,r90_radio,r45_radio,r135_radio,
			over_radio,under_radio,font_family_txt,font_size_txt,font_color_txt,font_style_txt,all_pages_radio,
			specific_pages_radio;
	TextView font_family,font_size,font_color,font_style,title,all_pages_txt,specific_pages_txt,
			r0_txt,r90_txt,r45_txt,r135_txt,over_txt,under_txt,pdf_path_txt,infotxt;
	LinearLayout lay_r0,lay_r90,lay_r45,lay_r135,lay_over,lay_under,lay_specific_pages,lay_all_pages,lay_watermark,lay_page_num;
	/**
	 * Created in onPreExecute and dismissed by Cancel or onPostExecute; doInBackground also sets
	 * its maximum and progress.
	 */
	ProgressDialog pd;
    /**
     * watermark_overlay true draws on the page's over content, false on its under content;
     * specificpage true limits stamping to the pages typed into pagenumber.
     */
    boolean watermark_overlay,specificpage;
    /**
     * Angle in degrees handed to showTextAligned; the rotation rows only ever set 0, 45, 90 or
     * 135.
     */
    int rotationValue;
	/**
	 * path is the output folder, destination the derived output name, and filepath the chosen PDF
	 * read by the task.
	 */
	String path,destination,filepath;
	EditText watermark_Message,pagenumber;
	/**
	 * Written by the Cancel button on the UI thread and read by the page loop in the background;
	 * Done resets it to false before each run.
	 */
	boolean isCanceled=false;
	/**
	 * Static, so it outlives a recreated activity; onActivityResult reads the chosen file from it,
	 * and Done refuses to run while it is null.
	 */
	public static TELRATRA_PdfList mysplitpath;
	Context mContext;
	View blue_line;
    private FrameLayout adContainerView;

	/**
	 * Binds views, resets the per-screen state and attaches the click handlers; the handlers only
	 * record choices or check inputs, and all file work starts from Done.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telratra_activity_watermark);
		mContext=this;
		Help.FS(this);
		title=findViewById(R.id.title);
		back=findViewById(R.id.back);
		done=findViewById(R.id.done);
		lay_page_num=findViewById(R.id.lay_page_num);
		lay_watermark=findViewById(R.id.lay_watermark);
		blue_line=findViewById(R.id.blue_line);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click less than 1000 ms after the last accepted one is dropped, so a double
				// tap cannot act twice; a tap at 5000 ms followed by one at 5600 ms gives 600,
				// which is under 1000 and ignored.
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				onBackPressed();
			}
		});

		// Output folder is the string from Help.getFolderPath with the add-watermark name
		// appended; Done creates it before each run.
		path = Help.getFolderPath(mContext)+getResources().getString(R.string.add_watermark);
		// The static selection is cleared on every new screen, so a file picked earlier does not
		// carry over; a screen recreated while the picker was open keeps the pick.
		if (savedInstanceState == null) mysplitpath = null;
		// These defaults match the rows shown as chosen at start: all pages, over the content, no
		// rotation and no password.
		specificpage=false;
		isPass=false;
        watermark_overlay=true;
        rotationValue=0;

		add=findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000)return;
				mLastClickTime = SystemClock.elapsedRealtime();
				// The picker answers through onActivityResult under ResultCode, with the chosen
				// file left in mysplitpath.
				Intent intent = new Intent(mContext, TELRATRA_PdfListActivity.class);
				intent.putExtra("maxnum",1);
				intent.putExtra("name","watermark");
				startActivityForResult(intent, ResultCode);
			}
		});

		pdf_path_txt=findViewById(R.id.pdf_path_txt);
		infotxt=findViewById(R.id.infotxt);
		all_pages_txt=findViewById(R.id.all_pages_txt);
		specific_pages_txt=findViewById(R.id.specific_pages_txt);
		all_pages_radio=findViewById(R.id.all_pages_radio);
		specific_pages_radio=findViewById(R.id.specific_pages_radio);
		lay_all_pages=findViewById(R.id.lay_all_pages);
		lay_specific_pages=findViewById(R.id.lay_specific_pages);
		pagenumber=findViewById(R.id.pagenumber);
		watermark_Message=findViewById(R.id.watermark_message);
		// The two page-scope rows act as a radio pair: each swaps both images, sets specificpage,
		// and shows or hides the page field and its hint.
		lay_all_pages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                all_pages_radio.setImageResource(R.drawable.allpages_selected);
                specific_pages_radio.setImageResource(R.drawable.specificpage_unselect);
				specificpage=false;
				pagenumber.setVisibility(View.GONE);
				infotxt.setVisibility(View.GONE);
			}
		});
		lay_specific_pages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				all_pages_radio.setImageResource(R.drawable.allpages_unselected);
				specific_pages_radio.setImageResource(R.drawable.specificpage_select);
				specificpage=true;
				pagenumber.setVisibility(View.VISIBLE);
				infotxt.setVisibility(View.VISIBLE);
			}
		});

		rotation_txt=findViewById(R.id.rotation_txt);
		r0_txt=findViewById(R.id.r0_txt);
		r90_txt=findViewById(R.id.r90_txt);
		r45_txt=findViewById(R.id.r45_txt);
		r135_txt=findViewById(R.id.r135_txt);
		r0_radio=findViewById(R.id.r0_radio);
		r90_radio=findViewById(R.id.r90_radio);
		r45_radio=findViewById(R.id.r45_radio);
		r135_radio=findViewById(R.id.r135_radio);
		lay_r0=findViewById(R.id.lay_r0);
		lay_r90=findViewById(R.id.lay_r90);
		lay_r45=findViewById(R.id.lay_r45);
		lay_r135=findViewById(R.id.lay_r135);
		// Each rotation row first clears all four with allOff, then marks itself and stores its
		// angle, so only one angle shows as chosen.
		lay_r0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allOff();
				r0_radio.setImageResource(R.drawable.selected_radio_button);
				r0_txt.setTextColor(getResources().getColor(R.color.blue_font));
				rotationValue=0;
			}
		});
		lay_r90.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allOff();
				r90_radio.setImageResource(R.drawable.selected_radio_button);
				r90_txt.setTextColor(getResources().getColor(R.color.blue_font));
				rotationValue=90;
			}
		});
		lay_r45.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allOff();
				r45_radio.setImageResource(R.drawable.selected_radio_button);
				r45_txt.setTextColor(getResources().getColor(R.color.blue_font));
				rotationValue=45;
			}
		});
		lay_r135.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allOff();
				r135_radio.setImageResource(R.drawable.selected_radio_button);
				r135_txt.setTextColor(getResources().getColor(R.color.blue_font));
				rotationValue=135;
			}
		});

		content_place_txt=findViewById(R.id.content_place_txt);
		over_txt=findViewById(R.id.over_txt);
		under_txt=findViewById(R.id.under_txt);
		over_radio=findViewById(R.id.over_radio);
		under_radio=findViewById(R.id.under_radio);
		lay_over=findViewById(R.id.lay_over);
		lay_under=findViewById(R.id.lay_under);
		// Over and under form a radio pair; only watermark_overlay decides which content layer the
		// task draws on.
		lay_over.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				over_radio.setImageResource(R.drawable.selected_radio_button);
				over_txt.setTextColor(getResources().getColor(R.color.blue_font));
				under_radio.setImageResource(R.drawable.unselected_radio_button);
				under_txt.setTextColor(getResources().getColor(R.color.gray_font));
				watermark_overlay=true;

			}
		});
		lay_under.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				over_radio.setImageResource(R.drawable.unselected_radio_button);
				over_txt.setTextColor(getResources().getColor(R.color.gray_font));
				under_radio.setImageResource(R.drawable.selected_radio_button);
				under_txt.setTextColor(getResources().getColor(R.color.blue_font));
				watermark_overlay=false;
			}
		});

		font_family_txt=findViewById(R.id.font_family_txt);
		font_size_txt=findViewById(R.id.font_size_txt);
		font_color_txt=findViewById(R.id.font_color_txt);
		font_style_txt=findViewById(R.id.font_style_txt);
		font_family=findViewById(R.id.font_family);
		font_size=findViewById(R.id.font_size);
		font_color=findViewById(R.id.font_color);
		font_style=findViewById(R.id.font_style);
		font_family.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Each font row opens array_dialog with its string array; the chosen entry becomes
				// the row's text, which onPreExecute later reads as the font setting.
				String[] array = getResources().getStringArray(R.array.fontfamily_array);
				array_dialog("Font Family",font_family,array);
			}
		});
		font_size.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				String[] array = getResources().getStringArray(R.array.fontsize_array);
				array_dialog("Font Size",font_size,array);
			}
		});
		font_color.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				String[] array = getResources().getStringArray(R.array.color_array);
				array_dialog("Font Color",font_color,array);
			}
		});
		font_style.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				String[] array = getResources().getStringArray(R.array.fontstyle_array);
				array_dialog("Font Style",font_style,array);
			}
		});

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// mkdirs returns false when the folder exists, which is harmless, so it runs on
				// every press before the checks.
				File ff=new File(path);
				ff.mkdirs();
				String message=watermark_Message.getText().toString();
				// Checks run in order: a file must be chosen, the message must pass Help.hasChar,
				// and with specific pages the field must be non-empty and match the list pattern,
				// so " 1, 3 ,5" passes while "1-3" or "1,,2" is refused.
				if(mysplitpath!=null){
					if (Help.hasChar(message)) {
						if(specificpage){
							if(pagenumber.getText().toString().length()!=0){
								// Only numbers separated by commas, with spaces around them, pass
								// this check. An empty field is caught by the length test above.
								if (pagenumber.getText().toString().matches(" *[0-9]+ *(, *[0-9]+ *)*")) {
									isCanceled=false;
									addWatermarkasyntask=new AddWatermarkasyntask();
									addWatermarkasyntask.execute();
								} else {
									Help.Toast(mContext, "Enter valid string format");
								}
							}else {
								Help.Toast(mContext, "Please Enter Page Numbers");
							}
						}else {
							// With all pages chosen the page field is emptied; onPreExecute still
							// splits it, but doInBackground builds no page list when specificpage
							// is false.
							pagenumber.setText("");
							isCanceled=false;
							addWatermarkasyntask=new AddWatermarkasyntask();
							addWatermarkasyntask.execute();
						}
					} else {
						// The message field shows the error and no task starts.
						watermark_Message.setError("Invalid");
					}
				}else {
					Help.Toast(mContext, "Select File First");
				}

			}
		});

		resize();
	}
	/**
	 * Applies fixed sizes and margins from Help.w and Help.h to the header buttons, the add button
	 * and the option rows.
	 */
	private void resize() {

		// One params object is set on both header buttons, so any later change to it through
		// either view changes both.
		RelativeLayout.LayoutParams para=new RelativeLayout.LayoutParams(Help.w(100),Help.w(100));
		para.addRule(RelativeLayout.CENTER_IN_PARENT);
		back.setLayoutParams(para);
		done.setLayoutParams(para);

		para=new RelativeLayout.LayoutParams(Help.w(160),Help.w(160));
		para.setMargins(0,0,Help.w(95),Help.h(0));
		para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		add.setLayoutParams(para);
        LinearLayout.LayoutParams para1=new LinearLayout.LayoutParams(Help.w(444),Help.h(132));
        all_pages_radio.setLayoutParams(para1);
        specific_pages_radio.setLayoutParams(para1);

		LinearLayout.LayoutParams para2=new LinearLayout.LayoutParams(Help.w(996),Help.h(172));
		para2.setMargins(Help.w(40),Help.h(70),Help.w(40),0);
		lay_page_num.setLayoutParams(para2);
		// A fresh object is needed here because lay_watermark takes a different top margin from
		// lay_page_num.
		para2=new LinearLayout.LayoutParams(Help.w(996),Help.h(172));
		para2.setMargins(Help.w(40),Help.h(40),Help.w(40),0);
		lay_watermark.setLayoutParams(para2);

		para2=new LinearLayout.LayoutParams(Help.w(364),Help.h(108));
		para2.setMargins(Help.w(45),Help.h(50),0,0);
		font_family_txt.setLayoutParams(para2);
		font_size_txt.setLayoutParams(para2);
		font_color_txt.setLayoutParams(para2);
		font_style_txt.setLayoutParams(para2);
        rotation_txt.setLayoutParams(para2);
        content_place_txt.setLayoutParams(para2);

        // Width and height both come from Help.w, giving every radio image the same square size.
        para2=new LinearLayout.LayoutParams(Help.w(70),Help.w(70));
        r0_radio.setLayoutParams(para2);
		r45_radio.setLayoutParams(para2);
        r90_radio.setLayoutParams(para2);
        r135_radio.setLayoutParams(para2);
        over_radio.setLayoutParams(para2);
        under_radio.setLayoutParams(para2);

	}
	/**
	 * Shows the chosen path and opens the file once; an exception whose message is exactly "Bad
	 * user password" sends the user to password_dialog. Any other failure is ignored here and
	 * surfaces later, when the task opens the file the same way and reports an error.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			if(requestCode == ResultCode){
				filepath = mysplitpath.getPath();
				pdf_path_txt.setText(filepath);
				pdf_path_txt.setVisibility(View.VISIBLE);
				try {
					// Opening the file reveals whether it is password protected
					new PdfReader(filepath).close();
				}catch (Exception e){
					if("Bad user password".equals(e.getLocalizedMessage())){
						password_dialog(filepath);
					}
				}
			}
		}
	}
	/**
	 * Resets all four rotation rows to the unselected look; storing the new angle is left to the
	 * caller.
	 */
	void allOff(){
		r0_radio.setImageResource(R.drawable.unselected_radio_button);
		r90_radio.setImageResource(R.drawable.unselected_radio_button);
		r45_radio.setImageResource(R.drawable.unselected_radio_button);
		r135_radio.setImageResource(R.drawable.unselected_radio_button);
		r0_txt.setTextColor(getResources().getColor(R.color.gray_font));
		r45_txt.setTextColor(getResources().getColor(R.color.gray_font));
		r90_txt.setTextColor(getResources().getColor(R.color.gray_font));
		r135_txt.setTextColor(getResources().getColor(R.color.gray_font));
	}
	/**
	 * Shows a list popup of array for one font setting; name chooses the popup size and title
	 * image and must be one of the four names the callers pass. The current text of textView goes
	 * to the adapter as the selected entry, and tapping an item writes it into textView and closes
	 * the dialog.
	 */
	void array_dialog(String name, final TextView textView, String[] array) {
		final Dialog dialog = new Dialog(this);
		// A transparent window with no title leaves only the popup layout visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.telratra_array_popup);
		LinearLayout mainLay=dialog.findViewById(R.id.mainLay);
		RelativeLayout.LayoutParams para = null;
		if (name.equals("Font Family")) {
			para = new RelativeLayout.LayoutParams(Help.w(848),Help.w(630));
		} else if(name.equals("Font Size")){
			para = new RelativeLayout.LayoutParams(Help.w(848),Help.w(1286));
		}else if(name.equals("Font Color")){
			para = new RelativeLayout.LayoutParams(Help.w(848),Help.w(1200));
		}else if(name.equals("Font Style")){
			para = new RelativeLayout.LayoutParams(Help.w(848),Help.w(630));
		}
		mainLay.setLayoutParams(para);
		ImageView title = dialog.findViewById(R.id.title);
		LinearLayout.LayoutParams titlePara = new LinearLayout.LayoutParams(Help.w(358),Help.h(108));
		title.setLayoutParams(titlePara);
		if (name.equals("Font Family")) {
			title.setImageResource(R.drawable.fontfamily_popup_title);
		}else if (name.equals("Font Size")) {
			title.setImageResource(R.drawable.fontsize_popup_title);
		}else if (name.equals("Font Color")) {
			title.setImageResource(R.drawable.fontcolor_popup_title);
		}else if (name.equals("Font Style")) {
			title.setImageResource(R.drawable.fontstyle_popup_title);
		}
		ListView list=dialog.findViewById(R.id.list);

		// The array is copied into a list so the adapter can show it and the click handler can
		// fetch the entry by position.
		final ArrayList<String> arrayList = new ArrayList<String>();

		for (String a:array) {
			arrayList .add(a);
		}
        String selected = textView.getText().toString();
		list.setAdapter(new TELRATRA_ArrayAdapter(TELRATRA_WatermarkActivity.this, arrayList,selected));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				textView.setText(arrayList.get(pos));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Whether the password is shown as plain text; reset to hidden each time the dialog opens.
	 */
	boolean pass_show;
	/**
	 * Asks for the password of path and tests it by loading the file into the screen's PDFView.
	 * Only a successful load sets isPass and pdf_pass, which the task later uses to open the file,
	 * and closes the dialog. setCancelable(false) blocks back and outside taps, so only the cancel
	 * button or a good password closes it.
	 */
	void password_dialog(final String path){

		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.telratra_password_popup);
		dialog.setCancelable(false);

		LinearLayout mainLay=dialog.findViewById(R.id.mainLay);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(Help.w(848),Help.w(630));
		mainLay.setLayoutParams(para);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		ImageView title = dialog.findViewById(R.id.title);
		ImageView cancel = dialog.findViewById(R.id.cancel);
		ImageView done = dialog.findViewById(R.id.done);

		LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(Help.w(358),Help.h(108));
		title.setLayoutParams(para2);
		para2 = new LinearLayout.LayoutParams(Help.w(278),Help.h(118));
		cancel.setLayoutParams(para2);
		done.setLayoutParams(para2);

		final EditText edit_pass = dialog.findViewById(R.id.edit_pass);
		edit_pass.requestFocus();

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000)return;
				mLastClickTime = SystemClock.elapsedRealtime();
				// Cancelling leaves isPass false, so the task will open the file without a
				// password.
				Help.Toast(mContext,"It might not Created");
				dialog.cancel();
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000)return;
				mLastClickTime = SystemClock.elapsedRealtime();
				final String pass = edit_pass.getText().toString();
				if(Help.hasChar(pass)){
					if(path!=null){
						pdfView = findViewById(R.id.pdfView);
						pdfView.fromFile(new File(path))
								.password(pass)
								.onError(new OnErrorListener() {
									@Override
									public void onError(Throwable t) {
										// An error whose message starts with "Password" counts as
										// a wrong password; the dialog stays open with the text
										// selected for retyping, and other errors change nothing.
										if(t.getMessage().startsWith("Password")){
											edit_pass.setError("Invalid Password");
											edit_pass.selectAll();
										}
									}
								})
								.onLoad(new OnLoadCompleteListener() {
									@Override
									public void loadComplete(int nbPages) {
										isPass=true;
										pdf_pass=pass;
										dialog.cancel();
									}
								}).load();
					}
				}else {
					edit_pass.setError("Invalid Password");
				}
			}
		});

		final ImageView pass_img = dialog.findViewById(R.id.pass_img);
		para2 = new LinearLayout.LayoutParams(Help.w(50),Help.h(40));
		pass_img.setLayoutParams(para2);
		pass_show =false;
		// Toggles between masked and plain text; changing the input type moves the caret, so it is
		// put back at the end of the text.
		pass_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pass_show){
					pass_show =false;
					pass_img.setImageResource(R.drawable.eye);
					edit_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else{
					pass_show =true;
					pass_img.setImageResource(R.drawable.eye_hide);
					edit_pass.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				edit_pass.setSelection(edit_pass.getText().length());
			}
		});
		dialog.show();
	}

	/**
	 * The immersive flags are applied again on each resume so the bars stay hidden after the
	 * picker or another screen returns; IMMERSIVE_STICKY needs API 19, hence the version check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Time of the last accepted click, shared by all guarded buttons and the password dialog, so
	 * one tap blocks the others for a second as well.
	 */
	public long mLastClickTime = 0;

	/**
	 * isPass and pdf_pass are set only after password_dialog loads the file; pdfView is the viewer
	 * used for that test.
	 */
	boolean isPass;
	PDFView pdfView;
	String pdf_pass;
	/**
	 * Stamps the message onto the chosen pages of a copy of filepath. onPreExecute snapshots the
	 * inputs, doInBackground returns "Successful", "notfound" or null, and onPostExecute maps each
	 * result to a message or to the next screen.
	 */
	public class AddWatermarkasyntask extends AsyncTask<String, String, String> {
		PdfReader reader;
		/**
		 * Raw pieces of the page field split on commas; " 1, 3" gives " 1" and " 3", trimmed
		 * later.
		 */
		String[] PageNoList;
		String outfile1,message,fontstyle,fontcolor,fontfamily;
		int pagecount,fontsize;
		/**
		 * Turns false once any listed page is beyond the page count; invalidpage keeps the last
		 * such number.
		 */
		boolean checkedPage=true;
		int invalidpage;
		@Override
		public void onPreExecute() {
			try{
				super.onPreExecute();
				pd = new ProgressDialog(TELRATRA_WatermarkActivity.this);
				pd.setIndeterminate(false);
				pd.setCancelable(false);
				pd.setTitle("Converting");
				pd.setMessage("Please Wait...");
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// The button is set before show(), since a dialog lays out its buttons when it is
				// first shown.
				pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					// Cancel sets isCanceled so the page loop stops and the partial file is
					// deleted; after cancel(true) AsyncTask calls onCancelled instead of
					// onPostExecute, so that deletion in doInBackground is the only cleanup.
					public void onClick(DialogInterface dialog, int which) {
						pd.dismiss();
						isCanceled=true;
						addWatermarkasyntask.cancel(true);
					}
				});
				pd.show();

				// Every input is read here on the UI thread, because doInBackground must not touch
				// views. If the size text does not parse, the exception is caught, fontsize stays
				// 0, and the default font is used.
				PageNoList = pagenumber.getText().toString().split(",");
				message=watermark_Message.getText().toString();
				fontstyle=font_style.getText().toString();
				fontcolor=font_color.getText().toString();
				fontfamily=font_family.getText().toString();
				fontsize=Integer.valueOf(font_size.getText().toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		public String doInBackground(String... args) {
			try {
				// A stored password is passed as bytes from getBytes with the default charset;
				// otherwise the file is opened without one.
				if(isPass){
					reader = new PdfReader(filepath,pdf_pass.getBytes());
				}else {
					reader = new PdfReader(filepath);
				}

				pagecount = reader.getNumberOfPages();
				// The maximum is the page count, so setProgress(i) reaches full on the last page.
				pd.setMax(pagecount);
				ArrayList<Integer> lista = new ArrayList<Integer>();

				// Only specific-page runs fill lista; otherwise it stays empty and the range check
				// below always passes.
				if (specificpage) {
					for (String aPageNoList : PageNoList) {
						// The Done check lets only numbers with spaces around them through.
						lista.add(Integer.valueOf(aPageNoList.trim()));
					}
				}
				// With 5 pages and "2,7", 7 is over 5, so checkedPage turns false, invalidpage is
				// 7, and "notfound" returns before any output file exists. Page 0 passes this
				// check but matches nothing in the loop, which starts at 1.
				for (int a=0;a<lista.size();a++) {
					if (lista.get(a)>pagecount) {
						checkedPage=false;
						invalidpage=lista.get(a);
					}
				}
				if(!checkedPage){
					reader.close();
					return "notfound";
				}

				// "/sdcard/Docs/Report.PDF" gives "WT_Report.PDF"; ".pdf" is found at index 9 of
				// its lower-case form, giving "WT_Report.pdf". A name without ".pdf" gives index
				// -1, substring throws, and the task returns null.
				String file_name="WT_"+filepath.substring(filepath.lastIndexOf("/")+1);
				destination=file_name.substring(0,file_name.toLowerCase().indexOf(".pdf"))+".pdf";

				PdfContentByte over;
				outfile1 = path+"/"+destination;
				File oo = new File(outfile1);
				// An existing file is never overwritten: a time stamp from Help.getDateTime is put
				// before the extension instead.
				if(oo.exists()){
					outfile1 = outfile1.replace(".pdf"," "+Help.getDateTime(System.currentTimeMillis())+".pdf");
				}
				// The stamper reads from reader and writes only the copy at outfile1, so the
				// chosen file is left as it was.
				PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outfile1));
				Font font = null;
				// A custom font needs all four settings; failing that, Times Roman 30 in blue is
				// used. Family and style texts must be names Font.FontFamily.valueOf and
				// Font.getStyleValue accept, and an unknown family throws and ends the run with
				// null.
				if (fontsize!=0 && fontcolor.length()!=0 && fontfamily.length()!=0 && fontstyle.length()!=0){
					if(fontcolor.equals("BLACK")) {
						font = new Font(Font.FontFamily.valueOf(fontfamily), fontsize, Font.getStyleValue(fontstyle), BaseColor.BLACK);
					}else if(fontcolor.equals("GRAY")) {
						font = new Font(Font.FontFamily.valueOf(fontfamily), fontsize, Font.getStyleValue(fontstyle), BaseColor.GRAY);
					}else if(fontcolor.equals("YELLOW")) {
						font = new Font(Font.FontFamily.valueOf(fontfamily), fontsize, Font.getStyleValue(fontstyle), BaseColor.YELLOW);
					}else if(fontcolor.equals("BLUE")) {
						font = new Font(Font.FontFamily.valueOf(fontfamily), fontsize, Font.getStyleValue(fontstyle), BaseColor.BLUE);
					}else if(fontcolor.equals("GREEN")) {
						font = new Font(Font.FontFamily.valueOf(fontfamily), fontsize, Font.getStyleValue(fontstyle), BaseColor.GREEN);
					}else if(fontcolor.equals("ORANGE")) {
						font = new Font(Font.FontFamily.valueOf(fontfamily), fontsize, Font.getStyleValue(fontstyle), BaseColor.ORANGE);
					}else if(fontcolor.equals("PINK")) {
						font = new Font(Font.FontFamily.valueOf(fontfamily), fontsize, Font.getStyleValue(fontstyle), BaseColor.PINK);
					}else if(fontcolor.equals("RED")) {
						font = new Font(Font.FontFamily.valueOf(fontfamily), fontsize, Font.getStyleValue(fontstyle), BaseColor.RED);
					}else if(fontcolor.equals("WHITE")) {
						font = new Font(Font.FontFamily.valueOf(fontfamily), fontsize, Font.getStyleValue(fontstyle), BaseColor.WHITE);
					}
				}else{
					font = new Font(Font.FontFamily.TIMES_ROMAN, 30, Font.NORMAL, BaseColor.BLUE);
				}


				// Pages are numbered from 1; progress is set before the cancel check, and break
				// still falls through to closing the stamper.
				for (int i = 1; i <= pagecount; i++) {
					pd.setProgress(i);
					if (isCanceled) {
						break;
					}
					if (!specificpage){
						Rectangle pagesize = reader.getPageSize(i);
						// x is the horizontal centre and y the vertical centre, so the text lands
						// mid-page; a 612 by 792 page gives x 306 and y 396.
						float x = (pagesize.getLeft() + pagesize.getRight()) / 2;
						float y = (pagesize.getTop() + pagesize.getBottom()) / 2;
						// Over content is drawn above the page's own content; under content is
						// drawn beneath it, where opaque page content can cover it.
						if(watermark_overlay){
							over = stamper.getOverContent(i);
						}else {
							over = stamper.getUnderContent(i);
						}
						Phrase p = new Phrase(message, font);
						// saveState and restoreState bracket the 50% opacity so it affects only
						// the watermark and not anything drawn later on the same layer.
						over.saveState();
						PdfGState gState = new PdfGState();
						gState.setFillOpacity(0.5f);
						over.setGState(gState);
						// The phrase is centred on (x, y) and turned rotationValue degrees
						// counter-clockwise about that point.
						ColumnText.showTextAligned(over, Element.ALIGN_CENTER, p, x, y, rotationValue);
						over.restoreState();
					} else {
						// Same drawing as above, done only for pages that appear in the typed
						// list.
						if (lista.contains(i)) {
							Rectangle ps = reader.getPageSize(i);
							float x = (ps.getLeft() + ps.getRight()) / 2;
							float y = (ps.getTop() + ps.getBottom()) / 2;
							if(watermark_overlay){
								over = stamper.getOverContent(i);
							}else {
								over = stamper.getUnderContent(i);
							}
							Phrase p = new Phrase(message, font);
							over.saveState();
							PdfGState gState = new PdfGState();
							gState.setFillOpacity(0.5f);
							over.setGState(gState);
							ColumnText.showTextAligned(over, Element.ALIGN_CENTER, p, x, y, rotationValue);
							over.restoreState();
						}
					}
				}

				// Closing the stamper writes the output file; the reader is closed after it since
				// the stamper reads from it until then.
				stamper.close();
				reader.close();
				// A cancelled run leaves no partly stamped file behind.
				if (isCanceled) {
					new File(outfile1).delete();
				}
				return "Successful";
			} catch (Exception e) {
				// On any failure the reader is closed if it was opened and null is returned, which
				// onPostExecute turns into an error message.
				e.printStackTrace();
				if (reader != null) {
					reader.close();
				}
				return null;
			}
		}
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result == null) {
				if (outfile1 != null) {
					File f = new File(outfile1);
					if (f.exists()){
						f.delete();
					}
				}
				Help.Toast(mContext,"Error When Creating");
			}else if (result.equals("notfound")) {
				Help.Toast(mContext,"PDF does not contain Page No. ");
			}else if (result.equals("Nopages")) {
				Help.Toast(mContext,"PDF does not have sufficient pages.");
			}else {
				// Registers the new file with the media scanner as a PDF so other apps can find
				// it.
				MediaScannerConnection.scanFile(mContext, new String[] { outfile1 }, new String[] { "application/pdf" }, null);
				// finish closes this screen, then Help.next is called with the creations activity
				// class.
				finish();
				Help.next(mContext, TELRATRA_MyCreationActivity.class);
			}
		}
	}
}
