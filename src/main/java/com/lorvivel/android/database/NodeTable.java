/*
 * Persists Node2 objects and rebuilds them for lookups by lorvivel id, related id, node type or
 * the isMe flag. Each row keeps the whole node as JSON in node_data plus separate columns.
 * cursorToNode loads that JSON first and then overwrites fields from the columns, so column values
 * win. getCachedNodes keeps an in-memory list of all nodes, loaded through the application
 * context. None of the write methods here touch that list, so it shows changes only after
 * loadCache runs again.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.lorvivel.android.object.Node2;

import java.util.ArrayList;
import java.util.List;

public class NodeTable extends BaseTableHandler {

    private final Context appContext;

    private static NodeTable instance = null;
    private List<Node2> cachedNodes = null;


    public NodeTable(Context context) {
        super();

        // Keeping the application context rather than the given one avoids holding a short-lived
        // context, such as an Activity, through this long-lived object.
        appContext = context.getApplicationContext();
    }


    @Override
    protected String getTableName() {
        return "nodes";
    }


    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static NodeTable getInstance(Context context) {
        if (instance == null) {
            instance = new NodeTable(context);
        }

        return instance;
    }


    /**
     * An existing row with the same lorvivelId is left unchanged, not updated; use updateNode to
     * change it.
     */
    public void saveNodeIfAbsent(Node2 node, Context context) {
        ContentValues values = toContentValues(node);

        // This lookup uses the same escaped id condition as updateNode, so absence here means
        // updateNode would match nothing either.
        Node2 existing = getNodeByLorvivelId(context, node.lorvivelId);

        if (existing == null) {
            DatabaseHandler.getInstance(context).insert(getTableName(), values);
        }
    }


    public ArrayList<Node2> getAllNodes(Context context) {
        ArrayList<Node2> nodes = new ArrayList<Node2>();

        Cursor c = DatabaseHandler.getInstance(context).query(getTableName(), null, null, null, null, null, null, null);

        if (c != null) {
            try {
                c.moveToFirst();
                // An exception while reading a row ends the loop; the nodes read so far are still
                // returned and the cursor is closed.
                while (!c.isAfterLast()) {

                    Node2 node = cursorToNode(c);
                    nodes.add(node);

                    c.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return nodes;
    }


    private ContentValues toContentValues(Node2 node) {
        ContentValues values = new ContentValues();

        values.put("page_id", node.page);
        values.put("type", node.communicationType);
        values.put("lorvivel_id", node.lorvivelId);
        values.put("image_path", node.image);
        // The stored flags are read back by different rules: pending and sent count only exactly 1
        // as true, isMe any positive value, and the image flag any nonzero value. Example: a
        // stored 2 reads as pending false but isMe true.
        values.put("image_sync_to_serve", node.synced ? 1 : 0);
        values.put("vendor", node.vendor);
        // The full JSON copy is written alongside the columns; cursorToNode reads it first, so any
        // field not restored from a column keeps its JSON value.
        values.put("node_data", node.toJson().toString());
        values.put("sent", node.syncPending);
        values.put("device_id", node.deviceId);
        values.put("pending", node.pending);
        values.put("auth_url", node.oauthUrl);
        values.put("node_type", node.getNodeType());
        values.put("related_node_id", node.relatedUserId);
        values.put("isMe", node.isMe ? 1 : 0);
        values.put("created_at", node.createdAt);

        return values;
    }


    public Node2 getMeNode(Context context) {

        Node2 node = null;

        // Only the first row with the flag set is returned; the result is null if none matches or
        // reading fails.
        Cursor c =
                DatabaseHandler.getInstance(context).query(getTableName(), null, "isMe = '1'", null, null, null, null, null);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    node = cursorToNode(c);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return node;
    }


    public Node2 getNodeByLorvivelId(Context context, String lorvivelId) {

        Node2 node = null;

        // A null lorvivelId becomes the text "null", so it matches only a row stored with that
        // literal id.
        String where = "lorvivel_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(lorvivelId));

        Cursor c = DatabaseHandler.getInstance(context).query(getTableName(), null, where, null, null, null, null, null);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    node = cursorToNode(c);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return node;
    }


    /**
     * Rewrites every column for all rows with this lorvivel_id; the id column is not in the values,
     * so it stays unchanged.
     */
    public void updateNode(Context context, Node2 node) {

        ContentValues values = toContentValues(node);

        String where = "lorvivel_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(node.lorvivelId));

        // If no row matches, nothing is written; saveNodeIfAbsent is the path that inserts.
        DatabaseHandler.getInstance(context).update(getTableName(), values, where, null);
    }


    public Node2 getNodeByRelatedId(Context context, String relatedId) {

        Node2 node = null;

        // A null relatedId matches only rows whose related_node_id is the text "null", never rows
        // holding SQL NULL.
        String where = "related_node_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(relatedId));

        Cursor c = DatabaseHandler.getInstance(context).query(getTableName(), null, where, null, null, null, null, null);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    node = cursorToNode(c);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return node;
    }


    private Node2 cursorToNode(Cursor c) {
        Node2 node = new Node2();

        boolean isMe;

        // This must run first, because the column reads below replace the matching fields loaded
        // from this JSON.
        node.loadFromString(c.getString(c.getColumnIndex("node_data")));

        node.page = c.getInt(c.getColumnIndex("page_id"));
        // toContentValues never writes the id column, so sortOrder comes from the value the table
        // assigned.
        node.sortOrder = c.getInt(c.getColumnIndex("id"));
        node.lorvivelId = c.getString(c.getColumnIndex("lorvivel_id"));
        node.communicationType = c.getInt(c.getColumnIndex("type"));
        node.syncPending = readBooleanColumn(c, "sent");
        node.image = c.getString(c.getColumnIndex("image_path"));
        node.synced = c.getInt(c.getColumnIndex("image_sync_to_serve")) != 0;
        node.deviceId = c.getInt(c.getColumnIndex("device_id"));
        node.pending = readBooleanColumn(c, "pending");
        node.oauthUrl = c.getString(c.getColumnIndex("auth_url"));
        node.vendor = c.getString(c.getColumnIndex("vendor"));
        node.nodeType = c.getString(c.getColumnIndex("node_type"));
        node.relatedUserId = c.getString(c.getColumnIndex("related_node_id"));
        node.createdAt = c.getLong(c.getColumnIndex("created_at"));
        isMe = c.getInt(c.getColumnIndex("isMe")) > 0;
        node.isMe = isMe;

        // toContentValues never writes these four nullable columns; each copies into its field
        // only when not NULL, otherwise the field keeps what loadFromString set.
        if (!c.isNull(c.getColumnIndex("server_status"))) {
            node.retries = c.getInt(c.getColumnIndex("server_status"));
        }

        if (!c.isNull(c.getColumnIndex("server_response_code"))) {
            node.errors = c.getInt(c.getColumnIndex("server_response_code"));
        }

        if (!c.isNull(c.getColumnIndex("server_response_timestamp"))) {
            node.warnings = c.getInt(c.getColumnIndex("server_response_timestamp"));
        }

        if (!c.isNull(c.getColumnIndex("server_last_update"))) {
            node.failures = c.getInt(c.getColumnIndex("server_last_update"));
        }

        return node;
    }


    public void deleteNodeByLorvivelId(Context context, String lorvivelId) {

        // The id is escaped into the statement text; a SQLException is printed and the node stays
        // in place.
        final String sql = "DELETE FROM " + getTableName() + " WHERE lorvivel_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(lorvivelId));

        try {
            DatabaseHandler.getInstance(context).executeSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only exactly 1 is true; 0 or 2 both give false.
     */
    private boolean readBooleanColumn(Cursor cursor, String columnName) {
        int value = cursor.getInt(cursor.getColumnIndex(columnName));
        return value == 1;
    }


    public ArrayList<Node2> getNodesByType(Context context, String type) {
        ArrayList<Node2> nodes = new ArrayList<Node2>();

        String where = "node_type = " + DatabaseUtils.sqlEscapeString(String.valueOf(type));
        Cursor c = DatabaseHandler.getInstance(context).query(getTableName(), null, where, null, null, null, null, null);

        if (c != null) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {

                    Node2 node = cursorToNode(c);
                    nodes.add(node);

                    c.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return nodes;
    }


    @Override
    public Priority getPriority() {
        return Priority.HIGH_NEVER_ERASE;
    }


    public List<Node2> getCachedNodes() {

        // The first call loads all rows; later calls return the same list without reading the
        // table.
        if (cachedNodes == null) {
            loadCache(appContext);
        }

        if (cachedNodes == null) {
            cachedNodes = new ArrayList<Node2>();
        }

        // This is the live cache list, so any change a caller makes to it changes what later calls
        // return.
        return cachedNodes;
    }


    public void loadCache(Context context) {
        // A new list replaces the old one, so a list handed out earlier keeps its old contents.
        cachedNodes = new ArrayList<Node2>();

        ArrayList<Node2> all = getAllNodes(context);
        if (all != null) {
            for (Node2 node : all) {
                cachedNodes.add(node);
            }
        }
    }

    public void clearNodes(Context context) {
        reset(context);
    }
}
