/*
 * Pairs a media path with its MediaType in a mutable two-field holder.
 */
package com.syritor.model.chatmodel;

public class MediaItem
{

    public String path;
    public MediaType mediaType;

    public MediaItem(String path, MediaType mediaType)
    {
        this.path = path;
        this.mediaType = mediaType;
    }
}
