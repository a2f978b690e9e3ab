// Stand-in for DragListView (woxthebox): a scrolling vertical list of the adapter's rows; a drag starts with a press on a row's grab view (or a long press on the row when dragOnLongPress), and releasing over another row moves the item there.
package com.woxthebox.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DragListView extends FrameLayout {
    private final LinearLayout mRows;
    private final List<DragItemAdapter.ViewHolder> mHolders = new ArrayList<>();
    private DragItemAdapter<?, ?> mAdapter;
    private DragItemAdapter.ViewHolder mDragged;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mRows, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
    }

    public void setAdapter(DragItemAdapter<?, ?> adapter, boolean hasFixedItemSize) {
        if (mAdapter != null) {
            mAdapter.mListView = null;
        }
        mAdapter = adapter;
        adapter.mListView = this;
        mHolders.clear();
        mRows.removeAllViews();
        onDataChanged();
    }

    /** Rebinds every row, adding or removing rows when the item count changed. */
    void onDataChanged() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        while (mHolders.size() > count) {
            mHolders.remove(mHolders.size() - 1);
            mRows.removeViewAt(mRows.getChildCount() - 1);
        }
        while (mHolders.size() < count) {
            DragItemAdapter.ViewHolder holder = mAdapter.onCreateViewHolder(mRows, 0);
            mHolders.add(holder);
            mRows.addView(holder.itemView);
            listen(holder);
        }
        for (int i = 0; i < count; i++) {
            bind(mHolders.get(i), i);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void bind(DragItemAdapter.ViewHolder holder, int position) {
        ((DragItemAdapter) mAdapter).onBindViewHolder(holder, position);
    }

    private void listen(DragItemAdapter.ViewHolder holder) {
        View row = holder.itemView;
        row.setOnClickListener(holder::onItemClicked);
        row.setOnLongClickListener(v -> {
            if (!holder.mDragOnLongPress) {
                return holder.onItemLongClicked(v);
            }
            mDragged = holder;
            return true;
        });
        row.setOnTouchListener((v, event) -> onRowTouch(holder, v, event));
        if (holder.mGrabView != row) {
            holder.mGrabView.setOnTouchListener((v, event) -> onRowTouch(holder, v, event));
        }
    }

    /** A press on the grab view starts a drag; events of a drag sent straight to the row or grab view end it there. */
    private boolean onRowTouch(DragItemAdapter.ViewHolder holder, View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && v == holder.mGrabView) {
            mDragged = holder;
            return true;
        }
        if (mDragged != holder) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            v.setPressed(false);
            endDrag(action == MotionEvent.ACTION_UP, toListY(v, event.getY()));
        }
        return true;
    }

    /** While a drag is on, the list takes the moves and the release itself (y in this view's coordinates). */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDragged = null;
        }
        if (mDragged == null) {
            return super.dispatchTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag(action == MotionEvent.ACTION_UP, event.getY());
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }

    /** Ends the drag; on a drop, moves the dragged item to the row under y (the last row whose top is at or above y, else the first). */
    private void endDrag(boolean drop, float listY) {
        DragItemAdapter.ViewHolder holder = mDragged;
        mDragged = null;
        if (!drop || holder == null) {
            return;
        }
        float y = listY - toListY(mRows, 0);
        int to = 0;
        for (int i = 0; i < mRows.getChildCount(); i++) {
            if (mRows.getChildAt(i).getTop() <= y) {
                to = i;
            }
        }
        if (to != holder.mPosition) {
            moveItem(mAdapter.mItemList, holder.mPosition, to);
            mAdapter.notifyDataSetChanged();
        }
    }

    private static <T> void moveItem(List<T> list, int from, int to) {
        list.add(to, list.remove(from));
    }

    /** Turns a y in view v (inside this list) into a y in this list's coordinates. */
    private float toListY(View v, float y) {
        View cur = v;
        while (cur != this) {
            y += cur.getY();
            ViewParent parent = cur.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            cur = (View) parent;
            y -= cur.getScrollY();
        }
        return y;
    }
}
