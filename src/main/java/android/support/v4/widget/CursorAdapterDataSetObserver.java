/*
 * Forwards a cursor's data-set events to its CursorAdapter. A change marks the adapter's data
 * valid and notifies its observers; an invalidation marks it invalid and tells them the data is
 * gone.
 */
package android.support.v4.widget;

import android.database.DataSetObserver;

class CursorAdapterDataSetObserver extends DataSetObserver {
    final CursorAdapter adapter;

    CursorAdapterDataSetObserver(CursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        this.adapter.mDataValid = true;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        this.adapter.mDataValid = false;
        this.adapter.notifyDataSetInvalidated();
    }
}
