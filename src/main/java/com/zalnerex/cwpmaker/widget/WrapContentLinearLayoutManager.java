package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that survives a layout pass run while the adapter's data and its
 * notifications disagree (pages arriving while the list refreshes): RecyclerView then throws
 * IndexOutOfBoundsException ("Inconsistency detected"), which is logged here instead, and the
 * next pass lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "WrapContentLinearLayoutManager";

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren", e);
        }
    }
}
