/*
 * Reports a list position with an untyped item through two separate methods, one for changed and
 * one for updated.
 */
package com.syritor.interfaces.chatinterface;

public interface ItemChangeListener {
    void onItemChanged(int position,Object chatMessageModel);

    void onItemUpdated(int position, Object chatMessageModel);
}
