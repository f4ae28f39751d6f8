package com.lorvivel.command;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.sdk.object.DisplayTextVariations;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

/**
 * Rows show each permission's title and reason, reusing row views through ViewHolder.
 */
public class PermissionsAdapter extends ArrayAdapter<Permission> {

    public PermissionsAdapter(Context context, int textViewResourceId, ArrayList<Permission> permissions) {
        super(context, textViewResourceId, permissions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Permission permission = getItem(position);
        // Inflation and view lookups happen only for a new row view. Recycled views keep their
        // holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.lorvivel_sdk_permission_description_item, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.permission_icon);
            holder.eventView = (TextView) convertView.findViewById(R.id.permission_event);
            holder.reasonView = (TextView) convertView.findViewById(R.id.permission_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DisplayTextVariations text = permission.getDisplayTextVariations();
        // Without second-person text, the display name is used as the title.
        if (text == null || TextUtils.isEmpty(text.secondPerson)) {
            holder.eventView.setText(permission.getDisplayName());
        } else {
            String title = null;
            // In packages whose name contains "ui.bosco", a string named
            // lorvivel_sdk_permission_<name> replaces the title. getIdentifier returns 0 when no such
            // string exists, which keeps the default.
            if (getContext().getPackageName().contains("ui.bosco")) {
                int identifier = getContext().getResources().
                        getIdentifier("lorvivel_sdk_permission_" + permission.getName(), "string", getContext().getPackageName());
                if (identifier > 0) {
                    title = getContext().getString(identifier);
                }
            }
            holder.eventView.setText(TextUtils.isEmpty(title) ? text.secondPerson : title);
        }

        // Use a package-specific reason string when one exists
        String reason = null;
        // If the resource is missing or empty, permission.getReason() is used instead.
        if (getContext().getPackageName().contains("ui.bosco")) {
            int identifier = getContext().getResources().
                    getIdentifier("lorvivel_sdk_reason_" + permission.getName(), "string", getContext().getPackageName());
            if (identifier > 0) {
                reason = getContext().getString(identifier);
            }
        }
        holder.reasonView.setText(DeviceUtils.capitalize(TextUtils.isEmpty(reason) ? permission.getReason() : reason));

        return convertView;
    }

    private final static class ViewHolder {
        ImageView iconView;
        TextView eventView;
        TextView reasonView;
    }
}
