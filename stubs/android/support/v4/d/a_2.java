package android.support.v4.d;

import android.widget.BaseAdapter;

/**
 * Stand-in for the support library's shrunk adapter that c observes: a BaseAdapter with the
 * mDataValid flag that c sets.
 */
public abstract class a_2 extends BaseAdapter {
	boolean mDataValid;
}
