/*
 * Delivers a finished list of items in one call.
 */
package com.syritor.callback;

import java.util.ArrayList;

public interface ListCallback<T> {

    void onList(ArrayList<T> list);
}
