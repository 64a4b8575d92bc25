package com.syritor.model.request;

/**
 * Wallet address check: the request of PinPresenter.verifyWalletAddress and the element type of
 * VerifyWalletResponse's result. No field of it is set or read by the app.
 */
public class VerifyWalletRequest {
}
