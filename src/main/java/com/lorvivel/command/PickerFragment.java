/*
 * Base list picker for nodes: onViewCreated reads the default label, cookie, edit flag and app id
 * from the arguments, asks the subclass for its adapter, and shows the privacy row only when an
 * app id is present. As a PickerCallback it reacts to task results: onNodeToggled closes the
 * picker, then either opens the subclass's result intent for a newly added node or, with a
 * preselected label, calls onNodeChosen when confirmation is required, and reports onPickerResult.
 * Subclasses supply adapter, title and privacy text, and may override the result hooks, which do
 * nothing by default.
 */
package com.lorvivel.command;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.object.Label;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public abstract class PickerFragment extends Fragment implements AdapterView.OnItemClickListener, PickerCallback {

    protected ListView listView;
    protected ProgressBar loadingIndicator;
    protected int mode;
    protected int pickersCookie;
    protected NodeListAdapter adapter;
    protected Label selectedItem;
    protected boolean done = false;
    protected ProgressDialog progressDialog;
    protected RelativeLayout privacyLayout;
    protected TextView privacyText;
    protected boolean showEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lorvivel_sdk_fragment_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.picker_list);
        loadingIndicator = (ProgressBar) view.findViewById(R.id.pickers_progress);
        // When the argument is empty or absent, selectedItem stays null, which sends onNodeToggled
        // down the no-preselected-label path.
        String labelName = getArguments().getString("com.lorvivel.android.EXTRA_DEFAULT_LABEL_VALUE", null);
        if (!TextUtils.isEmpty(labelName)) {
            selectedItem = com.lorvivel.android.database.LabelTable.getInstance().findLabelByValue(getActivity(), labelName);
        }

        privacyLayout = (RelativeLayout) view.findViewById(R.id.privacy_layout);
        privacyText = (TextView) view.findViewById(R.id.privacy_text);

        // Defaults to the None ordinal and is handed back unchanged in onPickerResult.
        pickersCookie = getArguments().getInt("com.lorvivel.android.PICKERS_COOKIE", Consts.PickersCookie.None.ordinal());
        showEdit = getArguments().getBoolean("com.lorvivel.android.PICKERS_SHOW_EDIT", true);

        // createAdapter must assign adapter, since it is set on the list right after.
        createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        String appId = getAppId();

        // updatePrivacyText runs in both cases, receiving null when no app id was given.
        if (TextUtils.isEmpty(appId)) {
            privacyLayout.setVisibility(View.GONE);
        } else {
            privacyLayout.setVisibility(View.VISIBLE);
        }
        updatePrivacyText(appId);
    }

    public String getAppId() {
        return getArguments().getString("com.lorvivel.android.EXTRA_APP_ID", null);
    }

    protected abstract void createAdapter();

    @Override
    public void onNodeToggled(com.lorvivel.android.object.Node2 node, boolean isAdded) {
        // Dismissal errors are printed and ignored so the result handling below still runs.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A detached fragment returns here, so done stays unchanged and onPickerResult is not
        // called.
        if (getActivity() == null) {
            return;
        }

        done = true;
        //the node either was selected or deselected
        getActivity().onBackPressed();
        //no label was preselected for this picker
        if (selectedItem == null) {
            // The update broadcast goes out even when node is null, before the null check returns.
            getActivity().sendBroadcast(new Intent("com.lorvivel.android.ACTION_NODES_UPDATE"));
            if (node == null) {
                Toast.makeText(getActivity(), "An error occurred, please try again", Toast.LENGTH_LONG).show();
                return;
            }
            Intent i = createResultIntent();
            // A result activity starts only when showEdit is on, the subclass returns an intent
            // (the default is null) and the node was added.
            if (showEdit && i != null && isAdded) {
                Bundle b = new Bundle();
                b.putInt("com.lorvivel.android.EXTRA_MODE", 2);

                b.putString("com.lorvivel.android.EXTRA_NODE_TYPE", node.getNodeType());
                b.putString("com.lorvivel.android.EXTRA_LORVIVEL_ID", node.lorvivelId);

                b.putInt("com.lorvivel.android.EXTRA_MODE", 1);
                i.putExtras(b);
                startActivity(i);
            }

        } else if (requiresNodeConfirmation()) {
            onNodeChosen(node);
        }
        //for all cases, inform the initiator
        onPickerResult(node, isAdded, pickersCookie);
    }

    @Override
    public void onNodeSelected(com.lorvivel.android.object.Node2 node) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A plain selection closes the picker but leaves isDone false.
        done = false;
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onNodesRemoved(ArrayList<com.lorvivel.android.object.Node2> nodes) {
    }

    public boolean isDone() {
        return done;
    }

    public Intent createResultIntent() {
        return null;
    }

    public void onNodeChosen(com.lorvivel.android.object.Node2 node) {
    }

    public boolean requiresNodeConfirmation() {
        return false;
    }

    public void onPickerResult(com.lorvivel.android.object.Node2 node, boolean actionStatus, int pickersCookie) {
    }

    public abstract String getTitle();

    public abstract void updatePrivacyText(String appId);

}
