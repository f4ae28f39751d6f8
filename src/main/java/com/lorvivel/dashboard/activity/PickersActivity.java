/*
 * Shows one picker fragment, chosen from the intent's PICKERS_SELECTION extra, and passes the
 * intent's extras to it as fragment arguments. onCreate finishes early when that extra is missing.
 * Otherwise showPicker calls selectPicker, attaches the fragment at once and takes the action bar
 * title from it. The toolbar search view reloads the picker's data on each text change. The picker
 * field is shared by back handling, search and permission results, and on back the activity
 * broadcasts whether the picker finished, then closes.
 */
package com.lorvivel.dashboard.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.command.PickerFragment;
import com.lorvivel.command.LoaderPickerFragment;
import com.lorvivel.command.PlacesPickerFragment;
import com.lorvivel.command.ServicesPickerFragment;

public class PickersActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        Toolbar.OnMenuItemClickListener {

    /**
     * Last query sent to loadData, kept so onQueryTextChange can skip reloads when the text has
     * not changed; it starts empty, so an initial empty query counts as no change.
     */
    CharSequence queryText = "";
    private SearchView searchView;

    /**
     * Assigned by selectPicker only for the Places and Services selections; subclasses choose the
     * concrete fragments through the two create methods.
     */
    protected PickerFragment picker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvivel_sdk_pickers_activity);
        Intent intent = getIntent();
        // The selection extra decides which picker to build, so without it the error is logged and
        // the activity finishes before the toolbar or fragment is set up.
        if (intent == null || !intent.hasExtra("com.lorvivel.android.PICKERS_SELECTION")) {
            Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.EXCEPTION,
                    "PickersActivity", "onCreate()", "Malformed Intent");
            finish();
            return;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Routes toolbar menu taps to onMenuItemClick, which handles only the search item.
        toolbar.setOnMenuItemClickListener(this);
        showPicker();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().trackScreen(this, "Pickers and Missing Data Flow");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A missing extra reads as the None ordinal, which is not one of the three excluded kinds,
        // so the search item stays visible.
        int pickersSelection =
                getIntent().getExtras().getInt("com.lorvivel.android.PICKERS_SELECTION", Consts.PickersSelection.None.ordinal());
        getMenuInflater().inflate(R.menu.lorvivel_sdk_picker_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Search is offered only for selections other than Date, Time and Name; for example,
        // Places gets a working search view, while Date hides the search item.
        if (pickersSelection != Consts.PickersSelection.Date.ordinal() &&
                pickersSelection != Consts.PickersSelection.Time.ordinal() &&
                pickersSelection != Consts.PickersSelection.Name.ordinal()) {
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            // Registers this activity so each keystroke reaches onQueryTextChange and reloads the
            // picker.
            searchView.setOnQueryTextListener(this);
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.lorvivel_sdk_ic_clear_white_24px);
        } else {
            searchItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Puts a fixed entry into the bundle before the superclass saves, so the saved state
        // always holds at least one entry.
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Applies the fade-in and slide-down animations to the closing transition instead of
        // calling the superclass back handling.
        overridePendingTransition(R.anim.lorvivel_sdk_fade_in, R.anim.lorvivel_sdk_slide_down);
        Intent pickerIntent = new Intent("com.lorvivel.android.ACTION_PICKERS");
        // Receivers of ACTION_PICKERS learn through SDK_PICKER_RESULT whether the picker reports
        // itself done.
        pickerIntent.putExtra("com.lorvivel.android.SDK_PICKER_RESULT", picker.isDone());
        sendBroadcast(pickerIntent);
        finish();
    }

    /**
     * Protected factories so a subclass can swap in its own Places or Services fragment without
     * changing selectPicker.
     */
    protected PickerFragment createPlacesPicker() {
        return new PlacesPickerFragment();
    }

    protected PickerFragment createServicesPicker() {
        return new ServicesPickerFragment();
    }

    public void selectPicker() {
        int pickersSelection =
                getIntent().getExtras().getInt("com.lorvivel.android.PICKERS_SELECTION", Consts.PickersSelection.None.ordinal());

        if (pickersSelection == Consts.PickersSelection.Places.ordinal()) {
            picker = createPlacesPicker();
        } else if (pickersSelection == Consts.PickersSelection.Services.ordinal()) {
            picker = createServicesPicker();
        }
    }

    private void showPicker() {
        selectPicker();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // When the intent or its extras are absent, the mode falls back to 2, and the same value
        // is passed on under EXTRA_MODE.
        final int mode = (getIntent() != null && getIntent().getExtras() != null) ? getIntent().getExtras().getInt("com.lorvivel.android.EXTRA_MODE", 2)
                : 2;
        Bundle arguments = new Bundle();
        arguments.putInt("com.lorvivel.android.EXTRA_MODE", mode);
        arguments.putString("com.lorvivel.android.EXTRA_DEFAULT_LABEL_VALUE", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_DEFAULT_LABEL_VALUE"));
        // Missing extras take these defaults: the None cookie ordinal, edit shown as true, and
        // null for app id, event name and device name.
        arguments.putInt("com.lorvivel.android.PICKERS_COOKIE",getIntent().getExtras().getInt("com.lorvivel.android.PICKERS_COOKIE",Consts.PickersCookie.None.ordinal()));
        arguments.putBoolean("com.lorvivel.android.PICKERS_SHOW_EDIT",getIntent().getExtras().getBoolean("com.lorvivel.android.PICKERS_SHOW_EDIT",true));
        arguments.putString("com.lorvivel.android.EXTRA_APP_ID",getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_ID",null));
        arguments.putString("com.lorvivel.android.EXTRA_EVENT_NAME",getIntent().getExtras().getString("com.lorvivel.android.EXTRA_EVENT_NAME",null));
        arguments.putString("com.lorvivel.android.EXTRA_DEVICE_NAME",getIntent().getExtras().getString("com.lorvivel.android.EXTRA_DEVICE_NAME",null));
        arguments.putStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES", getIntent().getExtras()
                .getStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES"));
        picker.setArguments(arguments);
        ft.replace(R.id.content_frame, picker);
        // commitAllowingStateLoss does not throw if state was already saved, and
        // executePendingTransactions attaches the fragment right away, so picker.getTitle can be
        // read below.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        getSupportActionBar().setTitle(picker.getTitle());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Returning true marks the search tap as handled so no other menu handling runs.
            onSearchRequested();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the search view's default behaviour; filtering
        // already happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Null text is compared as empty: going from "ca" to "" reloads with "", while a repeated
        // "ca" returns false and loads nothing.
        String query = newText == null ? "" : newText;
        if (queryText.toString().equals(query)) {
            // No change.
            return false;
        }
        ((LoaderPickerFragment)picker).loadData(TextUtils.isEmpty(newText) ? "" : newText);
        queryText = newText;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runtime permission results go straight to the picker fragment, which holds the logic
        // that needs them.
        picker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
