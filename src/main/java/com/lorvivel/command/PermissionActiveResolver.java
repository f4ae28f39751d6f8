/*
 * Marks each permission active when EventDefinitionTable holds an event definition with the same
 * name.
 */
package com.lorvivel.command;

import android.content.Context;

import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

public class PermissionActiveResolver {

    private Context context;

    public PermissionActiveResolver(Context context) {
        this.context = context;
    }

    /**
     * A null or empty list is returned as given. Otherwise each Permission is changed in place,
     * with mIsActive set to false if the lookup throws, and the same objects are returned in a new
     * list in their original order.
     */
    public ArrayList<Permission> resolveActivePermissions(ArrayList<Permission> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            ArrayList<Permission> finalArray = new ArrayList<Permission>();
            for (int j = 0; j < permissions.size(); j++) {
                try {
                    EventDefinition definition = EventDefinitionTable.getInstance().getEventDefinitionByName(context, permissions.get(j).getName());
                    permissions.get(j).mIsActive = definition != null;
                } catch (Exception e) {
                    e.printStackTrace();
                    permissions.get(j).mIsActive = false;
                }
                finalArray.add(permissions.get(j));
            }
            permissions = finalArray;
        }
        return permissions;

    }
}
