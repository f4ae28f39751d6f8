/*
 * Adds nothing to LocatedItem; it only passes context, JSON and location flag upward.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

public class ExtendedSyncCommand extends LocatedItem {

	public ExtendedSyncCommand(Context context, JSONObject jsonObject, boolean withLocation) {
		super(context, jsonObject, withLocation);
	}
	
}
