/*
 * Names all nine WalletBalances fields as string constants. Each value is the Java field name, not
 * the JSON key, so GLAM_STATUS holds glamStatus rather than GLAM.
 */
package com.syritor.model.response;

public final class WalletBalancesFields {
    public static final String COIN_TYPE = "coinType";
    public static final String BALANCE = "balance";
    public static final String CURRENCY_TO = "currencyTo";
    public static final String EXCHANGE_RATE = "exchangeRate";
    public static final String TOTAL_USD = "totalUSD";
    public static final String CURRENT_BALANCE = "currentBalance";
    public static final String GLAM_STATUS = "glamStatus";
    public static final String BTC_STATUS = "btcStatus";
    public static final String ETH_STATUS = "ethStatus";
}
