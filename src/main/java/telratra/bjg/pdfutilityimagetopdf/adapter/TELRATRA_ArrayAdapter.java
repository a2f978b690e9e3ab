/*
 * Feeds a list view with one row per string in the given list, marking the row whose text equals
 * the current value with a selected image and every other row with an unselected one. Row height
 * and checkbox margins are recomputed on every bind, and the divider under the last row is hidden.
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

import telratra.bjg.pdfutilityimagetopdf.Help;
import telratra.bjg.pdfutilityimagetopdf.R;

public class TELRATRA_ArrayAdapter extends BaseAdapter {
    /**
     * The titles list is held by reference, so changes the caller makes to it show up after the
     * list view is told to refresh.
     */
    Context mContext;private ArrayList<String> title;
    LayoutInflater inflater = null;
    String current;
    /**
     * The current value must not be null, because getView calls equals on it for every row.
     */
    public TELRATRA_ArrayAdapter(Context context, ArrayList<String> titles, String current) {
        mContext = context;
        this.title = titles;
        this.current = current;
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
        // Recycled rows are reused as they are, so every view property is set again below to
        // overwrite whatever the previous row left behind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.telratra_array_adapter, null);
        }
        RelativeLayout mainLay = convertView.findViewById(R.id.mainLay);
        TextView textView = convertView.findViewById(R.id.listtext);
        ImageView checkBox = convertView.findViewById(R.id.checkbox);
        View viewLine = convertView.findViewById(R.id.view_line);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // The row height scales from a 1080-pixel-wide design, and integer division truncates it.
        // For example, a width of 720 gives 720*110/1080 = 73.
        int ww = width * 110 / 1080;
        mainLay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ww));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Help.w(60), Help.w(60));
        layoutParams.setMargins(0, 0, Help.w(75), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        checkBox.setLayoutParams(layoutParams);
        textView.setText(title.get(position));

        // The comparison is an exact, case-sensitive string match, so duplicate titles equal to
        // current are all shown as selected.
        if(current.equals(title.get(position)))
            checkBox.setImageResource(R.drawable.select_button);
        else
            checkBox.setImageResource(R.drawable.unselect_button);

        // The divider is set in both branches because a recycled view may come from the last row
        // with its line hidden.
        if (position == title.size() - 1)
            viewLine.setVisibility(View.GONE);
        else
            viewLine.setVisibility(View.VISIBLE);
        return convertView;
    }
}
