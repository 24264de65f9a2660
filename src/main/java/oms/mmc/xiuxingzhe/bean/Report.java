/*
 * Holds a report's link, reason and id. It has no parsing override, so these three fields are set
 * only through the setters. Any JSON parse uses BaseEntity's own handling.
 */
package oms.mmc.xiuxingzhe.bean;

/**
 * 举报类
 */
public class Report extends BaseEntity {

    private String linkAddress;
    private String reason;
    /**
     * Stays 0 until setReportId() is called.
     */
    private int reportId;

    public String getLinkAddress() {
        return linkAddress;
    }

    public String getReason() {
        return reason;
    }

    public int getReportId() {
        return reportId;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

}
