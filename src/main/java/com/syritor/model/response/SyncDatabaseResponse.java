package com.syritor.model.response;

/**
 * Reply of the BTC balance sync call, parsed without an envelope. No field of it is read by the app.
 */
public class SyncDatabaseResponse {
}
