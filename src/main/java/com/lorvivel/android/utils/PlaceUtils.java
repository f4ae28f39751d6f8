/*
 * Place helpers for distance in meters, turning a geotag into a location node, and creating a
 * labelled place node on the server. resolvePlaceNode blocks the calling thread until the
 * PlacesUtil address lookup calls back or ten seconds pass, coordinating through a lock on the
 * shared PlaceInfo and a one-element done flag. addPlace returns at once and reports through its
 * callback from a worker thread.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.GeoTag;
import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.resources.place.AddPlaceCallback;
import com.lorvivel.resources.place.PlaceNode;
import com.lorvivel.command.CoreManager;

import java.util.ArrayList;

public final class PlaceUtils {

    public static float distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        // Only the first slot of the result array, the distance in meters, is requested and read.
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }

    public static Node2 resolvePlaceNode(Context context, GeoTag geoTag) {
        final PlaceInfo place = new PlaceInfo();
        // NaN means "no coordinates yet". It stays NaN if the lookup fails or times out, and in
        // that case null is returned.
        place.latitude = Double.NaN;
        // A one-element array lets the anonymous callback set the flag. It is written and read
        // under the place lock, so a callback that fires before the wait starts is not missed.
        final boolean[] done = new boolean[1];
        // Without an address, the geotag's own coordinates and title are used directly and no
        // lookup is made.
        if (TextUtils.isEmpty(geoTag.address)) {
            place.latitude = geoTag.latitude;
            place.longitude = geoTag.longitude;
            place.formattedAddress = geoTag.title;
            synchronized (place) {
                done[0] = true;
                place.notifyAll();
            }
        } else {
            PlacesUtil.getInstance(context).requestPlace(geoTag.address, new PlacesUtil.PlaceCallback() {
                @Override
                public void onPlaceReceived(PlaceInfo result) {
                    // A null result leaves latitude NaN, but done is still signalled so the
                    // waiting thread wakes at once.
                    if (result != null) {
                        place.latitude = result.latitude;
                        place.longitude = result.longitude;
                        place.googleId = result.googleId;
                        place.name = result.name;
                        place.formattedAddress = result.formattedAddress;
                    }
                    synchronized (place) {
                        done[0] = true;
                        place.notifyAll();
                    }
                }
            });
        }

        // Wait up to 10 seconds for the place lookup to complete.
        synchronized (place) {
            try {
                // Checking done first covers a callback that has already run. wait releases the
                // lock so the callback can enter, and an interrupt ends the wait early with the
                // result unchanged.
                if (!done[0]) {
                    place.wait(10000L);
                }
            } catch (InterruptedException ignored) {
            }
        }
        Node2 placeNode = null;
        // For example, a geotag with an empty address and latitude 40.0 always yields a node,
        // while an address lookup that answers after more than 10 s yields null.
        if (!Double.isNaN(place.latitude) && place != null) {
            placeNode = NetworkUtils.buildNodeFromPlace(place, false);
        }
        return placeNode;
    }

    public static void addPlace(Context context, Label label, double lat, double lng, String address, String title, AddPlaceCallback callback) {
        injectPlace(context, lat, lng, address, title, label, callback);
    }

    private static void injectPlace(final Context context, double lat, double lng, String address, String title, final Label label, final AddPlaceCallback callback) {
        // Builds the node with the title as custom name, so its name is the title, or the address
        // if the title is empty, and it carries the single label from the start.
        PlaceInfo place = new PlaceInfo();
        place.latitude = lat;
        place.longitude = lng;
        place.customName = title;
        place.formattedAddress = address;
        final Node2 node = NetworkUtils.buildNodeFromPlace(place, true);
        final ArrayList<Label> nodeLabels = new ArrayList<Label>();
        nodeLabels.add(label);
        node.labels = nodeLabels;
        // The network work runs on a new thread, and the callback is called on that thread, not
        // the caller's. onSuccess depends only on createNode returning a node; the boolean from
        // attachLabel does not affect it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CoreManager mgr = CoreManager.getInstance();
                Node2 created = mgr.createNode(context, node, "inject_by_developer");
                if (created != null) {
                    NodeLabelHelper.attachLabel(context, created, label);
                    // The label list is set again on the created node before it is saved locally,
                    // so the stored copy lists the label whatever createNode returned.
                    created.labels = nodeLabels;
                    NodeTable.getInstance(context).saveNodeIfAbsent(created, context);
                    // PlaceNode receives the created node's address, lorvivelId and createdAt.
                    callback.onSuccess(new PlaceNode(created.address, created.lorvivelId, created.createdAt));
                } else {
                    callback.onFailure();
                }
            }
        }).start();
    }

}
