/*
 * Base for conditions that hold child conditions. The JSON constructor reads the "conditions"
 * array and builds each child through the SubscriptionCondition factory, so nesting recurses to
 * any depth.
 */
package com.lorvivel.android.object.subscriptioncondition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CompositeCondition extends SubscriptionCondition
{
	protected ArrayList<SubscriptionCondition> conditions;

	public CompositeCondition()
	{
		this.conditions = new ArrayList<SubscriptionCondition>();
	}

	public CompositeCondition(JSONObject json) throws JSONException
	{
		this.conditions = new ArrayList<SubscriptionCondition>();

		JSONArray jsonArray = json.getJSONArray("conditions");

		if(jsonArray != null)
		{
			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject condition = jsonArray.getJSONObject(i);

				// An entry whose type the factory does not recognize is stored as null, which
				// keeps the list aligned with the JSON array.
				SubscriptionCondition subscriptionCondition = SubscriptionCondition.createCondition(condition);

				conditions.add(subscriptionCondition);
			}
		}
	}

	@Override
	public ArrayList<SubscriptionCondition> getConditions()
	{
		return conditions;
	}
}
