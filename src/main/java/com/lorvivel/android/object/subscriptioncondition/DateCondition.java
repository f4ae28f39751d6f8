/*
 * Calendar-date range condition that inherits its parsing of start and end, and whose toString
 * passes both bounds to DateRangeFormatter with "whenever" as the third argument.
 */
package com.lorvivel.android.object.subscriptioncondition;

import com.lorvivel.command.DateRangeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class DateCondition extends DateRangeCondition
{

	public DateCondition()
	{
	}

	public DateCondition(JSONObject json) throws JSONException
	{
		super(json);
	}

	@Override
	public String toString()
	{
		return DateRangeFormatter.formatDateRange(start, end, "whenever");
	}
}
