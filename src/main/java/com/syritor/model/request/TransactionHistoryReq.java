/*
 * Paged transaction-history query body. It holds page number, page size and optional filters for
 * date range, amount range, coin type and free-text search. The filters are opaque strings passed
 * through unchanged.
 */
package com.syritor.model.request;

public class TransactionHistoryReq {

    /**
     * pageNo and limit are primitive ints, so an unset value is sent as 0 rather than omitted. The
     * string filters stay null when unset.
     */
    private int pageNo;
    private int limit;
    private String dateRange;
    private String amountRange;
    private String coinType;
    private String searchString;

    public String getAmountRange() {
        return amountRange;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getDateRange() {
        return dateRange;
    }

    public int getLimit() {
        return limit;
    }

    public int getPageNo() {
        return pageNo;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setAmountRange(String amountRange) {
        this.amountRange = amountRange;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }
}
