/*
 * Turns each intent delivered to a CommandService into a ServiceCommand through CommandFactory and
 * dispatches it by the command's own flags. A command that needs location runs at once. Any other
 * command may first get onStart, and if it needs the network it either runs or is queued as
 * pending, depending on connectivity. A sensor wakeup detector is created from the service's
 * application context at construction and released by shutdown.
 */
package com.lorvivel.android.utils;

import android.content.Intent;

import com.lorvivel.android.object.wakeup.SensorWakeupDetector;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.command.CommandFactory;
import com.lorvivel.command.ServiceCommand;

public class ForegroundHelper {

    protected CommandService service;

    private SensorWakeupDetector wakeup;

    public ForegroundHelper(CommandService service) {
        this.service = service;
        wakeup = new SensorWakeupDetector(service.getApplicationContext());
    }

    public void onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(CommandFactory.createCommand(service, intent));
    }

    protected void handleCommand(ServiceCommand command) {
        if (command != null) {
            // Commands that need location skip the repeatable and network checks and run directly,
            // even with no connection.
            if (command.needsLocation()) {
                command.executeOnline();
            } else {
                if (command.isRepeatable()) {
                    command.onStart();
                }
                if (command.requiresNetwork()) {
                    if (DeviceUtils.isNetworkAvailable(service)) {
                        command.executeOnline();
                    } else {
                        // When offline, the command is queued with a message that names its id
                        // instead of being dropped.
                        command.addToPendingCommands("No internet connection detected, not sending " + command.getCommandId());
                    }
                }
            }
        }
    }

    public void shutdown() {
        wakeup.release();
    }

}
