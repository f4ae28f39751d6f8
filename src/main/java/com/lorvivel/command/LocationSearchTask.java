package com.lorvivel.command;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.GeoTag;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds places for the places picker: the user's place nodes and current place that match the
 * search text, then, for a search text, addresses found by the geocoder as geo tags.
 */
public class LocationSearchTask extends AsyncTask<DataLoader, Void, ArrayList<Object>> {

    private static final int MAX_GEOCODER_RESULTS = 5;

    private DataLoader loader;

    @Override
    protected ArrayList<Object> doInBackground(DataLoader... loaders) {
        loader = loaders[0];
        String query = loader.query == null ? "" : loader.query.trim().toLowerCase();
        ArrayList<Object> items = new ArrayList<Object>();

        for (Node2 node : NodeTable.getInstance(loader.activity).getNodesByType(loader.activity, "place")) {
            if (matches(node.getName(), query)) {
                items.add(node);
            }
        }

        PlaceItem currentPlace = LocationHelper.loadCurrentPlace(loader.activity);
        if (currentPlace != null && currentPlace.node == null && currentPlace.hasValidCoordinates()
                && (matches(currentPlace.placeName, query) || matches(currentPlace.placeAddress, query))) {
            items.add(currentPlace);
        }

        if (!query.isEmpty() && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(loader.activity).getFromLocationName(loader.query, MAX_GEOCODER_RESULTS);
                if (addresses != null) {
                    for (Address address : addresses) {
                        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                        String title = !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName() : line;
                        GeoTag geoTag = new GeoTag(title, String.valueOf(System.currentTimeMillis()), "");
                        geoTag.longitude = address.getLongitude();
                        geoTag.latitude = address.getLatitude();
                        items.add(geoTag);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    private static boolean matches(String text, String query) {
        return query.isEmpty() || (text != null && text.toLowerCase().contains(query));
    }

    @Override
    protected void onPostExecute(ArrayList<Object> items) {
        if (!isCancelled() && loader.callback != null) {
            loader.callback.onItemsChanged(items);
        }
    }
}
