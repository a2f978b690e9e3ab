/*
 * Builds a list of the regular files in the folder named by the "path" extra. The same paths list
 * is shared with the adapter. setdata refills that list from disk and notifies the adapter; it
 * runs once at creation and again after each confirmed delete. The back button and row taps share
 * one one-second click guard; long presses and the dialog are not guarded.
 */
package telratra.bjg.pdfutilityimagetopdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import telratra.bjg.pdfutilityimagetopdf.adapter.TELRATRA_CreationAdapter;

/**
 * Lists the files of one output folder, given by the "path" extra. A tap opens the file in the
 * viewer; a long press asks whether to delete it.
 */
public class TELRATRA_CreationListActivity extends AppCompatActivity {
    Context mContext;
    TextView title;
    ImageView back;
    ListView list;
    String folderpath;
    ArrayList<String> paths = new ArrayList<>();
    TELRATRA_CreationAdapter adapter;
    public long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_activity_creation_list);
        mContext = this;
        Help.FS(this);
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        list = findViewById(R.id.list);

        // The extra must be present: new File(null) throws NullPointerException, so the screen
        // fails at creation without it.
        folderpath = getIntent().getStringExtra("path");
        title.setText(new File(folderpath).getName());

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

        // The adapter receives this same list instance, so the clear and add calls in setdata
        // reach it once notifyDataSetChanged runs.
        adapter = new TELRATRA_CreationAdapter(mContext, paths);
        list.setAdapter(adapter);
        setdata();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(mContext, TELRATRA_ShowPdfActivity.class);
                // Position i indexes paths directly; this holds because the adapter's rows are
                // that same list.
                intent.putExtra("path", paths.get(i));
                startActivity(intent);
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                delete_dialog(paths.get(i));
                // Returning true consumes the long press, so the item-click listener does not also
                // open the file.
                return true;
            }
        });

        // Both sides are scaled by the width, so the button stays square. For example, a
        // 720-pixel-wide screen gives 100 * 720 / 1080 = 66 px. These new params replace any the
        // layout gave the view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Help.w(100), Help.w(100));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(params);
    }

    /**
     * Reads the folder again, so the list follows deletions.
     */
    void setdata() {
        paths.clear();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty. Subfolders are skipped, and rows keep whatever order listFiles returns.
        File[] files = new File(folderpath).listFiles();
        if (files != null)
            for (File file : files)
                if (file.isFile())
                    paths.add(file.getAbsolutePath());
        adapter.notifyDataSetChanged();
    }

    void delete_dialog(final String path) {
        new AlertDialog.Builder(mContext)
                .setMessage("Delete " + new File(path).getName() + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result of delete is ignored; because setdata re-reads the folder, a
                        // file that could not be deleted simply stays in the list.
                        new File(path).delete();
                        setdata();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
