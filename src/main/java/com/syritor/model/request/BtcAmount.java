package com.syritor.model.request;

/**
 * Body of the BTC balance sync call. The app never builds one.
 */
public class BtcAmount {
}
