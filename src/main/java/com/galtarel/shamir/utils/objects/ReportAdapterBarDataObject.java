/*
 * Holds a single RealmBarDataModel reference through a getter and setter, with no validation.
 */
package com.galtarel.shamir.utils.objects;

import com.galtarel.shamir.services.db.models.RealmBarDataModel;

public class ReportAdapterBarDataObject {
    private RealmBarDataModel barDataModel;

    public RealmBarDataModel getBarDataModel() {
        return barDataModel;
    }

    public void setBarDataModel(RealmBarDataModel barDataModel) {
        this.barDataModel = barDataModel;
    }
}
