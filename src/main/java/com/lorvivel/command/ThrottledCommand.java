package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.DeviceUtils;

import org.json.JSONObject;

/**
 * Common base class for commands that should only be sent after some time from the previous one.
 */
public abstract class ThrottledCommand extends ServiceCommand {

	public ThrottledCommand(Context context,
                            Intent params) {
		super(context, params);
	}


    public ThrottledCommand(Context context, JSONObject params){
        super(context, params);
    }

	/**
	 * Checks whether a new sync should be started or not. When it should not, the command is
	 * added to the pending commands.
	 *
	 * @param lastSyncTime
	 *            The time of the previous sync.
	 * @return true if the command may be sent now.
	 */
	protected boolean canSend(long lastSyncTime) {
		boolean serviceEnabled = Preferences.getInstance(context).isServiceEnabled();
		if (!serviceEnabled) {
			return false;
		}

		final long timeSinceLastLogSync = System.currentTimeMillis() - lastSyncTime;

		// At or past the opportunistic interval the command always sends; below the minimum file
		// interval it never does; in between it needs both power and Wi-Fi.
		if(timeSinceLastLogSync >= Consts.MINIMUM_OPPORTUNISTIC_BATCH_SEND_INTERVAL) {
            return true;
        } else {
            if (timeSinceLastLogSync < Consts.MINIMUM_FILE_SEND_INTERVAL) {
                // Each refusal stores the command as pending, so one call can add a table entry.
                addToPendingCommands(getClass().getSimpleName() + " - Not sending file : it was sent in the last 3 hours");
                return false;
            } else if (!DeviceUtils.isCharging(context)) {
                addToPendingCommands(getClass().getSimpleName() + " - Not sending sensors : not connected to power");
                return false;
            } else if (!DeviceUtils.isWifiConnected(context)) {
                addToPendingCommands(getClass().getSimpleName() + " - Not sending log : no wifi connection");
                return false;
            }
            return true;
        }
	}
}
