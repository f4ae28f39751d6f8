/*
 * Groups the pieces a report list can display: one header, plus a bar-data object and a divider
 * for each of two groups, "important to check" and "good to check". Every field starts as null,
 * and each setter stores the reference it is given without checks. Nothing links the fields to one
 * another, so any combination may be set and callers must handle null from each getter.
 */
package com.galtarel.shamir.utils.objects;

public class ReportAdapterObject {

    /**
     * The two bar-data fields share one type, so only the field chosen tells the groups apart;
     * putting an object in the wrong setter moves it to the other group without any error.
     */
    private ReportAdapterBarDataObject goodToCheckBarDataObject;
    private ReportAdapterBarDataObject importantToCheckBarDataObject;
    private ReportAdapterHeaderObject headerObject;
    /**
     * The divider pair mirrors the bar-data pair, one for each group, and is set independently of
     * it.
     */
    private ReportAdapterDividerObject importantToCheckDividerObject;
    private ReportAdapterDividerObject goodToCheckDividerObject;

    public ReportAdapterBarDataObject getGoodToCheckBarDataObject() {
        return goodToCheckBarDataObject;
    }

    public void setGoodToCheckBarDataObject(ReportAdapterBarDataObject goodToCheckBarDataObject) {
        this.goodToCheckBarDataObject = goodToCheckBarDataObject;
    }

    public ReportAdapterBarDataObject getImportantToCheckBarDataObject() {
        return importantToCheckBarDataObject;
    }

    public void setImportantToCheckBarDataObject(ReportAdapterBarDataObject importantToCheckBarDataObject) {
        this.importantToCheckBarDataObject = importantToCheckBarDataObject;
    }

    public ReportAdapterHeaderObject getHeaderObject() {
        return headerObject;
    }

    public void setHeaderObject(ReportAdapterHeaderObject headerObject) {
        this.headerObject = headerObject;
    }

    public ReportAdapterDividerObject getImportantToCheckDividerObject() {
        return importantToCheckDividerObject;
    }

    public void setImportantToCheckDividerObject(ReportAdapterDividerObject importantToCheckDividerObject) {
        this.importantToCheckDividerObject = importantToCheckDividerObject;
    }

    public ReportAdapterDividerObject getGoodToCheckDividerObject() {
        return goodToCheckDividerObject;
    }

    public void setGoodToCheckDividerObject(ReportAdapterDividerObject goodToCheckDividerObject) {
        this.goodToCheckDividerObject = goodToCheckDividerObject;
    }
}
