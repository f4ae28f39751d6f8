package com.lorvivel.dashboard.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.command.PostEventCommand;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

/**
 * Lists the stored event definitions; tapping one posts it to the server as a test event.
 */
public class EventSimulationActivity extends AppCompatActivity {

    private final ArrayList<String> eventNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvivel_sdk_event_simulation_activity);

        for (EventDefinition definition : EventDefinitionTable.getInstance().getAllEventDefinitions(getApplicationContext())) {
            eventNames.add(definition.mName);
        }

        ListView list = (ListView) findViewById(R.id.lorvivel_sdk_events_list);
        list.setEmptyView(findViewById(R.id.lorvivel_sdk_events_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, eventNames));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                simulate(eventNames.get(position));
            }
        });
    }

    private void simulate(String eventName) {
        long now = System.currentTimeMillis() / 1000;
        new PostEventCommand(now, now, eventName, new SimulateEventCallBack() {
            @Override
            public void onSuccess(String eventName) {
                Toast.makeText(EventSimulationActivity.this, getString(R.string.lorvivel_sdk_event_simulated, eventName), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String eventName, String message) {
                Toast.makeText(EventSimulationActivity.this, getString(R.string.lorvivel_sdk_event_simulation_failed, eventName, message), Toast.LENGTH_LONG).show();
            }
        }).post(getApplicationContext());
    }
}
