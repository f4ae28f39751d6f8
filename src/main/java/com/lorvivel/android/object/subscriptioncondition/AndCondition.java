/*
 * Composite condition for the "and" type, whose children are parsed entirely by the shared
 * composite constructor.
 */
package com.lorvivel.android.object.subscriptioncondition;

import org.json.JSONException;
import org.json.JSONObject;

public class AndCondition extends CompositeCondition
{

	public AndCondition()
	{
	}

	public AndCondition(JSONObject json) throws JSONException
	{
		super(json);
	}


}
