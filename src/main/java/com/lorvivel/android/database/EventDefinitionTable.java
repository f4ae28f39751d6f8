/*
 * Saves event definitions together with their params and reads them back, keeping some lookups in
 * an in-memory cache. saveDefinition writes the definition row and all its param rows in one
 * batchInsertAll call, then marks the definitions as saved in Preferences; reset clears the params
 * table and that flag. Each read goes through buildDefinition, which maps the row's columns and
 * runs a second query on event_params keyed by the definition's lorvivel id. Only
 * getEventDefinitionById and getEventDefinitionByLorvivelId read from and write to the cache.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.EventDefinition.EventParam;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.command.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table handler for event definitions and their params, with an in-memory cache filled by lookups
 * by id and by lorvivel id.
 */
public class EventDefinitionTable extends BaseTableHandler {
	/**
	 * Lazily created singleton, returned by getInstance.
	 */
	private static EventDefinitionTable instance = null;
	
	/**
	 * Keys are codes from getEventDefinitionById and lorvivel ids from getEventDefinitionByLorvivelId.
	 * Both kinds share this one map.
	 */
	private HashMap<String, EventDefinition> cache;
	
	@Override
	public Priority getPriority() {
		return Priority.HIGH_NEVER_ERASE;
	}
	
	/**
	 * Private so that getInstance is the only way to create the handler, and so the cache map
	 * always exists.
	 */
	private EventDefinitionTable() {
		cache = new HashMap<String, EventDefinition>();
	}
	
	public static EventDefinitionTable getInstance() {
		if (instance == null) {
			instance = new EventDefinitionTable();
		}
		
		return instance;
	}
	
	/**
	 * Checks the cache first; on a miss it queries by event_id, caches a found definition under
	 * code and returns it, or returns null when no row matches.
	 */
	public EventDefinition getEventDefinitionById(Context applicationContext, String code) {
		EventDefinition eventDefinition = cache.get(code);
		if (eventDefinition == null) {
			// Quotes are doubled for the SQL literal; a null code becomes the text null between
			// the quotes.
			String selection = "event_id = '" + (code != null ? code.replace("'", "''") : null) + "'";
			Cursor cursor = DatabaseHandler.getInstance(applicationContext).query(getTableName(), null, selection, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						eventDefinition = buildDefinition(applicationContext, cursor);
					}
					// Only found definitions are cached, so a code with no row is queried again on
					// every call.
					if (eventDefinition != null) {
						cache.put(code, eventDefinition);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
		}
		
		
		return eventDefinition;
	}
	
	/**
	 * Queries by name every time with no cache use, and returns the first matching row's
	 * definition or null.
	 */
	public EventDefinition getEventDefinitionByName(Context applicationContext, String eventName) {
		EventDefinition eventDefinition = null;
		String selection = "name = '" + (eventName != null ? eventName.replace("'", "''") : null) + "'";
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query(getTableName(), null, selection, null, null, null, null, null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					eventDefinition = buildDefinition(applicationContext, cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		
		return eventDefinition;
	}
	
	/**
	 * Builds the definition from the current row. It also runs a second query on event_params
	 * keyed by the definition's lorvivel id.
	 */
	private EventDefinition buildDefinition(Context applicationContext, Cursor cursor) {
		EventDefinition ed = new EventDefinition();
		ed.mDescription = cursor.getString(cursor.getColumnIndex("column_description"));
		// The timespans are read back with getInt, while definitionToValues stores them as Long
		// values.
		ed.mDuplicationAvoidenceTimespan = cursor.getInt(cursor.getColumnIndex("duplication_avoidence_timespan"));
		ed.mRelevancyTimespan = cursor.getInt(cursor.getColumnIndex("relevancy_timespan"));
		ed.mCode = cursor.getString(cursor.getColumnIndex("event_id"));
		ed.mName = cursor.getString(cursor.getColumnIndex("name"));
		ed.mDisplayName = cursor.getString(cursor.getColumnIndex("column_display_name"));
		ed.mThirdBodyNotificationText = cursor.getString(cursor.getColumnIndex("column_third_body_notification_text"));
		ed.mLorvivelId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
		ed.mDefaultNotificationText = cursor.getString(cursor.getColumnIndex("column_default_notification_text"));
		ed.mPushNotificationText = cursor.getString(cursor.getColumnIndex("column_push_notification_text"));
		ed.mEventType = cursor.getString(cursor.getColumnIndex("type"));
		ed.mParentEventLorvivelId = cursor.getString(cursor.getColumnIndex("parent_event_lorvivel_id"));
		// The column name "permisisons" must match the one used in definitionToValues.
		String permissions = cursor.getString(cursor.getColumnIndex("permisisons"));
		if (permissions != null) {
			try {
				JSONArray array = new JSONArray(permissions);
				ArrayList<Permission> pls = new ArrayList<Permission>();
				for (int i = 0; i < array.length(); i++) {
					Permission p = Permission.fromJson(array.getJSONObject(i));
					// Entries for which Permission.fromJson returns null are skipped; if the JSON
					// fails to parse, mAssociatedPermissions is left unset.
					if (p != null) {
						pls.add(p);
					}
				}
				
				ed.mAssociatedPermissions = pls;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// An empty or null column leaves mPredefinedParams unset rather than holding an empty
		// object.
		String predefinedParams = cursor.getString(cursor.getColumnIndex("predefined_params"));
		if (!TextUtils.isEmpty(predefinedParams)) {
			try {
				JSONObject js = new JSONObject(predefinedParams);
				ed.mPredefinedParams = js;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String lorvivelId = ed.mLorvivelId;
		ArrayList<EventParam> params = new ArrayList<EventParam>();
		// Params are linked by lorvivel id, so a definition with a null lorvivel id matches rows
		// whose key is the text null.
		String selection = "event_definition_lorvivel_id = '" + (lorvivelId != null ? lorvivelId.replace("'", "''") : null) + "'";
		Cursor cursor2 = DatabaseHandler.getInstance(applicationContext).query("event_params", null, selection, null, null, null, null, null);
		
		if (cursor2 != null) {
			try {
				// With no rows the cursor starts after the last row, so the loop body never runs
				// and mParams becomes an empty list.
				cursor2.moveToFirst();
			    while (!cursor2.isAfterLast()) {
			    	params.add(buildParam(cursor2));
			    	cursor2.moveToNext();
			    }
			    
			    // Set only when every row builds; on an exception mParams is not assigned.
			    ed.mParams = params;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor2.close();
			}
		}
		
		
		return ed;
	}
	
	/**
	 * Maps one event_params row; the columns match those written by paramToValues.
	 */
	private EventParam buildParam(Cursor cursor) {
		EventParam param = new EventParam();
		param.mEventDefinitionCode = cursor.getString(cursor.getColumnIndex("event_code"));
		param.mEventDefinitionLorvivelId = cursor.getString(cursor.getColumnIndex("event_definition_lorvivel_id"));
		param.mName = cursor.getString(cursor.getColumnIndex("name"));
		param.mType = cursor.getString(cursor.getColumnIndex("type"));
		return param;
	}
	
	@Override
	protected String getTableName() {
		return "events_definitions";
	}
	
	/**
	 * Clears event_params and resets the saved flag that saveDefinition sets to true.
	 */
	@Override
	public void reset(Context applicationContext) {
		super.reset(applicationContext);
		DatabaseHandler.getInstance(applicationContext).delete("event_params", null, null);
		Preferences.getInstance(applicationContext).setDefinitionsSaved(false);
	}
	
	/**
	 * The definition row and its param rows go into two ContentBatch entries handed to
	 * batchInsertAll in one call.
	 */
	public void saveDefinition(EventDefinition ed, Context applicationContext) {
		List<ContentBatch> changes = new ArrayList<ContentBatch>(2);
		List<ContentValues> records = new ArrayList<ContentValues>(1);
		
		records.add(definitionToValues(ed));
		// ed.mPredefinedParams must be non-null here, since definitionToValues calls toString on
		// it.
		changes.add(new ContentBatch(getTableName(), records));
		
		ArrayList<EventParam> params = ed.mParams;
		records = new ArrayList<ContentValues>();
		// ed.mParams must be non-null; an empty list still adds an event_params batch with no
		// records.
		for (EventParam param: params) {
			records.add(paramToValues(param));
		} 
		changes.add(new ContentBatch("event_params", records));
		
		DatabaseHandler.getInstance(applicationContext).batchInsertAll(changes);
		
		// The flag is set after batchInsertAll returns, once per saved definition.
		Preferences.getInstance(applicationContext).setDefinitionsSaved(true);
	}
	
	private ContentValues paramToValues(EventParam param) {
		ContentValues cv = new ContentValues();
		cv.put("event_definition_lorvivel_id", param.mEventDefinitionLorvivelId);
		cv.put("event_code", param.mEventDefinitionCode);
		cv.put("name", param.mName);
		cv.put("type", param.mType);
		
		return cv;
	}
	
	/**
	 * Column names here must match those read in buildDefinition, including "permisisons" and
	 * "duplication_avoidence_timespan".
	 */
	private ContentValues definitionToValues(EventDefinition ed) {
		ContentValues cv = new ContentValues();
		cv.put("column_description", ed.mDescription);
		cv.put("name", ed.mName);
		// The timespans are boxed as Long so the ContentValues put(String, Long) overload is used.
		cv.put("relevancy_timespan", Long.valueOf(ed.mRelevancyTimespan));
		cv.put("duplication_avoidence_timespan", Long.valueOf(ed.mDuplicationAvoidenceTimespan));
		cv.put("event_id", ed.mCode);
		cv.put("column_display_name", ed.mDisplayName);
		cv.put("column_third_body_notification_text", ed.mThirdBodyNotificationText);
		cv.put("lorvivel_id", ed.mLorvivelId);
		cv.put("column_default_notification_text", ed.mDefaultNotificationText);
		cv.put("column_push_notification_text", ed.mPushNotificationText);
		cv.put("type", ed.mEventType);
		cv.put("parent_event_lorvivel_id", ed.mParentEventLorvivelId);
		// A null permission list is stored as "[]".
		cv.put("permisisons", permissionsToJson(ed.mAssociatedPermissions).toString());
		cv.put("predefined_params", ed.mPredefinedParams.toString());
		
		return cv;
	}
	
	/**
	 * Serializes each permission's toJson into a JSON array; null gives an empty array.
	 */
	private JSONArray permissionsToJson(ArrayList<Permission> permissions) {
		JSONArray array = new JSONArray();
		if (permissions != null) {
			for (Permission permission : permissions) {
				array.put(permission.toJson());
			}
		}
		
		return array;
	}
	
	/**
	 * Builds every stored definition with no cache use; a failure stops the walk and returns what
	 * was built so far.
	 */
	public ArrayList<EventDefinition> getAllEventDefinitions(Context applicationContext) {
		ArrayList<EventDefinition> eventDefinitions = new ArrayList<EventDefinition>();
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query(getTableName(), null, null, null, null, null, null, null);
		
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					eventDefinitions.add(buildDefinition(applicationContext, cursor));
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
			
		return eventDefinitions;
	}
	
	/**
	 * Returns every definition whose parent_event_lorvivel_id matches id; none of them are cached.
	 */
	public ArrayList<EventDefinition> getChildEventDefinitions(Context applicationContext, String id) {
		ArrayList<EventDefinition> eventDefinitions = new ArrayList<EventDefinition>();
		
		// LIKE is used rather than =, so % or _ in id act as wildcards, and SQLite's LIKE ignores
		// case for ASCII letters.
		String selection = "parent_event_lorvivel_id LIKE '" + (id != null ? id.replace("'", "''") : null) + "'";
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query(getTableName(), null, selection, null, null, null, null, null);
		
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					eventDefinitions.add(buildDefinition(applicationContext, cursor));
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
			
		return eventDefinitions;
	}
	
	/**
	 * Same flow as getEventDefinitionById, but keyed on lorvivel_id and cached under the lorvivel
	 * id in the same map.
	 */
	public EventDefinition getEventDefinitionByLorvivelId(Context applicationContext, String lorvivelId) {
		EventDefinition eventDefinition = cache.get(lorvivelId);
		
		if (eventDefinition == null) {
			String selection = "lorvivel_id = '" + (lorvivelId != null ? lorvivelId.replace("'", "''") : null) + "'";
			Cursor cursor = DatabaseHandler.getInstance(applicationContext).query(getTableName(), null, selection, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						eventDefinition = buildDefinition(applicationContext, cursor);
					}
					if (eventDefinition != null) {
						// A code and a lorvivel id with equal text would share one cache entry.
						cache.put(lorvivelId, eventDefinition);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
		}
		
		
		return eventDefinition;
	}
	
	/**
	 * Empties the cache so the next id or lorvivel-id lookup reads from the database again.
	 */
	public void clearCache() {
		cache.clear();
	}
}
