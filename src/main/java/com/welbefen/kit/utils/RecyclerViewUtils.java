/*
 * Installs a new layout manager on a RecyclerView, replacing any current one: a vertical grid with
 * the given span count, or a vertical or horizontal list. The false argument keeps items in
 * normal, non-reversed order in every case.
 */
package com.welbefen.kit.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {
    public static void setGridLayoutManager(Context context, int spanCount, RecyclerView recyclerView){
        recyclerView.setLayoutManager(new GridLayoutManager(context,spanCount, LinearLayoutManager.VERTICAL,false));
    }

    public static void setVerticalLinearLayoutManager(Context context, RecyclerView recyclerView){
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
    }

    public static void setHorizontalLinearLayoutManager(Context context, RecyclerView recyclerView){
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
    }
}
