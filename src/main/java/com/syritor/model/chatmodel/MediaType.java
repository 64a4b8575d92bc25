package com.syritor.model.chatmodel;

/**
 * Three media kinds: image, audio and video, used by MediaItem.
 */
public enum MediaType
{
    IMAGE,
    AUDIO,
    VIDEO
}
