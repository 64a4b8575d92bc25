package com.syritor.model.response;

/**
 * Result of the KYC status call (KYCServices.getKycStatus). No field of it is read by the app.
 */
public class KYCStatus {
}
