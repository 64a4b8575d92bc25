package com.syritor.model.response;

/**
 * Element of the config list returned by GET common/api/v1/config/configs. No field of it is read by the app.
 */
public class ConfigResponse {
}
