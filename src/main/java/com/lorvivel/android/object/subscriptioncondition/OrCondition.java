/*
 * Composite condition for the "or" type whose text is the first child's text alone; with no
 * children, get(0) throws.
 */
package com.lorvivel.android.object.subscriptioncondition;

import org.json.JSONException;
import org.json.JSONObject;

public class OrCondition extends CompositeCondition
{

	public OrCondition()
	{
	}

	public OrCondition(JSONObject json) throws JSONException
	{
		super(json);
	}

	@Override
	public String toString()
	{
		return getConditions().get(0).toString();
	}
}
