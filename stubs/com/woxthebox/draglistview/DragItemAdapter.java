// Stand-in for DragListView's DragItemAdapter (woxthebox): holds the item list itself (no copy) and tells its DragListView to rebind.
package com.woxthebox.draglistview;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Unlike the library class, which extends RecyclerView.Adapter, this stub extends nothing and
 * reports changes only to the DragListView held in mListView, which that view's setAdapter sets.
 */
public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> {
    protected List<T> mItemList;
    DragListView mListView;

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract long getUniqueItemId(int position);

    public void onBindViewHolder(VH holder, int position) {
        holder.mPosition = position;
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public void notifyDataSetChanged() {
        if (mListView != null) {
            mListView.onDataChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        public final View mGrabView;
        final boolean mDragOnLongPress;
        int mPosition;

        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            this.itemView = itemView;
            View grab = itemView.findViewById(handleResId);
            mGrabView = grab != null ? grab : itemView;
            mDragOnLongPress = dragOnLongPress;
        }

        public void onItemClicked(View view) {
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }
    }
}
