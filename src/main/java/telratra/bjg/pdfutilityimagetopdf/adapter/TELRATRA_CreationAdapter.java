/*
 * Shows a list of file paths by their last name segment. Each row has a PDF icon on the left and
 * an options icon on the right, and all sizes are computed as fractions of the screen width on a
 * 1080-pixel design grid.
 */
package telratra.bjg.pdfutilityimagetopdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import telratra.bjg.pdfutilityimagetopdf.R;

/**
 * Adapter of a list of created files, showing each file's name
 */
public class TELRATRA_CreationAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater = null;
    /**
     * Full paths are stored here, and only the displayed text is reduced to the file name.
     */
    private ArrayList<String> title;

    public TELRATRA_CreationAdapter(Context context, ArrayList<String> paths) {
        mContext = context;
        this.title = paths;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view keeps its old sizes and text, and both are overwritten for the new
        // position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.telratra_creation_adapter, null);
        }
        RelativeLayout mainLay = convertView.findViewById(R.id.mainLay);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Row height is 200/1080 of the screen width, truncated. For example, a 1440-pixel screen
        // gives 1440*200/1080 = 266.
        int wh = (width*200/1080);
        mainLay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wh));

        ImageView ivPdfIcon = convertView.findViewById(R.id.pdf_img);
        // The icon is square, 120/1080 of the width, and is offset 45/1080 from the left edge.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width*120/1080, width*120/1080);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams2.setMargins(45*width/1080, 0, 0, 0);
        ivPdfIcon.setLayoutParams(layoutParams2);
        ImageView ivOptions = convertView.findViewById(R.id.iv_options);
        // The options image is 56 by 90 design pixels, pinned to the right edge with a 75/1080
        // right margin.
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(width*56/1080, width*90/1080);
        rlp2.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp2.setMargins(0, 0, width*75/1080, 0);
        ivOptions.setLayoutParams(rlp2);
        TextView textView = convertView.findViewById(R.id.listtext);
        // File.getName takes only the text after the last separator, without touching the disk.
        // For example, "/storage/docs/a.pdf" shows as "a.pdf".
        textView.setText(new File(title.get(position)).getName());
        return convertView;
    }

}
