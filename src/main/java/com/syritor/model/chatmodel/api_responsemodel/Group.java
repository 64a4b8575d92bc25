package com.syritor.model.chatmodel.api_responsemodel;

/**
 * A public channel as found by the channel search and the subscribed-channel list. No field of it
 * is read by the app.
 */
public class Group {
}
