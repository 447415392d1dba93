/*
 * Mutable holder of one leave application's strings, created empty and filled through setters;
 * ViewLeaveAdaptor reads the applicant, the from and to dates, Date_day with Month_year, and
 * Status.
 */
package com.torrovo.modal;

/*

One leave application of the leave lists

*/
public class LeaveModel {

    /**
     * All eleven fields start null and every setter stores its value as given, so a field that is
     * never set reads back as null.
     */
    private String AppliedBy, Month_year, Date_day, AppliedDate, FromDate, ToDate, Status, LeaveId, AppliedId, Reason, Action_reason;

    public LeaveModel() {
    }

    public String getAppliedBy() {
        return AppliedBy;
    }

    public void setAppliedBy(String appliedBy) {
        AppliedBy = appliedBy;
    }

    public String getMonth_year() {
        return Month_year;
    }

    public void setMonth_year(String month_year) {
        Month_year = month_year;
    }

    /**
     * ViewLeaveAdaptor shows this before Month_year, with one space between them, to form the
     * applied date.
     */
    public String getDate_day() {
        return Date_day;
    }

    public void setDate_day(String date_day) {
        Date_day = date_day;
    }

    public String getAppliedDate() {
        return AppliedDate;
    }

    public void setAppliedDate(String appliedDate) {
        AppliedDate = appliedDate;
    }

    public String getFromDate() {
        return FromDate;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public String getToDate() {
        return ToDate;
    }

    public void setToDate(String toDate) {
        ToDate = toDate;
    }

    /**
     * Holds a code, not a label: ViewLeaveAdaptor maps "1", "2" and "4" to Requested, Approved and
     * Cancelled, and every other value to Rejected.
     */
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getLeaveId() {
        return LeaveId;
    }

    public void setLeaveId(String leaveId) {
        LeaveId = leaveId;
    }

    public String getAppliedId() {
        return AppliedId;
    }

    public void setAppliedId(String appliedId) {
        AppliedId = appliedId;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getAction_reason() {
        return Action_reason;
    }

    public void setAction_reason(String action_reason) {
        Action_reason = action_reason;
    }
}
