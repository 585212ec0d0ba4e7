package com.renteno.statussaver.Adpater;

import android.view.View;

/**
 * What a grid does with a tap and a long press on one of its items.
 */
public interface RecyclerClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
