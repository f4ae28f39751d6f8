/*
 * Holds a start and end Date shared by the date and time-of-day conditions. The range either spans
 * all representable time or is parsed from JSON.
 */
package com.lorvivel.android.object.subscriptioncondition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DateRangeCondition extends SubscriptionCondition
{
	protected Date start;
	protected Date end;

	public DateRangeCondition()
	{
		this.start = new Date(0);
		this.end = new Date(9223372036854775807l);
	}

	public DateRangeCondition(JSONObject json) throws JSONException
	{
		String startString = json.getString("start");

		String endString = json.getString("end");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

		try
		{
			// A parse failure is only printed. If start fails, both fields stay null; if only end
			// fails, end stays null, and TimeOfDayCondition.toString copes with either.
			start = sdf.parse(startString);

			end = sdf.parse(endString);
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
	}
}
