/*
 * Connects the app to a single Ratatouille event-detection engine. Update methods turn platform
 * readings (activity, location, charger, Wi-Fi scans, connected router, steps, Bluetooth,
 * satellites) into channel data and push them into the engine. The engine answers through the
 * callback object, which can ask for nodes, a fresh location or persistence, and reports events. A
 * reported event goes through notifyEvent, then onRatatouilleEvent and onEventReceived. That path
 * stores the event, queues it for the server, broadcasts it and its matching child events, and
 * schedules a sync. A static singleton holds the context, logger and engine, and shutdown clears
 * all of them.
 */
package com.lorvivel.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.AuthorizedAppStore;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.android.database.EventsLogTable;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.database.RatatouilleLoggingTable;
import com.lorvivel.android.object.EventRecord;
import com.lorvivel.android.object.EventRecord2;
import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.LocationFix;
import com.lorvivel.android.object.NameList;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.service.location.LocationUpdatesIntentService;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.ratatouille.Node;
import com.lorvivel.ratatouille.Ratatouille;
import com.lorvivel.ratatouille.RatatouilleClientCallback;
import com.lorvivel.ratatouille.RatatouilleConfig;
import com.lorvivel.ratatouille.RatatouilleEvent;
import com.lorvivel.ratatouille.RatatouillePersistence;
import com.lorvivel.ratatouille.RatatouilleResult;
import com.lorvivel.ratatouille.channels.ActivityRecognitionChannelData;
import com.lorvivel.ratatouille.channels.ActivityRecognitionData;
import com.lorvivel.ratatouille.channels.BluetoothChannelData;
import com.lorvivel.ratatouille.channels.ChargerChannelData;
import com.lorvivel.ratatouille.channels.LocationChannelData;
import com.lorvivel.ratatouille.channels.MobileStepsChannelData;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;
import com.lorvivel.ratatouille.channels.RouterChannelData;
import com.lorvivel.ratatouille.channels.SatellitesChannelData;
import com.lorvivel.ratatouille.channels.VisibleAccessPointsChannelData;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.util.Utils;
import com.lorvivel.command.ActivityItem;
import com.lorvivel.command.DetectedEvent;
import com.lorvivel.command.PostEventCommand2;
import com.lorvivel.command.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained only through getInstance. After shutdown the fields this object uses are null, so
 * callers must fetch a fresh instance rather than keep an old reference.
 */
public class Tracker {

    /**
     * A static field that holds the Context passed to the first getInstance call until shutdown
     * clears it, which is why the static-field leak warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static Tracker instance;
    private Context context;
    private Logger logger;
    private Ratatouille ratatouille;
    
    /**
     * Guards the read, check and add of scheduled sync timestamps in triggerSync, so two events
     * processed at once cannot both schedule a follow-up sync.
     */
    static Object lock = new Object();

    /**
     * A field initializer, so it is assigned before the constructor body hands it to the
     * Ratatouille constructor. The engine calls back into these methods, and they read the outer
     * context field.
     */
    private final RatatouilleClientCallback callback = new RatatouilleClientCallback() {
        @Override
        public void logMessage(String message) {
            logNative("log [" + message + "]");
        }

        @Override
        public void notifyStateChanged(RatatouilleResult ratatouilleResult) {
            logNative("notifyStateChanged() called with: ratatouilleResult = [" + ratatouilleResult + "]");
            logEntry("CPP Ratatouille State", ratatouilleResult.toString());
        }

        @Override
        public void requestChannels(String[] channels) {
            logNative("requestChannels() called with: channels = [" + Arrays.toString(channels) + "]");

            if (channels != null) {
                for (String channel : channels) {
                    if (channel.equals(RatatouilleChannelName.Router.name())) {
                    }
                }
            }
        }

        @Override
        public void notifyEvent(RatatouilleEvent ratatouilleEvent) {
            logNative("notifyEvent() called with: ratatouilleEvent = [" + ratatouilleEvent + "]");

            // An event whose code has no local definition is dropped here, before a DetectedEvent
            // is built, so nothing is stored, sent or broadcast for it.
            EventDefinition eventDefinition = EventDefinitionTable.getInstance().getEventDefinitionById(context, ratatouilleEvent.getEventCode());
            if (eventDefinition == null) {
                logNative("notifyEvent() no EventDefinitionFound for " + ratatouilleEvent.getEventCode());
                return;
            }

            DetectedEvent event = new DetectedEvent();
            event.setConfidence(ratatouilleEvent.getConfidence());
            event.setEventCode(ratatouilleEvent.getEventCode());
            event.setName(ratatouilleEvent.getName());
            event.setTimestamp(ratatouilleEvent.getTimestamp());
            // Only a metadata entry that resolves to a node in the local cache sets the node id.
            // Otherwise the event carries no node id.
            Node targetNode = findNodeInMetadata(ratatouilleEvent.getMetadata());
            if (targetNode != null) {
                event.setNodeId(targetNode.getNodeId());
            }

            // eventName is built only for the logEntry call below. With a resolved node, every
            // key's text is replaced by the node description. For example, metadata {nodeId: n1}
            // with node label Kitchen and name TV gives "Name {nodeId: Kitchen [TV] nodeId: n1}".
            String eventName = eventDefinition.getName();
            if (ratatouilleEvent.getMetadata() != null) {

                // The puts in the first loop are all overwritten by the second loop, so the map
                // passed to setMetadata holds the converted values.
                Map<String, Object> metadata = new HashMap<>();

                int i = 0;
                eventName += " {";
                for (Map.Entry<String, Object> entry : ratatouilleEvent.getMetadata().entrySet()) {
                    metadata.put(entry.getKey(), entry.getValue());

                    if (i > 0) {
                        eventName += ", ";
                    }
                    eventName += entry.getKey() + ": ";
                    if (targetNode != null && targetNode.getNodeId() != null) {
                        if (targetNode.getLabel() != null) {
                            eventName += targetNode.getLabel();
                        }
                        if (targetNode.getName() != null) {
                            eventName += " [" + targetNode.getName() + "]";
                        }
                        eventName += " nodeId: " + targetNode.getNodeId();
                    } else {
                        eventName += entry.getValue();
                    }

                    i++;
                }
                eventName += "}";

                // "true"/"false" strings become booleans
                for (Map.Entry<String, Object> entry : ratatouilleEvent.getMetadata().entrySet()) {
                    // The comparison is exact and case-sensitive, so "TRUE" or "False" stay as
                    // strings, and non-string values are copied unchanged.
                    if ("true".equals(entry.getValue())) {
                        metadata.put(entry.getKey(), true);
                    } else if ("false".equals(entry.getValue())) {
                        metadata.put(entry.getKey(), false);
                    } else {
                        metadata.put(entry.getKey(), entry.getValue());
                    }
                }
                event.setMetadata(metadata);
            }
            logEntry("CPP Ratatouille Event", eventName);

                // Passes false as isRemote. That value later reaches sendEventToServer as its
                // isAccurate argument, while onRatatouilleEvent always marks the event for the
                // server.
                onRatatouilleEvent(event, false);
        }

        // Walks the entries in map order and returns the first one that resolves to a cached node.
        // A "nodeId" key is matched by its value's toString, and "to" or "from" keys by the nodeId
        // inside a JSON object. Returns null when nothing matches.
        private Node findNodeInMetadata(Map<String, Object> metadata) {
            if (metadata != null) {
                for (Map.Entry<String, Object> entry : metadata.entrySet()) {

                    if (entry.getKey().equals("nodeId")) {
                        Node node = findNodeById(entry.getValue().toString());
                        if (node != null) {
                            return node;
                        }
                    } else if (entry.getKey().equals("to") || entry.getKey().equals("from")) {
                        // Values under "to" or "from" are expected to be JSONObject instances, and
                        // any other type makes this cast throw.
                        JSONObject nodeJobj = (JSONObject) entry.getValue();
                        // The null fallback makes a JSON object without a nodeId skip the lookup
                        // instead of searching for an empty id.
                        String targetNodeId = nodeJobj.optString("nodeId", null);
                        if (targetNodeId != null) {
                            Node node = findNodeById(targetNodeId);
                            if (node != null) {
                                return node;
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Nullable
        private Node findNodeById(String targetNodeId) {
            // Rebuilds the whole node array through getNodes on each lookup, then scans it
            // linearly. getNodes returns null rather than an empty array when the cache is empty.
            Node[] nodes = getNodes();
            if (nodes != null) {
                for (Node node : nodes) {
                    if (node.getNodeId().equals(targetNodeId)) {
                        return node;
                    }
                }
            }
            return null;
        }

        @Override
        public Node[] getNodes() {
            logNative("getNodes() called");
            Node[] nodesArray = null;
            //noinspection ConstantConditions
            List<Node2> nodes = NodeTable.getInstance(context).getCachedNodes();
            // An empty or missing cache yields null, not a zero-length array, so callers must
            // check for null.
            if (nodes != null && nodes.size() != 0) {
                nodesArray = new Node[nodes.size()];
                int i = 0;
                for (Node2 node : nodes) {
                    Node node1 = new Node();
                    node1.setName(node.getName());
                    node1.setDeviceName(node.netbiosName);
                    node1.setNodeType(node.getNodeType());
                    node1.setMacAddress(node.getMac());
                    node1.setIpAddress(node.getIp());
                    node1.setNodeId(node.getLorvivelId());
                    node1.setLabel(node.getPrimaryLabelValue());
                    node1.setLongitude(node.getLongitude());
                    node1.setLatitude(node.getLatitude());
                    nodesArray[i++] = node1;
                }
            }
            return nodesArray;
        }

        @Override
        public void persist(RatatouillePersistence ratatouillePersistence) {
            // The engine hands over its state snapshot to be stored. The constructor reads the
            // newest stored snapshot back through getPersistence, so engine state carries over to
            // the next Tracker.
            logNative("persist() called with: ratatouillePersistence = [" + ratatouillePersistence.toJson() + "]");
            RatatouilleLoggingTable.getInstance().addEntry(context, ratatouillePersistence);
        }

        @Override
        public void requestGetExactLocation() {
            // Throttles fresh location requests. A cached fix under one minute old is reused. A
            // fix 10 minutes old, with the last forced request 3 minutes ago, is still reused. The
            // same fix with the last request 6 minutes ago starts a new high-accuracy request.
            // With no cached fix at all, a request is always made.
            long currentTime = System.currentTimeMillis();
            long lastForcedLocationUpdateRequest = Preferences.getInstance(context).getLastLocationRequestTime();
            Logger.write(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT,
                    "Tracker", "requestGetExactLocation()", "Get Latest location restart request :"+lastForcedLocationUpdateRequest);
            LocationFix latestLocation = LocationUpdatesIntentService.getLastLocationFix(context);
            if (latestLocation != null) {
                if (currentTime - latestLocation.getTime() < DateUtils.MINUTE_IN_MILLIS || currentTime - lastForcedLocationUpdateRequest < 5 * DateUtils.MINUTE_IN_MILLIS) {
                    // The reused fix is fed straight back into the Location channel, so the engine
                    // receives it like any other location update.
                    Tracker.getInstance(context).updateLocationChannelData(latestLocation.toLocation());
                    return;
                }
            }
            // The request time is stored before asking for the update, so calls within the next
            // five minutes reuse the cached fix instead of asking again.
            Preferences.getInstance(context).setLastLocationRequestTime(currentTime);
            LocationHelper.getInstance().requestLocationUpdate(context, BasePriority.PriorityLevel.PRIORITY_HIGH_ACCURACY);
        }

        private void logEntry(String tag, String message) {
            // no-op
        }
    };

    /**
     * Builds the engine last, after the logger, config and persisted state are ready. The config
     * is null when the asset cannot be read or parsed, and that null is passed to the engine as
     * is.
     */
    private Tracker(Context context) {
        this.context = context;
        logger = Logger.getInstance(context);
        RatatouilleConfig config = loadConfig(context);
        RatatouillePersistence persistence = getPersistence(context);
        ratatouille = new Ratatouille(callback, config, persistence);
        Logger.write(this.context.getApplicationContext(),
                Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT,
                "Tracker", "Tracker()", "Tracker created");
    }

    private RatatouillePersistence getPersistence(Context context) {
        return RatatouilleLoggingTable.getInstance().getLatestPersistence(context);
    }

    private RatatouilleConfig loadConfig(Context context) {
        // Returns null when readJsonAsset fails; otherwise the parsed asset is wrapped in a
        // RatatouilleConfig.
        JSONObject json = readJsonAsset(context, "rat_config.json");
        RatatouilleConfig config = null;
        if (json != null) {
            config = new RatatouilleConfig(json);
        }
        return config;
    }

    /**
     * Lines are joined without separators, which keeps valid JSON intact because line breaks are
     * insignificant between tokens. Any exception, such as a missing asset or malformed JSON, is
     * printed and turned into a null return. The finally block closes the reader on both paths.
     */
    private JSONObject readJsonAsset(Context context, String jsonAssetPath) {
        BufferedReader bufferedReader = null;
        try {
            InputStream is = context.getAssets().open(jsonAssetPath);
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            return new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * @param lastUserActivity the latest detected activities
     */
    @SuppressWarnings("unused")
    public void updateActivityChannelData(ArrayList<ActivityItem> lastUserActivity) {
        // Each ActivityItem becomes one top-level entry, in list order, and the whole list
        // replaces the ActivityRecognition channel in a single update.
        logNative("updateActivityChannelData() called with: activity = [" + lastUserActivity.size() + " activities]");

        ArrayList<ActivityRecognitionData> activity = new ArrayList<>();
        for (int i = 0; i < lastUserActivity.size() ; i++) {
            activity.add(buildActivityData(lastUserActivity.get(i)));
        }
        ActivityRecognitionChannelData activityRecognitionChannelData = new ActivityRecognitionChannelData(activity);
        ratatouille.updateChannelData(RatatouilleChannelName.ActivityRecognition, activityRecognitionChannelData, null);
    }

    /**
     * @param activityItem the activity to convert
     * @return the activity sent to the rat, with its overlapping activities as children
     */
    private ActivityRecognitionData buildActivityData(ActivityItem activityItem) {
        ArrayList<ActivityRecognitionData> overlappingActivities = null;
        if (activityItem.getSubActivityList() != null && activityItem.getSubActivityList().size() > 0) {
            overlappingActivities = new ArrayList<>();
            for (ActivityItem next : activityItem.getSubActivityList()) {
                // Sub-activities take the parent's start time rather than their own, and they get
                // no children, so nesting is at most one level deep.
                ActivityRecognitionData data = new ActivityRecognitionData(next.activityType, next.getConfidence(), activityItem.getStartTime(), null);
                overlappingActivities.add(data);
            }
        }
        return new ActivityRecognitionData(activityItem.activityType, activityItem.getConfidence(), activityItem.getStartTime(), overlappingActivities);
    }

    /**
     * @param location The last known location
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void updateLocationChannelData(Location location) {
        logNative("updateLocationChannelData() called with: location = [" + location + "]");
        // The fix time is cut from milliseconds to whole seconds by integer division, so 1,500,999
        // ms becomes 1500 s.
        LocationChannelData locationChannelData = new LocationChannelData(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime() / 1000);
        ratatouille.updateChannelData(RatatouilleChannelName.Location, locationChannelData, null);
    }

    /**
     * @param charging whether the device is currently charging
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void updateChargerChannelData(boolean charging) {
        logNative("updateChargerChannelData() called with: charging = [" + charging + "]");
        // Only the charging flag varies; the other two constructor arguments are always 0 here.
        ChargerChannelData chargerChannelData = new ChargerChannelData(charging, 0, 0);
        ratatouille.updateChannelData(RatatouilleChannelName.Charger, chargerChannelData, null);
    }

    /**
     * @param scanResults The last scan results
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void updateVisibleAccessPointsChannelData(List<ScanResult> scanResults) {
        logNative("updateVisibleAccessPointsChannelData() called with: scanResults = [" + scanResults + "]");
        ArrayList<RouterChannelData> routerChannelDataList = new ArrayList<>();

        // A null scan list still sends an update with an empty list, so the engine is told that no
        // access points are visible.
        if (scanResults != null) {
            // One timestamp in seconds is shared by every router entry in this batch. The batch
            // timestamp below is read separately and can be a second later.
            long currentTs = (System.currentTimeMillis() / 1000);
            String connectedRouterBSSID = DeviceUtils.getConnectedBssid(context);

            for (ScanResult sr : scanResults) {
                String available_bssid = DeviceUtils.normalize(sr.BSSID);
                String ssid = DeviceUtils.normalize(sr.SSID);
                // Connected only when both BSSIDs are non-null and equal. The scan BSSID is
                // normalized, and the connected BSSID is fetched once per call from DeviceUtils.
                boolean isConnected = (available_bssid != null && connectedRouterBSSID != null) && available_bssid.equals(connectedRouterBSSID);
                RouterChannelData routerChannelData = new RouterChannelData(available_bssid, ssid, isConnected, sr.level, currentTs);
                routerChannelDataList.add(routerChannelData);
            }
        }
        VisibleAccessPointsChannelData visibleAccessPointsChannelData = new VisibleAccessPointsChannelData(routerChannelDataList, System.currentTimeMillis() / 1000);
        ratatouille.updateChannelData(RatatouilleChannelName.VisibleAccessPoints, visibleAccessPointsChannelData, null);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void updateRouterChannelData(WifiInfo wifiInfo) {
        // Unlike the scan method, a null WifiInfo drops the update entirely instead of sending an
        // empty record.
        if (wifiInfo == null) {
            return;
        }

        // The connected flag is worked out by comparing against the BSSID from DeviceUtils, not
        // assumed from the WifiInfo.
        String connectedRouterBSSID = DeviceUtils.getConnectedBssid(context);
        String available_bssid = DeviceUtils.normalize(wifiInfo.getBSSID());
        String ssid = DeviceUtils.normalize(wifiInfo.getSSID());
        boolean isConnected = (available_bssid != null && connectedRouterBSSID != null) && available_bssid.equals(connectedRouterBSSID);
        RouterChannelData routerChannelData = new RouterChannelData(available_bssid, ssid, isConnected, wifiInfo.getRssi(), System.currentTimeMillis() / 1000);
        Logger.write(context.getApplicationContext(),
                Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT,
                "Tracker", "updateRouterChannelData()", routerChannelData.toJson().toString());
        ratatouille.updateChannelData(RatatouilleChannelName.Router, routerChannelData, null);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void updateMobileStepsChannelData(long earliestTimestamp, long latestTimestamp, int numberSteps) {
        // Both ends of the step window are converted from milliseconds to seconds, and the current
        // time in seconds is added as the fourth argument.
        MobileStepsChannelData mobileStepsChannelData = new MobileStepsChannelData(earliestTimestamp / 1000, latestTimestamp / 1000,
                numberSteps, System.currentTimeMillis() / 1000);
        ratatouille.updateChannelData(RatatouilleChannelName.MobileSteps, mobileStepsChannelData, null);
    }

    /**
     * Unlike the millisecond-based methods, the timestamp is expected already in seconds and is
     * passed on unchanged.
     */
    public void updateBluetoothChannelData(boolean isBluetoothEmbedded, long timeStampInSeconds, String deviceName) {
        BluetoothChannelData btChannelData = new BluetoothChannelData(isBluetoothEmbedded, timeStampInSeconds, deviceName);
        ratatouille.updateChannelData(RatatouilleChannelName.Bluetooth, btChannelData, null);
    }

    public void updateSatellitesChannelData(long timeStampInSeconds, int numberOfSatellites) {
        // The constructor takes the satellite count first and the timestamp second, the reverse of
        // this method's parameters.
        SatellitesChannelData gnssChannelData = new SatellitesChannelData(numberOfSatellites, timeStampInSeconds);
        ratatouille.updateChannelData(RatatouilleChannelName.Satellites, gnssChannelData, null);
    }

    private void logNative(@SuppressWarnings("SameParameterValue") String message) {
        // Logs at ASSERT level under the native category and reads the context field, so it can
        // only be used before shutdown.
        Logger.write(context.getApplicationContext(), Logger.Level.ASSERT, Logger.Category.RATATOUILLE_NATIVE, Logger.Type.RAT, null, null, message);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public String getVersion() {
        // Returns "UNKNOWN" once shutdown has nulled the engine.
        return ratatouille != null ? ratatouille.getVersion() : "UNKNOWN";
    }


    /**
     * Synchronized on the class, so only one instance is created. The context from the first call
     * is kept, and later arguments are ignored until shutdown clears the instance, after which a
     * new Tracker and engine are built.
     */
    public synchronized static Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker(context);
        }
        return instance;
    }

    /**
     * Every non-null event is marked for the server (isSentToServer true), which sends it and
     * triggers a sync. A null event only logs a placeholder record named "NullableEvent", stamped
     * with the current time in both time fields.
     */
    public void onRatatouilleEvent(DetectedEvent event, boolean isRemote) {
        if (event != null) {
            logger.log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT,
                    "Tracker", "onUpdateOnEvent()", event.getDescription());
            onEventReceived(event, true, isRemote);

            EventDefinition eventDefinition = EventDefinitionTable.getInstance().getEventDefinitionById(context, event.getEventCode());
            // Records the definition name, the detection timestamp and the logging time; the last
            // two arguments are always zero here.
            EventsLogTable.getInstance().logEvent(context, new EventRecord(eventDefinition.mName, event.getTimestamp(), System.currentTimeMillis(), 0L, 0));

            AnalyticsTracker.getInstance().trackEvent(context, "Api Calls", "Ratatouille Event Detection", event.getDescription());
        } else {
            logger.log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT,
                    "Tracker", "onUpdateOnEvent()", "event = null");
            EventsLogTable.getInstance().logEvent(context,new EventRecord("NullableEvent", System.currentTimeMillis(),System.currentTimeMillis(),0L,0));

        }
    }

    @SuppressWarnings("WeakerAccess")
    public void onEventReceived(DetectedEvent event, boolean isSentToServer, boolean isEventRemote) {
        try {
            logger.log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT,
                    "Tracker", "onEventReceived()","Detected locally: "+isSentToServer);
            EventRecord2 rde = new EventRecord2(context, event);
            com.lorvivel.android.database.RatatouilleEventTable.getInstance().insertEvent(context, rde);
            dispatchEvent(context, rde, isSentToServer, logger, isEventRemote);

            if (isSentToServer) {
                triggerSync(Consts.SyncSource.EventDetectedLocally);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void triggerSync(Consts.SyncSource syncSource) {
        // force is always true, and an immediate sync attempt runs on every call before the
        // scheduling check below.
        boolean force = true;
        DataSyncUtils.syncWithServerIfNecessary(context, true, force, syncSource);
        // A stored timestamp ts blocks scheduling when ts > now + SYNC_INTERVAL − 5 minutes, which
        // holds when an earlier call made in the last five minutes added it. For example, a call
        // at T stores T+I. A call at T+3min sees T+I > T+I−2min and returns, while a call at
        // T+6min schedules again.
        synchronized (lock) {
            long now = System.currentTimeMillis();
            for (Long ts : Preferences.getInstance(context).getSyncTimestamps()){
                if (Consts.SYNC_INTERVAL + now - (5 * DateUtils.MINUTE_IN_MILLIS) < ts){
                    // a sync is already scheduled about one interval from now
                    return;
                }
            }
            Preferences.getInstance(context).addSyncTimestamp(now + Consts.SYNC_INTERVAL);
            DataSyncUtils.scheduleSingleDataSync(context, Consts.SYNC_INTERVAL, Consts.SyncSource.SyncDataAfterEvent);
        }
    }

    /**
     * Stops the engine and clears the singleton, so the next getInstance builds a fresh Tracker.
     * The callback of this instance also loses its context.
     */
    public void shutdown(){
        context = null;
        logger = null;
        if (ratatouille != null) {
            ratatouille.shutdown();
            ratatouille = null;
        }
        if (instance != null){
            instance = null;
        }
    }

    /**
     * isGlobal only decides whether the server is notified; broadcasts happen either way. The
     * source name is "CPP" and the source version is the engine version of the current singleton.
     */
    private static void dispatchEvent(Context context, EventRecord2 record, boolean isGlobal, Logger log, boolean isEventRemote) {
        if (isGlobal) {
            log.log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT,
                    "Tracker", "notifyEvent()", "Notifying server");
            sendEventToServer(context, log, record, isEventRemote, "CPP", getInstance(context).getVersion());
        }

        ArrayList<EventRecord2> events = findMatchingEvents(context, record);
        // Each broadcast has its own try, so one failing record does not stop the rest.
        for (EventRecord2 rec: events) {
            try {
                broadcastEvent(context, rec, rec.eventDefinition, isGlobal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings({"WeakerAccess", "Convert2streamapi"})
    private static ArrayList<EventRecord2> findMatchingEvents(Context context, EventRecord2 record) {
        EventDefinition eventDefinition = record.eventDefinition;
        ArrayList<EventDefinition> childEvents = EventDefinitionTable.getInstance().getChildEventDefinitions(context, eventDefinition.mLorvivelId);

        ArrayList<EventRecord2> allEvents = new ArrayList<>();
        allEvents.add(record);

        for (Iterator<EventDefinition> iterator = childEvents.iterator(); iterator.hasNext(); ) {
            EventDefinition childEvent = iterator.next();
            if (matchesDefinition(context, childEvent, record)) {
                allEvents.add(createDerivedEvent(context, record, childEvent));
            }
        }

        return allEvents;
    }

    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    private static boolean matchesDefinition(Context context, EventDefinition childEvent, EventRecord2 recordedEvent) {
        JSONObject predefinedParams = childEvent.mPredefinedParams;

        for (Iterator<String> it = predefinedParams.keys(); it.hasNext(); ) {
            String name = it.next();
            Object value = recordedEvent.metadataToJson().opt(name);
            if (value == null) {
                return false;
            }

            // Each predefined entry is read as a JSON object that may hold a "value" key, a
            // "label" key, or both.
            JSONObject requiredValue = predefinedParams.optJSONObject(name);
            // A required "value" is compared without regard to case, and the recorded value is
            // converted to String.
            if (requiredValue.has("value")) {
                if (!requiredValue.optString("value").equalsIgnoreCase(String.valueOf(value))) {
                    return false;
                }
            }

            if (requiredValue.has("label")) {
                // For a label check, the recorded value is treated as a JSON object, and its
                // nodeId selects the node whose labels are compared.
                if (!hasNodeLabel(context, ((JSONObject) value).optString("nodeId"), requiredValue.optString("label"))) {
                    return false;
                }
            }
        }

        for (EventDefinition.EventParam param : childEvent.mParams) {
            // A param whose recorded value is a plain string or number fails here, because
            // optJSONObject only returns JSON objects.
            if (recordedEvent.metadataToJson().optJSONObject(param.mName) == null) {
                return false;
            }
        }

        return true;
    }

    private static boolean hasNodeLabel(Context context, String nodeId, String value) {
        // Compares ignoring case and returns true on the first label of the node that matches.
        for (Label label : NodeTable.getInstance(context).getNodeByLorvivelId(context, nodeId).labels) {
            if (label.value.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies confidence and timestamp from the parent event, and code and name from the child
     * definition. The node id is not carried over.
     */
    private static EventRecord2 createDerivedEvent(Context context, EventRecord2 recordedEvent, EventDefinition derivedDefinition) {
        DetectedEvent event = new DetectedEvent();
        DetectedEvent e = recordedEvent.actionEventResponse;
        event.setConfidence(e.getConfidence());
        event.setTimestamp(e.getTimestamp());

        event.setEventCode(derivedDefinition.mCode);
        event.setName(derivedDefinition.mName);

        JSONObject paramsToUse = recordedEvent.metadataToJson();
        JSONObject filteredParams = new JSONObject();
        // matchesDefinition has already required each declared param, so every key copied here is
        // present in the parent's metadata.
        for (EventDefinition.EventParam param : derivedDefinition.mParams) {
            try {
                filteredParams.put(param.mName, paramsToUse.opt(param.mName));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // The filtered params go through a JSON string and EventRecord2.parseMetadata to become
        // the event's metadata.
        event.setMetadata(EventRecord2.parseMetadata(filteredParams.toString()));

        EventRecord2 record = new EventRecord2(context, event);
        // Assigned explicitly after construction, so broadcastEvent uses the child definition's
        // name for this record.
        record.eventDefinition = derivedDefinition;

        return record;
    }

    /**
     * isAccurate receives the isEventRemote flag from dispatchEvent. The event is queued with its
     * own timestamp and the current time in seconds.
     */
    private static void sendEventToServer(Context context, Logger logger, EventRecord2 resolvedEvent, boolean isAccurate, String srcSdkName, String srcSdkVersion) {
        EventDefinition eventDefinition = resolvedEvent.eventDefinition;
        DetectedEvent event = (resolvedEvent.actionEventResponse);

        JSONObject params = resolvedEvent.metadataToJson();

        PostEventCommand2.enqueue(context,
                event.getTimestamp(),
                System.currentTimeMillis() / 1000,
                eventDefinition.mName,
                params,
                isAccurate,
                srcSdkName, srcSdkVersion);
    }

    /**
     * Sends two independent kinds of broadcast. Per-app broadcasts go out only when the response
     * is a NameList of app ids. A pioneer broadcast goes to this app itself when that preference
     * is enabled.
     */
    private static void broadcastEvent(Context context, EventRecord2 rec, EventDefinition eventDefinition, boolean isAccurateEvent) {
        AuthorizedAppStore store = AuthorizedAppStore.getInstance();

        if (rec.actionEventResponse instanceof NameList) {
            ArrayList<String> uniques = ((NameList) rec.actionEventResponse).getNames();
            if (uniques != null && !uniques.isEmpty()) {
                // App ids unknown to the authorized-app store, or whose package is not installed,
                // are skipped without notice.
                for (String appId: uniques) {
                    AuthorizedAppData data = store.findByAppId(context, appId);
                    if (data != null) {
                        String packageName = data.mPackageName;
                        if (Utils.isPackageInstalled(packageName, context)) {
                            Intent intent = new Intent("com.lorvivel.android.ACTION_LORVIVEL_EVENT");
                            Bundle bundle = new Bundle();
                            // The metadata extra is added only when the event has metadata; the
                            // event name extra is always set.
                            if (rec.actionEventResponse.getMetadata() != null) {
                                bundle.putString("metadata", rec.metadataToJson().toString());
                            }
                            intent.putExtras(bundle);
                            intent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventDefinition.mName);
                            // setPackage restricts delivery to that one authorized package.
                            intent.setPackage(packageName);

                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
        }

        // Runs whether or not any per-app broadcast went out. It carries the full record JSON and
        // the locally-detected flag to this app's own package.
        if (Preferences.getInstance(context).isPioneerEnabled()) {
            Intent intent = new Intent("com.lorvivel.android.ACTION_PIONEER_RECEIVED");
            intent.putExtra("com.lorvivel.android.EXTRA_PIONEER_EVENT", rec.toJson().toString());
            intent.putExtra("com.lorvivel.android.EXTRA_PIONEER_EVENT_DETECTED_LOCALLY", isAccurateEvent);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
