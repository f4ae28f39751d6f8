/*
 * Contract for reading bar data by type and filtering out empty bars.
 */
package com.galtarel.shamir.services.model;

import com.galtarel.shamir.services.model.objects.BarData;

import java.util.List;

interface DataModelProvider {

    List<BarData> getDataByType(int type);

    List<BarData> removeEmptyData(List<BarData> barDataArrayList);
}
