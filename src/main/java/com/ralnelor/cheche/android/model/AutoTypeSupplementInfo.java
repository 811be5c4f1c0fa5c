/*
 * Serializable holder for a vehicle model string plus commercial, compulsory and transfer dates
 * kept as plain strings, with simple accessors.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

public class AutoTypeSupplementInfo implements Serializable {
    private String autoModel;
    private String commercialStartDate;
    private String compulsoryStartDate;
    private String transferDate;

    /**
     * Sets only the model; the three date fields stay null until their setters run.
     */
    public AutoTypeSupplementInfo(String autoModel) {
        this.autoModel = autoModel;
    }

    /**
     * The no-argument constructor leaves all four fields null.
     */
    public AutoTypeSupplementInfo() {
    }

    @Override
    public String toString() {
        // Shows only autoModel; the three date fields are not included in the text.
        return "SupplementInfo{" +
            "autoModel='" + autoModel + '\'' +
            '}';
    }

    public String getAutoModel() {
        return autoModel;
    }

    public void setAutoModel(String autoModel) {
        this.autoModel = autoModel;
    }

    public String getCommercialStartDate() {
        return commercialStartDate;
    }

    public void setCommercialStartDate(String commercialStartDate) {
        this.commercialStartDate = commercialStartDate;
    }

    public String getCompulsoryStartDate() {
        return compulsoryStartDate;
    }

    public void setCompulsoryStartDate(String compulsoryStartDate) {
        this.compulsoryStartDate = compulsoryStartDate;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }
}
