/*
 * Declares whether a table's rows take part in syncing.
 */
package com.lorvivel.android.database;

import android.content.Context;

public interface JsonRowConverter {
	public boolean isSyncable(Context context);
}
