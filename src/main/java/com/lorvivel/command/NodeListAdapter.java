/*
 * Base list adapter for picker rows of any item type. It inflates one shared row layout and caches
 * its child views in a ViewHolder stored as the view's tag. That holder is reused when a row is
 * recycled. Position 0 is always drawn as a header, with its content views hidden. Every later
 * position shows the content views and is filled in by the subclass through bindItem, using
 * getItemTitle and setLabelText as helpers.
 */
package com.lorvivel.command;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public abstract class NodeListAdapter<T> extends ArrayAdapter<T> {

    protected abstract String getItemTitle(int position);

    /**
     * Called by getView only for positions above 0, after the content views have been made
     * visible.
     */
    protected abstract void bindItem(NodeListAdapter.ViewHolder holder, int position);

    public NodeListAdapter(Context context, int resource, ArrayList<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh view is inflated and searched. Storing the holder as its tag lets a
        // recycled view skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lorvivel_sdk_picker_list_item, parent, false);

            holder.header = convertView.findViewById(R.id.header);

            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.textLabel = (TextView) convertView.findViewById(R.id.text_label);
            holder.image = (CircleImageView) convertView.findViewById(R.id.image);
            holder.imageContext = (ImageView) convertView.findViewById(R.id.image_context);
            holder.addButton = (Button) convertView.findViewById(R.id.add);
            holder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first row only shows the header
        if (position == 0) {
            // Visibility is reset on every call because a recycled view may come from either a
            // header row or a content row.
            setItemVisibility(holder, false);
        } else {
            setItemVisibility(holder, true);
            bindItem(holder, position);
        }
        return convertView;
    }

    private void setItemVisibility(ViewHolder holder, boolean isVisible) {
        int visibility = (isVisible ? View.VISIBLE : View.GONE);
        // The header is the inverse of the content views. At position 0 the header is visible and
        // the rest are GONE, and the reverse holds otherwise. addButton is not changed here.
        int visibilityHeader = (!isVisible ? View.VISIBLE : View.GONE);

        holder.text.setVisibility(visibility);
        holder.textLabel.setVisibility(visibility);
        holder.image.setVisibility(visibility);
        holder.imageContext.setVisibility(visibility);
        holder.divider.setVisibility(visibility);

        holder.header.setVisibility(visibilityHeader);
    }

    protected void setLabelText(ViewHolder holder, String text) {
        holder.textLabel.setText(text);
        // Null or empty text hides the label so it takes no space in the row.
        holder.textLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    static protected final class ViewHolder {
        public TextView textLabel;
        public TextView text;
        public CircleImageView image;
        public ImageView imageContext;
        public Button addButton;
        public View header;
        public View divider;
    }
}
