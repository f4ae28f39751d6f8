/*
 * A message view that lists Permission items through PermissionsAdapter and passes a tap on the
 * approve area to the inherited actionListener. inflateLayout attaches the permissions layout
 * under this view, and initViews then finds the list and the approve area in it. The permissions
 * list starts empty and is handed to the adapter.
 */
package com.lorvivel.dashboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lorvivel.dashboard.view.widget.LorvivelMessageSpitter;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.command.PermissionsAdapter;

import java.util.ArrayList;

public class PermissionsMessageSpitter extends LorvivelMessageSpitter {

    private PermissionsAdapter permissionAdapter;

    private ArrayList<Permission> permissions;

    private View approveLayout;

    public PermissionsMessageSpitter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PermissionsMessageSpitter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates under LorvivelTheme so the layout is styled the same whatever the host app's theme
        // is.
        ContextThemeWrapper parentContext = new ContextThemeWrapper(getContext(), R.style.LorvivelTheme);
        LayoutInflater customInflater = inflater.cloneInContext(parentContext);
        // Passing this as the root attaches the inflated views under this view, so initViews can
        // find them with findViewById.
        customInflater.inflate(R.layout.lorvivel_sdk_permissions_fragment, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        approveLayout = findViewById(R.id.approve_layout);

        ListView permissionsList = (ListView) findViewById(R.id.permissions_list);
        permissions = new ArrayList<Permission>();
        permissionAdapter = new PermissionsAdapter(getContext(), R.layout.lorvivel_sdk_permission_description_item, permissions);
        permissionsList.setAdapter(permissionAdapter);

        // The approve area is disabled before the callback runs, so a second tap cannot fire it
        // again. Nothing here enables it again. With no listener set, the tap is ignored and the
        // area stays enabled.
        approveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    approveLayout.setEnabled(false);
                    actionListener.onClick(view);
                }
            }
        });
    }
}
