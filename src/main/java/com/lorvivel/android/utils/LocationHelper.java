package com.lorvivel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.command.PlaceItem;
import com.lorvivel.command.TimelineItemFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper
{
    public static final String INTENT_PLACE_CHANGED                = "com.lorvivel.weave.ACTION_PLACE_CHANGED";
    public static final String EXTRA_OLD_PLACE                     = "com.lorvivel.weave.EXTRA_OLD_PLACE";
    public static final String EXTRA_NEW_PLACE                     = "com.lorvivel.weave.EXTRA_NEW_PLACE";
    public static final String EXTRA_IS_FIRST_PLACE_UPDATE         = "com.lorvivel.weave.EXTRA_IS_FIRST_PLACE_UPDATE";

    private static final String LOCATION_HELPER_PREFS              = "LOCATION_HELPER_PREFS";
    private static final String KEY_CURRENT_PLACE                  = "KEY_CURRENT_PLACE";


    /* Singleton */
    protected static LocationHelper  instance = null;

    public static LocationHelper getInstance() {
        if(instance == null) {
            instance = new LocationHelper();
        }

        return instance;
    }

    /**
     * Saves the provided place in shared preferences
     *
     * @param context
     * @param place
     */
    public void saveCurrentPlace(Context context, PlaceItem place) {
        SharedPreferences p = context.getSharedPreferences(LOCATION_HELPER_PREFS, Context.MODE_PRIVATE);
        p.edit().putString(KEY_CURRENT_PLACE, place.toJson().toString()).commit();
    }

    public void clearSavedPlace(Context context) {
        SharedPreferences p = context.getSharedPreferences(LOCATION_HELPER_PREFS, Context.MODE_PRIVATE);
        p.edit().clear().commit();
    }

    /**
     * Updates new location and checks/updates the saved place accordingly
     * - place is a node
     * - place is a location
     *
     * @param context
     * @param latitude
     * @param longitude
     */
    public void updateCurrentPlace(Context context, double latitude, double longitude) {
        // Read before loading: loadCurrentPlace never returns null and fabricates a default, so
        // only the stored string tells a real first update apart.
        boolean isFirstPlaceUpdate = !hasSavedPlace(context);

        PlaceItem oldPlace = loadCurrentPlace(context);
        // newPlace starts as a copy of the saved place, so fields left untouched below carry over,
        // including startTime when the place has not changed.
        PlaceItem newPlace = (PlaceItem) oldPlace.recreate(context);

        //new place is in a node
        ArrayList<Node2> closestNodes = NetworkUtils.getNodesInRadius(context, longitude, latitude, 60.0);
        boolean placeChanged = false;
        if(!closestNodes.isEmpty()) {
            Node2 newNode = closestNodes.get(0);
            Node2 savedNode = oldPlace.node;
            //if saved place was also a node
            if(savedNode != null) {
                //if nodes are not the same replace with new node
                if(!newNode.equals(savedNode)) {
                    // startTime resets only when moving between two different nodes; staying on
                    // the same node keeps the original start and just extends endTime.
                    newPlace.startTime = System.currentTimeMillis();
                    placeChanged = true;
                }
            }
            // new place is in a node, saved place wasn't in a node
            else
            {
                // Entering a node from a coordinate place counts as a change, but startTime is
                // kept from the copied place.
                placeChanged = true;
            }

            newPlace.setNode(newNode);
            newPlace.endTime = System.currentTimeMillis();
        }
        //new place is a location
        else {
            // With the default place (coordinates at Double.MAX_VALUE) the distance is whatever
            // distanceMeters yields for those values; the first-update flag still forces a broadcast.
            double distance = PlaceUtils.distanceMeters(oldPlace.latitude, oldPlace.longitude, (double) latitude, (double) longitude);
            //if moved at least 50 meters from the saved place
            if(distance >= 50.0f) {
                //set new variables for place
                newPlace.startTime = System.currentTimeMillis();
                newPlace.endTime = System.currentTimeMillis();
                PlaceInfo placeInfo = new PlaceInfo();
                placeInfo.latitude = latitude;
                placeInfo.longitude = longitude;
                newPlace.setPlace(placeInfo);
                placeChanged = true;
            }

            // Always extends the current place, whether or not it changed above.
            newPlace.endTime = System.currentTimeMillis();
        }

        //save new place
        saveCurrentPlace(context, newPlace);

        //broadcast if place has changed
        if(placeChanged || isFirstPlaceUpdate) {
            // The old place sent here may be the fabricated default when isFirstPlaceUpdate is
            // true.
            broadcastPlaceChange(context, oldPlace, newPlace, isFirstPlaceUpdate);
            // Runs after the broadcast; the base implementation does nothing, so subclasses hook
            // in here.
            onPlaceChanged(context, newPlace);
        }
    }

    private void broadcastPlaceChange(Context context, PlaceItem oldPlace, PlaceItem newPlace, boolean isFirstPlaceUpdate) {
        Intent i = new Intent(INTENT_PLACE_CHANGED);
        if(oldPlace != null) {
            i.putExtra(EXTRA_OLD_PLACE, oldPlace.toJson().toString());
        }
        if(newPlace != null) {
            i.putExtra(EXTRA_NEW_PLACE, newPlace.toJson().toString());
        }
        i.putExtra(EXTRA_IS_FIRST_PLACE_UPDATE, isFirstPlaceUpdate);
        // Limits delivery to receivers in this app's own package.
        i.setPackage(context.getPackageName());

        context.sendBroadcast(i);
    }

    public boolean hasSavedPlace(Context context) {
        SharedPreferences p = context.getSharedPreferences(LOCATION_HELPER_PREFS, Context.MODE_PRIVATE);
        String storedPlace = p.getString(KEY_CURRENT_PLACE, null);
        // An empty stored string counts as no saved place.
        return storedPlace != null && !TextUtils.isEmpty(storedPlace);
    }

    /**
     * Retrieves the latest saved place
     *
     * @param c
     * @return
     */
    public static PlaceItem loadCurrentPlace(Context c) {
        SharedPreferences p = c.getSharedPreferences(LOCATION_HELPER_PREFS, Context.MODE_PRIVATE);

        String storedPlace = p.getString(KEY_CURRENT_PLACE, null);
        PlaceItem place = null;
        if(storedPlace != null) {
            try {
                // A stored item of another timeline type would fail this cast with
                // ClassCastException, which is not caught.
                place = (PlaceItem) TimelineItemFactory.create(c, new JSONObject(storedPlace));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(place == null) {
            place = new PlaceItem();
            place.startTime = System.currentTimeMillis();
            place.endTime = System.currentTimeMillis();
            place.calculatedOnClient = true;
            PlaceInfo placeInfo = new PlaceInfo();
            placeInfo.latitude = Double.MAX_VALUE;
            placeInfo.longitude = Double.MAX_VALUE;
            place.setPlace(placeInfo);
        }

        return place;
    }

    /**
     * Asks the command service for a location update
     * with the given accuracy.
     *
     * @param c
     * @param locationLevel
     */
    public void requestLocationUpdate(Context c, BasePriority.PriorityLevel locationLevel) {
        Intent commandServiceIntent = new Intent(c, CommandService.class);

        sendLocationCommand(commandServiceIntent, c, locationLevel);
    }

    protected void sendLocationCommand(Intent i, Context c, BasePriority.PriorityLevel locationLevel) {
        // Command code 39 and the accuracy extra are what CommandService reads to pick the
        // request; both keys must match that service.
        i.putExtra("com.lorvivel.android.EXTRA_COMMAND", 39);
        i.putExtra("com.lorvivel.android.EXTRA_ACCURACY", locationLevel);
        c.startService(i);
    }

    public void onPlaceChanged(Context context, PlaceItem place) {
    }
}
