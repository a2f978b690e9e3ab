/*
 * Lists PDF entries by title with a search filter, showing a checkmark image on each entry whose
 * path is in the selection list. Three lists take part. The displayed list is the caller's list,
 * which filter clears and refills. The second list is a full copy taken when the adapter is built,
 * and filter always searches it. The selection list is only read, matched by path, so a different
 * object with the same path still counts as selected.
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

import java.util.ArrayList;
import java.util.Locale;

import telratra.bjg.pdfutilityimagetopdf.R;
import telratra.bjg.pdfutilityimagetopdf.model.TELRATRA_PdfList;

public class TELRATRA_PdfListAdapter extends BaseAdapter {
    /**
     * The displayed list is the caller's own list, so filter changes it in place and the caller
     * sees the filtered contents too.
     */
    Context mContext;private ArrayList<TELRATRA_PdfList> title;
    LayoutInflater inflater = null;
    private ArrayList<TELRATRA_PdfList> list;
    private ArrayList<TELRATRA_PdfList> seltitle;
    public TELRATRA_PdfListAdapter(Context context, ArrayList<TELRATRA_PdfList> pdfs, ArrayList<TELRATRA_PdfList> seltitle) {
        mContext = context;
        this.title = pdfs;
        this.seltitle = seltitle;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<>();
        // The snapshot is taken once. Entries added to the caller's list later are lost after the
        // next filter call.
        list.addAll(pdfs);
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.telratra_pdf_list_adapter, null);
        }
        RelativeLayout mainLay = convertView.findViewById(R.id.mainLay);
        TextView textView = convertView.findViewById(R.id.listtext);
        ImageView checkBox = convertView.findViewById(R.id.checkbox);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int ww = width * 126 / 1080;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(912*width/1080, ww);
        // Only the last row gets a bottom margin, so the list ends with the same 25/1080 gap that
        // separates rows. On a 1080-pixel screen each row is 912 wide, and 45+912+45 = 1002.
        if(position == title.size()-1)
            layoutParams.setMargins(45*width/1080,25*width/1080,45*width/1080,25*width/1080);
        else
            layoutParams.setMargins(45*width/1080,25*width/1080,45*width/1080,0);
        mainLay.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(60*width/1080, 60*width/1080);
        layoutParams2.setMargins(0, 0, 45*width/1080, 0);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        checkBox.setLayoutParams(layoutParams2);
        textView.setText(title.get(position).getTitle());

        // The loop runs a linear scan over the selections for every bound row, and it stops at the
        // first path match.
        boolean flag = false;
        for(TELRATRA_PdfList i : seltitle)
        {
            if(i.getPath().equals(title.get(position).getPath()))
            {
                flag = true;
                break;
            }
        }
        if(flag)
            checkBox.setImageResource(R.drawable.select_button);
        else
            checkBox.setImageResource(R.drawable.unselect_button);
        return convertView;
    }

    // Filters the shown items by title
    public void filter(String charText) {
        // The query and each title are lowercased with the default locale, so matching ignores
        // case. For example, "Rep" matches "Annual report". A null query throws here.
        charText = charText.toLowerCase(Locale.getDefault());
        title.clear();
        // An empty query restores every entry from the snapshot, in its original order.
        if (charText.length() == 0) {
            title.addAll(list);
        } else {
            // Matching is a substring test, so matches keep the snapshot's order, and a query
            // found in no title leaves the list empty.
            for (TELRATRA_PdfList wp : list) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    title.add(wp);
                }
            }
        }
        // Tells the attached list view to rebind its rows against the refilled list.
        notifyDataSetChanged();
    }
}
