/*
 * Carries two strings, a report-reason id and a note, as public fields with matching getters and
 * setters; no value is checked or defaulted.
 */
package com.lanvalia.shopter.Network.requests;

public class OfferReportRequest {
    public String idReportReason;
    public String note;

    public String getIdReportReason() {
        return idReportReason;
    }

    public void setIdReportReason(String idReportReason) {
        this.idReportReason = idReportReason;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
