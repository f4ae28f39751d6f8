/*
 * Defines the SQLite schema of lorvivel.db as CREATE TABLE strings, builds every table on a fresh
 * install and brings older stored versions up to version 85 through a chain of upgrade steps. It
 * also provides static helpers that count rows across all tables and clear the tables whose
 * handlers report a given priority. onCreate and onUpgrade share most statements through the SQL
 * fields, and both must end in the same schema. The static helpers run their queries through the
 * DatabaseHandler singleton rather than through an instance of this helper, and they name tables
 * through the table handler classes.
 */
package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvivel.command.EngagementsTableHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * SQLiteOpenHelper calls onCreate when lorvivel.db does not exist yet and onUpgrade when the
 * stored version is below DATABASE_VERSION. Both run inside a transaction, so a statement that
 * throws rolls the whole step back and leaves the stored version unchanged, and the same upgrade
 * is tried again on the next open.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{

    /**
     * Column name used only when the constructor builds geofencingTableSql. The statement is
     * assembled once per instance, so assigning a new value later does not change a helper that
     * already exists.
     */
    public static String USER_LOCATION_LAT_COLUMN = "user_location_lat";

    public static String USER_LOCATION_LON_COLUMN = "user_location_lon";

    /**
     * Geofencing column name, spliced into geofencingTableSql in the constructor together with the
     * other three column constants.
     */
    public static String IS_ENTRANCE_COLUMN = "is_entrance";

    public static String ACCURACY_COLUMN ="accuracy";



    public static String USER_DISTANCE_FROM_CENTER_COLUMN ="user_distance_from_center";

    /**
     * File name handed to SQLiteOpenHelper, which opens or creates the file under the app's
     * databases directory.
     */
    public static final String DATABASE_NAME = "lorvivel.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. A schema change
     * therefore needs both an updated statement for onCreate and a new upgrade step guarded by
     * oldVersion below the new number.
     */
    private static final int DATABASE_VERSION = 85;

    /**
     * Each of these statements lacks IF NOT EXISTS, so running one against a database that already
     * has the table throws. That is why the upgrade steps drop a table before they recreate it
     * from the same field.
     */
    private final String lifelineSummaryItemsTableSql = "create table lifeline_summary_items(id integer primary key autoincrement,item_type integer , percent REAL , total_minutes integer)";
    private final String ruleActionsTableSql = "create table rule_actions(id integer primary key autoincrement,node_id text , command text , rule_row_id integer , arguments text , rule_id text)";
    private final String rulesTableSql = "create table rules(id integer primary key autoincrement ,rule_id text ,name text)";
    /**
     * The table is named rule_action_tamplate; any query against it must spell the name exactly
     * this way.
     */
    private final String ruleActionTemplateTableSql = "create table rule_action_tamplate(id integer primary key autoincrement,device_id integer , default_command text , default_arguments text , rule_id integer)";
    private final String ruleTriggerTemplatesTableSql = "create table rule_trigger_templates(id integer primary key autoincrement,trigger text , device_id integer , default_operator text , default_first_value integer , default_second_value integer , device_2_id integer , rule_id text)";
    private final String deviceTriggersTableSql = "create table device_triggers(id integer primary key autoincrement,tech_name text , operators text , human_name text , device_id integer)";
    /**
     * The field name and the table name differ; the table itself is deice_actions, and queries
     * must use that name.
     */
    private final String deviceActionsTableSql = "create table deice_actions(id integer primary key autoincrement,action text , human text , device_id integer)";
    private final String deviceEventsTableSql = "create table device_events(id integer primary key autoincrement,tech_name text , human_name text , device_id integer)";
    private final String constraintsTableSql = "create table constraints(id integer primary key autoincrement,operator text , first_value text , second_value text , arg_id integer)";
    private final String argsTableSql = "create table args(id integer primary key autoincrement,arg text , type text , arg_owner_id integer , owner_table text)";
    /**
     * The labels column is declared with the type name labels. Under SQLite's affinity rules that
     * name matches none of the INT, TEXT, BLOB or REAL patterns, so the column gets NUMERIC
     * affinity.
     */
    private final String devicesTableSql = "create table devices(id integer primary key autoincrement,device_id integer , name  text , vendor text , type text , image text ,labels labels , capabilities text)";
    private final String dashboardTableSql = "create table dashboard(id integer primary key autoincrement,position integer , title text not null)";


    /**
     * lorvivel_id is UNIQUE, so inserting a second node with the same lorvivel_id fails unless the
     * insert uses a conflict strategy.
     */
    private final String nodesTableSql = "create table nodes(id integer primary key autoincrement, vendor text, node_type text, page_id integer ,type integer ,lorvivel_id text UNIQUE ,node_data text ,pending integer, sent integer, device_id text, image_path text, image_sync_to_serve integer, auth_url text, related_node_id text, server_status integer, server_response_code integer, server_response_timestamp integer, isMe integer, created_at long, server_last_update integer)";
    /**
     * Unlike nodes, lorvivel_id carries no UNIQUE constraint here, so several geofences may share
     * one lorvivel_id.
     */
    private final String geofencesTableSql = "create table geofences(id integer primary key autoincrement, lorvivel_id text ,lat real ,lng real ,radius integer ,transition_type integer ,expiration_duration integer ,geofence_type integer ,geofence_node1 text ,geofence_node2 text ,rule_id text)";
    private final String ruleTemplatesTableSql = "create table rule_templates(id integer primary key autoincrement, device_id integer ,rule_id integer ,name text ,recommended integer)";
    private final String bluetoothDevicesTableSql = "create table bluetooth_devices(id integer primary key autoincrement,name text,adress text,type integer,synced_with_server text,rssi int,column_json_bundle text)";
    /**
     * The timezone and column_bond_state columns were added by ALTER in upgrade steps 16 and 12. A
     * fresh install gets them directly from this statement.
     */
    private final String bluetoothDetectedDevicesTableSql = "create table bluetooth_detected_devices(id integer primary key autoincrement,name text,adress text,type integer,rssi integer,timezone text , timestamp integer,column_json_bundle text,column_bond_state text)";
    private final String authorizedAppsTableSql = "create table authorized_apps(id integer primary key autoincrement,name text,permisisons text,app_id text,image_ur text,package_name text,receiver_name text,hash_keys text)";
    private final String eventSubsribersTableSql = "create table event_subsribers(id integer primary key autoincrement,app_id text,column_description text,subscription_identifier text,event_id text,lorvivel_id text)";
    /**
     * The upgrade steps drop and recreate subscriptions several times from this statement, so an
     * upgrade that passes any of those steps discards existing subscription rows.
     */
    private final String subscriptionsTableSql = "create table subscriptions(id integer primary key autoincrement,ownerId text,ownerType text,subscriberType text,subscriberId text,resourceId text,column_json_bundle text,resourceType text,lorvivel_id text,note text,node_id text, nodeName text, mute integer,created_at integer, updated_at integer, state text, column_condition text,source text, adaptive_message text,last_notificaiton_seen long, sum_appearances integer)";
    /**
     * Many upgrade steps drop and recreate events_definitions from this statement, so its rows
     * never survive an upgrade that starts below 45.
     */
    private final String eventsDefinitionsTableSql = "create table events_definitions(id integer primary key autoincrement,column_description text,name text,relevancy_timespan integer,duplication_avoidence_timespan integer,event_id text,column_display_name text,column_third_body_notification_text text,lorvivel_id text,column_push_notification_text text,requires_node_id integer,type text, column_default_notification_text text,predefined_params text, permisisons text, parent_event_lorvivel_id text)";
    private final String tableNetworkPendingCommandsTableSql = "create table table_network_pending_commands(id integer primary key autoincrement,column_json_bundle text)";
    private final String tableFeedbacksHistoryTableSql = "create table table_feedbacks_history(id integer primary key autoincrement,timestamp  integer , start_time integer , end_time integer , modified_event text , request_id text , original_event text)";
    private final String tableStepsLoggingTableSql = "create table table_steps_logging(id integer primary key autoincrement,timestamp  integer , steps_count integer, steps_filtering integer)";
    private final String lablesDefinitionsTableSql = "create table lables_definitions(id integer primary key autoincrement,column_value text,column_display_name text,lorvivel_id text,column_priority integer,column_thoumb_url text,image_ur text,node_type text)";
    private final String ratatouilleEventsTableSql = "create table ratatouille_events(id integer primary key autoincrement,timestamp  integer , event_definition_lorvivel_id text , event_code text , column_display_name text , confidence real , column_json_bundle text , node_id text)";
    /**
     * lorvivel_id is UNIQUE here as well, so a notification with an existing lorvivel_id is rejected
     * unless the insert specifies a conflict strategy.
     */
    private final String notificationsHistoryTableSql = "create table notifications_history_table(id integer primary key autoincrement,timestamp  integer , event_definition_lorvivel_id text , event_name text , message text , lorvivel_id text UNIQUE , node_id text , node_image text , nodeName text , owner_image text , onwer_name text , owner_lorvivel_id text , owner_phone text , subscriberId text , subscription_id text , direction text , is_seen integer)";
    private final String ratatouilleLoggingTableSql = "create table ratatouille_logging(id integer primary key autoincrement,synced_with_server text , column_json_bundle text , timestamp integer)";
    private final String recognitionTableSql = "create table recognition(id integer primary key autoincrement,activity_type integer , name text , synced_with_server text , subActivityList text , timezone text , confidence integer , source text , probable_activities text , timestamp integer)";
    private final String correlationsTableSql = "create table correlations(id integer primary key autoincrement,correlation_id text , first_node_id text , second_node_id text , first_type text , second_type text)";
    private final String eventParamsTableSql = "create table event_params(id integer primary key autoincrement,event_definition_lorvivel_id text , event_code text , type text,name text)";

    private final String subscriptionMetadatasTableSql = "create table subscription_metadatas(id integer primary key autoincrement,event_definition_lorvivel_id text , node_id text , metadata_type text , metadata_name text , nodeName text,subscriberId text,ownerId text,subscription_id text)";
    private final String lifelineItemsTableSql = "create table lifeline_items(id integer primary key autoincrement,item_type integer , node_id text , display_title text , timestamp integer , activity_minutes integer , detected_activity integer , semantic_icon text , displayed_data text , start_time integer , latidude REAL , longditude REAL , item_id text , display_image text , imge_sync_to_server integer , activity_type integer , is_from_activity_recognition integer, display_value text , display_units text)";
    private final String miscEventsTableSql = "create table misc_events(id integer primary key autoincrement,timestamp integer , event_collection text , event_type text , event_value text )";
    private final String visibleDevicesInNetworkTableSql = "create table visible_devices_in_network(id integer primary key autoincrement,timestamp  integer , location_json_data text)";
    private final String deviceStateTableSql = "create table device_state(id integer primary key autoincrement,timestamp integer , state_name text , state_value text , source text )";
    private final String runningModeTableSql = "create table running_mode(id integer primary key autoincrement,mode text , timestamp integer )";
    /**
     * lorvivel_id is UNIQUE, so inserting a second capability with the same lorvivel_id fails
     * unless the insert uses a conflict strategy.
     */
    private final String capabilitiesTableSql = "create table capabilities(id integer primary key autoincrement,lorvivel_id text UNIQUE , name text, column_display_name text, column_description text, image_ur text)";

    private final String eventsTableSql = "create table events(id integer primary key autoincrement,event_name text , timestamp integer , detection_timestamp integer , location_json_data text , eventSimulation integer )";
    /**
     * Not a literal, because it is assembled in the constructor from the column-name constants. It
     * alone uses IF NOT EXISTS, which lets upgrade steps 79 and 83 both run it on the same
     * database without failing.
     */
    private final String geofencingTableSql;
    private final String eventsCollectionLogTableSql = "create table events_collection_log(id integer primary key autoincrement,event_name text , timestamp  integer , detection_timestamp  integer , received_timestamp  integer , server_status integer)";

    private final String deviceIdleTableSql = "create table device_idle(id integer primary key autoincrement,timestamp  integer , device_idle_mode  integer)";
    /**
     * Rows inserted without synced_with_server get the text 'no'.
     */
    private final String locationLoggingTableSql = "create table location_loging(id integer primary key autoincrement,orig_timestamp integer, timestamp  integer , synced_with_server TEXT DEFAULT 'no', location_json_data text)";

    private final String visibleAccessPointsTableSql = "create table visible_access_points(id integer primary key autoincrement,timestamp  integer , column_json_bundle text)";

    /**
     * The primary key is the text google_place_id rather than an autoincrement id, so inserting an
     * existing place id fails unless the insert uses a conflict strategy.
     */
    private final String googlePlacesTableSql = "create table google_places(google_place_id text primary key,timestamp  integer , image_ur text)";

    private final String logsTableSql = "create table logs(id integer primary key autoincrement,timestamp integer, category text, source text, content text )";



    public DatabaseHelper(Context context)
    {
        // Passing null as the cursor factory makes SQLite use its default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With the column constants at their initial values, this produces columns is_entrance,
        // user_location_lat, user_location_lon, accuracy and user_distance_from_center next to
        // timestamp and related_node_id.
        geofencingTableSql = "create table if not exists geofencing(id integer primary key autoincrement, timestamp  integer, "+IS_ENTRANCE_COLUMN+" integer, "+USER_LOCATION_LAT_COLUMN+" real, "+USER_LOCATION_LON_COLUMN+" real, related_node_id text, "+ACCURACY_COLUMN+" real, " + USER_DISTANCE_FROM_CENTER_COLUMN +" real )";

    }

    /* (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
         */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // None of these statements declares a REFERENCES clause, so the order of creation does not
        // matter to SQLite. The list only has to cover every table that the upgrade chain would
        // also produce.
        db.execSQL(geofencesTableSql);
        db.execSQL(nodesTableSql);
        db.execSQL(dashboardTableSql);
        db.execSQL(devicesTableSql);
        db.execSQL(argsTableSql);
        db.execSQL(constraintsTableSql);
        db.execSQL(deviceEventsTableSql);
        db.execSQL(deviceActionsTableSql);
        db.execSQL(deviceTriggersTableSql);

        db.execSQL(ruleTemplatesTableSql);
        db.execSQL(ruleTriggerTemplatesTableSql);
        db.execSQL(ruleActionTemplateTableSql);
        db.execSQL(rulesTableSql);
        // rule_triggers and daily_geofence_tracker come from inline literals rather than fields.
        db.execSQL("create table rule_triggers(id integer primary key autoincrement,action text , node_id text , operator text , first_value text , second_value text , node_2_id text , rule_row_id integer , rule_id integer)");
        db.execSQL(ruleActionsTableSql);
        db.execSQL(lifelineSummaryItemsTableSql);
        db.execSQL(lifelineItemsTableSql);
        db.execSQL(recognitionTableSql);
        db.execSQL(correlationsTableSql);
        db.execSQL(locationLoggingTableSql);
        db.execSQL(googlePlacesTableSql);
        db.execSQL(bluetoothDevicesTableSql);
        db.execSQL(bluetoothDetectedDevicesTableSql);
        db.execSQL(visibleAccessPointsTableSql);
        db.execSQL(visibleDevicesInNetworkTableSql);
        db.execSQL(authorizedAppsTableSql);
        db.execSQL(eventSubsribersTableSql);
        db.execSQL(eventsDefinitionsTableSql);
        db.execSQL(subscriptionsTableSql);
        db.execSQL(tableNetworkPendingCommandsTableSql);
        db.execSQL(tableStepsLoggingTableSql);
        db.execSQL(tableFeedbacksHistoryTableSql);
        db.execSQL(lablesDefinitionsTableSql);
        db.execSQL(ratatouilleEventsTableSql);
        db.execSQL(notificationsHistoryTableSql);
        db.execSQL(ratatouilleLoggingTableSql);
        db.execSQL(eventParamsTableSql);
        db.execSQL(subscriptionMetadatasTableSql);
        db.execSQL(miscEventsTableSql);
        db.execSQL(eventsCollectionLogTableSql);
        // The primary key here is geofence_daily_tracker_id, while id is an ordinary integer
        // column that any number of rows may share.
        db.execSQL("create table daily_geofence_tracker(geofence_daily_tracker_id integer primary key autoincrement, id integer ,transition_type integer ,geofence_type integer ,geofence_daily_tracker_time_stamp long )");
        db.execSQL(deviceStateTableSql);
        db.execSQL(deviceIdleTableSql);
        db.execSQL(capabilitiesTableSql);
        db.execSQL(runningModeTableSql);
        db.execSQL(eventsTableSql);
        db.execSQL(logsTableSql);
        // Executed last among the field-based tables; the IF NOT EXISTS inside the statement has
        // no effect on a fresh database.
        db.execSQL(geofencingTableSql);
        // The same literal is repeated in upgrade step 84, and both copies must stay identical so
        // fresh and upgraded databases agree.
        db.execSQL("CREATE TABLE lorvivel_engagements (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,feature_name TEXT,action TEXT,value TEXT,trigger TEXT,sdk_version TEXT,app_version TEXT,type TEXT,data_1 TEXT,data_2 TEXT,data_3 TEXT )");

    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Each step runs at most once per upgrade, and steps run in ascending order, so a database
        // at version 1 passes through every step up to 85. Because the helper is built with
        // version 85, newVersion is 85 for every call, and the newVersion bounds always hold.
        if (oldVersion < 2 && newVersion >= 2)
        {
            db.execSQL(visibleDevicesInNetworkTableSql);
        }

        if (oldVersion < 3 && newVersion >= 3)
        {
            // ADD COLUMN with a DEFAULT fills every existing row with 'no'. Steps 61 and 77 later
            // drop and recreate recognition, so for an upgrade to 85 this column ends up coming
            // from recognitionTableSql.
            db.execSQL("ALTER TABLE recognition ADD COLUMN synced_with_server TEXT DEFAULT 'no'");
        }

        if (oldVersion < 4 && newVersion >= 4)
        {
            db.execSQL("ALTER TABLE recognition ADD COLUMN subActivityList TEXT DEFAULT '[]'");
        }

        if (oldVersion < 5 && newVersion >= 5)
        {
            db.execSQL(authorizedAppsTableSql);
            db.execSQL(eventSubsribersTableSql);
        }

        if (oldVersion < 6 && newVersion >= 6)
        {
            db.execSQL(eventsDefinitionsTableSql);
        }

        if (oldVersion < 7 && newVersion >= 7)
        {
            db.execSQL(tableNetworkPendingCommandsTableSql);
        }

        if (oldVersion < 8 && newVersion >= 8)
        {
            // Dropping and recreating discards every stored event definition; the table is rebuilt
            // empty with the current columns.
            db.execSQL("drop table if exists events_definitions;");
            db.execSQL(eventsDefinitionsTableSql);
        }

        if (oldVersion < 10 && newVersion >= 10)
        {
            db.execSQL(tableStepsLoggingTableSql);
        }

        if (oldVersion < 12 && newVersion >= 12)
        {
            // Existing detected devices receive 'none' as their bond state.
            db.execSQL("ALTER TABLE bluetooth_detected_devices ADD COLUMN column_bond_state TEXT DEFAULT 'none'");
        }

        if (oldVersion < 14 && newVersion >= 14)
        {
            db.execSQL("ALTER TABLE bluetooth_devices ADD COLUMN synced_with_server TEXT DEFAULT 'no'");
        }


        if (oldVersion < 15 && newVersion >= 15)
        {
            db.execSQL(tableFeedbacksHistoryTableSql);
        }

        if (oldVersion < 16 && newVersion >= 16)
        {
            // The default is the device's time zone at the moment of the upgrade, written into the
            // column definition. For example, a device set to Europe/Paris gives every existing
            // row the value Europe/Paris.
            TimeZone timeZone = TimeZone.getDefault();
            String tmz = timeZone.getID();
            db.execSQL("ALTER TABLE recognition ADD COLUMN timezone TEXT DEFAULT '" + tmz + "'");
            db.execSQL("ALTER TABLE bluetooth_detected_devices ADD COLUMN timezone TEXT DEFAULT '" + tmz + "'");
        }

        // Restricted to old version 16. A database below 16 gets table_feedbacks_history from step
        // 15 via tableFeedbacksHistoryTableSql, which already contains request_id, and adding the
        // column a second time would throw. For example, old version 14 skips this step, and old
        // version 16 adds the column.
        if (oldVersion < 17 && oldVersion > 15 && newVersion >= 17)
        {
            db.execSQL("ALTER TABLE table_feedbacks_history ADD COLUMN request_id TEXT DEFAULT 'none'");
        }

        if (oldVersion < 19 && newVersion >= 19)
        {
            db.execSQL("drop table if exists events_definitions;");
            db.execSQL(eventsDefinitionsTableSql);
        }

        if (oldVersion < 20 && newVersion >= 20)
        {
            db.execSQL("drop table if exists events_definitions;");
            db.execSQL(eventsDefinitionsTableSql);
        }

        if (oldVersion < 21 && newVersion >= 21)
        {
            // Existing nodes get 'none' for related_node_id. Steps 25 and 55 later drop and
            // recreate nodes, so upgrades to 85 end with the columns of nodesTableSql.
            db.execSQL("ALTER TABLE nodes ADD COLUMN related_node_id TEXT DEFAULT 'none'");
            db.execSQL(subscriptionsTableSql);
        }

        if (oldVersion < 22 && newVersion >= 22)
        {
            db.execSQL("drop table if exists events_definitions;");
            db.execSQL(eventsDefinitionsTableSql);
        }

        if (oldVersion < 23 && newVersion >= 23)
        {
            db.execSQL("drop table if exists events_definitions;");
            db.execSQL(eventsDefinitionsTableSql);
            db.execSQL("drop table if exists subscriptions;");
            db.execSQL(subscriptionsTableSql);
        }

        if (oldVersion < 24 && newVersion >= 24)
        {
            db.execSQL("drop table if exists subscriptions;");
            db.execSQL(subscriptionsTableSql);
        }

        if (oldVersion < 25 && newVersion >= 25)
        {
            db.execSQL("drop table if exists nodes;");
            db.execSQL(nodesTableSql);
        }

        if (oldVersion < 26 && newVersion >= 26)
        {
            db.execSQL(lablesDefinitionsTableSql);
        }

        // Only an upgrade from exactly 26 recreates the table here. Databases below 26 have just
        // created lables_definitions in step 26 with the current statement.
        if (oldVersion == 26 && newVersion >= 27)
        {
            db.execSQL("drop table if exists lables_definitions;");
            db.execSQL(lablesDefinitionsTableSql);
        }

        if (oldVersion < 28 && newVersion >= 28)
        {
            // Both tables are new at 28. For databases that start at 28 or 29,
            // notifications_history_table is rebuilt in the step to 30.
            db.execSQL(ratatouilleEventsTableSql);
            db.execSQL(notificationsHistoryTableSql);
        }

        if (oldVersion < 29 && newVersion >= 29)
        {
            db.execSQL(ratatouilleLoggingTableSql);
        }

        // This block runs only for upgrades that start at 28 or 29 and end at 30 or later.
        // Databases below 28 get notifications_history_table from step 28 with the current schema.
        if (oldVersion >= 28 && oldVersion < 30 && newVersion >= 30)
        {
            db.execSQL("drop table if exists notifications_history_table;");
            db.execSQL(notificationsHistoryTableSql);
        }

        // This block runs only for upgrades that start at exactly 30 and end at 31 or later.
        if (oldVersion >= 30 && oldVersion < 31 && newVersion >= 31)
        {
            db.execSQL("drop table if exists subscriptions;");
            db.execSQL(subscriptionsTableSql);
        }

        // Runs for every upgrade from below 32, including ones that just created
        // lables_definitions in step 26, so that table is created, dropped and created again with
        // no data lost in between.
        if (oldVersion < 32 && newVersion >= 32)
        {
            db.execSQL("drop table if exists lables_definitions;");
            db.execSQL(lablesDefinitionsTableSql);
        }

        if (oldVersion < 33 && newVersion >= 33)
        {
            db.execSQL("drop table if exists subscriptions;");
            db.execSQL(subscriptionsTableSql);
        }

        if (oldVersion < 34 && newVersion >= 34)
        {
            db.execSQL(eventParamsTableSql);
        }

        if (oldVersion < 35 && newVersion >= 35)
        {
            db.execSQL(subscriptionMetadatasTableSql);
        }

        if (oldVersion < 36 && newVersion >= 36)
        {
            db.execSQL("drop table if exists events_definitions;");
            db.execSQL(eventsDefinitionsTableSql);
        }

        if (oldVersion < 37 && newVersion >= 37)
        {
            db.execSQL("drop table if exists events_definitions;");
            db.execSQL(eventsDefinitionsTableSql);
        }

        if (oldVersion < 38 && newVersion >= 38)
        {
            db.execSQL("drop table if exists events_definitions;");
            db.execSQL(eventsDefinitionsTableSql);

        }

        if (oldVersion < 39 && newVersion >= 39)
        {
            db.execSQL("drop table if exists event_subsribers;");
            db.execSQL(eventSubsribersTableSql);
        }

        if (oldVersion < 40 && newVersion >= 40)
        {
            db.execSQL("drop table if exists event_subsribers;");
            db.execSQL(eventSubsribersTableSql);
            db.execSQL("drop table if exists authorized_apps;");
            db.execSQL(authorizedAppsTableSql);
        }


        // From here on, most steps test only oldVersion. Since newVersion is always
        // DATABASE_VERSION, the effect is the same as the double guards above.
        if (oldVersion < 42)
        {
            db.execSQL("drop table if exists event_subsribers;");
            db.execSQL(eventSubsribersTableSql);
        }

        // steps_count and steps_filtering come back empty, because the steps log is rebuilt from
        // tableStepsLoggingTableSql.
        if (oldVersion < 43)
        {
            db.execSQL("drop table if exists table_steps_logging;");
            db.execSQL(tableStepsLoggingTableSql);
            db.execSQL("drop table if exists event_subsribers;");
            db.execSQL(eventSubsribersTableSql);
        }
        if (oldVersion < 45)
        {
            db.execSQL("drop table if exists events_definitions;");
            db.execSQL(eventsDefinitionsTableSql);
        }

        if (oldVersion < 46)
        {
            db.execSQL("drop table if exists visible_access_points;");
            db.execSQL(visibleAccessPointsTableSql);
        }

        if (oldVersion < 47)
        {
            db.execSQL("drop table if exists misc_events;");
            db.execSQL(miscEventsTableSql);
        }
        if (oldVersion < 48)
        {
            db.execSQL("drop table if exists visible_access_points;");
            db.execSQL(visibleAccessPointsTableSql);
        }

        // Creates events_collection_log without dropping it first. A database below 50 that
        // already had this table would make the statement throw and roll back the upgrade.
        if (oldVersion < 50 && newVersion >= 50)
        {
            db.execSQL(eventsCollectionLogTableSql);
        }

        if (oldVersion < 51)
        {
            db.execSQL("drop table if exists location_loging;");
            db.execSQL(locationLoggingTableSql);
        }

        // Every database below 55 loses its stored nodes here and gets the UNIQUE lorvivel_id
        // constraint from nodesTableSql.
        if (oldVersion < 55)
        {
            db.execSQL("drop table if exists nodes;");
            db.execSQL(nodesTableSql);
        }

        if (oldVersion < 57)
        {
            db.execSQL("drop table if exists misc_events;");
            db.execSQL(miscEventsTableSql);
        }
        if (oldVersion < 59)
        {
            db.execSQL("drop table if exists subscriptions;");
            db.execSQL(subscriptionsTableSql);
        }
        if (oldVersion < 60)
        {
            db.execSQL("drop table if exists subscriptions;");
            db.execSQL(subscriptionsTableSql);
        }

        if (oldVersion < 61)
        {
            db.execSQL("drop table if exists recognition;");
            db.execSQL(recognitionTableSql);
        }

        if (oldVersion < 62)
        {
            db.execSQL("drop table if exists misc_events;");
            db.execSQL(miscEventsTableSql);
        }

        if (oldVersion < 65)
        {
            db.execSQL("drop table if exists device_idle;");
            db.execSQL(deviceIdleTableSql);
        }

        if (oldVersion < 66)
        {
            db.execSQL("drop table if exists device_state;");
            db.execSQL(deviceStateTableSql);
        }

        if (oldVersion < 68)
        {
            db.execSQL("drop table if exists device_state;");
            db.execSQL(deviceStateTableSql);
        }

        if (oldVersion < 69)
        {
            db.execSQL("drop table if exists devices;");
            db.execSQL(devicesTableSql);
        }

        // For a database at 69, capabilities is created here, then dropped and created again in
        // step 73. The table is empty at both points, so nothing is lost.
        if (oldVersion < 70)
        {
            db.execSQL(capabilitiesTableSql);
        }


        // running_mode is created without a drop first, on the premise that databases below 71 do
        // not have it yet.
        if (oldVersion < 71)
        {
            db.execSQL(runningModeTableSql);
        }
        if (oldVersion < 73)
        {
            db.execSQL("drop table if exists capabilities;");
            db.execSQL(capabilitiesTableSql);
        }
        if (oldVersion < 74)
        {
            // This is the only rename step. It renames only where a table under the old name
            // exists on databases below 74.
            Cursor oldTableCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name=?", new String[] { "table", "autorized_apps" });
            // moveToFirst returns true only if sqlite_master holds a row for the old name. The
            // cursor is closed before the ALTER so no open query is left on the table being
            // renamed.
            boolean hasOldTable = oldTableCursor.moveToFirst();
            oldTableCursor.close();
            if (hasOldTable)
            {
                db.execSQL("ALTER TABLE autorized_apps RENAME TO authorized_apps");
            }
        }


        // bluetooth_devices is rebuilt empty with the current columns, including
        // column_json_bundle.
        if (oldVersion < 75)
        {
            db.execSQL("drop table if exists bluetooth_devices;");
            db.execSQL(bluetoothDevicesTableSql);

        }
        // events is created without IF NOT EXISTS, on the premise that databases below 76 do not
        // have it yet.
        if (oldVersion < 76)
        {
            db.execSQL(eventsTableSql);
        }
        if (oldVersion < 77)
        {
            db.execSQL("drop table if exists recognition;");
            db.execSQL(recognitionTableSql);
        }
        if (oldVersion < 78)
        {
            db.execSQL(logsTableSql);
        }
        // For a database at 70, both this step and step 83 execute geofencingTableSql. The second
        // run does nothing because of the IF NOT EXISTS in that statement.
        if (oldVersion < 79)
        {
            db.execSQL(geofencingTableSql);
        }
        // Databases below 81 get device_idle rebuilt here, and then again in step 83. Both times
        // the table comes back empty.
        if (oldVersion < 81)
        {
            db.execSQL("drop table if exists device_idle;");
            db.execSQL(deviceIdleTableSql);
        }
        if (oldVersion < 83)
        {
            db.execSQL(geofencingTableSql);
            db.execSQL("drop table if exists device_idle;");
            db.execSQL(deviceIdleTableSql);
        }

        if (oldVersion < 84)
        {
            // Creates the engagements table that the priority-based clearing refers to by its
            // literal name.
            db.execSQL("CREATE TABLE lorvivel_engagements (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,timestamp INTEGER,feature_name TEXT,action TEXT,value TEXT,trigger TEXT,sdk_version TEXT,app_version TEXT,type TEXT,data_1 TEXT,data_2 TEXT,data_3 TEXT )");
        }

        if (oldVersion < 85)
        {
            // args is never dropped during upgrades, so its older rows stay and get NULL for
            // owner_table. A fresh install gets the column from argsTableSql instead, which is why
            // this ALTER runs only for databases below 85.
            db.execSQL("ALTER TABLE args ADD COLUMN owner_table TEXT");
        }
    }

    /**
     * Returns a map from each table name in sqlite_master to its row count. A null cursor or a
     * database with no tables gives an empty map. If a query fails part way, the map holds the
     * tables counted before the failure.
     */
    public static HashMap<String, Long> getTableRowCounts(Context context)
    {
        HashMap<String, Long> res = new HashMap<>();
        // Uses the DatabaseHandler singleton's connection, so the counts describe whatever
        // database that handler has open, and SQLite's own tables listed in sqlite_master are
        // counted too.
        Cursor cursor = DatabaseHandler.getInstance(context).rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (cursor != null)
        {
            try
            {
                // moveToFirst returns false on an empty result, which skips the loop and leaves
                // the map empty.
                if (cursor.moveToFirst())
                {
                    while (!cursor.isAfterLast())
                    {
                        String tableName = cursor.getString(cursor.getColumnIndex("name"));
                        // One count query per table; a table name that is listed but cannot be
                        // queried throws, and the loop stops there.
                        long numEntries = DatabaseHandler.getInstance(context).queryNumEntries(tableName);
                        res.put(tableName, numEntries);
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception e)
            {
                // The exception is only printed, so callers cannot tell a partial map from a
                // complete one.
                e.printStackTrace();
            }
            finally
            {
                // Runs on success and on failure, so the cursor is released even when the loop
                // stops early.
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Sums the row counts of every table in sqlite_master using the same walk as
     * getTableRowCounts. For example, two tables holding 3 and 5 rows give 8. A null cursor or a
     * database with no tables returns 0.
     */
    public static long getTotalRowCount(Context context)
    {
        HashMap<String, Long> res = new HashMap<>();
        long totalRows = 0;
        Cursor cursor = DatabaseHandler.getInstance(context).rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    while (!cursor.isAfterLast())
                    {
                        String tableName = cursor.getString(cursor.getColumnIndex("name"));
                        // The running total is a long, so summing many large tables stays well
                        // within range.
                        totalRows = totalRows + DatabaseHandler.getInstance(context).queryNumEntries(tableName);
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception e)
            {
                // After a failure the method logs it and returns the total accumulated up to that
                // table, not 0.
                Log.e("getTotalRows()", e.toString());

            }
            finally
            {
                cursor.close();
            }
        }
        return totalRows;
    }


    // Collects the tables of every handler with the given priority and clears them in one call.
    public static void clearTablesByPriority(Context context, BaseTableHandler.Priority priority)
    {
        // 24 is only the starting capacity. The list grows if more tables match, and it stays
        // empty when no handler has the given priority.
        List<String> tablesList = new ArrayList<>(24);

        // Each block asks one table handler for its priority and, on a match, adds that handler's
        // table name. A new table handler is included only if a block for it is added here.
        if (DeviceEventTableHandler.getInstance().getPriority() == priority)
        {
            tablesList.add(DeviceEventTableHandler.getInstance().getTableName());
        }

        if (ResultReporter.getInstance().getPriority() == priority)
        {
            tablesList.add(ResultReporter.getInstance().getTableName());
        }

        if (AuthorizedAppStore.getInstance().getPriority() == priority)
        {
            tablesList.add(AuthorizedAppStore.getInstance().getTableName());
        }

        if (DeviceDatabase.getInstance().getPriority() == priority)
        {
            tablesList.add(DeviceDatabase.getInstance().getTableName());
        }

        if (ResultReporter.getInstance().getPriority() == priority)
        {
            tablesList.add(ResultReporter.getInstance().getTableName());
        }

        if (CapabilityCache.getInstance().getPriority() == priority)
        {
            tablesList.add(CapabilityCache.getInstance().getTableName());
        }

        if (DeviceIdleTableHandler.getInstance().getPriority() == priority)
        {
            tablesList.add(DeviceIdleTableHandler.getInstance().getTableName());
        }

        if (VisibleDevicesTableHandler.getInstance().getPriority() == priority)
        {
            tablesList.add(VisibleDevicesTableHandler.getInstance().getTableName());
        }

        if (DeviceTable.getInstance().getPriority() == priority)
        {
            tablesList.add(DeviceTable.getInstance().getTableName());
        }

        if (DeviceStateTableHandler.getInstance().getPriority() == priority)
        {
            tablesList.add(DeviceStateTableHandler.getInstance().getTableName());
        }

        if (EventsLogTable.getInstance().getPriority() == priority)
        {
            tablesList.add(EventsLogTable.getInstance().getTableName());
        }

        if (EventDefinitionTable.getInstance().getPriority() == priority)
        {
            tablesList.add(EventDefinitionTable.getInstance().getTableName());
        }

        if (LabelTable.getInstance().getPriority() == priority)
        {
            tablesList.add(LabelTable.getInstance().getTableName());
        }

        if (LocationsLoggingTableHandler.getInstance().getPriority() == priority)
        {
            tablesList.add(LocationsLoggingTableHandler.getInstance().getTableName());
        }

        if (LogTable.getInstance().getPriority() == priority)
        {
            tablesList.add(LogTable.getInstance().getTableName());
        }

        if (MiscEventTable.getInstance().getPriority() == priority)
        {
            tablesList.add(MiscEventTable.getInstance().getTableName());
        }

        // NodeTable is the only handler here whose getInstance takes the context.
        if (NodeTable.getInstance(context).getPriority() == priority)
        {
            tablesList.add(NodeTable.getInstance(context).getTableName());
        }

        if (PendingCommandTable.getInstance().getPriority() == priority)
        {
            tablesList.add(PendingCommandTable.getInstance().getTableName());
        }

        if (RatatouilleEventTable.getInstance().getPriority() == priority)
        {
            tablesList.add(RatatouilleEventTable.getInstance().getTableName());
        }

        if (RatatouilleLoggingTable.getInstance().getPriority() == priority)
        {
            tablesList.add(RatatouilleLoggingTable.getInstance().getTableName());
        }

        if (RunningModeTable.getInstance().getPriority() == priority)
        {
            tablesList.add(RunningModeTable.getInstance().getTableName());
        }

        if (StepCountStore.getInstance().getPriority() == priority)
        {
            tablesList.add(StepCountStore.getInstance().getTableName());
        }

        if (DeviceEventTableHandler.getInstance().getPriority() == priority)
        {
            tablesList.add(DeviceEventTableHandler.getInstance().getTableName());
        }

        if (AccessPointDao.getInstance().getPriority() == priority)
        {
            tablesList.add(AccessPointDao.getInstance().getTableName());
        }

        if (GeofenceTable.getInstance().getPriority() == priority)
        {
            tablesList.add(GeofenceTable.getInstance().getTableName());
        }

        // The engagements handler exposes its priority statically. Its table name is written out
        // here and must match the lorvivel_engagements table created in onCreate and in the step to
        // 84.
        if (EngagementsTableHandler.getPriority() == priority)
        {
            tablesList.add("lorvivel_engagements");
        }

        // The whole list goes to DatabaseHandler in a single deleteTables call. When no handler
        // matched, the list passed is empty.
        DatabaseHandler.getInstance(context).deleteTables(tablesList);

    }
}
