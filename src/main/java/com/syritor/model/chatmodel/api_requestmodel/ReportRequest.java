/*
 * Holds a groupId and a reportedTo value for a report call, both null until their setters run.
 */
package com.syritor.model.chatmodel.api_requestmodel;

public class ReportRequest {

   private String groupId;

    private String reportedTo;

    public String getGroupId() {
        return groupId;
    }

    public String getReportedTo() {
        return reportedTo;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setReportedTo(String reportedTo) {
        this.reportedTo = reportedTo;
    }

}
