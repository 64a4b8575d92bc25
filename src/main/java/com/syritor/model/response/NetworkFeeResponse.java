/*
 * Describes the fee choices for a send, parsed by Gson on top of the fields BaseResponse supplies.
 * The server quotes three tiers, economy, regular and priority, and for each this class holds a
 * can-send flag, a fee, a value and a network price. It also holds one networkGas string plus
 * amountValueIn and feeValueIn. Amounts stay as the server's text, so no rounding happens here and
 * any arithmetic must parse them first.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NetworkFeeResponse extends BaseResponse {

    @SerializedName("amountValueIn")
    @Expose
    private String amountValueIn;
    @SerializedName("feeValueIn")
    @Expose
    private String feeValueIn;
    /**
     * The three flags are primitive booleans, so a tier missing from the JSON reads as false, the
     * same as a tier that cannot be sent.
     */
    @SerializedName("canSendEconomy")
    @Expose
    private boolean canSendEconomy;
    @SerializedName("canSendRegular")
    @Expose
    private boolean canSendRegular;
    @SerializedName("canSendPriority")
    @Expose
    private boolean canSendPriority;
    @SerializedName("economyFee")
    @Expose
    private String economy;
    @SerializedName("regularFee")
    @Expose
    private String regular;
    @SerializedName("priorityFee")
    @Expose
    private String priority;
    /**
     * The tier values use keys that match their field names, which keeps them apart from the tier
     * fees above even though getEconomy and getEconomyValue look alike.
     */
    @SerializedName("economyValue")
    @Expose
    private String economyValue;
    @SerializedName("regularValue")
    @Expose
    private String regularValue;
    @SerializedName("priorityValue")
    @Expose
    private String priorityValue;
    /**
     * networkGas is one value for all tiers, while each tier has its own network price below.
     */
    @SerializedName("networkGas")
    @Expose
    private String networkGas;
    @SerializedName("networkPriceEconomy")
    @Expose
    private String networkPriceEconomy;
    @SerializedName("networkPriceRegular")
    @Expose
    private String networkPriceRegular;
    @SerializedName("networkPricePriority")
    @Expose
    private String networkPricePriority;

    public String getAmountValueIn() {
        return amountValueIn;
    }

    public String getEconomy() {
        return economy;
    }

    public String getEconomyValue() {
        return economyValue;
    }

    public String getFeeValueIn() {
        return feeValueIn;
    }

    public String getNetworkGas() {
        return networkGas;
    }

    public String getNetworkPriceEconomy() {
        return networkPriceEconomy;
    }

    public String getNetworkPricePriority() {
        return networkPricePriority;
    }

    public String getNetworkPriceRegular() {
        return networkPriceRegular;
    }

    public String getPriority() {
        return priority;
    }

    public String getPriorityValue() {
        return priorityValue;
    }

    public String getRegular() {
        return regular;
    }

    public String getRegularValue() {
        return regularValue;
    }

    public boolean isCanSendEconomy() {
        return canSendEconomy;
    }

    public boolean isCanSendPriority() {
        return canSendPriority;
    }

    public boolean isCanSendRegular() {
        return canSendRegular;
    }

    public void setAmountValueIn(String amountValueIn) {
        this.amountValueIn = amountValueIn;
    }

    public void setCanSendEconomy(boolean canSendEconomy) {
        this.canSendEconomy = canSendEconomy;
    }

    public void setCanSendPriority(boolean canSendPriority) {
        this.canSendPriority = canSendPriority;
    }

    public void setCanSendRegular(boolean canSendRegular) {
        this.canSendRegular = canSendRegular;
    }

    public void setEconomy(String economy) {
        this.economy = economy;
    }

    public void setEconomyValue(String economyValue) {
        this.economyValue = economyValue;
    }

    public void setFeeValueIn(String feeValueIn) {
        this.feeValueIn = feeValueIn;
    }

    public void setNetworkGas(String networkGas) {
        this.networkGas = networkGas;
    }

    public void setNetworkPriceEconomy(String networkPriceEconomy) {
        this.networkPriceEconomy = networkPriceEconomy;
    }

    public void setNetworkPricePriority(String networkPricePriority) {
        this.networkPricePriority = networkPricePriority;
    }

    public void setNetworkPriceRegular(String networkPriceRegular) {
        this.networkPriceRegular = networkPriceRegular;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setPriorityValue(String priorityValue) {
        this.priorityValue = priorityValue;
    }

    public void setRegular(String regular) {
        this.regular = regular;
    }

    public void setRegularValue(String regularValue) {
        this.regularValue = regularValue;
    }
}
