package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.PendingCommandTable;
import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command for retrying pending service commands.
 */
public class PerformPendingCommands extends ServiceCommand {

	/**
	 * Runs every stored command once, then clears the table before running them.
	 */
	public PerformPendingCommands(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public boolean requiresNetwork() {
		return true;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public void executeOnline() {
		ArrayList<ServiceCommand> pendingCommands = PendingCommandTable.getInstance().getAllCommands(context);
		// Clearing comes first, so a command that fails again must store itself anew to be
		// retried.
		PendingCommandTable.getInstance().clearCommands(getContext());
		for (ServiceCommand command : pendingCommands) {
			//Re-set the sync source to "RetryAfterNetworkConnection" on retry.
			command.syncSource = Consts.SyncSource.RetryAfterNetworkConnection;
			// This check comes after the field write above, which would already have thrown on a
			// null entry.
			if (command != null) {
				try {
					// One command's exception is logged and does not stop the rest.
					command.executeOnline();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.COMMAND, "PerformPendingCommands", "executeOnline()", e);
				}
			}
		}
	}

	@Override
	public void onStart() {}

	@Override
	public boolean needsLocation() {
		return true;
	}

	@Override
	protected void fillJson(JSONObject json) throws JSONException {}
}
