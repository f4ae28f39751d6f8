/*
 * Time-of-day range condition that reuses DateRangeCondition's parsing and turns the start and end
 * hours into a phrase such as "in the morning".
 */
package com.lorvivel.android.object.subscriptioncondition;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeOfDayCondition extends DateRangeCondition
{

	public TimeOfDayCondition()
	{
	}

	public TimeOfDayCondition(JSONObject json) throws JSONException
	{
		super(json);
	}

	@Override
	public String toString()
	{
		String timeAsString = "";

		// Hours come from Calendar in the default time zone, and -1 marks a null bound; the first
		// matching branch below wins.
		int startHour = -1;

		long endHour = -1;

        if (start != null || end != null)
        {
            if (start != null)
            {
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(start.getTime());
                startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
            }
            if (end != null)
            {
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(end.getTime());
                endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
            }

	        if (startHour == -1 && endHour == -1)
	        {
	        	timeAsString = "";
	        }
            else if (startHour == -1 || (startHour == 0 && (endHour >= 23)))
            {
	            timeAsString = "at any time of day";
            }
            else if (startHour >= 5 && startHour < 11 && (endHour == -1 || endHour <= 11))
            {
	            timeAsString = "in the morning";
            }
            else if (startHour >= 11 && startHour < 14 && (endHour == -1 || endHour <= 14))
            {
	            timeAsString = "at noon";
            }
            else if (startHour >= 14 && startHour < 16 && (endHour == -1 || endHour <= 16))
            {
	            timeAsString = "in the afternoon";
            }
            else if (startHour >= 16 && startHour < 21 && (endHour == -1 || endHour <= 21))
            {
	            timeAsString = "in the evening";
            }
            else if (startHour >= 21 && (endHour == -1 || endHour <= 24))
            {
	            timeAsString = "at night";
            }
            else if (startHour >= 0 && (endHour == -1 || endHour <= 5))
            {
	            timeAsString = "at night";
            }
        }

		return timeAsString;
	}
}
