package com.syritor.model.response;

/**
 * Element of the reply to a support message. Callers check only the envelope status.
 */
public class SupportRes {
}
