/*
 * Reads the JSON "days" array into a list of DayInWeek values, which is fixed once the constructor
 * finishes.
 */
package com.lorvivel.android.object.subscriptioncondition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionConditionDay extends SubscriptionCondition
{

	public enum DayInWeek
	{
		Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday
	}

	private final ArrayList<DayInWeek> days;

	public SubscriptionConditionDay(JSONObject json) throws JSONException
	{
		days = new ArrayList<SubscriptionConditionDay.DayInWeek>();

		// getJSONArray throws JSONException when "days" is missing or is not an array, so
		// construction fails rather than yielding an empty list.
		JSONArray jsonArray = json.getJSONArray("days");

		if(jsonArray != null)
		{
			for(int i = 0; i < jsonArray.length(); i++)
			{
				// Names match case-insensitively, unknown names are skipped and repeats are kept,
				// so ["MONDAY", "funday", "monday"] yields [Monday, Monday].
				String day = jsonArray.getString(i);

				if("sunday".equalsIgnoreCase(day))
				{
					days.add(DayInWeek.Sunday);
				}
				else if("monday".equalsIgnoreCase(day))
				{
					days.add(DayInWeek.Monday);
				}
				else if("tuesday".equalsIgnoreCase(day))
				{
					days.add(DayInWeek.Tuesday);
				}
				else if("wednesday".equalsIgnoreCase(day))
				{
					days.add(DayInWeek.Wednesday);
				}
				else if("thursday".equalsIgnoreCase(day))
				{
					days.add(DayInWeek.Thursday);
				}
				else if("friday".equalsIgnoreCase(day))
				{
					days.add(DayInWeek.Friday);
				}
				else if("saturday".equalsIgnoreCase(day))
				{
					days.add(DayInWeek.Saturday);
				}
			}
		}
	}
}
