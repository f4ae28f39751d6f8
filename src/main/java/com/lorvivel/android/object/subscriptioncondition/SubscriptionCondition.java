/*
 * Root of the subscription condition tree: createCondition picks a concrete subclass from the JSON
 * "type" field, and composite subclasses call it again for each child.
 */
package com.lorvivel.android.object.subscriptioncondition;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SubscriptionCondition
{
	public static SubscriptionCondition createCondition(JSONObject conditionJson)throws JSONException
	{
		String type = conditionJson.getString("type");

		if("or".equalsIgnoreCase(type))
		{
			return new OrCondition(conditionJson);
		}
		else if("and".equalsIgnoreCase(type))
		{
			return new AndCondition(conditionJson);
		}
		else if("date".equalsIgnoreCase(type))
		{
			return new DateCondition(conditionJson);
		}
		else if("day".equalsIgnoreCase(type))
		{
			return new SubscriptionConditionDay(conditionJson);
		}
		else if("time".equalsIgnoreCase(type))
		{
			return new TimeOfDayCondition(conditionJson);
		}

		// Types other than or, and, date, day and time, compared case-insensitively, yield null
		// rather than an exception.
		return null;
	}

	public ArrayList<SubscriptionCondition> getConditions()
	{
		return null;
	}
}
