/*
 * Reports a tap on an item, along with the View that was tapped.
 */
package com.syritor.callback;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, T item);
}
