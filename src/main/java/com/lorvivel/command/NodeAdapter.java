/*
 * Binds Node2 items into the shared picker row. Each row shows the node name as its title and the
 * primary label display name. It also shows an image from a URL or a default drawable, and a
 * status badge. NodeListAdapter.getView calls bindItem only for rows after position 0.
 */
package com.lorvivel.command;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorvivel.android.object.Node2;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class NodeAdapter extends NodeListAdapter<Node2> {
    public NodeAdapter(Context context, int resource, ArrayList<Node2> objects) {
        super(context, resource, objects);
    }

    @Override
    protected String getItemTitle(int position) {
        Node2 item = getItem(position);
        // A null item yields a null title, so the title view shows nothing.
        return item == null ? null : item.getName();
    }

    @Override
    protected void bindItem(NodeListAdapter.ViewHolder holder, int position) {
        Node2 node = getItem(position);

        holder.text.setText(getItemTitle(position));

        // An empty display name becomes null, and setLabelText then hides the label view.
        String labelText = TextUtils.isEmpty(node.getPrimaryLabelDisplayName())
                ? null : node.getPrimaryLabelDisplayName();
        setLabelText(holder, labelText);

        if (TextUtils.isEmpty(node.image)) {
            holder.image.setImageResource(R.drawable.lorvivel_sdk_default_person);
        } else {
            holder.image.setImageUrl(node.image);
        }

        // The badge is the full circle when the node has a related user, grey when it only has a
        // lorvivel id, and hidden otherwise.
        if (!TextUtils.isEmpty(node.relatedUserId)) {
            holder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle);
        } else if (!TextUtils.isEmpty(node.lorvivelId)) {
            holder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle_grey);
        } else {
            // The other branches don't set VISIBLE themselves. getView's setItemVisibility already
            // made this view visible before bindItem runs, so a recycled row that hid it shows it
            // again.
            holder.imageContext.setVisibility(View.GONE);
        }
    }
}
