package android.support.v4.d;

import android.database.DataSetObserver;

class c extends DataSetObserver {
    final /* synthetic */ a_2 a;

    c(a_2 adapter) {
        this.a = adapter;
    }

    @Override
    public void onChanged() {
        // Mark the data valid before notifying, so observers that re-query the adapter see the new
        // state.
        this.a.mDataValid = true;
        this.a.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        this.a.mDataValid = false;
        this.a.notifyDataSetInvalidated();
    }
}
