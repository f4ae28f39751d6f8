/*
 * Turns a numeric command code into the matching ServiceCommand subclass. The code comes either
 * from an Intent extra or from the "command" field of a JSONObject. Both overloads pass the
 * context and the source object straight to the chosen constructor, so each command reads its own
 * parameters. The JSON overload accepts the same codes as the Intent overload except 5, 39 and 28,
 * so those codes yield null from JSON.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Holds no state and keeps two parallel tables, so a new command needs a case in each overload
 * that should build it.
 */
public class CommandFactory {

	/**
	 * Returns null when the intent is null, carries no "com.lorvivel.android.EXTRA_COMMAND" extra
	 * (read as -1), or holds a type not listed below; callers must handle null.
	 */
	public static ServiceCommand createCommand(Context context, Intent intent){
		ServiceCommand cmd = null;
		if (intent != null) {
			final int commandType = intent.getIntExtra("com.lorvivel.android.EXTRA_COMMAND", -1); 
			// Case order is not numeric and has no effect, since each code appears once; for
			// example, an extra of 24 always yields SyncVisibleDevicesInNetworkCommand.
			switch(commandType){
			case 1:
				cmd = new LoginCommand(context, intent);
				break;
			case 2:
				cmd = new SignUpCommand(context, intent);
				break;
			case 3:
				cmd = new GetUserNodesCommand(context, intent);
				break;
			case 4:
				cmd = new DeleteNodeCommand(context, intent);
				break;
			case 8:
				cmd = new SyncChannelsCommand(context, intent);
				break;
			// Code 5 exists only in this overload, so a JSON object carrying command 5 produces
			// null.
			case 5:
				cmd = new PhoneConfirmationCommand(context, intent);
				break;
			case 12:
				cmd = new SyncKnownDevicesCommand(context, intent);
				break;
			case 13:
				cmd = new SyncCapabilitiesCommand(context, intent);
				break;
			case 7:
				cmd = new SyncBleVisibleDevicesCommand(context, intent);
				break;
			case 60:
				cmd = new SyncSensorsCommand(context, intent);
				break;
			case 24:
				cmd = new SyncVisibleDevicesInNetworkCommand(context, intent);
				break;
			case 25:
				cmd = new SyncEventDefinitionsCommand(context, intent);
				break;
			case 55:
				cmd = new SyncDeviceStateCommand(context, intent);
				break;
			case 21:
				cmd = new LocationRegistrationCommand(context, intent);
				break;
			case 22:
				cmd = new PlaceClusterGeofencesRegistrationCommand(context, intent);
				break;
			case 20:
				cmd = new ActivityRegistrationCommand(context, intent);
				break;
			case 26:
				cmd = new PostEventCommand2(context, intent);
				break;
			case 56:
				cmd = new GeneralCommands(context, intent);
				break;
			case 57:
				cmd = new IdleCommand(context, intent);
				break;
			case 18:
				cmd = new StopLocationCommand(context, intent);
				break;
			case 38:
				cmd = new SyncBluetoothGattCommand(context, intent);
				break;
			// Code 39 has no JSON case, so GetExactLocationCommand can only be built from an
			// Intent.
			case 39:
				cmd = new GetExactLocationCommand(context,intent);
				break;
			case 27:
				cmd = new SendPushRegistrationIdCommand(context,intent);
				break;
			// SubscribeApplicationToEventCommand.sendSubscriptionCommand puts code 50 in its
			// Intent, and that Intent arrives at this case.
			case 50:
				cmd = new SubscribeApplicationToEventCommand(context,intent);
				break;
			// Code 28 also has no JSON case, so PerformPendingCommands can only be built from an
			// Intent.
			case 28:
				cmd = new PerformPendingCommands(context,intent);
				break;
			case 51:
				cmd = new SyncAuthorizedAppsCommand(context, intent);
				break;
			case 62:
                cmd = new SendLogServiceCommand(context, intent);
                break;
			case 47:
				cmd = new SyncRatatouilleLoggingCommand(context, intent);
				break;
			case 45:
				cmd = new GetVersionStatusCommand(context, intent);
				break;
			case 43:
				cmd = new GetLabelsCommand(context,intent);
				break;
			case 44:
				cmd = new UpdateLabelsCommand(context,intent);
				break;
			default:
				break;
			}
		} 
		return cmd;
	}
	
	/**
	 * Rebuilds commands from JSON. A null json returns null, and a missing "command" key makes
	 * optInt return -1, which falls to the default and also returns null.
	 */
	public static ServiceCommand createCommand(Context context, JSONObject json){
		ServiceCommand cmd = null;
		if (json != null) {
			final int commandType = json.optInt("command", -1); 
			switch(commandType){
			case 7:
				cmd = new SyncBleVisibleDevicesCommand(context, json);
				break;
			case 1:
				cmd = new LoginCommand(context, json);
				break;
			case 2:
				cmd = new SignUpCommand(context, json);
				break;
			case 3:
				cmd = new GetUserNodesCommand(context, json);
				break;
			case 4:
				cmd = new DeleteNodeCommand(context, json);
				break;
			case 8:
				cmd = new SyncChannelsCommand(context, json);
				break;
			case 12:
				cmd = new SyncKnownDevicesCommand(context, json);
				break;
			case 13:
				cmd = new SyncCapabilitiesCommand(context, json);
				break;
			case 60:
				cmd = new SyncSensorsCommand(context, json);
				break;
			case 24:
				cmd = new SyncVisibleDevicesInNetworkCommand(context, json);
				break;
			case 25:
				cmd = new SyncEventDefinitionsCommand(context, json);
				break;
			case 55:
				cmd = new SyncDeviceStateCommand(context, json);
				break;
			case 21:
				cmd = new LocationRegistrationCommand(context, json);
				break;
			case 22:
				cmd = new PlaceClusterGeofencesRegistrationCommand(context, json);
				break;
			case 20:
				cmd = new ActivityRegistrationCommand(context, json);
				break;
			case 26:
				cmd = new PostEventCommand2(context, json);
				break;
			case 56:
				cmd = new GeneralCommands(context, json);
				break;
			case 57:
				cmd = new IdleCommand(context, json);
				break;
			case 18:
				cmd = new StopLocationCommand(context, json);
				break;
			case 38:
				cmd = new SyncBluetoothGattCommand(context, json);
				break;
			case 27:
				cmd = new SendPushRegistrationIdCommand(context,json);
				break;
			// The JSON constructor of SubscribeApplicationToEventCommand throws
			// IllegalStateException, so code 50 ends in that exception here rather than in a
			// command or null.
			case 50:
				cmd = new SubscribeApplicationToEventCommand(context,json);
				break;	
			case 51:
				cmd = new SyncAuthorizedAppsCommand(context, json);
				break;
			case 62:
                cmd = new SendLogServiceCommand(context, json);
                break;
			case 47:
				cmd = new SyncRatatouilleLoggingCommand(context, json);
				break;
			case 45:
				cmd = new GetVersionStatusCommand(context, json);
				break;
			case 43:
				cmd = new GetLabelsCommand(context,json);
				break;
			case 44:
				cmd = new UpdateLabelsCommand(context,json);
				break;
			default:
				break;
			}
		}
		return cmd;
	}
}
