/*
 * Keeps a queue of ServiceCommand objects, each stored as its JSON form in a single column.
 * addCommand skips a command whose id is already queued, and getAllCommands rebuilds the queue in
 * ascending row-id order through CommandFactory. removeCommand deletes the one row matching a
 * command's id and creation time. Rows that fail to parse, or that the factory returns null for,
 * are left out, so addCommand and removeCommand never match them.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.command.CommandFactory;
import com.lorvivel.command.ServiceCommand;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingCommandTable extends BaseTableHandler {

    private static PendingCommandTable instance = null;


    public static PendingCommandTable getInstance() {
        if (instance == null) {
            instance = new PendingCommandTable();
        }

        return instance;
    }


    @Override
    protected String getTableName() {
        return "table_network_pending_commands";
    }


    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }


    private ContentValues toContentValues(JSONObject cmd) {
        ContentValues values = new ContentValues();

        values.put("column_json_bundle", cmd.toString());

        return values;
    }


    public void addCommand(ServiceCommand command) {

        // commands with id 26 are queued even if one is already pending
        if (command.getCommandId() != 26) {
            // Each add reads and rebuilds every queued command; only the command id is compared,
            // so a queued command with the same id but other data blocks the new one.
            ArrayList<ServiceCommand> all = getAllCommands(command.getContext());
            for (int i = 0; i < all.size(); i++) {
                if (command.getCommandId() == all.get(i).getCommandId()) {
                    // already in list
                    return;
                }
            }
        }

        ContentValues values = toContentValues(command.toJson());
        // The command's own context is used to reach the database.
        DatabaseHandler.getInstance(command.getContext()).insert(getTableName(), values);
    }


    public ArrayList<ServiceCommand> getAllCommands(Context context) {

        String[] columns = { "column_json_bundle" };

        ArrayList<ServiceCommand> commands = new ArrayList<ServiceCommand>();

        Cursor c = DatabaseHandler.getInstance(context).query(getTableName(), columns, null, null, null, null, "id ASC", null);

        if (c != null) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {

                    try {
                        // A row whose JSON cannot be parsed is skipped with a printed trace, and
                        // the loop continues.
                        ServiceCommand command = cursorToCommand(context, c);
                        if (command != null) {
                            commands.add(command);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    c.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return commands;
    }


    public void removeCommand(Context context, ServiceCommand command) {

        try {
            // Looks at rows whose stored JSON contains the creation time as text and deletes only
            // the first one whose rebuilt command has the same id and creation time.
            String where = "column_json_bundle LIKE '%" + command.getCreationTime() + "%'";

            String[] columns = { "id", "column_json_bundle" };
            Long rowId = null;
            Cursor c = DatabaseHandler.getInstance(context).query(getTableName(), columns, where, null, null, null, "id ASC", null);
            if (c != null) {
                try {
                    c.moveToFirst();
                    // The loop stops at the first confirmed match, so at most one row is deleted
                    // even if several are equal.
                    while (rowId == null && !c.isAfterLast()) {
                        try {
                            ServiceCommand stored = cursorToCommand(context, c);
                            if (stored != null && stored.getCommandId() == command.getCommandId()
                                    && stored.getCreationTime() == command.getCreationTime()) {
                                rowId = c.getLong(c.getColumnIndex("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        c.moveToNext();
                    }
                } finally {
                    c.close();
                }
            }

            if (rowId != null) {
                // Deleting by the found row id with a bound argument removes exactly that row;
                // with no match nothing is deleted, and any exception is printed and swallowed.
                DatabaseHandler.getInstance(context).delete(getTableName(), "id = ?", new String[] { String.valueOf(rowId) });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private ServiceCommand cursorToCommand(Context context, Cursor c) throws JSONException {
        // A JSONException from malformed text propagates to the caller, which skips the row; the
        // factory may also return null.
        final JSONObject json = new JSONObject(c.getString(c.getColumnIndex("column_json_bundle")));

        return CommandFactory.createCommand(context, json);
    }

    public void clearCommands(Context context) {
        reset(context);
    }
}
