/*
 * RecyclerView adapter for a draggable list, built on the DragItemAdapter base class. Each item is
 * a pair of a long id and a PDF entry. The constructor passes the pairs to the base class through
 * setItemList, and getUniqueItemId reads the ids back from the base class's mItemList. Each
 * ViewHolder hands the grab handle id and the long-press flag to the base holder, which uses them
 * to start drags. onBindViewHolder sizes each row from the screen width, shows the entry's path
 * and tags the row view with its pair.
 */
package telratra.bjg.pdfutilityimagetopdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import telratra.bjg.pdfutilityimagetopdf.R;
import telratra.bjg.pdfutilityimagetopdf.model.TELRATRA_PdfList;

/**
 * Adapter of a DragListView containing PDF files
 *
 */
public class TELRATRA_ItemAdapter extends DragItemAdapter<Pair<Long, TELRATRA_PdfList>, TELRATRA_ItemAdapter.ViewHolder> {
    private boolean mDragOnLongPress;
    private int mLayoutId;
    private int mGrabHandleId;
    Context context;
    ArrayList<Pair<Long, TELRATRA_PdfList>> pdfLists;

    /**
     * Constructor called during creation of a
     * {@link com.woxthebox.draglistview.DragListView DragListView}.
     *
     * @param context       Used to get the display metrics of the device
     * @param pdfLists      Items to show, each with a unique id
     * @param layoutId      {@link DragItemAdapter} item XML layout resource
     * @param grabHandleId  Id of the view used as drag handle
     * @param dragOnLongPress Whether dragging starts on a long press
     */
    public TELRATRA_ItemAdapter(Context context, ArrayList<Pair<Long, TELRATRA_PdfList>> pdfLists, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.context = context;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        this.pdfLists = pdfLists;
        // Registers the pairs as the base class's item list, which the base class then exposes as
        // mItemList for ids and tags.
        setItemList(pdfLists);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching it gives the row the parent's layout
        // params type, and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The base class's binding runs first, then the row is resized and filled in.
        super.onBindViewHolder(holder, position);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // On a 1080-pixel screen the row is 996 by 172, with 40-pixel side margins: 40+996+40 =
        // 1076 of the 1080 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width*996/1080, width*172/1080);
        layoutParams.setMargins(width*40/1080,width*30/1080,width*40/1080,0);
        holder.mainLay.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width*116/1080, width*116/1080);
        layoutParams2.setMargins(width*40/1080,0,0,0);
        holder.iv_pdf_icon.setLayoutParams(layoutParams2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width*88/1080, width*84/1080);
        holder.iv_drag_icon.setLayoutParams(layoutParams3);

        // The row shows the full path, not a title.
        String text = pdfLists.get(position).second.getPath();
        holder.listtext.setText(text);
        // The whole pair is stored as the tag, so code handling the view can get back both the id
        // and the entry.
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public long getUniqueItemId(int position) {
        // Ids must be unique per item, because the drag library tracks rows by this value while
        // items move.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView listtext;
        LinearLayout mainLay;
        ImageView iv_pdf_icon,iv_drag_icon;

        ViewHolder(final View itemView) {
            // The base holder uses the handle view id and the long-press flag to decide how a drag
            // begins on this row.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            listtext = itemView.findViewById(R.id.listtext);
            mainLay = itemView.findViewById(R.id.mainLay);
            iv_pdf_icon = itemView.findViewById(R.id.iv_pdf_icon);
            iv_drag_icon = itemView.findViewById(R.id.iv_drag_icon);
        }

        @Override
        public void onItemClicked(View view) {

        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true reports the long click as handled.
            return true;
        }
    }
}
