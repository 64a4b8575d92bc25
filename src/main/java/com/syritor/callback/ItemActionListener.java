/*
 * Reports an action, chosen by actionId, on an item shown in a ContactListDialog.
 */
package com.syritor.callback;

import com.syritor.ui.widget.ContactListDialog;

public interface ItemActionListener<T> {

    void onAction(ContactListDialog dialog, T item,  int actionId);
}
