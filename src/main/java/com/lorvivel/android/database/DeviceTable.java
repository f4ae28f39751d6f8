/*
 * Stores devices in the "devices" table and rebuilds them with their actions, events and triggers,
 * each carrying its arguments and constraints. The static toValues helpers map each object to a
 * ContentValues row, and the build and load methods read the same column names back. Reading a
 * device fans out into nested queries: one device row leads to a query each on deice_actions,
 * device_events and device_triggers. Each of those rows then leads to a query on args, and each
 * args row that has an arg_id column leads to a query on constraints. reset clears the child
 * tables along with the base reset.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.object.Album;
import com.lorvivel.android.object.Trigger;
import com.lorvivel.android.object.Catalog;
import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.Section;
import com.lorvivel.android.object.SectionItem;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.device.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceTable extends BaseTableHandler {
	/**
	 * Lazily created singleton; it stays null until the first getInstance call.
	 */
	private static DeviceTable instance = null;
	
	@Override
	public Priority getPriority() {
		return Priority.HIGH_NEVER_ERASE;
	}
	
	/**
	 * Creates the handler on the first call and returns that same object on every later call.
	 */
	public static DeviceTable getInstance() {
		if (instance == null) {
			instance = new DeviceTable();
		}
		
		return instance;
	}
	
	/**
	 * Hands the whole device to DatabaseHandler.insertDevice under the "devices" table name, so
	 * the row layout is decided there.
	 */
	public void saveDevice(Context applicationContext, Device device) {
		DatabaseHandler.getInstance(applicationContext).insertDevice(getTableName(), device);
	}
	
	/**
	 * The action and human columns written here are read back by buildAction; deviceId ties the
	 * row to its device so loadActions can find it.
	 */
	static ContentValues actionToValues(Catalog action, int deviceId) {
		ContentValues cv = new ContentValues();
		
		cv.put("device_id", deviceId);
		cv.put("action", action.name);
		cv.put("human", action.description);
		
		return cv;
	}
	
	/**
	 * Event rows use tech_name and human_name, which buildEvent reads back; device_id is what
	 * loadEvents filters on.
	 */
	static ContentValues eventToValues(Album event, int deviceId) {
		ContentValues cv = new ContentValues();
		
		cv.put("device_id", deviceId);
		cv.put("tech_name", event.title);
		cv.put("human_name", event.description);
		
		return cv;
	}
	
	/**
	 * The operators column holds the tags' toString text, which splitOperators later parses back
	 * by dropping the first and last characters and splitting on commas.
	 */
	static ContentValues triggerToValues(Trigger trigger, int deviceId) {
		ContentValues cv = new ContentValues();
		
		cv.put("device_id", deviceId);
		cv.put("tech_name", trigger.name);
		cv.put("human_name", trigger.description);
		cv.put("operators", trigger.tags.toString());
		
		return cv;
	}
	
	/**
	 * argId goes into arg_owner_id and ownerTable into owner_table. They are the id and table of the
	 * owning action, event or trigger row, which loadArguments matches on.
	 */
	static ContentValues argumentToValues(Section arg, int argId, String ownerTable) {
		ContentValues cv = new ContentValues();
		
		cv.put("arg_owner_id", argId);
		cv.put("owner_table", ownerTable);
		cv.put("arg", arg.title);
		cv.put("type", arg.subtitle);
		
		return cv;
	}
	
	/**
	 * argId fills arg_id, the column loadConstraints filters on; value and kind go to first_value
	 * and second_value, which buildConstraint maps back the same way.
	 */
	static ContentValues constraintToValues(SectionItem constraint, int argId) {
		ContentValues cv = new ContentValues();
		
		cv.put("arg_id", argId);
		cv.put("operator", constraint.name);
		cv.put("first_value", constraint.value);
		cv.put("second_value", constraint.kind);
		
		return cv;
	}
	
	/**
	 * Scalar fields become plain columns, while capabilities and labels each become one text
	 * column holding a JSON array of each item's toJson output; an empty list is stored as "[]".
	 */
	static ContentValues deviceToValues(Device device) {
		ContentValues cv = new ContentValues();
		
		cv.put("device_id", device.getId());
		cv.put("name", device.getName());
		cv.put("vendor", device.getVendor());
		cv.put("type", device.getType());
		cv.put("image", device.getImage());
		
		// Array order follows the device's capability list, and buildDevice walks it back in the
		// same order.
		JSONArray capabilities = new JSONArray();
		for (int i = 0; i < device.getCapabilities().size(); i++) {
			capabilities.put(device.getCapabilities().get(i).toJson());
		}
		cv.put("capabilities", capabilities.toString());
		
		JSONArray labels = new JSONArray();
		for (int i = 0; i < device.getLabels().size(); i++) {
			labels.put(device.getLabels().get(i).toJson());
		}
		cv.put("labels", labels.toString());
		
		return cv;
	}
	
	/**
	 * Expects the cursor to already be on a devices row; the row's columns supply the device
	 * fields, then three more queries fill in its actions, events and triggers.
	 */
	private Device buildDevice(Context applicationContext, Cursor cursor) {
		ArrayList<Capability> capabilities = new ArrayList<Capability>();
		try {
			// Each stored capability is parsed only to get its name; the object actually kept
			// comes from CapabilityCache.
			JSONArray array = new JSONArray(cursor.getString(cursor.getColumnIndex("capabilities")));
			for (int i = 0; i < array.length(); i++) {
				Capability capability = Capability.fromJson(array.getJSONObject(i));
				if (capability != null) {
					// A capability that fails to parse or has no cached entry by that name is
					// dropped, so the result can be shorter than the stored array.
					Capability cachedCap = CapabilityCache.getInstance().getByName(applicationContext, capability.getName());
					if (cachedCap != null) {
						capabilities.add(cachedCap);
					}
				}
			}
		} catch (JSONException e) {
			// On bad JSON the capabilities parsed before the failure are kept and the rest are
			// skipped, and loading the device goes on.
			e.printStackTrace();
		}
		
		ArrayList<Label> labels = new ArrayList<Label>();
		try {
			JSONArray labelsJson = new JSONArray(cursor.getString(cursor.getColumnIndex("labels")));
			for (int i = 0; i < labelsJson.length(); i++) {
				// Labels, unlike capabilities, are added as parsed with no null check or cache
				// lookup.
				labels.add(Label.fromJson(labelsJson.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// The id passed here is the device_id column, the same value the child loaders later put
		// into their device_id filters.
		Device device = new Device(cursor.getInt(cursor.getColumnIndex("device_id")),
				cursor.getString(cursor.getColumnIndex("name")),
				cursor.getString(cursor.getColumnIndex("type")),
				cursor.getString(cursor.getColumnIndex("vendor")),
				cursor.getString(cursor.getColumnIndex("image")),
				capabilities, labels);
		
		// These run after construction because each loader needs device.getId().
		device.actions = loadActions(applicationContext, device);
		device.events = loadEvents(applicationContext, device);
		device.triggers = loadTriggers(applicationContext, device);
		
		return device;
	}
	
	/**
	 * Reads every device_triggers row with this device's id and builds one Trigger per row.
	 */
	private ArrayList<Trigger> loadTriggers(Context applicationContext, Device device) {
		ArrayList<Trigger> triggers = new ArrayList<Trigger>();
		
		// The id is written into the SQL text inside quotes, e.g. device 7 gives device_id = '7'.
		String selection = "device_id = '" + device.getId() + "'";
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query("device_triggers", null, selection, null, null, null, null, null);
		
		if (cursor != null) {
			try {
				// Any exception ends the loop, so triggers built before the failing row are
				// returned and the rest are skipped; finally closes the cursor either way.
				while (cursor.moveToNext()) {
					triggers.add(buildTrigger(applicationContext, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		return triggers;
	}
	
	/**
	 * Each trigger's arguments come from a further args query keyed on this row's id column.
	 */
	private Trigger buildTrigger(Context applicationContext, Cursor cursor) {
	    Trigger bundle = new Trigger();
	    bundle.description = cursor.getString(cursor.getColumnIndex("human_name"));
	    bundle.name = cursor.getString(cursor.getColumnIndex("tech_name"));
	    bundle.tags = splitOperators(cursor.getString(cursor.getColumnIndex("operators")));
	    // Passing "device_triggers" as the owner table keeps a trigger's arguments apart from
	    // action or event arguments that share the same numeric id.
	    bundle.sections = loadArguments(applicationContext, cursor.getInt(cursor.getColumnIndex("id")), "device_triggers");
	    
	    return bundle;
	}
	
	/**
	 * Parses the operators text stored by triggerToValues. The first and last characters are removed before
	 * splitting on commas, and each part is trimmed.
	 */
	private ArrayList<String> splitOperators(String operatorsStr) {
		ArrayList<String> operators = new ArrayList<String>();
		
		// For stored text "[eq, gt]", substring gives "eq, gt" and the split and trim give ["eq",
		// "gt"]; stored "[]" yields one empty string, and text shorter than two characters makes
		// substring throw.
		String[] operatorsArr = operatorsStr.substring(1, operatorsStr.length()-1).split(",");
		
		for (String operator : operatorsArr) {
			operators.add(operator.trim());
		}
		
		
		return operators;
	}
	
	/**
	 * Same pattern as loadTriggers, against device_events; a failing row ends the load and keeps
	 * the events built so far.
	 */
	private ArrayList<Album> loadEvents(Context applicationContext, Device device) {
		ArrayList<Album> events = new ArrayList<Album>();
		
		String selection = "device_id = '" + device.getId() + "'";
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query("device_events", null, selection, null, null, null, null, null);
		
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					events.add(buildEvent(applicationContext, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		return events;
	}
	
	private Album buildEvent(Context applicationContext, Cursor cursor) {
	    Album event = new Album();
	    event.description = cursor.getString(cursor.getColumnIndex("human_name"));
	    event.title = cursor.getString(cursor.getColumnIndex("tech_name"));
	    // "device_events" is the owner-table key under which this event's arguments are looked up.
	    event.sections = loadArguments(applicationContext, cursor.getInt(cursor.getColumnIndex("id")), "device_events");
	    
	    return event;
	}

	/**
	 * Same pattern as loadTriggers, against the deice_actions table.
	 */
	private ArrayList<Catalog> loadActions(Context applicationContext, Device device) {
		ArrayList<Catalog> actions = new ArrayList<Catalog>();
		
		String selection = "device_id = '" + device.getId() + "'";
		// The table name "deice_actions" must match the owner-table value used in buildAction and
		// the name listed in reset.
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query("deice_actions", null, selection, null, null, null, null, null);
		
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					actions.add(buildAction(applicationContext, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		return actions;
	}
	
	/**
	 * Actions, events and triggers all share this lookup by arg_owner_id. Their ids can overlap, so
	 * the owner's table is matched too.
	 */
	private ArrayList<Section> loadArguments(Context applicationContext, int ownerId, String ownerTable) {
		ArrayList<Section> args = new ArrayList<Section>();
		
		// The owner id is written into the SQL text, while the owner table is bound through the ?
		// placeholder from the selection arguments.
		String selection = "arg_owner_id = '" + ownerId + "' AND owner_table = ?";
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query("args", null, selection, new String[]{ownerTable}, null, null, null, null);
		
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					args.add(buildArgument(applicationContext, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		return args;
	}
	
	/**
	 * Collects every constraints row whose arg_id equals parentArgId, in cursor order.
	 */
	private ArrayList<SectionItem> loadConstraints(Context applicationContext, Section parentArg, int parentArgId) {
		ArrayList<SectionItem> constraints = new ArrayList<SectionItem>();
		
		// As with the other loaders, the id is written into the SQL text inside quotes.
		String selection = "arg_id = '" + parentArgId + "'";
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query("constraints", null, selection, null, null, null, null, null);
		
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					constraints.add(buildConstraint(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		return constraints;
	}
	
	/**
	 * Reverses constraintToValues: operator goes to name, first_value to value and second_value to
	 * kind.
	 */
	private SectionItem buildConstraint(Cursor cursor) {
	    SectionItem constraint = new SectionItem();
	    constraint.name = cursor.getString(cursor.getColumnIndex("operator"));
	    constraint.value = cursor.getString(cursor.getColumnIndex("first_value"));
	    constraint.kind = cursor.getString(cursor.getColumnIndex("second_value"));
	    
	    return constraint;
	}
	
	/**
	 * Reads the action and human columns, then loads the arguments owned by this row's id.
	 */
	private Catalog buildAction(Context applicationContext, Cursor cursor) {
		Catalog action = new Catalog();
		
		action.name = cursor.getString(cursor.getColumnIndex("action"));
		action.description = cursor.getString(cursor.getColumnIndex("human"));
		// The owner-table key here is "deice_actions", the same text used as the table name in
		// loadActions.
		action.sections = loadArguments(applicationContext, cursor.getInt(cursor.getColumnIndex("id")), "deice_actions");
		
		return action;
	}
	
	/**
	 * Builds an argument from an args row; its constraints come from a further query when the row
	 * has an arg_id column.
	 */
	private Section buildArgument(Context applicationContext, Cursor cursor) {
	    Section arg = new Section();
	    arg.title = cursor.getString(cursor.getColumnIndex("arg"));
	    arg.subtitle = cursor.getString(cursor.getColumnIndex("type"));
	    // getColumnIndex returns -1 when the result has no arg_id column, so that case gets an
	    // empty list and runs no constraints query.
	    int argId = cursor.getColumnIndex("arg_id");
	    if (argId != -1) {
	    	arg.items = loadConstraints(applicationContext, arg, cursor.getInt(argId));
	    } else {
	    	arg.items = new ArrayList<SectionItem>();
	    }
	    
	    return arg;
	}

	/**
	 * Loads every devices row, fully building each one with its nested actions, events and
	 * triggers.
	 */
	public ArrayList<Device> getAllDevices(Context applicationContext) {
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query(getTableName(), null, null, null, null, null, null, null);
		
		ArrayList<Device> devices = new ArrayList<Device>();
		
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// One failing device ends the loop; devices built before it are still
					// returned.
					devices.add(buildDevice(applicationContext, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		return devices;
	}
	
	/**
	 * Returns the first device whose name matches case-insensitively, or null when none matches or
	 * building it throws.
	 */
	public Device getDeviceByName(Context applicationContext, String name) {
		Device device = null;
		
		// Single quotes are doubled so the name can sit inside a quoted SQL literal, e.g. Bob's TV
		// becomes 'Bob''s TV'.
		if (!TextUtils.isEmpty(name) && name.contains("'")) {
			name = name.replace("'", "''");
		}
		// COLLATE NOCASE makes the comparison ignore letter case, so "lamp" also matches "Lamp".
		String selection = "name = '" + name + "' COLLATE NOCASE";
		Cursor cursor = DatabaseHandler.getInstance(applicationContext).query(getTableName(), null, selection, null, null, null, null, null);
		if (cursor != null) {
			try {
				// Only the first matching row is used, even when several devices share the name.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					device = buildDevice(applicationContext, cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		
		return device;
	}
	
	/**
	 * Returns the named device's capability list, or an empty list when the name is empty or no
	 * device matches.
	 */
	public ArrayList<Capability> getCapabilities(Context applicationContext, String deviceName) {
		ArrayList<Capability> ans = new ArrayList<Capability>();
		if (!TextUtils.isEmpty(deviceName)) {
			Device d = getDeviceByName(applicationContext, deviceName);
			if (d != null) {
				ans = d.getCapabilities();
			}
		}
		return ans;
	}
	
	/**
	 * This name is used by saveDevice, getAllDevices and getDeviceByName, and by BaseTableHandler
	 * through the override.
	 */
	@Override
	protected String getTableName() {
		return "devices";
	}

	/**
	 * Besides the base reset, empties the five child tables that the load methods read from.
	 */
	@Override
	public void reset(Context applicationContext) {
		super.reset(applicationContext);
		
		List<String> toDelete = new ArrayList<String>(5);
		toDelete.add("deice_actions");
		toDelete.add("device_triggers");
		toDelete.add("device_events");
		toDelete.add("args");
		toDelete.add("constraints");
		
		// The list must name the same tables the loaders query, including "deice_actions" as
		// spelled there.
		DatabaseHandler.getInstance(applicationContext).deleteTables(toDelete);
	}
	
	

}
