package com.lorvivel.command;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorvivel.android.object.GeoTag;
import com.lorvivel.android.object.Node2;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

/**
 * Rows of the places picker: stored place nodes, the current place and found addresses. A stored
 * node carries the full badge, a suggestion the grey one.
 */
public class SearchResultAdapter extends NodeListAdapter<Object> {

    public SearchResultAdapter(Context context, int resource, ArrayList<Object> objects) {
        super(context, resource, objects);
    }

    @Override
    protected String getItemTitle(int position) {
        Object item = getItem(position);
        if (item instanceof Node2) {
            return ((Node2) item).getName();
        } else if (item instanceof PlaceItem) {
            PlaceItem place = (PlaceItem) item;
            return !TextUtils.isEmpty(place.placeName) ? place.placeName : place.placeAddress;
        } else if (item instanceof GeoTag) {
            return ((GeoTag) item).title;
        }
        return null;
    }

    @Override
    protected void bindItem(NodeListAdapter.ViewHolder holder, int position) {
        Object item = getItem(position);
        holder.text.setText(getItemTitle(position));

        String label = null;
        String image = null;
        boolean stored = false;
        if (item instanceof Node2) {
            Node2 node = (Node2) item;
            label = node.getPrimaryLabelDisplayName();
            image = node.image;
            stored = node.createdAt > 0;
        } else if (item instanceof PlaceItem) {
            label = ((PlaceItem) item).placeAddress;
        } else if (item instanceof GeoTag) {
            label = ((GeoTag) item).address;
        }
        setLabelText(holder, TextUtils.isEmpty(label) ? null : label);

        if (TextUtils.isEmpty(image)) {
            holder.image.setImageResource(R.drawable.lorvivel_sdk_default_person);
        } else {
            holder.image.setImageUrl(image);
        }
        holder.imageContext.setImageResource(stored
                ? R.drawable.lorvivel_sdk_small_lorvivel_circle : R.drawable.lorvivel_sdk_small_lorvivel_circle_grey);
        holder.imageContext.setVisibility(View.VISIBLE);
    }
}
