// Stand-in for AndroidX RecyclerView's LinearLayoutManager: only a value for DragListView.setLayoutManager; it lays out nothing.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
