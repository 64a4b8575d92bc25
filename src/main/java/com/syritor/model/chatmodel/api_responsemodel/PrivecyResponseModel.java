package com.syritor.model.chatmodel.api_responsemodel;

/**
 * Element of the reply to the privacy setting calls. Callers read only the envelope (status, code,
 * message), no field of the element.
 */
public class PrivecyResponseModel {
}
