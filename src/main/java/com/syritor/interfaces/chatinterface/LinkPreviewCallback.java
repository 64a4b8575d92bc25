/*
 * Returns a loaded LinkPreview, or the Exception raised while loading it.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.model.LinkPreview;

public interface LinkPreviewCallback {
    void onLinkPreviewLoaded(LinkPreview linkPreview);
    void onLinkPreviewError(Exception e);
}
