package com.lorvivel.android.object;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.command.DetectedEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one detected event together with its stored event definition and, when the event carries a
 * node label, the matching stored node.
 */
public class EventRecord2
{
	public DetectedEvent actionEventResponse;
	public EventDefinition       eventDefinition;
	public Node2                  node;

	public EventRecord2()
	{
	}

	/**
	 * Throws IllegalArgumentException when the event is null or its code matches no stored event
	 * definition. The node stays null when the label is empty or no node is found.
	 */
	public EventRecord2(Context context, DetectedEvent actionEventResponse) throws IllegalArgumentException
	{
		this.actionEventResponse = actionEventResponse;

		if (this.actionEventResponse == null)
		{
			throw new IllegalArgumentException("an attemp to construct WrappedActionEventResponse with a null " +
					                                   "ActionEventResponse reference!");
		}

		final String eventCode = this.actionEventResponse.getEventCode();

		this.eventDefinition = EventDefinitionTable.getInstance()
		                                           .getEventDefinitionById(context,
		                                                                   eventCode);

		if (this.eventDefinition == null)
		{
			throw new IllegalArgumentException("did not found EventDefinition for event code: " +
					                                   eventCode);
		}

		// The label holds the node id. A null or empty label skips the node lookup.
		final String nodeId = this.actionEventResponse.getLabel();

		if (! TextUtils.isEmpty(nodeId))
		{
			this.node = NodeTable.getInstance(context)
			                     .getNodeByLorvivelId(context,
			                                       nodeId);
		}
	}


	/**
	 * Always returns a JSONObject, which is empty when the event has no attributes. Map values
	 * become nested JSON objects one level deep. An entry that fails to serialise is logged and
	 * skipped, and the rest are kept.
	 */
	public JSONObject metadataToJson()
	{
		JSONObject json = null;

		Map<String, Object> attributes = actionEventResponse.getAttributes();

		if (attributes != null)
		{
			json = new JSONObject();

			for (Map.Entry<String, Object> entry : attributes.entrySet())
			{
				String key = entry.getKey();

				Object value = entry.getValue();

				try
				{
					if (value instanceof Map)
					{
						JSONObject jsonValues = new JSONObject();

						Map<String, Object> attributesValues = (Map<String, Object>) value;

						for (Map.Entry<String, Object> entryValue : attributesValues.entrySet())
						{
							jsonValues.put(entryValue.getKey(),
							               entryValue.getValue());
						} // End of for loop

						json.put(key,
						         jsonValues);
					} // End of if value instanceof Map
					else
					{
						json.put(key, value);
					}
				} // End of try
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			} // End of for loop
		} // End of if (attributes != null)

		if (json == null)
		{
			json = new JSONObject();
		}

		return (json);
	}

	/**
	 * Returns an empty map when the metadata is not parseable JSON. A key whose value fails to
	 * read is skipped.
	 */
	public static Map<String, Object> parseMetadata(String metadata)
	{
		Map<String, Object> attribute = new HashMap<>();

		try
		{
			final JSONObject json = new JSONObject(metadata);

			for (Iterator<String> iterator = json.keys(); iterator.hasNext(); )
			{
				String key = iterator.next();

				try
				{
					// Values are read through get, so a nested object stays a JSONObject.
					Object value = json.get(key);

					if (value instanceof JSONObject)
					{
						JSONObject values       = (JSONObject) value;
						Map<String, Object>        valuesMap    = new HashMap<>();
						Iterator<String>           valueKeysIter = values.keys();
						while (valueKeysIter.hasNext())
						{
							String valueKey = valueKeysIter.next();
							Object valueVal = values.get(valueKey);
							valuesMap.put(valueKey,
							              valueVal);
						} // End of while loop

						attribute.put(key,
						              valuesMap);
					} // End of if (value instanceof JSONObject)
					else
					{
						attribute.put(key,
						              value);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			} // End of for loop
		} // End of try

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return (attribute);
	}


	/**
	 * Builds an object with actionEventResponse, eventDefinition and, only when a node was found,
	 * node. Any exception in either block is logged, and whatever was put before it is still
	 * returned.
	 */
	public JSONObject toJson()
	{
		final JSONObject jsonObject = new JSONObject();

		JSONObject jsonObjectEvent = new JSONObject();

		try
		{
			// Output names differ from the getters: value is written as confidence, type as
			// name, and label as nodeId.
			jsonObjectEvent.put("timeStamp", actionEventResponse.getTimestamp());

			jsonObjectEvent.put("eventCode", actionEventResponse.getEventCode());

			jsonObjectEvent.put("confidence", actionEventResponse.getValue());

			jsonObjectEvent.put("name", actionEventResponse.getType());

			jsonObjectEvent.put("nodeId", actionEventResponse.getLabel());

			jsonObjectEvent.put("metadata", actionEventResponse.getAttributes());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			jsonObject.put("actionEventResponse",
			               jsonObjectEvent);

			jsonObject.put("eventDefinition",
			               eventDefinition.toJson());

			if(node != null)
			{
				jsonObject.put("node",
				               node.toJson());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return (jsonObject);
	}
}
